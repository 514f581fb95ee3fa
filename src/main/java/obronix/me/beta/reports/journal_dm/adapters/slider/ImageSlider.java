/*
 * Shows one journal object's photo attachments as a swipeable pager with dot tabs, previous and
 * next arrows and a delete button. setSlider copies the attachment map into two parallel arrays,
 * keys and cloud URLs, in the map's ascending key order, then builds an ImagePageAdapter over the
 * URLs. The current page is stored in the presenter under objectID, not in this view. Swipes,
 * arrow taps and deletes write it there, while arrow visibility and page restore read it back. A
 * delete edits the map itself and then runs setSlider again to rebuild everything.
 */
package obronix.me.beta.reports.journal_dm.adapters.slider;

import obronix.me.beta.CustomViewPager;
import obronix.me.beta.R;
import obronix.me.beta.checklist.form.util.DeleteDialogManager;
import obronix.me.beta.checklist.form.util.OnDeleteImageClickHandler;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormContract;
import obronix.me.beta.reports.journal_dm.models.JournalAttachment;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ImageSlider extends RelativeLayout implements OnDeleteImageClickHandler {
    private Context context;
    private RelativeLayout relativeViewPager;
    private CustomViewPager customViewPager;
    private TabLayout tabLayout;
    private ImagePageAdapter customPageAdapter;
    /**
     * These arrays are parallel: photoUrlsKey[i] is the map key of the photo on page i, and it is
     * used to find the attachment to remove on delete.
     */
    private String[] photoUrls, photoUrlsKey;
    private int index;
    private RelativeLayout leftArrow, rightArrow, deleteImage;
    private JournalDMFormContract.Presenter presenter;
    private String objectID;
    private TreeMap<String, JournalAttachment> attachements;
    /**
     * Set to this in init and handed to the delete popup as the handler whose onDeleteImageClicked
     * receives the dialog.
     */
    private OnDeleteImageClickHandler handler;

    public ImageSlider(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ImageSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public ImageSlider(Context context, AttributeSet attrs, int defStyle, int defStyle2) {
        super(context, attrs, defStyle, defStyle2);
        this.context = context;
        init();

    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_image_slider_layout, this, true);
        relativeViewPager = (RelativeLayout) view.findViewById(R.id.relative_view_pager);
        customViewPager = (CustomViewPager) view.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        leftArrow = (RelativeLayout) view.findViewById(R.id.left);
        rightArrow = (RelativeLayout) view.findViewById(R.id.right);
        deleteImage = (RelativeLayout) view.findViewById(R.id.delete_image);
        // Swipes store the new page under objectID and refresh the arrows. This relies on
        // presenter and objectID, which only setSlider assigns.
        customViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                presenter.setIndexValue(objectID, position);
                setArrowsVisibility();
            }
        });
        handler = this;
    }

    public void setSlider(JournalDMFormContract.Presenter presenter, String objectID, TreeMap<String, JournalAttachment> attachements) {
        this.objectID = objectID;
        this.attachements = attachements;
        this.presenter = presenter;
        // A null map or one with no entries hides the pager. The delete listener below is attached
        // in both cases.
        if (attachements != null && attachements.entrySet().iterator().hasNext()) {
            relativeViewPager.setVisibility(View.VISIBLE);
            int i = 0;
            photoUrls = new String[attachements.size()];
            photoUrlsKey = new String[attachements.size()];
            Iterator iterator = attachements.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry mapElement = (Map.Entry) iterator.next();
                String key = (String) mapElement.getKey();
                JournalAttachment journalAttachment = (JournalAttachment) mapElement.getValue();
                photoUrlsKey[i] = key;
                photoUrls[i] = journalAttachment.getCloudUrl();
                i++;
            }
            customPageAdapter = new ImagePageAdapter(getContext(), photoUrls);
            customViewPager.setAdapter(customPageAdapter);
            index = presenter.getIndexValue(objectID);
            // Restores the page last stored for this object. tabLayout is linked afterwards with
            // auto refresh on, so its dots follow the adapter.
            customViewPager.setCurrentItem(index);
            tabLayout.setupWithViewPager(customViewPager, true);
            setArrowsVisibility();
            setClickListenersArrows();
        } else {
            relativeViewPager.setVisibility(View.GONE);
        }
        deleteImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteDialogManager.showDeletePicturePopup(handler, context);
            }
        });
    }

    /**
     * With 3 photos, index 0 shows only the right arrow, index 1 shows both arrows and index 2
     * shows only the left one. The index comes from the presenter, not from the pager.
     */
    private void setArrowsVisibility() {
        index = presenter.getIndexValue(objectID);
        if ((index + 1 < photoUrls.length)) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }
        if (((index - 1) >= 0) && ((index - 1) < photoUrls.length)) {
            leftArrow.setVisibility(View.VISIBLE);
        } else {
            leftArrow.setVisibility(View.INVISIBLE);
        }

    }

    public void setClickListenersArrows() {
        rightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCurrentItem also fires onPageSelected, which writes the same index, so the
                // stored value matches either way.
                index = presenter.getIndexValue(objectID);
                if ((index + 1) < photoUrls.length) {
                    index = index + 1;
                    customViewPager.setCurrentItem(index);
                    presenter.setIndexValue(objectID, index);
                    setArrowsVisibility();
                }
            }
        });

        leftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                index = presenter.getIndexValue(objectID);
                // Stops at page 0. The upper-bound check always passes while the index is within
                // the array.
                if (((index - 1) >= 0) && ((index - 1) < photoUrls.length)) {
                    index = index - 1;
                    customViewPager.setCurrentItem(index);
                    presenter.setIndexValue(objectID, index);
                    setArrowsVisibility();
                }
            }
        });
    }

    /**
     * Deletes the photo on the current page, using the position read before the stored index
     * changes. Example with keys A, B, C and index 2: the index becomes 1, C is removed and the
     * rebuilt slider shows B. Deleting the first photo keeps index 0, and removing the only photo
     * empties the map, so setSlider hides the pager.
     */
    @Override
    public void onDeleteImageClicked(AlertDialog dialog) {
        dialog.dismiss();
        if (attachements == null || attachements.isEmpty()) {
            return;
        }
        int position = presenter.getIndexValue(objectID);
        if (position > 0) {
            presenter.setIndexValue(objectID, (position - 1));
        } else {
            presenter.setIndexValue(objectID, 0);
        }
        // The map is the one the popup saves, so the photo is dropped from the task too.
        attachements.remove(photoUrlsKey[position]);
        // Rebuilds both arrays and the adapter from the edited map, so photoUrlsKey holds no
        // removed key afterwards.
        setSlider(presenter, objectID, attachements);
    }
}
