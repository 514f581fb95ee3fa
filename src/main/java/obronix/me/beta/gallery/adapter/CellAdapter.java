package obronix.me.beta.gallery.adapter;

import obronix.me.beta.R;
import obronix.me.beta.camera.edit.EditActivity;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.gallery.util.CellRealtiveLayout;
import obronix.me.beta.gallery.util.GridViewItem;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Adapter for the photo cells of one date group. What each cell shows follows the parent
 * GalleryItemAdapter's selection mode.
 */
public class CellAdapter extends ArrayAdapter<PhotoGallery> {

    private Activity activity;

    private GalleryItemAdapter photoGridAdapter;

    private Fragment fragment;

    private GalleryInterface galleryInterface;

    /**
     * Construtor da classe!
     */
    public CellAdapter(Activity activity, ArrayList<PhotoGallery> elements, GalleryItemAdapter photoGridAdapter, GalleryInterface galleryInterface){
        // Resource id 0, because getView inflates grid_item itself.
        super(activity, 0, elements);

        this.activity = activity;
        this.photoGridAdapter = photoGridAdapter;
        this.galleryInterface = galleryInterface;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Método responsável pela montagem de todos os itens da Grid View da galeria.
     * */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent){


        // View reaproveitada do item atual.
        View currentItemView = convertView;

        // Verifica se a instância (convertView) é nula.
        if(convertView == null){

            // Inflated only when no recycled view is supplied. Views are reused, so every state
            // below is set again on each call.
            currentItemView = LayoutInflater.from(getContext()).inflate(R.layout.grid_item, parent, false);
        }

        // Obtém o item atual na lista.
        final PhotoGallery current = getItem(position);

        CellRealtiveLayout relativeParent = (CellRealtiveLayout) currentItemView.findViewById(R.id.relativeParent);

        final GridViewItem imageViewIntrumentList = (GridViewItem) currentItemView.findViewById(R.id.imageViewGrid);

        RelativeLayout relativeOverlet = (RelativeLayout) currentItemView.findViewById(R.id.relativeOverlayPdf);

        final CheckBox checkBox = (CheckBox) currentItemView.findViewById(R.id.checkObject);

        // Detach the listener of a previous binding before the checked state is restored.
        checkBox.setOnCheckedChangeListener(null);

        // Verifica se o modo de seleção está ativo.
        if(photoGridAdapter.isSelectModeActive()){

            // Checked state comes from the shared DataRepository selection and is matched with
            // contains, which uses PhotoGallery equality.
            ArrayList<PhotoGallery> selectedDocuments = DataRepository.getInstance().getPhotosGallerySelected();

            // Dispõe que a view do item atual será transparente.
            relativeOverlet.setVisibility(View.VISIBLE);

            // Exibe o checkbox do item atual.
            checkBox.setVisibility(View.VISIBLE);

            // Verifica se o item atual está selecionado.
            if (selectedDocuments.contains(current)) {

                // Define que o checkbox está ativo para o item atual.
                checkBox.setChecked(true);

            } else {

                // Define que o checkbox está inativo para o item atual.
                checkBox.setChecked(false);

            }

        } else {

            // Caso contrário, onde se dispões dos modos de seleção inativos, o objeto CheckBox vai apenas ser
            // ocultado da listagem, uma vez que não será necessário tê-lo para estes modos desativos.

            // Não dispõe a transparência da view do item atual.
            relativeOverlet.setVisibility(View.GONE);

            // Oculta o checkbox do item atual.
            checkBox.setVisibility(View.GONE);
        }

        relativeParent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Long press toggles selection mode in the host screen. Returning true consumes
                // the event, so no click follows.
                galleryInterface.onLongTapListener();

                return true;

            }

        });

        // No modo de seleção alterna o checkbox; caso contrário abre o visualizador de imagens.
        relativeParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (photoGridAdapter.isSelectModeActive()){

                    // Changing the checkbox fires its listener below, which updates the
                    // presenter's selection.
                    checkBox.setChecked(!checkBox.isChecked());

                } else {

                    // The viewer gets every photo of every group, flattened in display order.
                    // desiredPosition is this cell's index in that list; with groups [a,b] and
                    // [c,d,e], photo e opens at 4. If the photo is not found, the viewer starts at
                    // 0.
                    ArrayList<PhotoGallery> sigleArrayList = photoGridAdapter.getSigleArrayList();

                    String[] storyImages = new String[sigleArrayList.size()];

                    int desiredPosition = 0;
                    int index = 0;
                    for (PhotoGallery pg : sigleArrayList){

                        storyImages[index] = pg.getURL();

                        if (pg.equals(current)){

                            desiredPosition = index;

                        }

                        index++;

                    }

                    // Inflated without a parent because it becomes the viewer's overlay. Its
                    // modify button is wired after show().
                    View overlayView = LayoutInflater.from(getContext()).inflate(R.layout.overlay_gallary, null, false);

                    final ImageViewer imageViewer = new ImageViewer.Builder<>(getContext(), storyImages)
                            .setOverlayView(overlayView)
                            .setStartPosition(desiredPosition)
                            .show();

                    RelativeLayout relativeModify = (RelativeLayout) overlayView.findViewById(R.id.modifyIcon);
                    relativeModify.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Util.showLoader(activity);
                            // The download runs on a background thread because network I/O is not
                            // allowed on the main thread; the screen calls go back to it. The bitmap
                            // reaches EditActivity through DataRepository, not through the intent. On
                            // IOException the edit screen is not opened.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        URL u = new URL(current.getURL());
                                        Bitmap d;
                                        try (InputStream in = u.openConnection().getInputStream()) {
                                            d = BitmapFactory.decodeStream(in);
                                        }
                                        DataRepository.getInstance().setCurrentPhoto(d);
                                        Intent editIntent = new Intent(activity, EditActivity.class);
                                        editIntent.putExtra("source", "camera");
                                        editIntent.putExtra("modality", "opt");
                                        // The result is delivered to the fragment given through
                                        // setFragment.
                                        activity.runOnUiThread(() -> {
                                            Util.hideLoader();
                                            imageViewer.onDismiss();
                                            fragment.startActivityForResult(editIntent, 0x463);
                                        });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        activity.runOnUiThread(() -> Util.hideLoader());
                                    }
                                }
                            });
                            thread.start();
                        }
                    });

                }
            }

        });

        ((RequestBuilder) ((RequestBuilder) Glide
                .with(activity)
                .load(current.getURL())
                .centerCrop())
                .placeholder(R.drawable.new_placeholder))
                .into(imageViewIntrumentList);


        // Every check change is reported to galleryInterface as a selection or deselection of this
        // cell's photo.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked){

                    galleryInterface.onItemSelected(current);

                } else {

                    galleryInterface.onItemDeselected(current);

                }

            }
        });

        return currentItemView;

    }

}
