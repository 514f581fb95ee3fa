/*
 * Custom layout that inflates a circle with a text label, sizes the label and itself from three
 * XML attributes, and lets callers set the letter and the circle's fill colour.
 */
package obronix.me.beta.utils;

import obronix.me.beta.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CircleView extends RelativeLayout {

    Context mycontext;
    private View mView;
    private TextView letter;
    private RelativeLayout imageBack;

    public CircleView(Context context, AttributeSet attrs) {

        super(context, attrs);
        mycontext = context;
        LayoutInflater mInflater = (LayoutInflater) mycontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.circle_layout, this, true);
        letter = (TextView) mView.findViewById(R.id.label_assegnee);
        imageBack = (RelativeLayout) mView.findViewById(R.id.imageBack);

        //attr: index 2 text size, 0 height, 1 width
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleView, 0, 0);
        // Indices follow the styleable order noted above; each value defaults to 10 when its
        // attribute is absent.
        float textSize = ta.getFloat(2, 10);
        float height = ta.getFloat(0, 10);
        float width = ta.getFloat(1, 10);
        ta.recycle();

        letter.setTextSize(textSize);
        // Width and height are truncated to whole pixels, so 48.7 becomes 48.
        LayoutParams params = new LayoutParams((int) width, (int) height);
        this.setLayoutParams(params);


    }


    public void setLetter(String letter) {
        this.letter.setText(letter);
    }

    public void setCircleColor(String color) {
        // The background of imageBack must be a GradientDrawable, or the cast throws
        // ClassCastException; the colour is set on that drawable in place.
        GradientDrawable gradientDrawable = (GradientDrawable) imageBack.getBackground();
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
        // a string it cannot read.
        gradientDrawable.setColor(Color.parseColor(color));
    }

    public void setCircleColor(int color) {
        GradientDrawable gradientDrawable = (GradientDrawable) imageBack.getBackground();
        gradientDrawable.setColor(color);
    }
}
