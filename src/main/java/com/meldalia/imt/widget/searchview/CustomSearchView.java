package com.meldalia.imt.widget.searchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.share.ItemListener;

/**
 * Search bar of the contact and session lists: a one-line text field with a clear button. Each
 * change of the text goes to the SearchResultListener. When the text field is set not clickable,
 * the whole bar is a button that reports taps to its click listener instead.
 */
public class CustomSearchView extends LinearLayout {

    public interface SearchResultListener {
        void onShowSearchResult(String text);
    }

    private final EditText editText;
    private final ImageView clearView;
    private SearchResultListener searchResultListener;
    private ItemListener clickListener;
    private boolean editTextClickable = true;

    public CustomSearchView(Context context) {
        this(context, null);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);

        ImageView searchIcon = new ImageView(context);
        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        addView(searchIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setHint(android.R.string.search_go);
        editText.setBackground(null);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        clearView = new ImageView(context);
        clearView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearView.setVisibility(GONE);
        clearView.setOnClickListener(v -> clearSearch());
        addView(clearView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearView.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
                if (searchResultListener != null) {
                    searchResultListener.onShowSearchResult(s.toString());
                }
            }
        });

        // Taps reach the listener only while the text field is not editable.
        OnClickListener barClick = v -> {
            if (!editTextClickable && clickListener != null) {
                clickListener.onItemClick(CustomSearchView.this);
            }
        };
        setOnClickListener(barClick);
        editText.setOnClickListener(barClick);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setSearchResultListener(SearchResultListener listener) {
        this.searchResultListener = listener;
    }

    public void setSearchViewClickListener(ItemListener listener) {
        this.clickListener = listener;
    }

    /**
     * False turns the bar into a button: the text field takes no focus and no typing.
     */
    public void setEditTextClickable(boolean clickable) {
        editTextClickable = clickable;
        editText.setFocusable(clickable);
        editText.setFocusableInTouchMode(clickable);
        editText.setCursorVisible(clickable);
    }

    /**
     * Empties the text field; the listener hears the empty text.
     */
    public void clearSearch() {
        editText.setText("");
    }
}
