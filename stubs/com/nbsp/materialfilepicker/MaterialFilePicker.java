// Stand-in for MaterialFilePicker (com.nbsp.materialfilepicker), which no registry here serves: starts
// FilePickerActivity for a result; the path of the chosen file comes back in the extra "result_file_path".
package com.nbsp.materialfilepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.util.regex.Pattern;

/**
 * Builder whose start() launches FilePickerActivity for the fragment's result. It passes the
 * filter's regex text and the hidden-files flag as extras, and it throws if no fragment was set.
 */
public class MaterialFilePicker {

    private Fragment fragment;
    private int requestCode;
    private Pattern filter;
    private boolean hiddenFiles;

    public MaterialFilePicker withSupportFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MaterialFilePicker withFilter(Pattern filter) {
        this.filter = filter;
        return this;
    }

    public MaterialFilePicker withHiddenFiles(boolean show) {
        hiddenFiles = show;
        return this;
    }

    public void start() {
        if (fragment == null) throw new IllegalStateException("You must call withSupportFragment()");
        Intent intent = new Intent(fragment.requireContext(), FilePickerActivity.class);
        if (filter != null) intent.putExtra(FilePickerActivity.ARG_FILTER, filter.pattern());
        intent.putExtra(FilePickerActivity.ARG_HIDDEN, hiddenFiles);
        fragment.startActivityForResult(intent, requestCode);
    }
}
