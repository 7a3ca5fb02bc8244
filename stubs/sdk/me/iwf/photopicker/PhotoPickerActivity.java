// Stand-in for PhotoPicker's picker screen (me.iwf.photopicker), not served: a small working picker.
// It lists the image files (jpg, jpeg, png, webp, newest first) under the device's DCIM, Pictures and
// Download folders and the app's external files dir. Tapping a file selects it (up to the max count;
// with a max of 1 the pick returns at once); "完成" returns RESULT_OK with the paths as
// ArrayList<String> extra "SELECTED_PHOTOS". Back returns RESULT_CANCELED.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoPickerActivity extends Activity {
    public static final String EXTRA_MAX_COUNT = "MAX_COUNT";

    private final ArrayList<String> photos = new ArrayList<String>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private int maxCount;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_COUNT, 9));
        findPhotos();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        countView = new TextView(this);
        root.addView(countView);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, photos));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle((ListView) parent, position);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        root.addView(done);
        setContentView(root);
        updateCount();
    }

    private void toggle(ListView list, int position) {
        String path = photos.get(position);
        if (selected.remove(path)) {
            list.setItemChecked(position, false);
        } else if (selected.size() < maxCount) {
            selected.add(path);
            list.setItemChecked(position, true);
        } else {
            list.setItemChecked(position, false);
        }
        updateCount();
        if (maxCount == 1 && selected.size() == 1) {
            finishWithSelection();
        }
    }

    private void updateCount() {
        countView.setText(photos.isEmpty() ? "没有找到图片" : selected.size() + "/" + maxCount);
    }

    private void finishWithSelection() {
        if (selected.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra(a_2.KEY_SELECTED_PHOTOS, new ArrayList<String>(selected));
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private void findPhotos() {
        List<File> files = new ArrayList<File>();
        String[] dirs = {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DOWNLOADS};
        for (String dir : dirs) {
            collect(Environment.getExternalStoragePublicDirectory(dir), files, 0);
        }
        collect(getExternalFilesDir(null), files, 0);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        for (File file : files) {
            if (!photos.contains(file.getAbsolutePath())) {
                photos.add(file.getAbsolutePath());
            }
        }
    }

    private static void collect(File dir, List<File> out, int depth) {
        File[] children = dir == null || depth > 3 ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase();
            if (name.startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, out, depth + 1);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                out.add(child);
            }
        }
    }
}
