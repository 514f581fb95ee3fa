/*
 * Binds one task row of the journal form. The row holds the task's description, a swipeable pager
 * of attachment photos with arrow buttons and dot tabs, and buttons to add a task, take photos,
 * edit or delete. Each task's pager position is kept in the presenter under the task id, and
 * arrows, page changes and attachment deletion all read and write that stored index. Attachments
 * are ordered by key through a TreeMap, and that same order is rebuilt wherever a page number is
 * turned into a URL or a key. Dialogs opened here call back into this adapter, which forwards to
 * the presenter.
 */
package obronix.me.beta.reports.journal_dm.adapters;

import obronix.me.beta.CustomViewPager;
import obronix.me.beta.R;
import obronix.me.beta.cameraBurst.CameraBurstUtils;
import obronix.me.beta.checklist.form.adapter.CustomPageAdapter;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormContract;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormView;
import obronix.me.beta.reports.journal_dm.interfaces.OnDMDialogDeleteHandler;
import obronix.me.beta.reports.journal_dm.interfaces.OnDMDialogModifyHandler;
import obronix.me.beta.reports.journal_dm.models.JournalAttachment;
import obronix.me.beta.reports.journal_dm.models.JournalTask;
import obronix.me.beta.reports.journal_dm.popups.JournalAddTaskPopup;
import obronix.me.beta.reports.journal_dm.popups.JournalDMDialog;
import obronix.me.beta.task.taskView.CalendarTaskActivity;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.TreeMap;

public class TaskAdapter implements OnDMDialogDeleteHandler, OnDMDialogModifyHandler {

    private JournalDMFormView fragment;

    private final View row;

    private final TextView textDescription;

    private final RelativeLayout relativeDelete;

    private final RelativeLayout relativeTakePic;

    private final RelativeLayout relativeModify;

    private final CustomViewPager customViewPager;

    private RelativeLayout relativeViewPager;

    private final TabLayout tabLayout;

    private final RelativeLayout deleteImage;

    private final RelativeLayout leftArrow;

    private final RelativeLayout rightArrow;

    /**
     * Working copy of the pager position. It is reloaded from the presenter before each use, so
     * the presenter's value is the one that counts.
     */
    private int index;

    /**
     * Task given at construction. onDeleteClicked acts on this task, not on the task passed to
     * setRow.
     */
    private final JournalTask task;

    /**
     * Sorted attachment keys, captured when the delete-image button is pressed, so the stored page
     * index maps to the key that was on screen.
     */
    private String[] urlsMapKeys;

    private final RelativeLayout addNewItem;

    private final OnDMDialogDeleteHandler handlerDelete;

    private final OnDMDialogModifyHandler handlerModify;

    private final JournalDMFormContract.Presenter presenter;

    public TaskAdapter(JournalDMFormView fragment, View row, JournalDMFormContract.Presenter presenter, JournalTask task) {
        this.row = row;
        this.task = task;
        this.fragment = fragment;
        textDescription = row.findViewById(R.id.description);
        relativeDelete = row.findViewById(R.id.relativeDelete);
        handlerModify = this;

        relativeTakePic = row.findViewById(R.id.relative_take_picture);
        relativeModify = row.findViewById(R.id.relativeAddNote);
        relativeViewPager = row.findViewById(R.id.relative_view_pager);
        tabLayout = row.findViewById(R.id.tab_layout);
        deleteImage = row.findViewById(R.id.delete_image);
        leftArrow = row.findViewById(R.id.left);
        rightArrow = row.findViewById(R.id.right);
        addNewItem = row.findViewById(R.id.relative_add_new_item);
        index = 0;
        handlerDelete = this;
        customViewPager = row.findViewById(R.id.view_pager);

        this.presenter = presenter;
    }

    public void setRow(Context context, JournalTask task) {

        addNewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Records scroll position 0 for the form. It then creates a task with a fresh key
                // from the presenter and makes it current before the add popup opens, so the popup
                // works on that new task.
                presenter.setJournalDMScrollPosition(0);
                JournalTask journalTask = new JournalTask();
                journalTask.setId(presenter.getKey());
                presenter.setCurrentTask(journalTask);
                JournalAddTaskPopup journalAddTaskPopup = new JournalAddTaskPopup(fragment, presenter);
                fragment.setPopupTask(journalAddTaskPopup);
            }
        });

        relativeTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task becomes current so the photos that return to the form view under
                // POPUP_MODIFY_BURST_PHOTO_CODE are tied to it.
                presenter.setCurrentTask(task);
                CameraBurstUtils.openCameraView(fragment.getActivity(), fragment, Costants.POPUP_MODIFY_BURST_PHOTO_CODE, true, false);
            }
        });

        relativeDelete.setOnClickListener(view -> createTaskAction(task));

        // Page URLs follow the TreeMap's key order: with keys "a", "c", "b" the pages show a, b,
        // c. The length of this array bounds the arrow buttons set up below.
        String[] urls = new String[task.getAttachments().size()];

        TreeMap<String, JournalAttachment> attachmentTreeMap = Util.convertToTreeMap(task.getAttachments());
        String[] values = attachmentTreeMap.keySet().toArray(new String[0]);

        for (int i = 0; i < task.getAttachments().size(); i++) {
            urls[i] = task.getAttachments().get(values[i]).getCloudUrl();
        }

        textDescription.setText(task.getDescription());

        // With no attachments, the whole pager block is hidden, and no pager, arrow or
        // delete-image listener is set.
        if (task.getAttachments().isEmpty()) {
            relativeViewPager.setVisibility(View.GONE);
        } else {
            relativeViewPager.setVisibility(View.VISIBLE);
            // Restores the page last shown for this task id, so a rebound row keeps its position.
            index = presenter.getIndexValue(task.getId());
            setupPagerAdapter(task);

            // Each page change, by swipe or by setCurrentItem, writes the new position back under
            // the task id and refreshes the arrows. The right arrow depends on this listener to
            // save its move.
            customViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    presenter.setIndexValue(task.getId(), position);
                    setArrowsVisibility(task);
                }
            });

            setArrowsVisibility(task);
            setClickListenersArrows(task, urls);

            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Keys are taken in the same sorted order as the pages at the moment of the
                    // click, so onDeleteClicked can turn the stored page index into a key.
                    urlsMapKeys = Util.convertToTreeMap(task.getAttachments()).keySet().toArray(new String[0]);

                    presenter.setCurrentTask(task);
                    // No object is passed to the dialog. The attachment is found later from the
                    // stored index and urlsMapKeys.
                    JournalDMDialog.showDeleteItemPopup(handlerDelete, context, Costants.DELETE_DM_POPUP_ATTACH, null);

                }
            });
        }

        relativeModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuModify(task);
            }
        });
    }

    /**
     * Both menu items act through dialogs that report back to this adapter.
     */
    private void showMenuModify(JournalTask task) {
        PopupMenu popup = new PopupMenu(fragment.getContext(), relativeModify);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_task_list, popup.getMenu());
        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.delete_text) {
                    // Confirming leads to onDeleteClicked with DELETE_DM_POPUP, which deletes the
                    // task held in the field.
                    JournalDMDialog.showDeleteItemPopup(handlerDelete, fragment.getContext(), Costants.DELETE_DM_POPUP, null);
                    return true;
                } else if (itemId == R.id.modify_text) {
                    presenter.setCurrentTask(task);
                    // The task is made current first because onEditTextSaved receives only the
                    // text. Request code 0 is not read there.
                    JournalDMDialog.showEditTextPopup(fragment, task.getDescription(), handlerModify, 0);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public void setAddButtonVisible(boolean visible){
        if (visible)
            addNewItem.setVisibility(View.VISIBLE);
        else
            addNewItem.setVisibility(View.GONE);
    }

    /**
     * Opens the calendar task screen with source 2, the description when it is non-empty, and
     * every attachment as a PhotoGallery. Each PhotoGallery carries the attachment's id and is
     * built from its timestamp, URL, creator name and creator id, with the other three arguments
     * empty.
     */
    private void createTaskAction(JournalTask task) {
        Intent intent = new Intent(fragment.getActivity(), CalendarTaskActivity.class);
        Bundle args = new Bundle();

        args.putInt("source", 2);
        if (task.getDescription() != null && !task.getDescription().equalsIgnoreCase(""))
            args.putString("task_description", task.getDescription());

        // The cast needs Util.convertToArraylist to return an ArrayList at run time. The built
        // list goes into the bundle as a Serializable.
        ArrayList<JournalAttachment> attachments = (ArrayList<JournalAttachment>) Util.convertToArraylist(task.getAttachments());
        ArrayList<PhotoGallery> photos = new ArrayList<>();
        for (JournalAttachment attachment : attachments) {

            PhotoGallery photo = new PhotoGallery(attachment.getUnixTimestamp(), attachment.getCloudUrl(), attachment.getCreatorName(), "", attachment.getCreatedById(), "", "");
            photo.setId(attachment.getId());
            photos.add(photo);
        }
        args.putSerializable("photos", photos);
        intent.putExtras(args);
        fragment.getActivity().startActivity(intent);
    }

    /**
     * Rebuilds the URL array in key order, gives it to a new CustomPageAdapter, jumps to the saved
     * index and links the dot tabs. Passing true to setupWithViewPager keeps the tabs in step when
     * the adapter's data changes.
     */
    private void setupPagerAdapter(JournalTask task) {
        relativeViewPager.setVisibility(task.getAttachments().isEmpty() ? View.GONE : View.VISIBLE);
        String[] urls = new String[task.getAttachments().size()];

        TreeMap<String, JournalAttachment> attachmentTreeMap = Util.convertToTreeMap(task.getAttachments());
        String[] values = attachmentTreeMap.keySet().toArray(new String[0]);

        for (int i = 0; i < task.getAttachments().size(); i++) {
            urls[i] = task.getAttachments().get(values[i]).getCloudUrl();
        }

        CustomPageAdapter mCustomPageAdapter = new CustomPageAdapter(row.getContext(), urls);
        customViewPager.setAdapter(mCustomPageAdapter);
        int currentIndex = presenter.getIndexValue(task.getId());
        customViewPager.setCurrentItem(currentIndex);

        tabLayout.setupWithViewPager(customViewPager, true);
    }

    public void setClickListenersArrows(JournalTask task, String[] urls) {

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is re-read from the presenter on each click. With 3 URLs, index 1
                // moves to 2, and index 2 does nothing. The saved value is then updated by the
                // onPageSelected listener, which setCurrentItem triggers.
                index = presenter.getIndexValue(task.getId());
                if (index + 1 < urls.length) {
                    index++;
                    customViewPager.setCurrentItem(index);
                    setArrowsVisibility(task);
                }
            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves back one page and saves the new index directly. At index 0, or with an
                // index past the end, the click is ignored.
                index = presenter.getIndexValue(task.getId());
                if (index - 1 < 0 || index - 1 >= urls.length)
                    return;
                index--;
                customViewPager.setCurrentItem(index);
                presenter.setIndexValue(task.getId(), index);
                setArrowsVisibility(task);
            }
        });
    }

    /**
     * Arrow visibility follows the saved index and the attachment count. With 3 attachments, index
     * 0 shows only the right arrow, index 1 shows both and index 2 shows only the left. INVISIBLE
     * keeps the arrows' space, so the layout does not shift.
     */
    private void setArrowsVisibility(JournalTask task) {

        String[] urls = new String[task.getAttachments().size()];

        TreeMap<String, JournalAttachment> attachmentTreeMap = Util.convertToTreeMap(task.getAttachments());
        String[] values = attachmentTreeMap.keySet().toArray(new String[0]);

        for (int i = 0; i < task.getAttachments().size(); i++) {
            urls[i] = task.getAttachments().get(values[i]).getCloudUrl();
        }

        index = presenter.getIndexValue(task.getId());
        rightArrow.setVisibility(index + 1 < urls.length ? View.VISIBLE : View.INVISIBLE);
        leftArrow.setVisibility(index - 1 >= 0 && (index - 1) < urls.length ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDeleteClicked(AlertDialog dialog, int actionCode, Object object) {

        switch (actionCode) {
            // Deletes the task given at construction.
            case Costants.DELETE_DM_POPUP:
                presenter.deleteTask(task);
                break;
            case Costants.DELETE_DM_POPUP_ATTACH:
                dialog.dismiss();
                // the selected attachment is deleted, the pager moves back one page
                int index = presenter.getIndexValue(task.getId());
                presenter.setIndexValue(task.getId(), index > 0 ? index - 1 : 0);
                presenter.deleteTaskAttachement(task.getAttachments().get(urlsMapKeys[index]));
                break;
        }
    }

    @Override
    public void onEditTextSaved(androidx.appcompat.app.AlertDialog dialog, String text, int requestCode) {
        // The new text goes to the presenter's current task, which was set before the edit dialog
        // opened. The dialog and request code are not used here.
        presenter.updateTaskDescription(text);
    }
}
