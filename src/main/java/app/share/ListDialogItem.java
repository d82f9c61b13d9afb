/*
 * Describes one row of a list dialog and builds its view on demand through ViewFactory.createView.
 * The setters record item id, text, color and listener, and each createView call applies them to a
 * fresh ItemView. A tap on the row's text reports the item id to the OnItemSelectListener, if one
 * is set.
 */
package app.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.blizchat.R;
import com.meldalia.uikit.widget.CustomTextView;

public class ListDialogItem implements ViewFactory {

    private OnItemSelectListener listener;

    private int itemId;

    private Drawable icon;

    /**
     * Used only when icon is null, and 0 unless changed.
     */
    private int iconRes;

    private String text;

    private int textColor;

    public ListDialogItem setItemId(int itemId) {
        this.itemId = itemId;
        return this;
    }

    public ListDialogItem setText(String text) {
        this.text = text;
        return this;
    }

    public ListDialogItem setListener(OnItemSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public ListDialogItem setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    @Override
    public View createView(Context context) {
        // Text, color and icon are read at this point, so later setter calls don't affect views
        // already built. The listener field, however, is read at click time.
        ItemView view = new ItemView(context);
        view.textView.setText(text);
        // textColor defaults to 0, which as an ARGB color is fully transparent, so setTextColor is
        // needed for the text to be visible.
        view.textView.setTextColor(textColor);
        view.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onSelect(itemId);
            }
        });
        // A Drawable set directly takes precedence. Otherwise iconRes is looked up, and a lookup
        // that throws, as it does for an id of 0, leaves the row without an icon.
        Drawable drawable = icon;
        if (drawable == null) {
            try {
                drawable = context.getResources().getDrawable(iconRes);
            } catch (Exception e) {
                //ignore
            }
        }
        if (drawable != null) {
            // setCompoundDrawables needs bounds set beforehand. The drawable's minimum size is
            // used as its bounds, and it is placed to the left of the text.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            view.textView.setCompoundDrawables(drawable, null, null, null);
        }
        return view;
    }

    /**
     * Inflates the row layout into this vertical LinearLayout and keeps references to its text
     * view and its divider.
     */
    class ItemView extends LinearLayout {

        CustomTextView textView;
        View divider;

        ItemView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            LayoutInflater.from(context).inflate(R.layout.uikit_item_list_dialog, this);
            textView = (CustomTextView) findViewById(R.id.item_name);
            divider = findViewById(R.id.item_line);
        }

    }
}
