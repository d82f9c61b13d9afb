/*
 * Footer that shows either a spinner or a message, chosen by state.
 */
package app.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.uikit.widget.progressbar.CircularProgressBar;

public class LoadingFooterHolder extends FooterHolder {

    /**
     * Field initializers run after the super constructor returns, so this lookup happens once that
     * constructor has finished.
     */
    private CircularProgressBar progressBar = (CircularProgressBar) findViewById(R.id.progressbar);

    public LoadingFooterHolder(ViewGroup parent) {
        super(parent, R.layout.common_list_footer_view);
    }

    @Override
    public void setFooterState(int state) {
        // 1 shows the load-failed text and 2 the no-more-data text. Any other value, including the
        // 0 that FooterHolder substitutes for null, shows the spinner and hides the text.
        switch (state) {
            case 1:
                ((TextView)findViewById(R.id.footer_text)).setText(R.string.common_loading_failed);
                findViewById(R.id.footer_text).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case 2:
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.footer_text).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.footer_text)).setText(R.string.common_no_more_data);
                break;
            default:
                progressBar.setVisibility(View.VISIBLE);
                findViewById(R.id.footer_text).setVisibility(View.GONE);
                break;
        }
    }
}
