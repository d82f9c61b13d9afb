package app.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

/**
 * Picks a delegate for each list item by view type. Posts are 1 to 5, forwarded posts 101 to 105,
 * topic items 6, votes 7, anything else 0, and -999 marks posts hidden by level.
 */
public class PostResultAdapter extends BaseRecyclerAdapter<ListItem, PostActions> {
    private ImageLoader2 imageLoader = null;
    public Activity activity;
    private PostItemListener callback;

    public PostResultAdapter(Activity activity, ImageLoader2 imageLoader, PostItemListener callback) {
        super(null);
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.callback = callback;
        initDelegates();
    }

    @Override
    protected int getItemType(ListItem item) {
        if (item instanceof ChatMessage2) {
            return getPostItemType((ChatMessage2) item);
        } else if (item instanceof MediaItem) {
            return 6;
        } else if (item instanceof VoteItem) {
            return 7;
        }
        return 0;
    }


    /**
     * Filtering only applies when an account exists. For a forward the owner is the original
     * author. A level above preferLevel on either post hides it unless the viewer owns it.
     */
    private int getPostItemType(ChatMessage2 message) {
        UserInfo user = AccountManager.getInstance().getAccount();
        if (user != null) {
            UserInfo owner = message.hasOriginalPost() ? message.originalPost.user : message.user;
            if (user.uuid != owner.uuid && (message.level > user.preferLevel || (message.hasOriginalPost() && message.originalPost.level > user.preferLevel))) {
                return -999;
            }
        }
        ChatMessage chatMessage;
        int type = 0;
        if (message.originalPost == null) {
            chatMessage = message.getMessage();
        } else {
            chatMessage = message.originalPost.getMessage();
            // Forwards are offset by 100, e.g. a forwarded single photo is 102.
            type = 100;
        }
        // Type 5 follows the transfer task's content type: video gives 3, everything else gives 1.
        if (chatMessage.getType() == 5) {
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
            MediaType mediaType = chatMessage.getFolderInfo().getMediaType();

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
                // Folders of any other media type use 4.
                return type + 4;
            }

        } else {
            return type + 1;
        }
    }

    @Override
    public void registerDelegates() {
        delegateManager.addDelegate(new PostFileDelegate(activity, imageLoader, callback));
        delegateManager.addDelegate(new FileForwardAdapter(activity, imageLoader, callback));
        delegateManager.addDelegate(new SinglePhotoAdapter(activity, imageLoader, callback));
        delegateManager.addDelegate(new VideoPostAdapter(activity, imageLoader, callback));
        delegateManager.addDelegate(new PostPhotosDelegate(activity, imageLoader, callback));
        delegateManager.addDelegate(new PostFolderDelegate(activity, imageLoader, callback));
        delegateManager.addDelegate(new VotingPostAdapter(activity, imageLoader, callback));

        delegateManager.addDelegate(new ForwardFileDelegate(activity, imageLoader, callback));
        delegateManager.addDelegate(new SinglePhotoForwardAdapter(activity, imageLoader, callback));
        delegateManager.addDelegate(new SingleVideoForwardAdapter(activity, imageLoader, callback));
        delegateManager.addDelegate(new PhotosForwardAdapter(activity, imageLoader, callback));
        delegateManager.addDelegate(new PostFolderForwardDelegate(activity, imageLoader, callback));

        delegateManager.addDelegate(new TopicPostAdapter(activity, imageLoader, callback));
    }

    /**
     * Membership is checked with equals against the whole list, so an equal item is dropped.
     */
    @Override
    public void addItem(ListItem item) {
        // 已存在的项不重复添加
        if (!dataList.contains(item)) {
            super.addItem(item);
        }
    }

    public void updateItemView(ListItem item, RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        int index = getDataList().indexOf(item);
        if (index < 0) {
            return;
        }
        // Stores the passed instance in place of the equal one, so later binds see its data.
        getDataList().set(index, item);
        index = index + 1; // 列表位置偏移一位

        // For example, data index 4 is looked up at adapter position 5.
        RecyclerView.ViewHolder viewHolder = recyclerView.e(index);
        // Nothing is rebound when no BaseViewHolder is found at that position.
        if (viewHolder == null || !(viewHolder instanceof BaseViewHolder)) {
            return;
        }

        BaseAdapterItem cell = (BaseAdapterItem) getDelegates().get(viewHolder.h());
        if (cell instanceof PostDelegate) {
            // The cast assumes a PostDelegate holder always carries a ChatMessage2, and a voting
            // holder a VoteItem.
            ChatMessage2 message = (ChatMessage2) item;
            // The position passed to bind excludes the header rows.
            int position = viewHolder.d() - getHeaderCount();

            PostDelegate adapter = (PostDelegate) cell;
            adapter.bind((PostActions) viewHolder, message, position);
        }else if(cell instanceof  VotingPostAdapter){
            VoteItem votingItem = (VoteItem) item;
            VotingPostAdapter adapter2 = (VotingPostAdapter) cell;
            adapter2.refreshOptions((VotingPostAdapter.VotingViewHolder) viewHolder, votingItem);
        }
    }

}
