/*
 * Shows a bottom-anchored, translucent detail sheet with a description text and an optional IMDb
 * block for a file. Callers pass their data through setDetails and an optional "extra_height"
 * argument, and both are read only while the view is created. After inflation, onViewCreated binds
 * the views and then calls notifyDismiss. That call joins the description with the subtitle and
 * cover values and shows or hides each part. Touching outside the window cancels the dialog.
 */
package app.share;

import android.os.Bundle;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.blizchat.R;

public class FileDetailDialog extends BaseDialogFragment2 {
    private TextView descView;
    private Group imdbGroup;
    private TextView imdbDescView;
    private String description;
    private ImdbInfo fileInfo;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent theme with no title lets the window attributes set in onCreateView decide
        // the sheet's visible size and position.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // With no arguments the sheet is as tall as the screen. With arguments, "extra_height" is
        // used as is, and getInt gives 0 when the key is absent.
        int defaultHeight = StringUtils.getScreenHeight(context);
        if (getArguments() != null) {
            params.height = getArguments().getInt("extra_height");
        } else {
            params.height = defaultHeight;
        }
        window.setAttributes(params);
        getDialog().setCanceledOnTouchOutside(true);
        return inflater.inflate(R.layout.file_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        // Runs only after bindViews, because filling the description and the IMDb block writes to
        // the views it looks up.
        notifyDismiss();
    }

    @Override
    protected int getWindowAnimStyle() {
        return R.style.file_details_dialog_animstyle;
    }

    /**
     * Must be called before the view is created; the values are applied in onViewCreated, and a
     * later call does not refresh views already shown.
     */
    public void setDetails(String description, ImdbInfo fileInfo) {
        this.description = description;
        this.fileInfo = fileInfo;
    }

    private void bindViews(View root) {
        descView = (TextView) root.findViewById(R.id.file_desc);
        imdbGroup = root.findViewById(R.id.imdb_group);
        imdbDescView = root.findViewById(R.id.imdb_desc);
    }

    private void notifyDismiss() {
        fillDescription();
        updateImdb();
    }

    private void fillDescription() {
        appendFileSize();
        boolean empty = TextUtils.isEmpty(description);
        descView.setVisibility(empty ? View.GONE : View.VISIBLE);
        ExpandHelper.setLinkedText(descView, empty ? "" : description, true);
    }

    /**
     * Appends a line to the description built from the subtitle and the cover value with commas
     * turned into dots. It does nothing when there is no file info or when both values are empty.
     */
    private void appendFileSize() {
        if (fileInfo == null) {
            return;
        }

        String subtitle = fileInfo.getSubtitle(), cover = fileInfo.getCoverUrl();
        if (TextUtils.isEmpty(subtitle) && TextUtils.isEmpty(cover)) {
            return;
        }

        cover = cover == null ? null : cover.replaceAll(",", ".");
        // Example: subtitle "A" and cover "3,5" give "A.3.5"; with description "Desc" the text
        // becomes "Desc\nA.3.5". A null description becomes "" first, so the result starts with
        // the line break.
        String fileSize = TextUtils.isEmpty(subtitle) ? cover : (TextUtils.isEmpty(cover) ? subtitle : (subtitle + "." + cover));
        description = (description == null ? "" : description) + "\n";
        description += fileSize;
    }

    private void updateImdb() {
        if (fileInfo == null) {
            imdbGroup.setVisibility(View.GONE);
        } else {
            // The block shows only when the URL is non-empty and the score is positive; a score of
            // 0 hides it even when a URL exists.
            if (TextUtils.isEmpty(fileInfo.getUrl()) || fileInfo.getScore() <= 0) {
                imdbGroup.setVisibility(View.GONE);
            } else {
                imdbGroup.setVisibility(View.VISIBLE);
                imdbDescView.setText(fileInfo.getUrl());
            }
        }
    }
}
