package app.share;

import android.os.Bundle;

/**
 * The texts and options of a template dialog, read from its arguments bundle: "title", "msg",
 * "ok_button", "cancel_button", "show_cancel" (true when absent), "button_color" (0 keeps the
 * layout's colours), "rich_msg", "show_checkbox", "checkbox_img_res" (-1 keeps the default image)
 * and "checkbox_text".
 */
public class DialogArgs {
    public String title;
    public String message;
    public String confirmText;
    public String cancelText;
    public boolean showCancel;
    public int buttonTextColor;
    public CharSequence richMessage;
    public boolean showCheckbox;
    public int checkboxIcon;
    public String checkText;

    public static DialogArgs fromBundle(Bundle bundle) {
        DialogArgs args = new DialogArgs();
        args.title = bundle.getString("title");
        args.message = bundle.getString("msg");
        args.confirmText = bundle.getString("ok_button");
        args.cancelText = bundle.getString("cancel_button");
        args.showCancel = bundle.getBoolean("show_cancel", true);
        args.buttonTextColor = bundle.getInt("button_color", 0);
        args.richMessage = bundle.getCharSequence("rich_msg");
        args.showCheckbox = bundle.getBoolean("show_checkbox", false);
        args.checkboxIcon = bundle.getInt("checkbox_img_res", -1);
        args.checkText = bundle.getString("checkbox_text");
        return args;
    }
}
