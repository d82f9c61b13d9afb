/*
 * Binds FolderItems of type 2 as a movie collection card. The card has a main cover, two smaller
 * sub-covers, a title, an info line of size, view count and sender, and an "N+" label for files
 * beyond three. bindData picks the main cover URL and builds the text, then loadCovers loads all
 * three images through ImageLoadHelper with a movie placeholder. Virtual folders show the file
 * count in the title and hide both the info line and the overflow button.
 */
package app.share;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;

public class MovieCollectionBinder extends ItemBinder<ListItem, MovieCollectionBinder.MovieCollectionHolder> {
    public FavoriteItemListener listener;
    protected RequestManager imageLoader;

    public MovieCollectionBinder( RequestManager imageLoader, FavoriteItemListener listener) {
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.favorite_movie_collection_holder;
    }

    @Override
    public MovieCollectionHolder createHolder() {
        View view = LayoutInflater.from(AppContext.get()).inflate(getLayoutId(), null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MovieCollectionHolder(view);
    }

    @Override
    public void bindHolder(MovieCollectionHolder viewHolder, ListItem item, int position) {
        viewHolder.bindData(item, position);
    }

    @Override
    public void onClick(MovieCollectionHolder viewHolder, ListItem item, int position) {
        listener.onItemClick(item);
    }

    public class MovieCollectionHolder extends BaseViewHolder {
        private ImageView folderCover = (ImageView) findView(R.id.folder_cover);
        private ImageView subItemCover = (ImageView) findView(R.id.sub_item_cover);
        private ImageView subItemCover2 = (ImageView) findView(R.id.sub_item_cover2);
        private TextView totalSize = (TextView) findView(R.id.total_size);
        private TextView postInfo = (TextView) findView(R.id.post_info);
        private TextView folderTitle = (TextView) findView(R.id.folder_title);
        private View more = findView(R.id.more);

        public MovieCollectionHolder(View v) {
            super(v);
        }

        public void bindData(ListItem model, int position) {
            if (model == null || !(model instanceof FolderItem)) {
                return;
            }
            FolderItem item = (FolderItem) model;

            // The cover is coverUrl when that is non-empty, otherwise the first file's remote URL,
            // otherwise an empty string.
            String cover = TextUtils.isEmpty(item.coverUrl)? (item.files==null||item.files.size()<=0?"":item.files.get( 0).getRemoteUrl()) : item.coverUrl;
            // A virtual folder named "Clips" with fileCount 5 shows "Clips (5)"; other folders
            // show the name alone.
            String titleSuffix = item.isVirtual? " ("+item.fileCount+")":"";
            folderTitle.setText(item.getName()+ titleSuffix );

            String postName = item.getSender();
            String totalSizeStr = NumberFormatter.formatDateTimePair(itemView.getContext(), item.totalSize);
            // Built even when viewCount is 0; hasTime below decides whether it is used.
            String postTime = NumberFormatter.formatCount(item.viewCount)+" "+itemView.getResources().getString(R.string.common_content_views);

            boolean hasName = !TextUtils.isEmpty(postName);
            boolean hasSize = item.totalSize!=0;
            boolean hasTime = item.viewCount!=0;
            // Separators only between parts that are present
            boolean separator1 = (hasSize&&hasTime) || (hasSize&&hasName);
            boolean separator2 = hasTime&&hasName;
            // Worked cases: size and sender without views give "size · sender" through the
            // hasSize&&hasName arm of separator1; views and sender without size give "views ·
            // sender"; all three give "size · views · sender".
            StringBuilder sb = new StringBuilder();
            sb.append( hasSize? totalSizeStr :"");
            sb.append( separator1? " · ":"");
            sb.append( hasTime? postTime :"");
            sb.append( separator2? " · ":"");
            sb.append( hasName? postName :"");

            postInfo.setText(sb.toString());
            // The line is still built for virtual folders, only hidden.
            postInfo.setVisibility(item.isVirtual?View.GONE:View.VISIBLE);
            loadCovers(cover,item);
            more.setVisibility(item.isVirtual?View.GONE:View.VISIBLE);
            more.setOnClickListener(view -> onMoreClicked(model, view));
            listener.onItemShown(model);
        }

        private void onMoreClicked(ListItem model, View view) {
            listener.onItemMenu(view, model);
        }

        private void loadCovers(String currentItem, FolderItem folderItem) {
            // The main cover always loads, with the movie placeholder as fallback.
            ImageLoadHelper.loadUrl(imageLoader,currentItem, folderCover, R.drawable.favorite_movie_default, Priority.NORMAL,null);
            if(folderItem == null){
                return;
            }
            // fileCount counts every file, so 7 files give "4+", and 3 or fewer hide the label.
            int moreFileSize = folderItem.fileCount - 3;
            if (moreFileSize <= 0) {
                totalSize.setVisibility(View.GONE);
                totalSize.setVisibility(View.GONE);
            } else {
                totalSize.setVisibility(View.VISIBLE);
                totalSize.setText(moreFileSize+"+");
            }

            // The sub-covers follow the size of the files list, not fileCount. One file gives both
            // sub-covers an empty URL, and two files show files 0 and 1. More than two show files
            // 1 and 2, because file 0 is the main cover whenever coverUrl is empty. With no files,
            // no branch runs and the sub-covers keep their previous images.
            if(folderItem.files.size() == 1){
                ImageLoadHelper.loadUrl(imageLoader, "", subItemCover, R.drawable.favorite_movie_default, Priority.NORMAL,null);
                ImageLoadHelper.loadUrl(imageLoader,"", subItemCover2, R.drawable.favorite_movie_default, Priority.NORMAL,null);
            }else if(folderItem.files.size() ==2){
                ImageLoadHelper.loadUrl(imageLoader,folderItem.files.get( 0).getRemoteUrl(),subItemCover, R.drawable.favorite_movie_default, Priority.NORMAL,null);
                ImageLoadHelper.loadUrl(imageLoader,folderItem.files.get( 1).getRemoteUrl(), subItemCover2, R.drawable.favorite_movie_default, Priority.NORMAL,null);
            } else if(folderItem.files.size() >2){
                ImageLoadHelper.loadUrl(imageLoader, folderItem.files.get( 1).getRemoteUrl(), subItemCover, R.drawable.favorite_movie_default, Priority.NORMAL,null);
                ImageLoadHelper.loadUrl(imageLoader,folderItem.files.get( 2).getRemoteUrl(), subItemCover2, R.drawable.favorite_movie_default, Priority.NORMAL,null);
            }
        }
    }

}
