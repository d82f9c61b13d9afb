package app.share;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Takes the place of a URLSpan in shown text: the link keeps the link colour without an underline,
 * and a tap opens its url through LinkOpener.
 */
public class TopicClickSpan extends ClickableSpan {
    private final String url;

    public TopicClickSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        LinkOpener.openUrl(widget.getContext(), url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
