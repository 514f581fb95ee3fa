/*
 * An adapter that lists TextAndImage items, one row each, showing the note and, when a URL is
 * present, an image loaded with Glide. Tapping the row's modIcon hands the item to an
 * OnSignClickListener. Row views are recycled through ViewHolder tags, so every bind resets the
 * image and the click listener. The list must never be null: both the constructor and replaceData
 * go through setList.
 */
package obronix.me.beta.reports.CovidReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.reports.CovidReport.model.TextAndImage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SignAdapter extends BaseAdapter {
    private OnSignClickListener itemClickListener;
    private ArrayList<TextAndImage> mTextAndImageList;
    private Activity activity;


    public SignAdapter(Activity activity, ArrayList<TextAndImage> mTextAndImageList, OnSignClickListener listener) {
        this.activity = activity;
        setList(mTextAndImageList);
        this.itemClickListener = listener;
    }

    public void replaceData(ArrayList<TextAndImage> mTextAndImageList) {
        setList(mTextAndImageList);
        notifyDataSetChanged();
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on a null list, so a bad list fails
     * here rather than later in getCount.
     */
    private void setList(ArrayList<TextAndImage> msg) {
        mTextAndImageList = Preconditions.checkNotNull(msg);
    }

    public ArrayList<TextAndImage> getList() {
        return mTextAndImageList;
    }

    @Override
    public int getCount() {
        return mTextAndImageList.size();
    }

    @Override
    public TextAndImage getItem(int position) {
        return mTextAndImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id follows TextAndImage.hashCode, like the item ids in the checklist adapter.
        return mTextAndImageList.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder row = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.text_and_image_item, parent, false);
            row = new ViewHolder(convertView);
            convertView.setTag(row);
        } else
            row = (ViewHolder) convertView.getTag();
        row.setRow(getItem(position));
        return convertView;
    }

    public class ViewHolder {
        private View row;
        private TextView note;
        private ImageView image;
        private ImageView modIcon;


        public ViewHolder(View v) {
            note = (TextView) v.findViewById(R.id.feedbackNote);
            image = (ImageView) v.findViewById(R.id.feedbackImage);
            modIcon = (ImageView) v.findViewById(R.id.feedEditIcon);
            row = v;
        }

        public void setRow(final TextAndImage textAndImage) {
            note.setText(textAndImage.getNote());

            // Prefer the cloud copy of the image, fall back to the local one
            String uri = textAndImage.getImageCloudUrl().equalsIgnoreCase("") ? textAndImage.getImageUrl() : textAndImage.getImageCloudUrl();

            // A null or empty URI hides the image. For example, a cloud URL "" and a local URL ""
            // give "", so the row shows only the note.
            if (uri == null)
                image.setVisibility(View.GONE);
            else if (uri.equalsIgnoreCase(""))
                image.setVisibility(View.GONE);
            else {
                // Clearing to transparent stops a recycled row from briefly showing the previous
                // item's picture. The placeholder then shows until Glide has loaded the new one.
                image.setImageResource(android.R.color.transparent);
                image.setVisibility(View.VISIBLE);
                Glide.with(activity).load(uri).centerCrop().placeholder(R.drawable.ph_image).into(image);
            }

            // The listener is set again on every bind, so a recycled row reports its current item,
            // not an earlier one.
            modIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(textAndImage);
                }
            });
        }
    }
}
