/*
 * Full-screen popup that offers to create a 5G access point. The constructor inflates the layout,
 * sizes the rocket image from the screen width, and styles a speed line and an HTML description
 * with an inline icon. A click on the create button calls onCreateApClick and then notifies the
 * dismiss listener.
 */
package app.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blizchat.R;

public class Create5gApPopup extends BasePopup {
    private TextView createButton;
    private TextView speedDescView;
    private TextView speedDescDetailView;
    private CreateApListener listener;

    public Create5gApPopup(Context context, CreateApListener listener) {
        super(context);
        this.listener = listener;
        initView(context, null, -1);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.share_discover_5g_create_ap_popup, this);
        speedDescView = (TextView) findViewById(R.id.speed_trans_desc);
        speedDescDetailView = (TextView) findViewById(R.id.speed_trans_desc_detail);
        createButton = (TextView) findViewById(R.id.create_5g_ap_btn);
        createButton.setOnClickListener(clickListener);
        adjustRocketSize(context);
        setSpeedText(context, speedDescView);
        setDescHtml(context, speedDescDetailView);
        setFullScreen(true);
    }

    /**
     * Treats each img source as a decimal drawable resource id, as formatted by
     * ColorTextUtil.imageTag below, and bounds the drawable to a square of the speed-text size. An
     * empty source returns null, and any parse or lookup failure is caught and also leaves null,
     * so a bad source never aborts Html.fromHtml.
     */
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            try {
                if (TextUtils.isEmpty(source)) {
                    return null;
                }
                int resId = Integer.parseInt(source);
                drawable = getResources().getDrawable(resId);
                int size = context.getResources().getDimensionPixelSize(R.dimen.share_discover_speed_trans_desc_times_size);
                drawable.setBounds(0, 0, size, size);
            } catch (Exception ignored) {
            }
            return drawable;
        }
    };

    private void setDescHtml(Context context, TextView view) {
        if (view == null) {
            return;
        }

        // The image tag is formatted into the detail string before toHtml runs. imageGetter
        // receives the tag's source only during Html.fromHtml.
        String desc = context.getString(R.string.share_receive_ultra_speed_desc_detail, ColorTextUtil.imageTag(R.drawable.share_discover_5g_ultra_speed_icon));
        desc = ColorTextUtil.toHtml(desc);
        view.setText(Html.fromHtml(desc, imageGetter, null));
    }

    private void setSpeedText(Context context, TextView view) {
        if (view == null) {
            return;
        }

        String times = context.getString(R.string.share_receive_ultra_speed_times);
        final int color = 0xFFFB6120;
        String text = context.getString(R.string.share_receive_ultra_speed_desc, times);
        // Only the first occurrence of the times string gets the color and size. If a translation
        // leaves it out, indexOf returns -1 and the text is shown unstyled.
        int speedStart = text.indexOf(times, 0);
        SpannableString style = new SpannableString(text);
        if (speedStart >= 0) {
            style.setSpan(new ForegroundColorSpan(color), speedStart, speedStart + times.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int size = context.getResources().getDimensionPixelSize(R.dimen.share_discover_speed_trans_desc_times_size);
            // dip=false makes the size absolute pixels, the same dimension imageGetter uses for
            // the icon.
            style.setSpan(new AbsoluteSizeSpan(size, false) , speedStart, speedStart + times.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(style);
    }

    private void adjustRocketSize(Context context) {
        // Rocket height is the value from StringUtils.getScreenWidth, minus both side margins, divided by 2.92. For
        // example, 1080 minus two 30 px margins gives 1020, and 1020 / 2.92 gives a height of 349
        // px.
        final float ratio = 2.92f;
        ImageView rocket = (ImageView) findViewById(R.id.speed_trans_rocket);
        int margin = (int) context.getResources().getDimension(R.dimen.share_discover_create_5g_popup_margin_left);
        float width = StringUtils.getScreenWidth(context) - (margin << 1);
        int height = (int) (width / ratio);
        // New RelativeLayout params replace whatever the layout file gave the rocket. It keeps
        // MATCH_PARENT width, but any layout rules from the XML are dropped.
        rocket.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Runs the create callback before dismissal. A null listener of either kind is skipped.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onCreateApClick();
            }
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    };

    public interface CreateApListener {
        void onCreateApClick();
    }

    @Override
    public String getPopupId() {
        return "create_5g_ap";
    }
}
