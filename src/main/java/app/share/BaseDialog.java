/*
 * Subclasses build contentView in initLayout, which the constructor runs before stretching the
 * window to screen width. show then prepares and attaches that view, and setCancelable keeps a
 * copy of the flag for the tap handler.
 */
package app.share;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/***
 * A Dialog as wide as the screen that is closed by a tap on its content view while cancelable.
 */
public abstract class BaseDialog extends Dialog {
    protected View contentView;
    protected boolean cancelable = true;

    public BaseDialog(Context context, int theme) {
        super(context, theme);

        // Runs before any subclass field initializer or constructor body. initLayout must
        // therefore not rely on subclass fields, and it must assign contentView, which show
        // dereferences.
        initLayout();

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

    }

    protected abstract void initLayout();

    @Override
    public void show() {
        ViewUtils.prepare(contentView);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only when setCancelable last passed true, and the default is true.
                if (cancelable){
                    BaseDialog.this.dismiss();
                }
            }
        });
        setContentView(contentView);
        super.show();
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

}
