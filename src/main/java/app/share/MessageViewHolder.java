/*
 * Base chat-row holder that finds the time label and sets the share icon's visibility, and keeps
 * the image loader and shareable flag for subclasses. bind and bindState are empty hooks for
 * subclasses to fill. The constructor calls the overridable initViews, so subclass view lookups
 * run during construction.
 */
package app.share;

import android.view.View;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class MessageViewHolder extends BaseViewHolder {
    private RequestManager imageLoader;
    public TextView timeView;

    private boolean shareable;



    protected ChatAction actionListener;

    public MessageViewHolder(View itemView) {
        this(itemView, RequestManagerFactory.getRequestManager(itemView.getContext()), false);
    }

    public MessageViewHolder(View itemView, boolean shareable) {
        this(itemView, RequestManagerFactory.getRequestManager(itemView.getContext()), shareable);
    }

    /**
     * shareable is assigned before initViews, so isShareable is valid inside it. imageLoader is
     * assigned after, so getImageLoader returns null while initViews runs.
     */
    public MessageViewHolder(View itemView, RequestManager imageLoader, boolean shareable) {
        super(itemView);
        this.shareable = shareable;
        initViews(itemView);
        this.imageLoader = imageLoader;
    }

    public void setActionListener(ChatAction actionListener) {
        this.actionListener = actionListener;
    }

    public void initViews(View view) {
        timeView = (TextView) view.findViewById(R.id.msg_time);

        // The share icon is hidden when shareable is true and shown otherwise. Layouts without the
        // icon are skipped.
        if(view.findViewById(R.id.share_icon) != null){
            view.findViewById(R.id.share_icon).setVisibility(
                    isShareable() ? View.GONE : View.VISIBLE
            );
        }
    }

    public void bind(final AbstractMediaParam item, int position) {
    }

    public void bindState(AbstractMediaParam item) {
    }

    public RequestManager getImageLoader() {
        return imageLoader;
    }

    public boolean isShareable() {
        return shareable;
    }
}
