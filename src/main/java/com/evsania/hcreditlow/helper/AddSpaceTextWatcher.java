package com.evsania.hcreditlow.helper;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入时每4位加一个空格（银行卡号），构造时即挂到输入框上
 */
public class AddSpaceTextWatcher implements TextWatcher {

    public enum SpaceType {
        /** 每4位一组 */
        defaultType
    }

    public interface OnTextChangeListener {
        /**
         * @param text 带空格的内容
         */
        void onTextChange(String text);
    }

    private final EditText editText;
    private SpaceType spaceType = SpaceType.defaultType;
    private OnTextChangeListener listener;
    private boolean formatting = false;

    public AddSpaceTextWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.addTextChangedListener(this);
    }

    public void setSpaceType(SpaceType spaceType) {
        this.spaceType = spaceType;
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.listener = listener;
    }

    private String addSpaces(String raw) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(raw.charAt(i));
        }
        return sb.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String current = s.toString();
        String formatted = addSpaces(current.replace(" ", ""));
        if (!formatted.equals(current)) {
            // 光标前的非空格字符数保持不变
            int cursor = editText.getSelectionStart();
            int charsBefore = 0;
            for (int i = 0; i < cursor && i < current.length(); i++) {
                if (current.charAt(i) != ' ') {
                    charsBefore++;
                }
            }
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            int position = 0;
            int counted = 0;
            while (position < s.length() && counted < charsBefore) {
                if (s.charAt(position) != ' ') {
                    counted++;
                }
                position++;
            }
            editText.setSelection(Math.min(position, s.length()));
        }
        if (listener != null) {
            listener.onTextChange(s.toString());
        }
    }
}
