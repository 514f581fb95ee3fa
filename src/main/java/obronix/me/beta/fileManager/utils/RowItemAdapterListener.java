package obronix.me.beta.fileManager.utils;

import obronix.me.beta.fileManager.models.FileManagerItem;

import android.view.View;

/**
 * Customize the RowItemAdapterListener behaviour
 * for each view that you have per row item.
 */
public interface RowItemAdapterListener {
    /**
     * Receives the clicked view together with its row's item, so one handler can serve every row.
     */
    void onMenuClicked(View v, FileManagerItem rowItem);
}
