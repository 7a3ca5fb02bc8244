// Stand-in for PhotoPicker's obfuscated builder me.iwf.photopicker.a_2 (PhotoPicker.builder()), not
// served: a() makes a builder, a(int) sets how many photos may be picked, a(Activity) opens
// PhotoPickerActivity for request 233; the paths come back as RESULT_OK with extra "SELECTED_PHOTOS".
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

public class a_2 {
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    private int maxCount = 9;

    public static a_2 a() {
        return new a_2();
    }

    public a_2 a(int photoCount) {
        maxCount = photoCount;
        return this;
    }

    public void a(Activity activity) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, maxCount);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
