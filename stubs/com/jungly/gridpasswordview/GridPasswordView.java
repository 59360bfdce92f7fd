// Stands in for the GridPasswordView library: a digit-entry view whose length comes from android:maxLength.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The stub shows one plain EditText, while the library draws the password as a row of separate
 * cells.
 */
public class GridPasswordView extends LinearLayout {
    private final EditText editText;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Length comes from android:maxLength here, default 6; the library reads its own
        // gpvPasswordLength attribute instead.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLength});
        final int length = a.getInt(0, 6);
        a.recycle();
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (listener == null) return;
                listener.onTextChanged(s.toString());
                if (s.length() == length) listener.onInputFinish(s.toString());
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getPassWord() {
        return editText.getText().toString();
    }

    public void setPasswordVisibility(boolean visible) {
        editText.setTransformationMethod(visible ? null : PasswordTransformationMethod.getInstance());
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }
}
