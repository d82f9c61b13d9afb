/*
 * Feeds discover list items into a RecyclerView by turning each item into an integer view type.
 * Posts are split by media kind, with 100 added when the post is a forward. Topics get 6 and
 * voting sections get 7. The binders registered in registerBinders draw the rows, and
 * updateItemView rebinds one visible row in place after its item changes. Following mode tags
 * posts during view-type lookup so their follow button is hidden.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import com.bumptech.glide.RequestManager;

public class PostResultAdapter extends BaseRecyclerAdapter<ListItem, PostViewHolder> {
    /**
     * The activity, imageLoader and callback are handed to every binder built in registerBinders.
     */
    private RequestManager imageLoader = null;
    public Activity activity;
    private DiscoveryActionListener callback;
    private boolean followingMode;

    public PostResultAdapter(Activity activity, RequestManager imageLoader, DiscoveryActionListener callback) {
        super(null);
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.callback = callback;
        // initialize() runs last, after the activity, loader and callback fields have been
        // assigned.
        initialize();
    }

    /**
     * In following mode every post comes from a followed user, so each one is shown with its
     * follow button hidden.
     */
    public void setFollowingMode(boolean followingMode) {
        this.followingMode = followingMode;
    }

    @Override
    protected int getViewType(ListItem item) {
        // The tag is applied when a post's view type is computed, so calling setFollowingMode
        // alone does not change items already handled.
        if (followingMode && item instanceof Post) {
            ((Post) item).putBooleanExtra("hiddenFollowBtn", true);
        }
        if (item instanceof Post) {
            return getPostItemType((Post) item);
        } else if (item instanceof Topic) {
            return 6;
        } else if (item instanceof ChatSection) {
            return 7;
        }
        // Any item that is not a Post, Topic or ChatSection falls through to type 0.
        return 0;
    }


    private int getPostItemType(Post message) {
        UserProfile user = AccountManager.getInstance().getAccount();
        if (user != null) {
            UserProfile owner = message.hasOriginalPost() ? message.originalPost.user : message.user;
            // A post from another user whose level, or whose original post's level, is above the
            // viewer's preferLevel gets type -999. Without a logged-in account this check is
            // skipped.
            if (user.uuid != owner.uuid && (message.level > user.preferLevel || (message.hasOriginalPost() && message.originalPost.level > user.preferLevel))) {
                return -999;
            }
        }
        ChatMessage chatMessage;
        // A forwarded post is typed by its original post's message, plus an offset of 100.
        int type = 0;
        if (message.originalPost == null) {
            chatMessage = message.getMessage();
        } else {
            chatMessage = message.originalPost.getMessage();
            type = 100;
        }
        // Example: a forward whose original is a type 6 photo folder with 3 items returns 100 + 5
        // = 105. The same folder with 1 item returns 102.
        if (chatMessage.getType() == 5) {
            // A type 5 message is typed by the content type of its transfer task: video maps to 3,
            // and anything else to 1.
            if (FileInfoFactory.getContentType(chatMessage.getFileInfo().getTransferTask()) == MediaType.VIDEO) {
                return type + 3;
            }
            return type + 1;
        } else if (chatMessage.getType() == 3) {
            return type + 1;
        } else if (chatMessage.getType() == 2) {
            return type + 2;
        } else if (chatMessage.getType() == 4) {
            return type + 3;
        } else if (chatMessage.getType() == 6) {
            MediaType mediaType = chatMessage.getFolderInfo().getType();

            // file
            if (mediaType == MediaType.FILE || mediaType == MediaType.MUSIC) {
                if (chatMessage.getFolderInfo().getItems().size() == 1) {
                    return type + 1;
                } else {
                    return type + 4;
                }

                // photo
            } else if (mediaType == MediaType.PHOTO) {
                if (chatMessage.getFolderInfo().getItems().size() == 1) {
                    return type + 2;
                }
                return type + 5;

                //video
            } else if (mediaType == MediaType.VIDEO) {
                if (chatMessage.getFolderInfo().getItems().size() == 1) {
                    return type + 3;
                }
                return type + 4;
            } else {
                return type + 4;
            }

        } else {
            return type + 1;
        }
    }

    @Override
    public void registerBinders() {
        registerBinder(new PostFileDelegate(activity, imageLoader, callback));
        registerBinder(new FileForwardAdapter(activity, imageLoader, callback));
        registerBinder(new SinglePhotoAdapter(activity, imageLoader, callback));
        registerBinder(new VideoPostAdapter(activity, imageLoader, callback));
        registerBinder(new PostPhotosDelegate(activity, imageLoader, callback));
        registerBinder(new PostFolderDelegate(activity, imageLoader, callback));
        registerBinder(new VotingPostAdapter(activity, imageLoader, callback));

        registerBinder(new PostFileDelegate(activity, imageLoader, callback));
        registerBinder(new SinglePhotoForwardAdapter(activity, imageLoader, callback));
        registerBinder(new SingleVideoForwardAdapter(activity, imageLoader, callback));
        registerBinder(new PhotosForwardAdapter(activity, imageLoader, callback));
        registerBinder(new PostFolderForwardDelegate(activity, imageLoader, callback));

        registerBinder(new TopicPostAdapter(activity, imageLoader, callback));
    }

    @Override
    public void addItem(ListItem item) {
        // 已存在的项不重复添加
        if (!getItems().contains(item)) {
            super.addItem(item);
        }
    }

    public void updateItemView(ListItem item, RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        // Nothing is done when the item is not in the list. Otherwise the stored entry is replaced
        // with the given instance before rebinding.
        int index = getItems().indexOf(item);
        if (index < 0) {
            return;
        }
        getItems().set(index, item);
        // The adapter position is one more than the list index, so list index 0 is looked up at
        // adapter position 1.
        index = index + 1; // 列表位置偏移一位

        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
        // A row that is off screen has no holder, so it is simply left for normal binding when it
        // scrolls back into view.
        if (viewHolder == null || !(viewHolder instanceof BaseViewHolder)) {
            return;
        }

        // The binder is looked up by the holder's view type, which decides which of the two rebind
        // paths runs.
        ItemBinder cell = getBinders().get(viewHolder.getItemViewType());
        if (cell instanceof PostDelegate) {
            // The cast assumes a PostDelegate holder always carries a Post, and a voting
            // holder a ChatSection.
            Post message = (Post) item;
            // The bind position is the layout position minus the header count.
            int position = viewHolder.getLayoutPosition() - getHeaderCount();

            PostDelegate adapter = (PostDelegate) cell;
            adapter.bind((PostViewHolder) viewHolder, message, position);
        }else if(cell instanceof  VotingPostAdapter){
            ChatSection votingItem = (ChatSection) item;
            VotingPostAdapter adapter2 = (VotingPostAdapter) cell;
            adapter2.refreshOptions((VotingPostAdapter.VotingViewHolder) viewHolder, votingItem);
        }
    }

}
