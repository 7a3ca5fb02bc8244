/*
 * Builds a modal message dialog with a title, a message and one confirm button, all found in its
 * layout once during construction. Callers then set the texts, the message gravity and the
 * button's click listener. The back key and outside taps are disabled, so the dialog closes only
 * when code, such as that listener, dismisses it.
 */
package com.evsania.hcreditlow.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.platform.util.TextUtils2;

/**
 * 消息提示对话框
 */
public class AffirmDialog extends Dialog {

    private TextView title, okButton, message;

    public AffirmDialog(Context context) {
        super(context, R.style.SystemDialog);
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_system_affirm);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        title = (TextView) findViewById(R.id.dialog_title);
        okButton = (TextView) findViewById(R.id.dialog_ok);
        message = (TextView) findViewById(R.id.dialog_message);
    }

    public void setMessageGravity(int gravity){
        message.setGravity(gravity);
    }

    public void setTitle(String titleText) {
        title.setText(titleText);
    }

    /**
     * A blank label keeps the layout's own button text, while the listener is always applied,
     * replacing any earlier one.
     */
    public void setOkButton(String buttonText, View.OnClickListener listener) {
        if (!TextUtils2.isBlank(buttonText)) {
            okButton.setText(buttonText);
        }
        okButton.setOnClickListener(listener);
    }

    public void setTitleVisible(boolean visible) {
        if (visible) {
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
    }

    public void setMessage(String content) {
        message.setText(content);
    }
}
