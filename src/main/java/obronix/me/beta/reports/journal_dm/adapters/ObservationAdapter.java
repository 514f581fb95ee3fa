/*
 * Binds one journal observation row. It shows the description and pages through the attached
 * photos with a view pager, arrows and tab dots. It also wires buttons that add a new observation,
 * take burst photos, create a calendar task, edit or delete the observation, and delete the shown
 * photo. The constructor looks up the row's views once, and setRow then fills them and attaches
 * listeners for a given observation. The pager position for each observation is stored in the
 * presenter, keyed by observation id, so the page listener, the arrows and the delete handler all
 * read and write it there. The class is its own delete and edit dialog handler, so dialog results
 * come back to onDeleteClicked and onEditTextSaved.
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
import obronix.me.beta.reports.journal_dm.models.JournalObservation;
import obronix.me.beta.reports.journal_dm.popups.JournalAddObservationPopup;
import obronix.me.beta.reports.journal_dm.popups.JournalDMDialog;
import obronix.me.beta.task.taskView.CalendarTaskActivity;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Map;

public class ObservationAdapter implements
        OnDMDialogDeleteHandler,
        OnDMDialogModifyHandler {

    /**
     * Attachment map keys copied in map order when the photo delete button is tapped;
     * onDeleteClicked indexes this array with the stored pager position to pick the attachment to
     * remove.
     */
    private String[] urlsMapKeys;
    private String lastSelected = "";
    private View row;
    private TextView textDescription;

    private RelativeLayout relativeAddNote;
    private RelativeLayout relativeTask;

    private JournalDMFormView fragment;
    private JournalObservation observation;
    /**
     * Both handler fields point at this adapter, so the anonymous listeners can hand them to the
     * dialogs and results return to this class's handler methods.
     */
    private OnDMDialogModifyHandler handlerModify;
    private OnDMDialogDeleteHandler handlerDelete;

    // attachment
    private RelativeLayout relativeTakePic;
    private RelativeLayout relativeViewPager;

    private RelativeLayout addNewItem;
    private CustomViewPager customViewPager;
    private TabLayout tabLayout;
    private RelativeLayout deleteImage;
    private RelativeLayout leftArrow;
    private RelativeLayout rightArrow;

    private RelativeLayout clickable;
    /**
     * Local copy of the pager position. It is reloaded from the presenter before each use, because
     * the presenter's per-observation value is the one that outlives a rebind of the row.
     */
    private int index;
    private CustomPageAdapter customPageAdapter;

    private JournalDMFormContract.Presenter presenter;

    /**
     * Only resolves the row's child views and stores its collaborators. No listeners exist until
     * setRow runs, so the row ignores taps before that call.
     */
    public ObservationAdapter(
            JournalDMFormView fragment,
            View row,
            JournalDMFormContract.Presenter presenter,
            JournalObservation o) {


        this.row = row;
        this.observation = o;
        this.fragment = fragment;
        textDescription = row.findViewById(R.id.description);

        // The view with id relativeDelete is kept as relativeTask, and setRow wires it to task
        // creation.
        relativeTask = row.findViewById(R.id.relativeDelete);
        handlerModify = this;

        relativeTakePic = row.findViewById(R.id.relative_take_picture);
        relativeAddNote = row.findViewById(R.id.relativeAddNote);
        relativeViewPager = row.findViewById(R.id.relative_view_pager);

        tabLayout = row.findViewById(R.id.tab_layout);
        deleteImage = row.findViewById(R.id.delete_image);
        leftArrow = row.findViewById(R.id.left);
        rightArrow = row.findViewById(R.id.right);

        addNewItem = row.findViewById(R.id.relative_add_new_item);
        index = 0;

        handlerDelete = this;
        TextView text = row.findViewById(R.id.text_add_button_section);
        // The shared add-button label is set to the add-photo text for this row type.
        text.setText(fragment.getString(R.string.journal_dm_add_photo));

        customViewPager = row.findViewById(R.id.view_pager);
        this.presenter = presenter;
        relativeViewPager = row.findViewById(R.id.relative_view_pager);
    }

    /**
     * GONE removes the add button from layout entirely, not just from sight.
     */
    public void setAddButtonVisible(boolean value){
        if(value){
            addNewItem.setVisibility(View.VISIBLE);
        } else {
            addNewItem.setVisibility(View.GONE);
        }
    }

    /**
     * The observation passed here drives the listeners and the pager. onDeleteClicked, by
     * contrast, uses the observation stored by the constructor.
     */
    public void setRow(final Context context, final JournalObservation observation) {

        addNewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // update scroll position
                presenter.setJournalDMScrollPosition(1);

                // A fresh observation takes its id from presenter.getKey() and is made current
                // before the add popup opens; the popup itself is given null instead of this
                // object.
                JournalObservation journalObservation = new JournalObservation();
                journalObservation.setId(presenter.getKey());

                // set current observation
                presenter.setCurrentObservation(journalObservation);

                // new observation popup
                JournalAddObservationPopup popup = new JournalAddObservationPopup(fragment, null, presenter);
                fragment.setPopupObservation(popup);
            }
        });

        relativeTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks this observation current before launching the camera, so the burst result
                // returned to the fragment under POPUP_MODIFY_OBS_BURST_PHOTO_CODE can be tied to
                // it.
                presenter.setCurrentObservation(observation);
                CameraBurstUtils.openCameraView(fragment.getActivity(), fragment, Costants.POPUP_MODIFY_OBS_BURST_PHOTO_CODE, true,
                        false);
            }
        });

        relativeTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createTaskAction(observation);
            }
        });

        // Cloud URLs in the map's iteration order. Only their count is used, as the page bound for
        // the arrow buttons; an empty map gives a zero-length array.
        String[] urls = new String[observation.getAttachments().size()];
        int index = 0;
        for(Map.Entry<String, JournalAttachment> entry : observation.getAttachments().entrySet()){
            String key = entry.getKey();
            urls[index] = entry.getValue().getCloudUrl();
            index++;
        }

        textDescription.setText(observation.getDescription());

        // With no attachments the pager area is hidden, and no pager, arrow or photo-delete
        // listeners are attached.
        if (observation.getAttachments().size() == 0) {
            relativeViewPager.setVisibility(View.GONE);
        } else {

            relativeViewPager.setVisibility(View.VISIBLE);

            // Restores the page last shown for this observation, looked up by its id.
            this.index = this.presenter.getIndexValue(observation.getId());
            setupPagerAdapter(observation);
            customViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Each page change, whether from a swipe or from setCurrentItem called by an
                    // arrow, stores the new position under the observation id and refreshes the
                    // arrows.
                    presenter.setIndexValue(observation.getId(), position);
                    setArrowsVisibility(observation);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            setArrowsVisibility(observation);
            setClickListenersArrows(observation, urls);

            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keys are read at tap time so they match the current attachment map. The
                    // observation is made current before the confirmation dialog opens with
                    // DELETE_DM_POPUP_ATTACH.
                    urlsMapKeys = observation.getAttachments().keySet().toArray(new String[0]);
                    presenter.setCurrentObservation(observation);
                    JournalDMDialog.showDeleteItemPopup(handlerDelete, context, Costants.DELETE_DM_POPUP_ATTACH,
                            null);
                }
            });
        }

        relativeAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the edit and delete menu anchored on this button.
                showMenuModify(observation);
            }
        });

    }

    /**
     * Starts CalendarTaskActivity with source 2, the description only when it is non-null and not
     * empty, and a photos list built from the attachments.
     */
    private void createTaskAction(JournalObservation observation){
        Intent intent = new Intent(fragment.getActivity(), CalendarTaskActivity.class);
        Bundle b = new Bundle();
        b.putInt("source", 2);
        if (observation.getDescription() != null && !observation.getDescription().equalsIgnoreCase("")) {
            b.putString("task_description", observation.getDescription());
        }

        // The attachment map is converted to a list and cast to ArrayList; if the result is null,
        // the photos extra is left out.
        ArrayList<JournalAttachment> attachments = (ArrayList<JournalAttachment>) Util.convertToArraylist(observation.getAttachments());
        ArrayList<PhotoGallery> photoGalleries = new ArrayList<>();

        if (attachments != null) {
            for (JournalAttachment attachment : attachments) {
                // Each attachment becomes a PhotoGallery carrying the timestamp, cloud URL,
                // creator name and creator id; the three other text fields are empty, and the id
                // is copied separately.
                PhotoGallery photo = new PhotoGallery(
                        attachment.getUnixTimestamp(),
                        attachment.getCloudUrl(),
                        attachment.getCreatorName(),
                        "",
                        attachment.getCreatedById(),
                        "",
                        ""
                        );

                photo.setId(attachment.getId());
                photoGalleries.add(photo);
            }
            b.putSerializable("photos", photoGalleries);
        }

        intent.putExtras(b);
        fragment.getActivity().startActivity(intent);
    }

    /**
     * Delete opens the confirmation with DELETE_DM_OBS_POPUP, which onDeleteClicked routes to
     * deleteObservation. Modify first makes the observation current, then opens an edit popup
     * seeded with the description, and its result arrives in onEditTextSaved. Any other item
     * returns false, so it counts as not handled.
     */
    private void showMenuModify(final JournalObservation observation) {
        final PopupMenu popup = new PopupMenu(fragment.getContext(), relativeAddNote);
        popup.getMenuInflater().inflate(R.menu.menu_task_list, popup.getMenu());
        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.delete_text) {
                    JournalDMDialog.showDeleteItemPopup(handlerDelete, fragment.getContext(),
                            Costants.DELETE_DM_OBS_POPUP, null);
                    return true;
                } else if (itemId == R.id.modify_text) {
                    presenter.setCurrentObservation(observation);
                    JournalDMDialog.showEditTextPopup(fragment, observation.getDescription(), handlerModify, 0);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Rebuilds the pager: a new CustomPageAdapter over the attachment URLs, the stored page
     * restored with setCurrentItem, and the tab dots rebound with autoRefresh so they follow
     * adapter content changes.
     */
    private void setupPagerAdapter(JournalObservation observation) {

        if (observation.getAttachments().size() == 0) {
            relativeViewPager.setVisibility(View.GONE);
        } else {
            relativeViewPager.setVisibility(View.VISIBLE);
        }
        int index = 0;

        String[] urls = new String[observation.getAttachments().size()];
        for(Map.Entry<String, JournalAttachment> entry : observation.getAttachments().entrySet()){
            String key = entry.getKey();
            urls[index] = entry.getValue().getCloudUrl();
            index++;
        }

        customPageAdapter = new CustomPageAdapter(row.getContext(), urls);
        customViewPager.setAdapter(customPageAdapter);

        int i = this.presenter.getIndexValue(observation.getId());
        customViewPager.setCurrentItem(i);

        tabLayout.setupWithViewPager(customViewPager, true);

    }

    /**
     * photoUrls only supplies the page count. Both arrows reread the stored position first, so
     * they move relative to the page the presenter last recorded.
     */
    public void setClickListenersArrows(final JournalObservation observation, final String[] photoUrls) {

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = presenter.getIndexValue(observation.getId());
                // Right moves only while a later page exists; with 3 photos it goes from 1 to 2
                // but never past 2. The new position is stored by the page listener from setRow,
                // which setCurrentItem triggers.
                if (index + 1 < photoUrls.length) {
                    index++;
                    customViewPager.setCurrentItem(index);
                    setArrowsVisibility(observation);
                }
            }
        });

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = presenter.getIndexValue(observation.getId());
                // Left moves only from position 1 or higher, and it stores the new position
                // directly as well.
                if (index - 1 >= 0 && index - 1 < photoUrls.length) {
                    index--;
                    customViewPager.setCurrentItem(index);
                    presenter.setIndexValue(observation.getId(), index);
                    setArrowsVisibility(observation);
                }
            }
        });
    }

    /**
     * Shows the right arrow when a later page exists and the left arrow when an earlier one does,
     * using INVISIBLE so their space is kept. With 3 photos, position 0 shows only right, 1 shows
     * both and 2 shows only left; a single photo hides both.
     */
    private void setArrowsVisibility(JournalObservation observation) {
        int size = observation.getAttachments().size();
        String[] photoUrls = new String[size];
        int index = 0;
        for(Map.Entry<String, JournalAttachment> entry : observation.getAttachments().entrySet()){
            String key = entry.getKey();
            photoUrls[index] = entry.getValue().getCloudUrl();
            index++;
        }

        int i = this.presenter.getIndexValue(observation.getId());
        // Also brings the local index in line with the presenter's stored position.
        this.index = i;
        if (this.index + 1 < size) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }

        if (this.index - 1 >= 0 && this.index - 1 < size) {
            leftArrow.setVisibility(View.VISIBLE);
        } else {
            leftArrow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDeleteClicked(AlertDialog alertDialog, int requestCode, Object item) {
        // Dispatches on the request code the dialog was opened with; any other code does nothing.
        switch (requestCode){
            // Removes the observation that was given to the constructor.
            case Costants.DELETE_DM_OBS_POPUP:
                // delete obseration action
                presenter.deleteObservation(observation);
                break;

            case Costants.DELETE_DM_POPUP_ATTACH:
                alertDialog.dismiss();
                // The stored position steps back one page, never below 0, but the key lookup still
                // uses the position read here. At position 2 the stored value becomes 1 and
                // urlsMapKeys[2] is deleted; at 0 it stays 0 and urlsMapKeys[0] is deleted.
                int index = presenter.getIndexValue(observation.getId());
                if(index > 0){
                    presenter.setIndexValue(observation.getId(), index - 1);
                } else {
                    presenter.setIndexValue(observation.getId(), 0);
                }
                // urlsMapKeys is filled by the photo delete tap, so this branch depends on that
                // tap having come first.
                presenter.deleteObservationAttachement(observation.getAttachments().get(urlsMapKeys[index]));

                break;
        }
    }

    @Override
    public void onEditTextSaved(androidx.appcompat.app.AlertDialog alertDialog, String value, int requestCode) {
        presenter.updateObservationDescription(value);
    }

}
