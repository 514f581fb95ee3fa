/*
 * Feeds a ViewPager one page per string in the array, each page holding an image loaded from that
 * string with Glide and scaled to fit. instantiateItem inflates the page, adds it to the container
 * and returns the page view itself as the page key. That is why isViewFromObject compares by
 * identity and destroyItem removes that same object. Tapping a page opens a full-screen viewer
 * over the whole array, starting at that page.
 */
package obronix.me.beta.reports.journal_dm.adapters.slider;

import obronix.me.beta.R;
import obronix.me.beta.checklist.form.ChecklistFormContract;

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

public class ImagePageAdapter extends PagerAdapter {
	private static final String TAG = "ImageViewPage";
	Context mContext;
	LayoutInflater mLayoutInflater;
	String[] mResources;
	private ImageView ivPhoto;
	private View view;
	private Object object;
	private ChecklistFormContract.Presenter presenter;

	public ImagePageAdapter(Context mContext, String[] mResources) {
		super();

		this.mContext = mContext;
		this.mResources = mResources;
		this.mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mResources.length;
	}

	public void setData(String[] mResources){
		this.mResources = mResources;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// The key is the page View that instantiateItem returned, so identity is enough to match a
		// view to its page.
		return view == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		Log.d(TAG, "instantiateItem() called with: container = [" + container + "], position = [" + position + "]");
		// getting item_pager_center.xml layout view. Inflate the layout
		View view = mLayoutInflater.inflate(R.layout.item_pager_center, container, false);

		// Locate the ImageView in item_pager_center.xml
		ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
		// An empty string skips loading and leaves the page's ImageView as inflated. Surrounding
		// spaces are trimmed only for the load, not in the array.
		if(!mResources[position].equals("")){
			Glide
					.with(mContext)
					.load(mResources[position].trim())
					.fitCenter()
					.into(ivPhoto);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The viewer gets the whole array, so from the tapped page the user can swipe on
				// through every image.
				new ImageViewer
						.Builder<>(mContext, mResources)
						.setStartPosition(position)
						.show();
			}
		});

		// Add item_pager_center.xml to ViewPager
		container.addView(view);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.d(TAG, "destroyItem() called with: container = [" + container + "], position = [" + position + "], object = [" + object + "]");
		// Remove item_pager_center.xml from ViewPager
		container.removeView((LinearLayout) object);

	}

}
