/*
 * Lays out a row of one-digit numeric EditText boxes for a verification code and moves focus
 * across them. Typing a digit moves focus to the first empty box; once no box is empty, the digits
 * are joined in box order and passed to InputCompleteListener. A delete key press clears the last
 * filled box and focuses it. setText fills every box from a code string, setCodeCount rebuilds the
 * row and clearAll empties it.
 */
package com.meldalia.imt.account.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.share.Logger;

import com.blizchat.R;

import java.lang.reflect.Field;

public class VerifyCodeEditText extends LinearLayout implements
        TextWatcher, View.OnKeyListener {

    private static final String TAG = VerifyCodeEditText.class.getSimpleName();

    /**
     * Number of boxes to build; setCodeCount accepts only values of 1 or more.
     */
    private int codeCount;  //验证码
    private InputCompleteListener inputListener;  //监听接口

    /**
     * Box last focused by this class's own focus moves, returned by getFocusEditText; focus
     * changes made by the user do not update it.
     */
    private EditText focusedEditText;  //当前焦点
    private int spacing;
    private int textColor;  //颜色
    private int textSize;
    private int backgroundResId;
    private int boxWidth;

    public VerifyCodeEditText(Context context) {
        this(context, null);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerifyCodeEditText);
        if (a != null) {
            // The defaults are 4 boxes, 19 px text, 24 px spacing and 120 px box width. Default
            // sizes are used as raw pixels.
            codeCount = a.getInt(R.styleable.VerifyCodeEditText_vce_count, 4);
            textSize = a.getDimensionPixelSize(R.styleable.VerifyCodeEditText_vce_textSize, 19);
            textColor = a.getColor(R.styleable.VerifyCodeEditText_vce_textColor, getResources()
                    .getColor(R.color.common_textcolor_000000));

            backgroundResId = a.getResourceId(R.styleable.VerifyCodeEditText_vce_background, R.drawable.login_btn_bg);

            spacing = a.getDimensionPixelOffset(R.styleable.VerifyCodeEditText_vce_spacing, 24);

            boxWidth = a.getDimensionPixelOffset(R.styleable.VerifyCodeEditText_vce_boxWidth, 120);

            // Recycled before createEditTexts, which only uses the values already copied into
            // fields.
            a.recycle();
        }
        createEditTexts();

    }

    //创建 edittext
    private void createEditTexts() {
        for (int i = 0; i < codeCount; i++) {
            EditText codeText = new EditText(getContext());
            // textSize is already in pixels, so it is applied with COMPLEX_UNIT_PX.
            codeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);  //字体大小
            codeText.setTextColor(textColor);

            codeText.setBackgroundResource(backgroundResId);
            setTextCursorDrawable(codeText);
            LayoutParams params = new LayoutParams(boxWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, spacing, 0);
            codeText.setLayoutParams(params);
            codeText.setInputType(InputType.TYPE_CLASS_NUMBER);  //输入的内容类型
            codeText.setOnKeyListener(this);
            codeText.setGravity(Gravity.CENTER);
            // The length filter caps each box at one character, which afterTextChanged relies on
            // to treat length 1 as an entered digit.
            codeText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            // Box ids run from 0 to codeCount-1, matching the child index order.
            codeText.setId(i);
            codeText.setEms(1);

            // This view listens to every box, so a change in any box goes through
            // afterTextChanged.
            codeText.addTextChangedListener(this);
            addView(codeText, i);
        }
        focusFirstEmpty();
    }

    public void setCodeCount(int codeCount) {
        if (this.codeCount == codeCount || codeCount < 1) {
            return;
        }
        this.codeCount = codeCount;
        // Rebuilding discards any digits already typed, and focus then moves to the new first box.
        removeAllViews();
        createEditTexts();
        invalidate();
    }


    //放在高亮反射
    private void setTextCursorDrawable(EditText etxt) {
        try {
            // Sets the private cursor field by reflection; any failure is ignored and the box
            // keeps its default cursor.
            Field cursorResField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorResField.setAccessible(true);
            cursorResField.set(etxt, R.drawable.account_login_cursor_drawable);
        } catch (Exception e) {

        }
    }

    //焦点  向前
    private void moveFocusToPrevious() {
        try {
            // Scans from the last box back, so with boxes 1, 2, empty, empty, the box holding 2 is
            // cleared and focused.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                EditText tv = (EditText) getChildAt(i);
                if (tv.getText().length() == 1) {
                    tv.setText("");
                    tv.requestFocus();
                    focusedEditText = tv;
                    return;
                }
            }
        } catch (Exception e) {

        }
    }

    //集合中  没有输入 验证码  第一个没有输入验证码
    private void focusFirstEmpty() {
        try {
            int count = getChildCount();
            // When no box is empty, nothing gains focus and focusedEditText keeps its old value.
            for (int i = 0; i < count; i++) {
                EditText et = (EditText) getChildAt(i);
                if (et.getText().length() < 1) {
                    et.requestFocus();
                    focusedEditText = et;
                    return;
                }
            }
        } catch (Exception e) {

        }

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A change to length 0, such as from clearAll or the delete handling, runs neither step.
        if (s.length() == 1) {  //输入 一个验证码   监听监听 下个edit
            focusFirstEmpty();
            notifyIfComplete();
        }

    }


    //全部输入完成   回调监听
    private void notifyIfComplete() {
        try {
            StringBuilder sb = new StringBuilder();
            int childCount = getChildCount();
            // Any empty box ends the check with no callback; boxes holding 1, 2, 3 and 4 give the
            // code 1234.
            for (int i = 0; i < childCount; i++) {
                EditText et = (EditText) getChildAt(i);
                String code = et.getText().toString();
                if (code.length() == 0)  //还有空的输入框  退出
                    return;
                sb.append(code);
            }
            if (inputListener != null)
                inputListener.onInputComplete(sb.toString());

        } catch (Exception e) {

        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        // Applies the state to each box individually.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            EditText et = (EditText) getChildAt(i);
            et.setEnabled(enabled);
        }
    }

    public void setText(String code) {
        try {
            // The code must have exactly one character per box; a shorter or longer code is logged
            // and nothing changes.
            if (TextUtils.isEmpty(code) || code.length() != getChildCount()) {
                Logger.error(TAG, "verify code count is:" + codeCount);
                return;
            }
            char[] chars = code.toCharArray();
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                EditText editText = (EditText) getChildAt(i);
                // Each write fires afterTextChanged, so the listener is called at every write
                // after which no box is empty, normally the write to the last box.
                editText.setText(String.valueOf(chars[i]));
            }
        } catch (Exception e) {

        }

    }

    public void clearAll() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            EditText tv = (EditText) getChildAt(i);
            tv.setText("");
        }
        // Focus ends on the first box, since all boxes are now empty.
        focusFirstEmpty();
    }

    /**
     * 输入框得到焦点时  删除键
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) { //删除键  清空最后一个已输入的框 并获取焦点
            moveFocusToPrevious();
        }
        // Returning false leaves the key event to the box's own handling after the clear.
        return false;
    }

    public EditText getFocusEditText() {
        return focusedEditText;
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputListener = inputCompleteListener;
    }

    // 验证码完成  回调
    public interface InputCompleteListener {

        void onInputComplete(String code);
    }
}
