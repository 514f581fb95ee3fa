/*
 * Drives the attachment section of a journal form as a swipeable pager. setRow turns a TreeMap of
 * JournalAttachment into an array of cloud addresses in key order, fills a CustomPageAdapter, and
 * wires the add, delete and arrow buttons. The current page is kept in the presenter under the key
 * "123"; the page listener, the arrows and the delete path all read that value, and the index
 * field is reloaded from it before each use. The class is its own delete handler: the delete popup
 * calls back onDeleteClicked, which finds the attachment at the stored position and asks the
 * presenter to remove it.
 */
package obronix.me.beta.reports.journal_dm.adapters;

import obronix.me.beta.CustomViewPager;
import obronix.me.beta.R;
import obronix.me.beta.cameraBurst.CameraBurstUtils;
import obronix.me.beta.checklist.form.adapter.CustomPageAdapter;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormContract;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormView;
import obronix.me.beta.reports.journal_dm.interfaces.OnDMDialogDeleteHandler;
import obronix.me.beta.reports.journal_dm.models.JournalAttachment;
import obronix.me.beta.reports.journal_dm.popups.JournalDMDialog;
import obronix.me.beta.utils.Costants;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Map;
import java.util.TreeMap;

public class AttachmentSectionSliderAdapter implements OnDMDialogDeleteHandler {

    private View row;
    private JournalDMFormView fragment;
    private RelativeLayout relativeDelete;
    private OnDMDialogDeleteHandler handler;
    private RelativeLayout clickable, relativeTakePic, relativeAddNote,relativeViewPager;
    private TextView textDescription;
    private RelativeLayout leftArrow, rightArrow, addNewItem;
    private String lastSelected;
    /**
     * Copy of the presenter's stored position, refreshed from getIndexValue before each use, so
     * the presenter holds the value that counts.
     */
    private int index;
    private CustomViewPager customViewPager;
    private String[] urlsMapKeys;
    private TreeMap<String, JournalAttachment> attachmentTreeMap;
    private CustomPageAdapter customPageAdapter;
    private TabLayout tabLayout;
    private JournalDMFormContract.Presenter presenter;
    /**
     * Kept so a later setRow can remove the previous listener before adding a new one; without
     * that, each rebind would stack another listener on the same pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    public AttachmentSectionSliderAdapter(JournalDMFormView fragment, View row,
                                          JournalDMFormContract.Presenter presenter) {
        lastSelected = "";
        this.row = row;
        this.fragment = fragment;
        relativeDelete = row.findViewById(R.id.delete_image);
        handler = this;
        relativeTakePic = row.findViewById(R.id.relative_take_picture);
        relativeAddNote = row.findViewById(R.id.relativeAddNote);
        relativeViewPager = row.findViewById(R.id.relative_view_pager);
        tabLayout = row.findViewById(R.id.tab_layout);
        leftArrow = row.findViewById(R.id.left);
        rightArrow = row.findViewById(R.id.right);
        addNewItem = row.findViewById(R.id.relative_add_new_item);
        index = 0;
        customViewPager = row.findViewById(R.id.view_pager);
        this.presenter = presenter;
        relativeViewPager = row.findViewById(R.id.relative_view_pager);
    }

    public void setRow(Context context, TreeMap<String, JournalAttachment> attachmentTreeMap) {
        // A TreeMap iterates in ascending key order, so photoUrls[i] and the i-th key name the
        // same attachment; onDeleteClicked relies on this matching order.
        final String[] photoUrls = new String[attachmentTreeMap.size()];
        this.attachmentTreeMap = attachmentTreeMap;
        int i = 0;
        for (Map.Entry<String, JournalAttachment> entry : attachmentTreeMap.entrySet()) {
            String key = entry.getKey();
            JournalAttachment value = entry.getValue();
            photoUrls[i] = value.getCloudUrl();
            i++;
        }

        // Set even when the map is empty, so a first attachment can still be added while the pager
        // is hidden.
        addNewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraBurstUtils.openCameraView(fragment.getActivity(), fragment,
                        Costants.JOURNAL_ATTACH_SECTION_APPEND, true, false);
            }
        });

        relativeDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored index is read at click time, not when setRow ran, so it follows later
                // swipes; photoUrls is the array captured by this setRow call.
                JournalDMDialog.showDeleteItemPopup(handler, fragment.getContext(),
                        Costants.DELETE_DM_POPUP_ATTACH,
                        photoUrls[presenter.getIndexValue("123")]);
            }
        });

        // An empty map hides the pager and skips the pager listener and arrow setup.
        if (attachmentTreeMap.size() == 0) {
            relativeViewPager.setVisibility(View.GONE);
        } else {
            relativeViewPager.setVisibility(View.VISIBLE);
            index = presenter.getIndexValue("123");
            setupPagerAdapter(attachmentTreeMap);

            // setRow can run again on the same row, so the old listener is detached first.
            if (pageChangeListener != null) {
                customViewPager.removeOnPageChangeListener(pageChangeListener);
            }
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Persisting the page here also covers right-arrow clicks: that arrow only
                    // calls setCurrentItem, which fires onPageSelected with the new position when
                    // the page changes.
                    presenter.setIndexValue("123", i);
                    // Check if arrows should appear or not.
                    setArrowsVisibility(attachmentTreeMap);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            };
            customViewPager.addOnPageChangeListener(pageChangeListener);

            // Run once after setup so the arrows match the restored position before any swipe; for
            // example, position 0 of 3 shows only the right arrow.
            setArrowsVisibility(attachmentTreeMap);
            setClickListenersArrows(attachmentTreeMap, photoUrls);
        }
    }

    /**
     * Rebuilds the adapter on each call and restores the stored position; ViewPager clamps a
     * position past the end to the last page, and setupWithViewPager with autoRefresh true keeps
     * the tab indicators in step with the adapter.
     */
    private void setupPagerAdapter(TreeMap<String, JournalAttachment> attachmentTreeMap) {
        int i;
        if (attachmentTreeMap.size() == 0) {
            relativeViewPager.setVisibility(View.GONE);
        } else {
            relativeViewPager.setVisibility(View.VISIBLE);
        }

        String[] photoUrls = new String[attachmentTreeMap.size()];
        i = 0;
        for (Map.Entry<String, JournalAttachment> entry : attachmentTreeMap.entrySet()) {
            String key = entry.getKey();
            JournalAttachment value = entry.getValue();
            photoUrls[i] = value.getCloudUrl();
            i++;
        }

        customPageAdapter = new CustomPageAdapter(row.getContext(), photoUrls);
        customViewPager.setAdapter(customPageAdapter);
        int cur = presenter.getIndexValue("123");
        customViewPager.setCurrentItem(cur);
        tabLayout.setupWithViewPager(customViewPager, true);
    }

    public void setClickListenersArrows(final TreeMap<String, JournalAttachment> attachmentTreeMap,
                                        final String[] photoUrls) {
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = presenter.getIndexValue("123");
                // Example: with 3 pages and stored index 1, 1 + 1 < 3 moves to page 2; at index 2
                // the click does nothing.
                if (index + 1 < photoUrls.length) {
                    index++;
                    customViewPager.setCurrentItem(index);
                    setArrowsVisibility(attachmentTreeMap);
                }
            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = presenter.getIndexValue("123");
                // At index 0 the first test fails and the click does nothing; from index 2 it
                // moves to 1.
                if (index - 1 >= 0 && (index - 1 < photoUrls.length)) {
                    index--;
                    customViewPager.setCurrentItem(index);
                    // Stored directly as well as through onPageSelected, which receives the same
                    // value.
                    presenter.setIndexValue("123", index);
                    setArrowsVisibility(attachmentTreeMap);
                }
            }
        });
    }

    private void setArrowsVisibility(TreeMap<String, JournalAttachment> attachmentTreeMap) {
        int i;
        String[] photoUrls;
        // Only the length of this array is used below, and it equals attachmentTreeMap.size().
        photoUrls = new String[attachmentTreeMap.size()];
        i = 0;
        for (Map.Entry<String, JournalAttachment> entry : attachmentTreeMap.entrySet()) {
            String key = entry.getKey();
            JournalAttachment value = entry.getValue();
            photoUrls[i] = value.getCloudUrl();
            i++;
        }

        // Right arrow.
        index = presenter.getIndexValue("123");
        // Example with 3 items: index 0 shows only the right arrow, 1 shows both, and 2 shows only
        // the left; a single item hides both.
        if (index + 1 < photoUrls.length) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }

        // Left arrow.
        if (index - 1 >= 0 && (index - 1 < photoUrls.length)) {
            leftArrow.setVisibility(View.VISIBLE);
        } else {
            leftArrow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDeleteClicked(AlertDialog dialog, int requestCode, Object data) {
        // The keySet of a TreeMap is in ascending order, so toArray()[index] is the key of the
        // page now shown, in the same order the photo addresses were built.
        int index = presenter.getIndexValue("123");
        JournalAttachment attachment = attachmentTreeMap.get(attachmentTreeMap.keySet().toArray()[index]);
        // Steps the stored position back before deletion so a rebind after removal points at a
        // page that still exists; for example, deleting page 2 of 3 leaves index 1, the last of
        // the remaining 2. At index 0 it stays 0, which becomes the next item.
        if (index > 0) {
            presenter.setIndexValue("123", index - 1);
        }
        presenter.deleteAttachmentSection(attachment);
    }

}
