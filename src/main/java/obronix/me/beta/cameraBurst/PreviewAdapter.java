/*
 * A RecyclerView adapter that shows one thumbnail per preview object, loaded from its local file
 * with Glide. Each row shows a loading overlay or a modify button depending on whether the item
 * has finished uploading. Delete and modify taps go straight to the presenter, and the adapter
 * reads whatever list it was last given. setData only swaps the list reference, so the view
 * changes only after a separate notify call.
 */
package obronix.me.beta.cameraBurst;

import obronix.me.beta.R;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the camera burst preview images
 */

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.ViewHolder> {

  /**
   * Held by reference: both the constructor and setData store the caller's list as given.
   */
  private List<PreviewObject> mData;
  private LayoutInflater mInflater;
  private ItemClickListener mClickListener;
  private CameraBurstPresenter presenter;

  // data is passed into the constructor
  PreviewAdapter(Context context, List<PreviewObject> mData, CameraBurstPresenter presenter) {
    this.mInflater = LayoutInflater.from(context);
    this.mData = mData;
    this.presenter = presenter;
  }

  // inflates the row layout from xml when needed
  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = mInflater.inflate(R.layout.item_camera_preview, parent, false);
    return new ViewHolder(view);
  }

  // binds the preview image and its actions to each row
  @Override public void onBindViewHolder(ViewHolder holder, int position) {
    final PreviewObject item = mData.get(position);
    // The thumbnail always comes from the local file, whether or not the item has been uploaded.
    Uri uri = Uri.fromFile(item.getFile());
    Glide.with(holder.imageView.getContext()).load(uri).into(holder.imageView);
    // A row still uploading shows the loader and hides the modify button, so editing is possible
    // only after upload; the delete button stays active in both states.
    if (!item.isUploaded()) {
      holder.relativeLoader.setVisibility(View.VISIBLE);
      holder.modifyImage.setVisibility(View.GONE);
    } else {
      holder.relativeLoader.setVisibility(View.GONE);
      holder.modifyImage.setVisibility(View.VISIBLE);
    }
    // Listeners are reassigned on every bind because holders are recycled, and capturing the final
    // item ties each tap to the object now bound to this row.
    holder.deleteImage.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        presenter.removeObjectList(item);
      }
    });
    holder.modifyImage.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        presenter.openModifyActivity(item);
      }
    });
  }

  @Override public int getItemCount() {
    return mData.size();
  }

  /**
   * Only replaces the reference; no notify call is made here.
   */
  public void setData(ArrayList<PreviewObject> listObject) {
    this.mData = listObject;
  }

  /**
   * A linear scan that compares names without regard to case and returns the first match, or null
   * if none matches. For example, "abc" matches an item named "ABC".
   */
  PreviewObject getItem(String reportID) {
    for (PreviewObject previewObject : mData) {
      if (previewObject.getName().equalsIgnoreCase(reportID)) {
        return previewObject;
      }
    }
    return null;
  }

  // stores and recycles views as they are scrolled off screen
  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView imageView;
    private RelativeLayout deleteImage, relativeLoader, modifyImage;

    ViewHolder(View itemView) {
      super(itemView);
      imageView = (ImageView) itemView.findViewById(R.id.image);
      deleteImage = (RelativeLayout) itemView.findViewById(R.id.deleteImage);
      relativeLoader = (RelativeLayout) itemView.findViewById(R.id.relativeLoader);
      modifyImage = (RelativeLayout) itemView.findViewById(R.id.modifyImage);
    }

    @Override
    public void onClick(View view) {
      // getAdapterPosition can be NO_POSITION (-1) while a layout is pending, and that value is
      // passed to the listener unchanged.
      if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
    }
  }

  // allows clicks events to be caught
  void setClickListener(ItemClickListener itemClickListener) {
    this.mClickListener = itemClickListener;
  }

  // parent activity will implement this method to respond to click events
  public interface ItemClickListener {
    void onItemClick(View view, int position);
  }
}
