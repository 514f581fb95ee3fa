/*
 * Shows the user's photos grouped into dated rows and acts on a selection of them. The presenter
 * must be set through setPresenter before the view is created, because onCreateView calls it. The
 * presenter is started on each resume and pushes data back through refreshGalleryItems, which
 * rebuilds the adapter. Selection mode is toggled by onLongTapListener, which swaps the header
 * buttons, shows the bottom action bar and indents the list. Checkbox changes arrive through
 * onItemSelected and onItemDeselected, and the presenter keeps the selection that delete and share
 * later read. Photos taken with the camera come back through onActivityResult and are handed to
 * the presenter to be saved.
 */
package obronix.me.beta.gallery;

import obronix.me.beta.R;
import obronix.me.beta.cameraBurst.CameraBurstUtils;
import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.gallery.adapter.GalleryInterface;
import obronix.me.beta.gallery.adapter.GalleryItemAdapter;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.gallery.popup.PopupDelete;
import obronix.me.beta.gallery.util.ManagerDownloadImage;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements GalleryInterface so that every cell in the nested grids can report long taps and
 * checkbox changes back to this fragment.
 */
public class GalleryView extends Fragment implements GalleryContract.View, GalleryInterface {

    // Listagem de Itens.
    private ArrayList<ItemGallery> items = new ArrayList<>();

    // Adapter que irá trabalhar como o gerenciador da lista.
    private GalleryItemAdapter photoGridAdapter;

    // Objeto que representa a lista, iniciado pelo ID do objeto na tela XML (gallery_view.xml).

    private ListView listView;
    /**
     * Bottom action bar holding delete, share and close; it is visible only while selection mode
     * is on.
     */
    private RelativeLayout bottomRelative;
    private Activity activity;
    private Fragment fragment;
    private int index = 0;

    private RelativeLayout takePicture;
    private TextView goToSelectionMode;
    private TextView closeSelectionMode;
    private LinearLayout delete;
    private LinearLayout share;
    private LinearLayout close;
    private LinearLayout emptyState;
    private RelativeLayout relativeOption;
    private Button button;

    private ProgressDialog progressDialog;

    /**
     * Holds this fragment for the anonymous listeners, where "this" would mean the listener
     * itself.
     */
    private GalleryView galleryView;

    private GalleryContract.Presenter presenter;

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume that happens before setPresenter has been called.
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_view, container, false);

        this.activity = getActivity();
        fragment = this;
        this.galleryView = this;

        // Attaches an adapter over the still-empty list, so the ListView has one before the
        // presenter's first refresh.
        photoGridAdapter = new GalleryItemAdapter(activity, items, this);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(photoGridAdapter);

        bottomRelative = (RelativeLayout) view.findViewById(R.id.bottom_relative);

        share = (LinearLayout) view.findViewById(R.id.share);
        // The presenter is dereferenced without a check, so setPresenter must run before the view
        // is created.
        if (presenter.isWhatsappShare()){
            share.setVisibility(View.VISIBLE);
        } else {
            share.setVisibility(View.GONE);
        }

        takePicture = (RelativeLayout) view.findViewById(R.id.take_picture);
        delete = (LinearLayout) view.findViewById(R.id.delete);
        emptyState = (LinearLayout) view.findViewById(R.id.empty_state_gallery);

        goToSelectionMode = (TextView) view.findViewById(R.id.goToSelectionMode);
        closeSelectionMode = (TextView) view.findViewById(R.id.closeSelectionMode);

        relativeOption = (RelativeLayout) view.findViewById(R.id.relative_option);

        closeSelectionMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLongTapListener();
            }
        });

        // Leaves selection mode with the same steps as the exit branch of onLongTapListener, then
        // passes the presenter's current selection to PopupDelete.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                photoGridAdapter.setSelectModeActive(false);

                bottomRelative.setVisibility(View.GONE);
                takePicture.setVisibility(View.VISIBLE);
                goToSelectionMode.setVisibility(View.VISIBLE);
                closeSelectionMode.setVisibility(View.GONE);

                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
                marginLayoutParams.setMargins(0, 0, 0, 0);

                PopupDelete popupDelete = new PopupDelete(galleryView, presenter, presenter.getSelectedPhoto());

            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With nothing selected, only a toast is shown and selection mode stays on.
                if (presenter.getSelectedPhoto().size() == 0) {

                    Toast.makeText(activity, activity.getString(R.string.whatsapp_share_error), Toast.LENGTH_LONG).show();

                } else {

                    // The exit from selection mode and the download run only inside the grant
                    // callback, so a refused permission leaves the screen in selection mode.
                    StoragePermissionManager.validatePermission(activity, new StoragePermissionManager.OnPermissionGrantedListener() {
                        @Override
                        public void onPermissionGranted() {

                            photoGridAdapter.setSelectModeActive(false);

                            bottomRelative.setVisibility(View.GONE);
                            takePicture.setVisibility(View.VISIBLE);
                            goToSelectionMode.setVisibility(View.VISIBLE);
                            closeSelectionMode.setVisibility(View.GONE);

                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
                            marginLayoutParams.setMargins(0, 0, 0, 0);

                            ArrayList<PhotoGallery> selectedPhotos = presenter.getSelectedPhoto();

                            // Collects URLs in the order the presenter holds the selected photos,
                            // for example two selected photos give a two-entry list.
                            ArrayList<String> urlPhotos = new ArrayList<>();
                            for (PhotoGallery photoGallery : selectedPhotos){
                                urlPhotos.add(photoGallery.getURL());
                            }

                            new ManagerDownloadImage(activity,urlPhotos);

                        }
                    });
                }
            }
        });

        // Close, closeSelectionMode and goToSelectionMode all call the same toggle; which way it
        // goes depends on the adapter's current flag.
        close = (LinearLayout) view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLongTapListener();
            }
        });

        takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        goToSelectionMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLongTapListener();
            }
        });

        return view;
    }

    public void takePicture() {
        // Opens the camera with this fragment as the caller, so its result is delivered to
        // onActivityResult below.
        CameraBurstUtils.openCameraView(activity, galleryView, Costants.GALLERY_TAKE_PICTURE, false, true);
    }

    @Override
    public void showMessageSetting(String title, String description) {
        // Used when a permission was refused: the single button sends the user to the system
        // settings page where it can be granted by hand.
        LovelyStandardDialog dialog = new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL);
        dialog.setTopColorRes(R.color.myOBRONIX_primary);
        dialog.setButtonsColorRes(R.color.myOBRONIX_secondary);
        dialog.setTitle(title)
                .setMessage(description)
                .setPositiveButton(R.string.permission_popup_cta, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Builds a "package:" URI with this app's package name, which the settings
                        // intent uses to open this app's details page.
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .show();
    }

    @Override
    public void showLoader() {
        // Indeterminate and not cancelable, so the user cannot dismiss it and only hideLoader
        // closes it.
        progressDialog = ProgressDialog.show(getContext(), getString(R.string.calendar_task_document_loader_title), getString(R.string.calendar_task_document_loader_subtitle), true, false);
        progressDialog.show();
    }

    @Override
    public void hideLoader() {
        // The check covers a hide that comes before any show; the field is not cleared afterwards,
        // so a later call dismisses the same dialog again.
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * Método utilizado (também pela classe "CellAdapter") para alternar o modo de seleção.
     */
    @Override
    public void onLongTapListener() {

        // Verifica se o modo de seleção está ativo.
        if (photoGridAdapter.isSelectModeActive()) {

            closeSelectionMode.setVisibility(View.GONE);
            goToSelectionMode.setVisibility(View.VISIBLE);
            takePicture.setVisibility(View.VISIBLE);

            // Caso esteja, ele desativa-o.
            photoGridAdapter.setSelectModeActive(false);

            // setSelectModeActive has already called notifyDataSetChanged, so the rows redraw and
            // the cells hide their checkboxes and overlays.
            bottomRelative.setVisibility(View.GONE);

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            marginLayoutParams.setMargins(0, 0, 0, 0);

        } else {

            // Empties the shared selection in DataRepository, which CellAdapter reads to restore
            // checkbox states, so each selection session starts with nothing checked.
            DataRepository.getInstance().setPhotoGallerySelected(new ArrayList<>());

            goToSelectionMode.setVisibility(View.GONE);
            closeSelectionMode.setVisibility(View.VISIBLE);
            takePicture.setVisibility(View.GONE);

            // Caso contrário, ele ativa-o.
            photoGridAdapter.setSelectModeActive(true);

            bottomRelative.setVisibility(View.VISIBLE);

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            // 65dp left margin while selecting. Every way out of selection mode resets it to 0.
            marginLayoutParams.setMargins(Util.convertDpToPixel(65f, activity), 0, 0, 0);

        }

    }


    /**
     * Adiciona a foto marcada à seleção do presenter.
     */
    @Override
    public void onItemSelected(final PhotoGallery photoGallery) {
        // CellAdapter detaches its checkbox listener before restoring the checked state, so only a
        // user's tap reaches this method and a row redraw does not.
        presenter.addSelectedPhoto(photoGallery);
    }

    /**
     * Remove a foto desmarcada da seleção do presenter.
     */
    @Override
    public void onItemDeselected(final PhotoGallery photoGallery) {
        presenter.removeSelectedPhoto(photoGallery);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1123 with RESULT_OK is handled, and any other result is ignored; the
        // saved file's path is read from the "result" extra.
        if (requestCode == 1123 && resultCode == Activity.RESULT_OK) {

            String path = data.getStringExtra("result");

            File newFile = new File(path);

            // Wraps the file with a fresh random key so the presenter can save it as a single
            // picture.
            PreviewObject previewObject = new PreviewObject(Util.getRandomKey(), newFile, false);
            presenter.saveSinglePicture(previewObject);
        }
    }

    public static GalleryView newInstance() {
        return new GalleryView();
    }

    @Override
    public void setPresenter(GalleryContract.Presenter presenter) {
        // Must be called before onCreateView and before the first onResume that should start the
        // presenter.
        this.presenter = presenter;
    }

    @Override
    public void refreshGalleryItems(ArrayList<ItemGallery> itemGalleryArrayList) {
        // An empty list shows the empty state and hides both bars, while a non-empty list shows
        // the options bar and leaves the bottom bar as it was.
        if (itemGalleryArrayList.size() == 0){
            emptyState.setVisibility(View.VISIBLE);
            bottomRelative.setVisibility(View.GONE);
            relativeOption.setVisibility(View.GONE);
        } else {
            emptyState.setVisibility(View.GONE);
            relativeOption.setVisibility(View.VISIBLE);
        }
        this.items = itemGalleryArrayList;
        // Builds a new adapter on each refresh, so its select-mode flag starts off, and passes the
        // fragment on so that cells can start the edit screen for a result.
        this.photoGridAdapter = new GalleryItemAdapter(activity, items, this);
        this.photoGridAdapter.setFragment(fragment);
        this.listView.setAdapter(this.photoGridAdapter);
        this.photoGridAdapter.notifyDataSetChanged();


    }
}
