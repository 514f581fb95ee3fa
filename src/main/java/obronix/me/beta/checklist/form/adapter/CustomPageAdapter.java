/*
 * Pager adapter that shows one image per URL string. Each page inflates a layout, loads its URL
 * with Glide when it is not empty, and on tap opens a full-screen ImageViewer at that position.
 * Pages are views added to the container and removed in destroyItem, and isViewFromObject matches
 * them by identity.
 */
package obronix.me.beta.checklist.form.adapter;

import obronix.me.beta.R;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.stfalcon.frescoimageviewer.ImageViewer;

public class CustomPageAdapter extends PagerAdapter {

    private static final String TAG = "ImageViewPage";
    Context mContext;
    LayoutInflater mLayoutInflater;
    String[] mResources;
    private Object object;
    private View view;
    private ImageView ivPhoto;

    public CustomPageAdapter(Context context, String[] aImages) {
        mContext = context;
        mResources = aImages;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mResources.length;
    }

    /**
     * Replaces the URL array; getCount follows the new array's length.
     */
    public void setData(String[] data) {
        mResources = data;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        Log.d(TAG, "instantiateItem() called with: container = [" + container + "], position = [" + position + "]");
        View itemView = mLayoutInflater.inflate(R.layout.item_pager_center, container, false);

        ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
        // An empty string leaves the inflated image view as it is; other URLs are trimmed before
        // loading.
        if(!mResources[position].equals(""))
            Glide.with(mContext).load(mResources[position].trim()).fitCenter().into(ivPhoto);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The viewer gets the whole array, so the user can swipe through all pictures
                // starting from the tapped one.
                new ImageViewer.Builder<String>(mContext, mResources)
                        .setStartPosition(position)
                        .show();
            }
        });

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(TAG, "destroyItem() called with: container = [" + container + "], position = [" + position + "], object = [" + object + "]");
        // The object is the view returned by instantiateItem and is cast to LinearLayout, so the
        // layout's root must be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {

        return view == o;
    }

}
