package app.share;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public class ChatAdapter extends BaseRecyclerAdapter<ChatMessage, BaseViewHolder> {

    private ChatAction actionHandler;
    private ImageLoader2 imageLoader = null;
    private FavoriteActionListener resourceLoader;
    private MessageActionListener messageListener;

    public ChatAdapter(ImageLoader2 imageLoader, MessageActionListener l, FavoriteActionListener resource, ChatAction action, List<ChatMessage> data) {
        super(data);
        this.imageLoader = imageLoader;
        this.resourceLoader =  resource;
        this.actionHandler = action;
        this.messageListener = l;
        finishInit();

    }

    /**
     * Maps message type to view type. Types 3, 4 and 5 share 4, and 11 and 13 share 8. Type 6 uses
     * 6 for photo folders and 5 otherwise. Type 999 uses 90 to 96 by send task class. Anything
     * else falls back to 1, including a 999 with no matching task.
     */
    @Override
    protected int getItemType(ChatMessage chatMessage) {
        if (chatMessage.getType() == 1){
            return 1;
        }
        else if (chatMessage.getType() == 2){
            return 2;
        }
        else if (chatMessage.getType() == 4){
            return 4;

        }
        else if (chatMessage.getType() == 3){
            return 4;

        }
        else if (chatMessage.getType() == 5){
            return 4;

        }
        else if (chatMessage.getType() == 6){
            // Type 6 messages need non-null folder info, or this throws NullPointerException.
            if (chatMessage.getFolderInfo().getMediaType() == MediaType.PHOTO){
                return 6;
            }
            else {
                return 5;

            }
        }
        else if (chatMessage.getType() == 10){
            return 7;
        }
        else if (chatMessage.getType() == 11){
            return 8;
        }
        else if (chatMessage.getType() == 13){
            return 8;
        }
        else if (chatMessage.getType() == 12){
            return 9;
        }
        else if (chatMessage.getType() == 999){
            TransferTask sendTask = chatMessage.getSendTask();
            // The first matching instanceof wins, so order these checks with care if the task
            // classes are related.
            if (sendTask instanceof BatchMessage){
                BatchMessage task = (BatchMessage) sendTask;
                if (task.getMediaType() == MediaType.PHOTO){
                    return 96;
                }
                else {
                    return 95;
                }
            }
            else if (sendTask instanceof TransferMessage){
                return 90;
            }
            else if (sendTask instanceof TransferItem){
                TransferItem item = (TransferItem) sendTask;
                // A photo item that is a collection goes to 91 with the non-photo items.
                if (item.getMediaType() == MediaType.PHOTO && !item.isCollection()){
                    return 94;
                }
                else {
                    return 91;
                }
            }
            else if (sendTask instanceof MessageGroup){
                MessageGroup group = (MessageGroup) sendTask;
                if (group.category == MediaType.PHOTO){
                    return 92;
                }
                else {
                    return 93;
                }
            }
        }
        return 1;
    }

    /**
     * Returned view type numbers must stay in step with the delegates registered here.
     */
    @Override
    public void registerItemDelegates() {
        itemDelegates.register(new TextMessageDelegate(imageLoader, resourceLoader));
        itemDelegates.register(new PhotoMsgProvider(imageLoader, resourceLoader));
        itemDelegates.register(new VideoMsgItemBinder(imageLoader, resourceLoader));
        itemDelegates.register(new FileMsgProvider(imageLoader, resourceLoader));
        itemDelegates.register(new FolderMsgProvider(imageLoader, resourceLoader));
        itemDelegates.register(new FolderMsgProvider2(imageLoader, resourceLoader));
        itemDelegates.register(new GroupNoticeProvider());
        itemDelegates.register(new NotShareNoticeDelegate(messageListener));
        itemDelegates.register(new OfficialMsgProvider(imageLoader, messageListener));
        //add transfer items
        itemDelegates.register(new TransMsgDelegate(actionHandler));
        itemDelegates.register(new TransFileDelegate(actionHandler));
        itemDelegates.register(new TransSinglePhotoDelegate(actionHandler));
        itemDelegates.register(new TransMultiPhotosDelegate(actionHandler));
        itemDelegates.register(new TransSessionDelegate(actionHandler));
        itemDelegates.register(new TransSessionAltDelegate(actionHandler));
        itemDelegates.register(new TransMultiPhotosAltDelegate(actionHandler));



    }

    @Override
    public void addItem(ChatMessage chatMessage) {
        // Duplicates are judged by ChatMessage.equals; an equal message already present is not
        // added again. Each add scans the whole list.
        if (!items.contains(chatMessage)){
            super.addItem(chatMessage);
        }
    }

    public void updateItem(ChatMessage msg, RecyclerView view){
        if (Logger.debugEnabled){
            Logger.debug("UI.Chat.ChatAdapter", "updateItem:" + msg.getMessageId());
        }

        // A null view returns before the stored message is replaced.
        if (view == null) return;
        // indexOf matches by equals, and set then swaps in the new instance so later binds use it.
        int section = getData().indexOf(msg);
        if (section < 0) return;

        getData().set(section, msg);

        // With no holder, or a delegate that is not an AbstractItemBinder, nothing is rebound, but
        // the list entry is already replaced.
        RecyclerView.x holder = view.e(section);
        if (holder == null || !(holder instanceof BaseViewHolder)){
            return;
        }
        else {
            BaseAdapterItem adapterItem = getDelegates().get(holder.h());
            if (!(adapterItem instanceof  AbstractItemBinder)) return;

            AbstractItemBinder msgBinder = (AbstractItemBinder) adapterItem;
            // getHeaderCount() is subtracted from holder.d(): with d() at 5 and one header, 4 is
            // passed.
            int pos = holder.d() - getHeaderCount();
            msgBinder.bindData((MessageViewHolder2)holder, msg, pos);
        }

    }
}
