/*
 * Feeds chat messages to a RecyclerView by mapping each message to a view-type number and binding
 * it through the matching binder. getViewType() reads the message's type code, and for pending
 * sends the class of the send task; registerBinders() supplies sixteen binders, the last seven
 * built from the ChatAction handler. addItem() drops duplicates, and updateItem() swaps a changed
 * message into the list and rebinds its on-screen row in place.
 */
package app.share;

import android.support.v7.widget.RecyclerView;

import java.util.List;
import com.bumptech.glide.RequestManager;

public class ChatAdapter extends BaseRecyclerAdapter<ChatMessage, BaseViewHolder> {

    private ChatAction actionHandler;
    private RequestManager imageLoader = null;
    private FavoriteActionListener resourceLoader;
    private MessageActionListener messageListener;

    /**
     * The collaborators are stored before initialize(), since registerBinders() passes them into
     * the binders and needs them set whenever it runs.
     */
    public ChatAdapter(RequestManager imageLoader, MessageActionListener l, FavoriteActionListener resource, ChatAction action, List<ChatMessage> data) {
        super(data);
        this.imageLoader = imageLoader;
        this.resourceLoader =  resource;
        this.actionHandler = action;
        this.messageListener = l;
        initialize();

    }

    @Override
    protected int getViewType(ChatMessage chatMessage) {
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
            if (chatMessage.getFolderInfo().getType() == MediaType.PHOTO){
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
            AbstractMediaParam sendTask = chatMessage.getSendTask();
            if (sendTask instanceof BatchMessage){
                BatchMessage task = (BatchMessage) sendTask;
                if (task.getPeer() == MediaType.PHOTO){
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
                // Only a single PHOTO item gives 94; a PHOTO collection or any other peer type
                // gives 91.
                if (item.getPeer() == MediaType.PHOTO && !item.isCollection()){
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

    @Override
    public void registerBinders() {
        registerBinder(new TextMessageDelegate(imageLoader, resourceLoader));
        registerBinder(new PhotoMsgProvider(imageLoader, resourceLoader));
        registerBinder(new VideoMsgItemBinder(imageLoader, resourceLoader));
        registerBinder(new FileMsgProvider(imageLoader, resourceLoader));
        registerBinder(new FolderMsgProvider(imageLoader, resourceLoader));
        registerBinder(new FolderMsgProvider2(imageLoader, resourceLoader));
        registerBinder(new GroupNoticeProvider());
        registerBinder(new NotShareNoticeDelegate(messageListener));
        registerBinder(new OfficialMsgProvider(imageLoader, messageListener));
        //add transfer items
        registerBinder(new TransMsgDelegate(actionHandler));
        registerBinder(new TransFileDelegate(actionHandler));
        registerBinder(new TransSinglePhotoDelegate(actionHandler));
        registerBinder(new TransMultiPhotosDelegate(actionHandler));
        registerBinder(new TransSessionDelegate(actionHandler));
        registerBinder(new TransSessionAltDelegate(actionHandler));
        registerBinder(new TransMultiPhotosAltDelegate(actionHandler));



    }

    @Override
    public void addItem(ChatMessage chatMessage) {
        // Uses ChatMessage equality, so adding a message equal to one already stored does nothing.
        if (!items.contains(chatMessage)){
            super.addItem(chatMessage);
        }
    }

    public void updateItem(ChatMessage msg, RecyclerView view){
        if (Logger.debugEnabled){
            Logger.debug("UI.Chat.ChatAdapter", "updateItem:" + msg.getMessageId());
        }

        if (view == null) return;
        // indexOf matches by equality, and set() then stores this object in place of the old one;
        // a message not in the list, or a null view, leaves the list untouched.
        int section = getItems().indexOf(msg);
        if (section < 0) return;

        getItems().set(section, msg);

        // A row not laid out on screen has no holder; the list update alone stands and the row
        // picks up the new message when it is next bound.
        RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(section);
        if (holder == null || !(holder instanceof BaseViewHolder)){
            return;
        }
        else {
            // Binders are looked up by the holder's view type, so they are keyed by the numbers
            // from getViewType(); the row is redrawn by bindData() without notifying the
            // RecyclerView of a change.
            ItemBinder adapterItem = getBinders().get(holder.getItemViewType());
            if (!(adapterItem instanceof  AbstractItemBinder)) return;

            AbstractItemBinder msgBinder = (AbstractItemBinder) adapterItem;
            // getHeaderCount() is subtracted from holder.getLayoutPosition(): with
            // getLayoutPosition() at 5 and one header, 4 is passed.
            int pos = holder.getLayoutPosition() - getHeaderCount();
            msgBinder.bindData((MessageViewHolder2)holder, msg, pos);
        }

    }
}
