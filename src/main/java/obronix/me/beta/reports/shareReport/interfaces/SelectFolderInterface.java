/*
 * Callback that receives a list of folder ID strings once a folder-selection dialog is confirmed.
 */
package obronix.me.beta.reports.shareReport.interfaces;

import java.util.ArrayList;

public interface SelectFolderInterface {
    void onFoldersSelected(ArrayList<String> folderID);
}
