/*
 * Lets the user pick one or several files below external storage and returns their absolute paths.
 * onCreate reads EXTRA_MULTIPLE, builds a ListView as the whole content and calls show on the
 * storage root. From there, show and onItemClick move mCurrent up and down the tree, while mFiles
 * stays index-aligned with the list rows. mSelected keeps absolute paths across directory changes,
 * so checks are restored whenever a folder is shown again, and finishWithSelection turns it into
 * the result.
 */
package com.zalmevel.teams.app.cooperation.filechoose;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.filechoose.utils.FileComparator;
import com.zalmevel.teams.app.cooperation.filechoose.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件选择: 外部存储里的目录和文件, 点目录进入, 返回键回上一级, 点文件把它的路径交回
 * (EXTRA_SELECTED_PATH, 路径列表). 多选时点文件只是勾选, 菜单“确定”把勾选的一起交回.
 */
public class FileChooseActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_MULTIPLE = "EXTRA_MULTIPLE";
    public static final String EXTRA_SELECTED_PATH = "EXTRA_SELECTED_PATH";

    private ListView mListView;
    private File mRoot;
    private File mCurrent;
    private boolean mMultiple;
    /**
     * Row position i always refers to mFiles.get(i); show rebuilds the list and the adapter
     * together.
     */
    private final List<File> mFiles = new ArrayList<>();
    /**
     * Absolute paths rather than File objects, so the same file still matches when it is listed
     * again after navigating.
     */
    private final ArrayList<String> mSelected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMultiple = getIntent().getBooleanExtra(EXTRA_MULTIPLE, false);
        mListView = new ListView(this);
        mListView.setChoiceMode(mMultiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        mListView.setOnItemClickListener(this);
        setContentView(mListView);
        mRoot = Environment.getExternalStorageDirectory();
        show(mRoot);
    }

    private void show(File dir) {
        mCurrent = dir;
        setTitle(dir.getAbsolutePath());
        mFiles.clear();
        // listFiles gives null for a directory that cannot be read, which then shows as an empty
        // list.
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children, new FileComparator());
            for (File child : children) {
                if (!child.isHidden()) {
                    mFiles.add(child);
                }
            }
        }
        List<String> names = new ArrayList<>();
        for (File file : mFiles) {
            // Folders get a trailing slash; files get two spaces and a size, e.g. "a.pdf  1.5 KB".
            names.add(file.isDirectory() ? file.getName() + "/"
                    : file.getName() + "  " + FileUtils.getReadableFileSize(file.length()));
        }
        mListView.setAdapter(new ArrayAdapter<>(this, mMultiple
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names));
        for (int i = 0; i < mFiles.size(); i++) {
            // Re-checks each row whose path was selected earlier, whether in this visit or a
            // previous one.
            mListView.setItemChecked(i, mSelected.contains(mFiles.get(i).getAbsolutePath()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = mFiles.get(position);
        if (file.isDirectory()) {
            show(file);
            return;
        }
        String path = file.getAbsolutePath();
        if (!mMultiple) {
            mSelected.clear();
            mSelected.add(path);
            finishWithSelection();
        } else if (mListView.isItemChecked(position)) {
            mSelected.add(path);
        } else {
            mSelected.remove(path);
        }
    }

    @Override
    public void onBackPressed() {
        File parent = mCurrent.getParentFile();
        // At the root, or at the filesystem top, back leaves the activity with no result set,
        // which the caller receives as cancelled.
        if (mCurrent.equals(mRoot) || parent == null) {
            super.onBackPressed();
        } else {
            show(parent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mMultiple) {
            menu.add(Menu.NONE, R.id.sch_file_choose_done, Menu.NONE, R.string.sch_ok)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sch_file_choose_done) {
            finishWithSelection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void finishWithSelection() {
        // An empty selection, e.g. confirming with nothing checked, is reported as RESULT_CANCELED
        // rather than OK with an empty list.
        if (mSelected.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECTED_PATH, mSelected));
        }
        finish();
    }
}
