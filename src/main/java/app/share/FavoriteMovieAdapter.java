/*
 * Binds a saved movie, given only as a CollectionItem, into a row with a cover, a name, a time
 * value, a description and a language line. It is registered with FavoriteSearchAdapter like the
 * other favorite binders. It builds its row in createHolder and fills it in MovieHolder.bind. Row
 * taps go to the listener's onItemClick and more-button taps go to onItemMenu. Each bind that gets
 * past the early returns is reported through onItemShown.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;


public class FavoriteMovieAdapter extends ItemBinder<ListItem, FavoriteMovieAdapter.MovieHolder> {

    protected RequestManager manager;
    public FavoriteItemListener listener;

    public FavoriteMovieAdapter(RequestManager manager, FavoriteItemListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void bindHolder(MovieHolder holder, ListItem data, int index) {
        holder.bind(data, index);
    }

    @Override
    public void onClick(MovieHolder holder, ListItem data, int index) {
        listener.onItemClick(data);
    }

    @Override
    public MovieHolder createHolder() {
        // Full-width, wrap-content params are set by hand because inflating with a null parent
        // drops the root's layout attributes.
        View itemView = LayoutInflater.from(AppContext.get())
            .inflate(getLayoutId(), null, false);
        itemView.setLayoutParams(
            new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MovieHolder(itemView);
    }

    @Override
    public int getViewType() {
        return 7;
    }

    @Override
    public int getLayoutId() {
        return R.layout.favorite_movie_holder;
    }

    public class MovieHolder extends BaseViewHolder {

        private ImageView coverView;
        private TextView nameView;
        private TextView descView;
        private TextView languageView;
        private TextView timeView;
        private ImageView moreView;

        public MovieHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) this.itemView.findViewById(R.id.cover);
            nameView = (TextView) this.itemView.findViewById(R.id.name);
            descView = (TextView) this.itemView.findViewById(R.id.description);
            languageView = (TextView) this.itemView.findViewById(R.id.language);
            timeView = (TextView) this.itemView.findViewById(R.id.time);
            moreView = (ImageView) this.itemView.findViewById(R.id.more);
        }

        public void bind(ListItem item, int index) {
            // Null items, items that are not a CollectionItem and items without a file return
            // before any view is touched, so a recycled holder keeps its previous content and no
            // shown event fires.
            if (item == null) {
                return;
            }
            if (!(item instanceof CollectionItem)) {
                return;
            }

            CollectionItem collection = (CollectionItem) item;

            FileEntry file = collection.getFile();
            if (file == null) {
                return;
            }

            // hasTitle is true when the title is empty. The display name wins when present and is
            // set as plain text, not parsed as HTML as in the file row.
            boolean hasTitle = TextUtils.isEmpty(file.getTitle());
            if (!TextUtils.isEmpty(file.getDisplayName())) {
                nameView.setText(file.getDisplayName());
            } else {
                nameView.setText(hasTitle ? "" : file.getTitle());
            }
            FileIconLoader.loadFileIcon(manager, file, coverView, false);

            timeView.setText(NumberFormatter.formatDuration(file.getFileSize()));

            // The description grows in steps: first the formatted getLength() value, then a middle
            // dot with the formatted view count and the views label when a post exists, then a
            // middle dot and the sender when one is set, for example value · count views · sender.
            String fmt = NumberFormatter.formatDateTimePair(context, file.getLength());

            Post post = collection.getPost();
            if (post != null) {
                fmt += " · " + NumberFormatter.formatCount(post.viewCount) + " "
                    + context.getString(R.string.common_content_views);
            }

            if (!TextUtils.isEmpty(collection.getSender())) {
                fmt += " · " + collection.getSender();
            }
            
            // If the joined text is empty the view is left as it was, so it may still show a
            // recycled row's description.
            if (!TextUtils.isEmpty(fmt)) {
                descView.setText(fmt);
            }
            
            Post collectionPost = collection.getPost();
            if (null != collectionPost) {
                // A null post or a null language array leaves the language view's text and
                // visibility as the recycled holder had them.
                if (collectionPost.languages != null) {
                    // at most four language names, joined with " / "
                    String languageFmt = "";
                    // Only indexes 0 to 3 are read. Index 0 is taken even when its name is empty,
                    // and later empty names are skipped. Names English, empty, French, German,
                    // Spanish yield English / French / German. An empty first name is replaced by
                    // the next non-empty one.
                    for (int i = 0; i < collectionPost.languages.length; i++) {
                        if (i < 4) {
                            if (i == 0) {
                                languageFmt = LanguageNameUtils
                                    .getLanguageName(context, collectionPost.languages[i]);
                            } else {
                                if (i < collectionPost.languages.length) {
                                    if (!TextUtils.equals("", LanguageNameUtils
                                        .getLanguageName(context, collectionPost.languages[i]))) {
                                        languageFmt = TextUtils.isEmpty(languageFmt) ? LanguageNameUtils
                                            .getLanguageName(context, collectionPost.languages[i]) : String.format("%s / %s",
                                            languageFmt,
                                            LanguageNameUtils
                                                .getLanguageName(context, collectionPost.languages[i]));
                                    }
                                } else {
                                    languageFmt += LanguageNameUtils
                                        .getLanguageName(context, collectionPost.languages[i]);
                                }
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(languageFmt)) {
                        languageView.setText(languageFmt);
                        languageView.setVisibility(View.VISIBLE);
                    } else {
                        languageView.setVisibility(View.GONE);
                    }
                }
            }
            // Replaced on every bind so the menu refers to the item the holder currently shows.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemMenu(moreView, item);
                }
            });
            listener.onItemShown(item);
        }

    }

}
