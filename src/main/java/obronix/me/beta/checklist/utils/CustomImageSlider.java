/*
 * Custom view that pages through the photo attachments of one custom object, with tab dots, left
 * and right arrows and a delete button. The current page index is kept in the form presenter under
 * the object's id. The page listener, the arrows and the delete handler all read and write it
 * there, so the index field is only a working copy. setSlider must be called before the pager can
 * change page, because the listener and handlers use the presenter and object it stores. Deletion
 * goes through a confirmation popup that calls back onDeleteImageClicked.
 */
package obronix.me.beta.checklist.utils;

import obronix.me.beta.CustomViewPager;
import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.ChecklistAttachment;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Section;
import obronix.me.beta.checklist.form.ChecklistFormContract;
import obronix.me.beta.checklist.form.adapter.CustomPageAdapter;
import obronix.me.beta.checklist.form.util.DeleteDialogManager;
import obronix.me.beta.checklist.form.util.OnDeleteImageClickHandler;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Map;

public class CustomImageSlider extends RelativeLayout implements OnDeleteImageClickHandler {
   private RelativeLayout relativeViewPager;
   private CustomViewPager customViewPager;
   private TabLayout tabLayout;
   private Context context;
   private RelativeLayout leftArrow;
   private RelativeLayout rightArrow;
   private RelativeLayout deleteImage;
   private CustomObject customObject;
   private ChecklistFormContract.Presenter presenter;
   private Section section;
   private int index;
   /**
    * Parallel arrays filled in the urls map's iteration order: pager position i shows
    * photoUrls[i], whose map key is photoUrlsKey[i].
    */
   private String[] photoUrls;
   private String[] photoUrlsKey;
   private CustomPageAdapter customPageAdapter;
   private OnDeleteImageClickHandler handler;

    public CustomImageSlider(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CustomImageSlider(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CustomImageSlider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public CustomImageSlider(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    /**
     * Inflates into this view itself (attachToRoot true), so the children found below are this
     * slider's own.
     */
    private void init(){
        View view = LayoutInflater.from(context).inflate(R.layout.custom_image_slider_layout, this, true);
        relativeViewPager = view.findViewById(R.id.relative_view_pager);
        customViewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);
        leftArrow = view.findViewById(R.id.left);
        rightArrow = view.findViewById(R.id.right);
        deleteImage = view.findViewById(R.id.delete_image);
        customViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                presenter.setIndexValue(customObject.getId(), position);
                setArrowsVisibility();
            }
        });
        // Keeps a reference to the slider, since inside the anonymous click listener this would
        // mean the listener.
        handler = this;
    }

    public void setSlider(ChecklistFormContract.Presenter presenter, Section section, CustomObject customObject){
        this.presenter = presenter;
        this.section = section;
        this.customObject = customObject;
        // hasNext on the entry iterator means the map holds at least one photo; a null or empty
        // map hides the whole pager.
        if(customObject.getUrls() != null && customObject.getUrls().entrySet().iterator().hasNext()){
            relativeViewPager.setVisibility(View.VISIBLE);
            photoUrls = new String[customObject.getUrls().size()];
            photoUrlsKey = new String[customObject.getUrls().size()];
            int counter = 0;
            for (Map.Entry<String,ChecklistAttachment> entry : customObject.getUrls().entrySet()){
                String key = entry.getKey();
                ChecklistAttachment value = entry.getValue();
                photoUrlsKey[counter] = key;
                photoUrls[counter] = value.getUrl();
                counter ++;
            }
            customPageAdapter = new CustomPageAdapter(getContext(), photoUrls);
            customViewPager.setAdapter(customPageAdapter);
            // Restores the page stored for this object id, so a rebound slider opens on the page
            // last shown.
            index = presenter.getIndexValue(customObject.getId());
            customViewPager.setCurrentItem(index);
            // true lets the tab dots refresh when the adapter's data changes.
            tabLayout.setupWithViewPager(customViewPager, true);
            setArrowsVisibility();
            setClickListenersArrows();
        }
        else{
            relativeViewPager.setVisibility(View.GONE);
        }
        // The delete listener is set even when there are no photos. It marks the object and
        // section as selected on the presenter before the popup opens, so the presenter knows
        // which object and section the delete concerns.
        deleteImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.setSelectedCustomObject(customObject);
                presenter.setSelectedSection(section);
                DeleteDialogManager.showDeletePicturePopup(handler, context);
            }
        });
    }

    /**
     * Re-reads the stored index. With three photos, index 0 shows only the right arrow, index 1
     * shows both, and index 2 shows only the left. INVISIBLE keeps each arrow's space, so the
     * layout does not shift.
     */
    private void setArrowsVisibility(){
        index = presenter.getIndexValue(customObject.getId());
        if(index+1 < photoUrls.length) {
            rightArrow.setVisibility(VISIBLE);
        } else {
            rightArrow.setVisibility(INVISIBLE);
        }

        if(index-1 >= 0 && index-1 < photoUrls.length) {
            leftArrow.setVisibility(VISIBLE);
        } else {
            leftArrow.setVisibility(INVISIBLE);
        }
    }

    public void  setClickListenersArrows() {

        // Each arrow moves one page only if that page exists, then stores the new index and
        // updates the arrows; setCurrentItem also fires onPageSelected, which writes the same
        // index again.
        rightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                index = presenter.getIndexValue(customObject.getId());
                if(index+1 < photoUrls.length) {
                    index ++;
                    customViewPager.setCurrentItem(index);
                    presenter.setIndexValue(customObject.getId(), index);
                    setArrowsVisibility();
                }
            }
        });
        leftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                index = presenter.getIndexValue(customObject.getId());
                if(index-1 >= 0 && index-1 < photoUrls.length) {
                    index --;
                    customViewPager.setCurrentItem(index);
                    presenter.setIndexValue(customObject.getId(), index);
                    setArrowsVisibility();
                }
            }
        });
    }

    @Override
    public void onDeleteImageClicked(AlertDialog alertDialog) {
        alertDialog.dismiss();
        // The local index keeps the page shown before the step back, so the attachment removed is
        // that page's. With index 2 the stored index becomes 1 and photoUrlsKey[2] is deleted; at
        // index 0 it stays 0.
        int index = presenter.getIndexValue(customObject.getId());
        if(index>0){
            presenter.setIndexValue(customObject.getId(), index - 1);
        }
        else{
            presenter.setIndexValue(customObject.getId(), 0);
        }
        // Looks up the attachment by its key and passes it, with the section and object, to the
        // presenter for removal.
        presenter.deleteUrl(section, customObject, customObject.getUrls().get(photoUrlsKey[index]));
    }
}
