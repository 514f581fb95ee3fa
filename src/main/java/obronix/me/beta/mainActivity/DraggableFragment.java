/*
 * Animates the width of an externally supplied RelativeLayout between a closed width and an open
 * width taken from dimension resources. shrink() narrows the view. As that animation starts,
 * CloseAnimationListner adds a back overlay, and tapping it widens the view again.
 * OpenAnimationListner then removes the overlay. The identity value selects which overlay layout
 * is used and when it is removed. setShrinkableView and setIdentity must be called before
 * shrink(), because every animation and listener reads the shared shrinkableView and identity
 * fields.
 */
package obronix.me.beta.mainActivity;

import obronix.me.beta.R;
import obronix.me.beta.utils.Costants;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

public class DraggableFragment extends Fragment {

    private RelativeLayout shrinkableView;
    /**
     * Set to true when shrinking and false when reopening; nothing in this class reads it back.
     */
    private boolean isClosed = false;

    /**
     * Zero selects the gantt overlay, which is removed at the end of reopening; any other value
     * selects the other overlay, which is removed as reopening starts.
     */
    private int identity;

    public DraggableFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_draggable_gantt, container, false);
    }


    public void setShrinkableView(RelativeLayout view){
        this.shrinkableView=view;
    }



    public void shrink() {


        ResizeWidthAnimation anim = null;


            // The target width comes from the shrink_close dimension. The start width is the
            // view's current width at this point.
            anim = new ResizeWidthAnimation(shrinkableView, (int) getContext().getResources().getDimension(R.dimen.shrink_close));

            anim.setDuration(500);
            shrinkableView.startAnimation(anim);

            isClosed = true;

            // The listener is attached after startAnimation; the back overlay is added from its
            // onAnimationStart.
            anim.setAnimationListener(new CloseAnimationListner());

        }

        public void setIdentity(int identity){
        this.identity=identity;
    }


    private class CloseAnimationListner implements Animation.AnimationListener {


        public CloseAnimationListner() {

        }

        @Override
        public void onAnimationStart(Animation animation) {

            RelativeLayout backTop;
            if(identity==0) {
                backTop = (RelativeLayout) getLayoutInflater().inflate(R.layout.relative_shrink_gantt, null);
            }
            else{
                backTop = (RelativeLayout) getLayoutInflater().inflate(R.layout.relative_shrink, null);
            }
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ABOVE);

            RelativeLayout retrieveView = (RelativeLayout) backTop.findViewById(R.id.back_botton);
            retrieveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    ResizeWidthAnimation anim = null;

                        // Screen diagonal in inches, used to pick the reopen width
                        DisplayMetrics dm = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // The diagonal in inches comes from Pythagoras on the physical width and
                        // height. For example, 1080 px at 420 dpi gives about 2.57 in and 1920 px
                        // gives about 4.57 in. That makes sqrt(6.61 + 20.9), about 5.25 in.
                        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
                        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
                        double inches = Math.sqrt(x + y);

                    // The diagonal is rounded to one decimal before comparing: 5.246 becomes
                    // 52.46, rounds to 52, then 5.2. Screens at or below MIN_SCREEN_SIZE reopen to
                    // shrink_smart_open; larger ones reopen to shrink_open.
                    if (Math.round(inches * 10) / 10.0 <= Costants.MIN_SCREEN_SIZE)
                        anim = new ResizeWidthAnimation(shrinkableView, (int) getContext().getResources().getDimension(R.dimen.shrink_smart_open));
                    else
                        anim = new ResizeWidthAnimation(shrinkableView, (int) getContext().getResources().getDimension(R.dimen.shrink_open));

                        anim.setDuration(500);
                        shrinkableView.startAnimation(anim);

                        isClosed = false;

                        anim.setAnimationListener(new OpenAnimationListner(shrinkableView));


                }
            });


            // Elevation 20 and bringToFront make the overlay draw above the view's other children
            // once it is added.
            backTop.setLayoutParams(params);
            backTop.setElevation(20);
            backTop.bringToFront();
            shrinkableView.addView(backTop);

        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    private class OpenAnimationListner implements Animation.AnimationListener {

        private int time=0;
        private RelativeLayout shrinkableView;

        public OpenAnimationListner(RelativeLayout shrinkableView){

            this.shrinkableView=shrinkableView;
        }

        @Override
        public void onAnimationStart(Animation animation) {

            // For non-zero identity, the overlay is removed as soon as widening begins. The view
            // is searched for relative_top.
            if(identity!=0) {
                RelativeLayout backTop = (RelativeLayout) shrinkableView.findViewById(R.id.relative_top);
                shrinkableView.removeView(backTop);
            }


        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // For identity 0, the overlay stays visible until the view reaches its open width.
            if(identity==0) {
                RelativeLayout backTop = (RelativeLayout) shrinkableView.findViewById(R.id.relative_top);
                shrinkableView.removeView(backTop);
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Animates a view's width from its current value to a target width.
     */
    private class ResizeWidthAnimation extends Animation {
        private int mWidth;
        private int mStartWidth;
        private View mView;

        public ResizeWidthAnimation(View view, int width) {
            mView = view;
            mWidth = width;
            // The start width is read when the animation is constructed, so it must be built from
            // the view's current on-screen width right before it starts.
            mStartWidth = view.getWidth();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear interpolation: starting at 600 with a target of 200, at interpolatedTime 0.5
            // this gives 600 + (int)(-400 * 0.5) = 400.
            int newWidth = mStartWidth + (int) ((mWidth - mStartWidth) * interpolatedTime);
            mView.getLayoutParams().width = newWidth;
            // Changing the layout params alone does not resize the view; requestLayout applies the
            // new width on each frame.
            mView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
