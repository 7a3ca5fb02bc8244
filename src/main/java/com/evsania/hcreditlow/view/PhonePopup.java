/*
 * Shows a full-width popup for entering a phone number in three fields: area code, number and
 * extension. Each field has its own watcher that moves focus forward as input fills up, from area
 * to number at four characters and from number to extension at eight. Callers attach the confirm
 * action with setOkListener and read the three fields through the getters. The cancel button, or
 * releasing a touch above the inner form, dismisses the popup.
 */
package com.evsania.hcreditlow.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;

/**
 * 电话号码输入弹出框
 */
public class PhonePopup extends PopupWindow {

    private View contentView;
    private TextView okButton;
    private EditText phoneAreaInput, phoneNumberInput,phoneExtensionInput;

    public PhonePopup(Activity context) {
        super(context);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // This call replaces the mode set on the line before, so only the adjust-resize mode is in
        // effect.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Toggles the soft keyboard when the popup is built: a visible keyboard is hidden unless
        // it was forced open, and a hidden one is shown.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        contentView = inflater.inflate(R.layout.dialog_telphone, null);

        this.setContentView(contentView);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable so the EditText fields can take keyboard input.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.dialog_enter_exit_style);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch y is relative to contentView, so releasing anywhere above the top of
                // pop_layout dismisses the popup. Returning true consumes every touch that reaches
                // the root.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        initViews();
    }

    void initViews() {
        contentView.findViewById(R.id.picker_cancel).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okButton = (TextView) contentView.findViewById(R.id.picker_ok);
        phoneAreaInput = (EditText) contentView.findViewById(R.id.picker_phone_area);
        phoneAreaInput.addTextChangedListener(new PhoneTextWatcher(1));
        phoneNumberInput = (EditText) contentView.findViewById(R.id.picker_phone_number);
        phoneNumberInput.addTextChangedListener(new PhoneTextWatcher(2));
        phoneExtensionInput = (EditText) contentView.findViewById(R.id.picker_phone_extension);
        phoneExtensionInput.addTextChangedListener(new PhoneTextWatcher(3));
    }

    /**
     * index names the field being watched: 1 is the area code, 2 the number and 3 the extension,
     * as wired in initViews.
     */
    private class PhoneTextWatcher implements TextWatcher {
        private int index;

        public PhoneTextWatcher(int i) {
            index = i;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (index) {
                case 1:
                    // Focus only moves forward; deleting back under four characters leaves focus
                    // where it is.
                    if (s.length() >= 4) {
                        phoneAreaInput.clearFocus();
                        phoneNumberInput.requestFocus();
                        AppUiHelper.moveCursorToEnd(phoneNumberInput);
                    }
                    break;
                case 2:
                    if (s.length() >= 8) {
                        phoneNumberInput.clearFocus();
                        phoneExtensionInput.requestFocus();
                        AppUiHelper.moveCursorToEnd(phoneExtensionInput);
                    }
                    break;
                case 3:
                    // Non-blank extension text keeps focus in that field with the cursor at the
                    // end; blank text changes nothing.
                    if (TextUtils2.isNotBlank(s.toString())) {
                        phoneExtensionInput.requestFocus();
                        AppUiHelper.moveCursorToEnd(phoneExtensionInput);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * A null listener is ignored, and any earlier listener stays in place.
     */
    public void setOkListener(View.OnClickListener listener) {
        if (listener != null) {
            okButton.setOnClickListener(listener);
        }
    }

    /**
     * Returns the live field, so its text is whatever the user has typed at the moment it is read.
     */
    public EditText getPhoneAreaInput() {
        return phoneAreaInput;
    }

    public EditText getPhoneNumberInput() {
        return phoneNumberInput;
    }

    public EditText getPhoneExtensionInput() {
        return phoneExtensionInput;
    }
}
