/*
 * List adapter with one row per ItemGallery, each row showing a date title above a grid whose
 * CellAdapter shows that group's photos. It holds the select-mode flag that every cell reads, and
 * changing the flag redraws every row so the cells show or hide their checkboxes.
 * getSigleArrayList flattens all groups in order, so the image viewer can page across group
 * boundaries. The fragment is read when a row is bound, so setFragment must run before the rows
 * are drawn.
 */
package obronix.me.beta.gallery.adapter;

import obronix.me.beta.R;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.gallery.util.ExpandableHeightGridView;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class GalleryItemAdapter extends BaseAdapter {

    /**
     * Starts false, so a newly built adapter always begins outside selection mode.
     */
    private boolean isSelectModeActive;
    private ArrayList<ItemGallery> galleryItems;

    private Fragment fragment;

    private Activity activity;

    private GalleryInterface galleryInterface;

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public GalleryItemAdapter(Activity activity, ArrayList<ItemGallery> photoGalleryArrayList, GalleryInterface galleryInterface){
        this.galleryItems = new ArrayList<>();
        this.activity = activity;
        // Keeps the caller's list itself, replacing the empty list created just above.
        this.galleryItems = photoGalleryArrayList;
        // Self reference handed to each CellAdapter, which asks it for the select-mode flag and
        // the flattened photo list.
        this.galleryItemAdapter = this;
        this.galleryInterface = galleryInterface;
    }

    private int index;
    private GalleryItemAdapter galleryItemAdapter;


    public boolean isSelectModeActive() {
        return isSelectModeActive;
    }

    public void setSelectModeActive(boolean selectModeActive) {
        isSelectModeActive = selectModeActive;
        // Redraws the rows so each newly bound CellAdapter reads the new flag.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return galleryItems.size();
    }

    @Override
    public Object getItem(int position) {
        return galleryItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final ViewHolder holder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (view == null) {

            view = inflater.inflate(R.layout.grid_row, parent, false);

            holder = new ViewHolder(view);

            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();

        }

        holder.setRow(this.activity, this.galleryItems.get(position), this.galleryItemAdapter);

        return view;

    }

    /**
     * Concatenates the groups in list order: groups [A, B] and [C] give [A, B, C], so photo C sits
     * at index 2, which CellAdapter uses as the viewer's start position.
     */
    public ArrayList<PhotoGallery> getSigleArrayList(){
        ArrayList<PhotoGallery> sigleArrayList = new ArrayList<>();

        for (ItemGallery itemGallery : galleryItems){

            for (PhotoGallery photoGallery : itemGallery.getPhotos()){

                sigleArrayList.add(photoGallery);

            }

        }

        return sigleArrayList;
    }

    /**
     * Not static, so it can reach the adapter's fragment and galleryInterface when binding a row.
     */
    public class ViewHolder {

        private View row;
        private TextView title;
        private ExpandableHeightGridView gridView;

        public ViewHolder(View view) {

            row = view;

            this.title = (TextView) view.findViewById(R.id.title);
            this.gridView = (ExpandableHeightGridView) view.findViewById(R.id.grid_view);
            this.gridView.setExpanded(true);

        }

        public void setRow(Activity activity, final ItemGallery item, final GalleryItemAdapter adapter) {

            this.title.setText(Util.convertToDateString(item.getDate()));

            CellAdapter cellAdapter = new CellAdapter(activity, item.getPhotos(), adapter, galleryInterface);
            // Reads the fragment at bind time, so a setFragment call made after construction still
            // reaches the cells bound later.
            cellAdapter.setFragment(fragment);

            // Non-smartphone devices get four columns; on smartphones the column count is left as
            // the layout defines it.
            if (!Util.isSmartphone(activity)) {
                this.gridView.setNumColumns(4);
            }


            this.gridView.setAdapter(cellAdapter);

            this.gridView.setOnNoItemClickListener(new ExpandableHeightGridView.OnNoItemClickListener() {
                @Override
                public void onNoItemClick() {
                    isSelectModeActive();
                }
            });



        }

    }

}
