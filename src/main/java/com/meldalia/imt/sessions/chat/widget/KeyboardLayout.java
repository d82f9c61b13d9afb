/*
 * Detects the soft keyboard from layout changes. On every global layout it compares the window's
 * visible bottom edge with the first one seen and reports changes to a KeyboardListener. The first
 * layout only records a height, and later layouts notify only when the height differs from the
 * previous one.
 */
package com.meldalia.imt.sessions.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class KeyboardLayout extends LinearLayout {
    private KeyboardListener keyboardListener;
    private int previousKeyboardHeight = -1;
    private int keyboardHeight = -1;
    protected int baseBottom = 0;
    protected boolean keyboardVisible =false;
    private Context context;

    public KeyboardLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        // The context is cast to Activity, so this view must be inflated with an Activity context.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // The baseline is taken once, from the first layout, when no keyboard is assumed
                // open. Example: a baseline of 1920 and a visible bottom of 1100 give a height of
                // 820 and onKeyboardShown(820); a return to 1920 gives 0 and onKeyboardHidden.
                if(baseBottom==0){
                    baseBottom = rect.bottom;
                }

                keyboardHeight = baseBottom-(rect.bottom);

                if (previousKeyboardHeight != -1 && previousKeyboardHeight != keyboardHeight) {
                    // A zero or negative height counts as hidden. A change from one positive
                    // height to another reports shown again with the new value.
                    if (keyboardHeight > 0) {

                        keyboardVisible =true;

                        if (keyboardListener != null) {
                            keyboardListener.onKeyboardShown(keyboardHeight);
                        }
                    } else {

                        keyboardVisible = false;
                        if (keyboardListener != null) {
                            keyboardListener.onKeyboardHidden();
                        }
                    }
                }
                previousKeyboardHeight = keyboardHeight;

            }
        });
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);
        void onKeyboardHidden();
    }
}
