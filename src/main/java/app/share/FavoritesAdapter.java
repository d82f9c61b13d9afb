/*
 * Lists favorited chat messages by choosing one of four registered binders for each message
 * according to its type. The constructor stores the Glide RequestManager and the listener before
 * calling initialize(). registerBinders passes both of them into every binder. getViewType turns a
 * message type into the view type of the binder that should draw it.
 */
package app.share;

import java.util.List;
import com.bumptech.glide.RequestManager;

public class FavoritesAdapter extends BaseRecyclerAdapter<ChatMessage, BaseViewHolder> {
    private RequestManager host;
    private FavoriteItemListener2 listener;

    public FavoritesAdapter(List<ChatMessage> messages, RequestManager host, FavoriteItemListener2 listener) {
        super(messages);
        this.host = host;
        this.listener = listener;
        // host and listener are assigned before this call because registerBinders, which reads
        // both, builds binders from them.
        initialize();
    }

    // Maps a message type to the view type of one of the delegates registered below.
    @Override
    protected int getViewType(ChatMessage message) {
        // Types 5, 4 and 3 all go to view type 0, which ApkAdapter answers to. Type 6 goes to view
        // type 3, which FileSetAdapter answers to.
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

        // Any other type, for example 7, falls back to view type 1, the same as type 1.
        return 1;
    }

    @Override
    public void registerBinders() {
        registerBinder(new ApkAdapter(this.host, this.listener));
        registerBinder(new FavoriteTextDelegate(this.host, this.listener));
        registerBinder(new FavoriteImageDelegate(this.host, this.listener));
        registerBinder(new FileSetAdapter(this.host, this.listener));

    }
}
