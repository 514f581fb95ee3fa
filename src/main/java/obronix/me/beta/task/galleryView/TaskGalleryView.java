/*
 * Fragment that lists a task's photos, lets the user take new ones with the camera, and switches
 * into a selection mode to delete several at once. The presenter is injected through setPresenter
 * before onResume and supplies the photos; onGalleryItemRetrieved rebuilds the list adapter each
 * time they change. Selection state lives in photoSelected, which the adapter's select and
 * deselect callbacks fill and which is cleared when selection mode is entered. Camera results come
 * back through onActivityResult, where they are converted into gallery entries and appended to the
 * task.
 */
package obronix.me.beta.task.galleryView;

import obronix.me.beta.R;
import obronix.me.beta.cameraBurst.CameraBurstUtils;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.gallery.adapter.GalleryInterface;
import obronix.me.beta.gallery.adapter.GalleryItemAdapter;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class TaskGalleryView extends Fragment implements TaskGalleryContract.View, GalleryInterface {
    private TaskGalleryContract.Presenter presenter;
    /**
     * Self-reference assigned in onCreateView; it is used for activity access and to pass this
     * fragment to the popup and the camera helper.
     */
    private TaskGalleryView view;

    private GalleryItemAdapter photoGridAdapter;
    private RelativeLayout takePicture;
    private ListView listView;
    private RelativeLayout backLayout;
    private TextView goToSelectionMode;
    private TextView closeSelectionMode;
    private RelativeLayout relativeOption;
    private LinearLayout delete;
    private LinearLayout emptyState;
    private RelativeLayout bottomRelative;
    private LinearLayout close;
    /**
     * Photos ticked in selection mode, in the order chosen. This list is replaced with an empty
     * one each time selection mode is entered, not when it is left.
     */
    private ArrayList<PhotoGallery> photoSelected = new ArrayList<>();


    @Override
    public void onResume() {
        super.onResume();
        // Triggers the first load of the gallery. onLongTapListener and the delete button rely on
        // the adapter this creates, so the presenter must already be set.
        presenter.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.task_gallery_view, container, false);
        view = this;

        takePicture= root.findViewById(R.id.take_picture);
        listView = root.findViewById(R.id.list_view);

        goToSelectionMode = root.findViewById(R.id.goToSelectionMode);
        closeSelectionMode = root.findViewById(R.id.closeSelectionMode);
        relativeOption =  root.findViewById(R.id.relative_option);
        delete = root.findViewById(R.id.delete);
        bottomRelative = root.findViewById(R.id.bottom_relative);
        close = root.findViewById(R.id.close);
        backLayout = root.findViewById(R.id.backLayout);
        emptyState = root.findViewById(R.id.empty_state_gallery);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this fragment off the activity's back stack.
                TaskGalleryView.this.view.getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLongTapListener();
            }
        });

        closeSelectionMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLongTapListener();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves selection mode in the UI before asking for confirmation, so cancelling
                // the popup still ends selection; photoSelected keeps its contents and is handed
                // to the popup.
                photoGridAdapter.setSelectModeActive(false);
                bottomRelative.setVisibility(View.GONE);
                takePicture.setVisibility(View.VISIBLE);
                goToSelectionMode.setVisibility(View.VISIBLE);
                backLayout.setVisibility(View.VISIBLE);
                closeSelectionMode.setVisibility(View.GONE);
                PopupDeletePhotoTask deletePhotoTask = new PopupDeletePhotoTask(TaskGalleryView.this.view,
                        presenter,photoSelected);
            }
        });

        takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
            }
        });

        goToSelectionMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLongTapListener();
            }
        });

        return root;
    }

    @Override
    public void setPresenter(TaskGalleryContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Activity getActivityMethod() {
        return view.getActivity();
    }

    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    @Override
    public void onGalleryItemRetrieved(ArrayList<PhotoGallery> photoGalleries) {
        // An empty list shows the empty-state panel and hides the option and bottom bars.
        // Otherwise the options bar reappears, but the bottom bar is left as it was.
        if (photoGalleries.size() == 0){
            emptyState.setVisibility(View.VISIBLE);
            bottomRelative.setVisibility(View.GONE);
            relativeOption.setVisibility(View.GONE);
        }else{
            emptyState.setVisibility(View.GONE);
            relativeOption.setVisibility(View.VISIBLE);
        }
        // A new adapter replaces the old one on every call. It is built from the list converted to
        // adapter items, with this fragment as the selection callback.
        photoGridAdapter = new GalleryItemAdapter(getActivity(),Util.convertPhotoGallery2ItemGallery(photoGalleries),this);
        listView.setAdapter(photoGridAdapter);
        photoGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLongTapListener(){
        // Toggles selection mode. Leaving it restores the navigation and camera controls and hides
        // the delete bar. Entering it clears previous selections, both locally and in the
        // repository, and swaps those controls the other way.
        if (photoGridAdapter.isSelectModeActive()){
            closeSelectionMode.setVisibility(View.GONE);
            goToSelectionMode.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.VISIBLE);
            takePicture.setVisibility(View.VISIBLE);
            photoGridAdapter.setSelectModeActive(false);
            bottomRelative.setVisibility(View.GONE);
        }else{
            photoSelected = new ArrayList<>();
            DataRepository.getInstance().setPhotoGallerySelected(new ArrayList<>());
            goToSelectionMode.setVisibility(View.GONE);
            backLayout.setVisibility(View.GONE);
            closeSelectionMode.setVisibility(View.VISIBLE);
            takePicture.setVisibility(View.GONE);
            photoGridAdapter.setSelectModeActive(true);
            bottomRelative.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(PhotoGallery photoGallery) {
        photoSelected.add(photoGallery);
    }

    @Override
    public void onItemDeselected(PhotoGallery photoGallery) {
        photoSelected.remove(photoGallery);
    }

    /**
     * Builds and shows a confirmation dialog as soon as it is constructed. Only the confirm button
     * deletes: it passes the selected list to the presenter, which then redraws the gallery.
     */
    private class PopupDeletePhotoTask {
        public PopupDeletePhotoTask(TaskGalleryView taskGalleryView, TaskGalleryContract.Presenter presenter,
                                    ArrayList<PhotoGallery> photoGalleries){
            AlertDialog.Builder builder = new AlertDialog.Builder(taskGalleryView.getContext());
            View view = LayoutInflater.from(taskGalleryView.getContext()).inflate(R.layout.delete_popup,null);
            builder.setView(view);

            final AlertDialog alertDialog = builder.create();

            TextView cancel = view.findViewById(R.id.delete_cancel);
            TextView delete = view.findViewById(R.id.delete_action);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.deletePhotos(photoGalleries);
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
            // Touches outside the dialog do not dismiss it, so one of its two buttons must be
            // pressed; a transparent window background leaves only the inflated layout visible.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Opens the camera screen for this fragment's activity with the task request code, so its
     * result returns to onActivityResult below.
     */
    public void takePicture() {
        // 870 is the request code checked in onActivityResult
        CameraBurstUtils.openCameraView(view.getActivity(), view, Costants.TASK_OPEN_CAMERA, true, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera result with the task request code is handled. The captured
        // preview objects are converted into gallery entries for the current user, and the shared
        // preview list is cleared. The entries are then appended to the task, and the view is
        // redrawn from the converted list.
        if (requestCode == Costants.TASK_OPEN_CAMERA && resultCode == Activity.RESULT_OK) {
            ArrayList<PhotoGallery> photoGalleryArrayList = Util.convertPreviewObjectToPhotoGallery(presenter.getUser(),presenter.getPreviewObject());
            presenter.removeAllPreviewObjectList();
            presenter.setPhotoGallery(photoGalleryArrayList);
            onGalleryItemRetrieved(photoGalleryArrayList);
        }
    }
}
