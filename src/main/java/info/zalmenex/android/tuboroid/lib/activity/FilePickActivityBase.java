/*
 * Lets the user browse folders and pick a file, or a folder when asked, and returns it as a file
 * URI with RESULT_OK. onCreate reads the extras and the start folder, and showFolder rebuilds both
 * the rows list and the shown names for one folder. The click handlers look up the clicked
 * position in rows, so the two lists must stay in the same order.
 */
package info.zalmenex.android.tuboroid.lib.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists one folder, with a ".." row first. A folder click descends into it; a file click returns
 * the file as the result data. With KEY_PICK_DIRECTORY, a long click returns a folder.
 */
public class FilePickActivityBase extends ListActivity {
    public static final String KEY_START_DIR = "KEY_START_DIR";
    public static final String KEY_PICK_DIRECTORY = "KEY_PICK_DIRECTORY";

    protected boolean isLightTheme;

    private boolean pickDirectory;

    /**
     * The file of each row. Row 0 is the parent folder, null at the file system root.
     */
    private final ArrayList<File> rows = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pickDirectory = getIntent().getBooleanExtra(KEY_PICK_DIRECTORY, false);
        String start = getIntent().getStringExtra(KEY_START_DIR);
        File dir = (start != null) ? new File(start) : TuboroidApplication.getStorageRoot(this);
        // No external storage: the app's own files folder.
        if (dir == null)
            dir = getFilesDir();

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                File f = rows.get(position);
                // position 0 is tested before isDirectory because row 0 is the only row that can
                // be null. A long click on .. or on a file returns false, so the click is left
                // unhandled.
                if (!pickDirectory || position == 0 || !f.isDirectory())
                    return false;
                returnFile(f);
                return true;
            }
        });
        showFolder(dir);
    }

    private void showFolder(File dir) {
        setTitle(dir.getPath());
        rows.clear();
        ArrayList<String> names = new ArrayList<String>();
        // At the file system root getParentFile is null, and onListItemClick then ignores the ..
        // row.
        rows.add(dir.getParentFile());
        names.add("..");
        // listFiles gives null for a folder it cannot list, which leaves only the .. row.
        File[] files = dir.listFiles();
        if (files != null) {
            // Sorted by File's path comparison, so folders and files are mixed rather than folders
            // first.
            Arrays.sort(files);
            for (File f : files) {
                rows.add(f);
                // The trailing / marks folders only in the shown names; rows keeps the File
                // itself.
                names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private void returnFile(File f) {
        // The result carries a file: URI of the picked path.
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        finish();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File f = rows.get(position);
        if (f == null)
            return;
        if (f.isDirectory())
            showFolder(f);
        else
            returnFile(f);
    }
}
