package app.share;

import java.util.List;

public class FavoritesAdapter extends BaseRecyclerAdapter<ChatMessage, BaseViewHolder> {
    private ImageLoader2 host;
    private FavoriteItemListener2 listener;

    public FavoritesAdapter(List<ChatMessage> messages, ImageLoader2 host, FavoriteItemListener2 listener) {
        super(messages);
        this.host = host;
        this.listener = listener;
        // Kept after the field assignments, because registerDelegates hands host and listener to
        // each delegate.
        this.setupDelegates();
    }

    // Maps a message type to the view type of one of the delegates registered below.
    @Override
    protected int getItemType(ChatMessage message) {
        // Message types 3, 4 and 5 share view type 0 (ApkAdapter), and type 6 maps to 3
        // (FileSetAdapter). Any unlisted type falls back to 1.
        if (message.getType() == 5 || message.getType() == 4 || message.getType() == 3) {
            return 0;
        }
        else if (message.getType() == 1) {
            return 1;
        } else if (message.getType() == 2) {
            return 2;
        }
        else if (message.getType() == 6) {
            return 3;
        }

        return 1;
    }

    @Override
    public void registerDelegates() {
        this.delegateManager.addDelegate(new ApkAdapter(this.host, this.listener));
        this.delegateManager.addDelegate(new FavoriteTextDelegate(this.host, this.listener));
        this.delegateManager.addDelegate(new FavoriteImageDelegate(this.host, this.listener));
        this.delegateManager.addDelegate(new FileSetAdapter(this.host, this.listener));

    }
}
