package com.evsania.hcreditlow.helper;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 输入框过滤器
 */
public class InputFilterHelper {

    /** 姓名：去掉表情和特殊符号 */
    public static final int TYPE_NAME = 3;

    /**
     * @param type   过滤类型（3 姓名）
     * @param maxLen 最大长度
     */
    public static void setInputFilter(Activity activity, EditText editText, int type, int maxLen) {
        InputFilter lengthFilter = new InputFilter.LengthFilter(maxLen);
        if (type == TYPE_NAME) {
            InputFilter charFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    StringBuilder sb = null;
                    for (int i = start; i < end; i++) {
                        if (IllegalCharWatcher.isIllegal(source.charAt(i))) {
                            if (sb == null) {
                                sb = new StringBuilder(source.subSequence(start, i));
                            }
                        } else if (sb != null) {
                            sb.append(source.charAt(i));
                        }
                    }
                    // null keeps the input unchanged
                    return sb;
                }
            };
            editText.setFilters(new InputFilter[]{charFilter, lengthFilter});
        } else {
            editText.setFilters(new InputFilter[]{lengthFilter});
        }
    }
}
