// Stand-in for MaterialFilePicker's FilePickerActivity (com.nbsp.materialfilepicker), which no registry here
// serves: lists a folder (external storage first), folders first; a folder opens it, ".." goes up, a file
// whose name matches the filter is the result ("result_file_path").
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Shows one folder at a time in a plain ListView. open() fills entries and the labels side by
 * side, so a tapped position indexes the File to open or return. Folders sort first, then names
 * ignoring case. The filter must match a whole file name and never hides folders; hidden entries
 * appear only when asked.
 */
public class FilePickerActivity extends Activity {

    public static final String ARG_FILTER = "arg_filter";
    public static final String ARG_HIDDEN = "arg_hidden";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private Pattern filter;
    private boolean hidden;
    private ListView list;
    private final List<File> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String f = getIntent().getStringExtra(ARG_FILTER);
        filter = f == null ? null : Pattern.compile(f);
        hidden = getIntent().getBooleanExtra(ARG_HIDDEN, false);
        list = new ListView(this);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File picked = entries.get(position);
            if (picked.isDirectory()) {
                open(picked);
            } else {
                setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, picked.getPath()));
                finish();
            }
        });
        setContentView(list);
        File start = Environment.getExternalStorageDirectory();
        open(start != null && start.isDirectory() ? start : getFilesDir());
    }

    private void open(File dir) {
        setTitle(dir.getPath());
        entries.clear();
        List<String> names = new ArrayList<>();
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            names.add("..");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                if (!hidden && file.isHidden()) continue;
                if (!file.isDirectory() && filter != null && !filter.matcher(file.getName()).matches()) continue;
                entries.add(file);
                names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
