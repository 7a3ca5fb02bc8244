package com.evsania.hcreditlow.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入过滤：去掉表情和特殊符号，并限制最大长度
 */
public class IllegalCharWatcher implements TextWatcher {

    private static final String SPECIAL_CHARS = "<>\"'\\&|^~$%*{}[]`";

    private final EditText editText;
    private final int maxLength;

    public IllegalCharWatcher(EditText editText) {
        this(editText, Integer.MAX_VALUE);
    }

    public IllegalCharWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
    }

    /**
     * 表情（代理对、符号类字符、私有区）与特殊符号为非法字符
     */
    static boolean isIllegal(char c) {
        int type = Character.getType(c);
        return type == Character.SURROGATE || type == Character.OTHER_SYMBOL
                || type == Character.PRIVATE_USE || SPECIAL_CHARS.indexOf(c) >= 0;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (int i = s.length() - 1; i >= 0; i--) {
            // Each delete runs this watcher again on the shorter text, so i can pass the end.
            if (i < s.length() && isIllegal(s.charAt(i))) {
                s.delete(i, i + 1);
            }
        }
        if (s.length() > maxLength) {
            s.delete(maxLength, s.length());
        }
        if (editText.getSelectionStart() > s.length()) {
            editText.setSelection(s.length());
        }
    }
}
