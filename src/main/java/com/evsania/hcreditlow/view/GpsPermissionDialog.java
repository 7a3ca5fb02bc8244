package com.evsania.hcreditlow.view;

import android.app.Activity;
import android.view.View;

import com.evsania.hcreditlow.R;

/**
 * GPS未开启提示框：取消 / 去开启
 */
public class GpsPermissionDialog extends AffirmCancelDialog {

    public GpsPermissionDialog(Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.permission_not_gps_dialog));
    }

    /**
     * 设置开启GPS按钮，文字为空时保留默认文字
     */
    public void setOpenGpsButton(String btnText, View.OnClickListener clickListener) {
        setOkButton(btnText, clickListener);
    }
}
