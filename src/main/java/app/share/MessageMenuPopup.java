/*
 * Builds the long-press popup menus for chat messages and for session rows. For a message,
 * showMenu inflates the menu layout, then sets the visibility of copy, favorites, send-to-friend
 * and share by message type and send status, wires each entry to the caller's MenuActionListener,
 * and places the popup near the touch point. Rules later in the method override earlier ones, so
 * the status check and the type 999 block have the last word. Delete goes through a confirmation
 * sheet; confirming notifies the listener, shows a toast and removes the message's records on a
 * background task.
 */
package app.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.blizchat.R;

public class MessageMenuPopup {
    /**
     * Lazily created single shared instance; it holds no state of its own.
     */
    private static MessageMenuPopup instance;

    public static MessageMenuPopup getInstance() {
        if (instance == null) {
            instance = new MessageMenuPopup();
        }

        return instance;
    }

    public void showMenu(Context context, View anchor, ChatMessage message, int rawX,
                         int rawY, MenuActionListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.chat_message_menu, null);
        // Type 1 messages show copy and hide favorites.
        if (message.getType() == 1) {
            view.findViewById(R.id.copy).setVisibility(View.VISIBLE);
            view.findViewById(R.id.favorites).setVisibility(View.GONE);
        }

        AnchoredPopupWindow popup = new AnchoredPopupWindow(view, anchor);

        // Type 6 messages with a negative collection id hide favorites; this requires
        // getFolderInfo to be non-null for type 6.
        if (message.getType() == 6 && message.getFolderInfo().getCollectionId() < 0) {
            view.findViewById(R.id.favorites).setVisibility(View.GONE);
        }

        view.findViewById(R.id.favorites).setOnClickListener(v -> {
            listener.onFavorite(message);
            popup.dismiss();
        });
        view.findViewById(R.id.copy).setOnClickListener(v -> {
            listener.onCopy(message);
            popup.dismiss();
        });
        view.findViewById(R.id.send_to_friend).setOnClickListener(v -> {
            listener.onSendToFriend(message);
            popup.dismiss();
        });

        // Share is visible only for types 2 to 6; for other types it keeps the layout's default
        // visibility.
        if (message.getType() == 5
                || message.getType() == 4
                || message.getType() == 3
                || message.getType() == 2
                || message.getType() == 6) {
            View share = view.findViewById(R.id.share_link);
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(v -> {
                listener.onShareLink(message);
                popup.dismiss();
            });
        }

        view.findViewById(R.id.delete).setOnClickListener(v -> {
            confirmDelete(context, listener, message, popup);
        });

        // A message whose status is not SUCCEED loses favorites, send-to-friend and share,
        // whatever its type.
        if (message.getStatus() != ChatMessage.MsgStatus.SUCCEED) {
            view.findViewById(R.id.favorites).setVisibility(View.GONE);
            view.findViewById(R.id.send_to_friend).setVisibility(View.GONE);
            view.findViewById(R.id.share_link).setVisibility(View.GONE);
        }
        // Type 999 runs after the status check, so it turns send-to-friend and share back on even
        // for unsent messages and rebinds them; copy is added only when the send task is a
        // TransferMessage.
        if (message.getType() == 999) {
            view.findViewById(R.id.favorites).setVisibility(View.GONE);
            view.findViewById(R.id.send_to_friend).setVisibility(View.VISIBLE);
            view.findViewById(R.id.send_to_friend).setOnClickListener(view1 -> forwardMessage(listener, message, popup, view1));
            view.findViewById(R.id.share_link).setVisibility(View.VISIBLE);
            view.findViewById(R.id.share_link).setOnClickListener(view1 -> shareLink(listener, message, popup, view1));
            if (message.getSendTask() instanceof TransferMessage) {
                view.findViewById(R.id.copy).setVisibility(View.VISIBLE);
                view.findViewById(R.id.copy).setOnClickListener(view1 -> copyMessageAction(listener, message, popup, view1));
            }
        }

        int screenWidth = StringUtils.getScreenWidth(AppContext.getContext());
        int screenHeight = StringUtils.getScreenHeight(AppContext.getContext());
        int xOffset = (int) context.getResources().getDimension(R.dimen.common_200);
        int yOffset = (int) context.getResources().getDimension(R.dimen.common_48);
        int[] offset = new int[2];
        // Near the bottom edge, meaning less than three yOffset heights remain below the touch,
        // the popup is lifted above the finger. Example with yOffset 48: a type 1 message is
        // raised by 48 + 144 = 192, any other type by 48 + 96 = 144, since text menus have the
        // extra copy row.
        if (screenHeight -  rawY < yOffset * 3) {
            if (message.getType() == 1) {
                offset[1] = yOffset + yOffset * 3;
            } else {
                offset[1] = yOffset + yOffset * 2;
            }

            // On the left half the popup's left edge sits at the touch x; on the right half it is
            // shifted left by xOffset so it stays on screen, and the animation style is picked to
            // match the corner it grows from.
            if (rawX < screenWidth / 2) {
                offset[0] = 0;
                popup.setAnimationStyle(R.style.AnimationPreviewAnchorBL);
            } else {
                offset[0] = xOffset;
                popup.setAnimationStyle(R.style.AnimationPreviewAnchorBR);
            }

        } else {
            offset[1] = 0;
            if (rawX < screenWidth / 2) {
                offset[0] = 0;
                popup.setAnimationStyle(R.style.AnimationPreviewAnchorTL);
            } else {
                offset[0] = xOffset;
                popup.setAnimationStyle(R.style.AnimationPreviewAnchorTR);
            }
        }
        // The popup is shown at the touch point minus the chosen offsets, in raw screen
        // coordinates.
        popup.showAt(rawX - offset[0], rawY - offset[1]);
    }

    private static void forwardMessage(MenuActionListener listener, ChatMessage message, AnchoredPopupWindow popup, View view1) {
        listener.onSendToFriend(message);
        popup.dismiss();
    }

    private static void shareLink(MenuActionListener listener, ChatMessage message, AnchoredPopupWindow popup, View view1) {
        listener.onShareLink(message);
        popup.dismiss();
    }

    private static void copyMessageAction(MenuActionListener listener, ChatMessage message, AnchoredPopupWindow popup, View view1) {
        listener.onCopy(message);
        popup.dismiss();
    }

    /**
     * A null context ends the call with no dialog. Only item id 0 exists, the confirm entry; the
     * dialog is dismissed first, and if the listener is null nothing is deleted and the menu popup
     * stays open.
     */
    public void confirmDelete(final Context context, MenuActionListener listener, final ChatMessage message, AnchoredPopupWindow popup) {
        if (context == null) {
            return;
        }
        final BottomListDialog dialog = new BottomListDialog(context);
        dialog.setTitleVisible(true);
        dialog.setTitle(context.getString(R.string.chat_message_delete_confirm))
                .setTitleColor(context.getResources().getColor(R.color.common_black_btn_text_color));
        dialog.setCancelText(context.getString(R.string.common_operate_cancel));
        final OnItemSelectListener selectListener = new OnItemSelectListener() {
            @Override
            public void onSelect(int itemId) {
                dialog.dismiss();
                switch (itemId) {
                    case 0:
                        if (listener == null) {
                            return;
                        }
                        listener.onDelete(message);
                        // The listener is told before the local delete starts, and the popup
                        // closes after the background task has been submitted.
                        deleteMessage(context, message);
                        popup.dismiss();
                        break;
                }

            }
        };

        dialog.addItem(new ListDialogItem().setText(context.getString(R.string.common_operate_ok_caps))
                .setItemId(0).setListener(selectListener).setTextColor(context.getResources().getColor(R.color.chat_red_bg_color)));
        dialog.show();
    }

    /**
     * The toast is shown immediately, while the record removal runs later on a named TaskRunner
     * task.
     */
    private void deleteMessage(Context context, ChatMessage message) {

        Toast.makeText(context, context.getResources().getString(R.string.common_operate_delete), Toast.LENGTH_SHORT)
                .show();

        TaskRunner.submit(new TaskRunner.Task("ChatFragPopDelMsg") {
            @Override
            public void run() {
                // Type 999 messages remove offline file records by the kind of send task: a single
                // TransferItem, a single TransferMessage, or every TransferItem in a MessageGroup;
                // any other task kind removes nothing.
                if (message.getType() == 999) {
                    OfflineFileManager entry = OfflineFileManager.getInstance();
                    AbstractMediaParam abstractMediaParam = message.getSendTask();
                    if (abstractMediaParam instanceof TransferItem) {
                        TransferItem trans = (TransferItem) abstractMediaParam;
                        entry.removeRecord(trans.getTask().getFileName(), trans.getTask().getId(),
                                trans.getTask().getRemotePath(), true);
                    } else if (abstractMediaParam instanceof TransferMessage) {
                        TransferMessage trans = (TransferMessage) abstractMediaParam;

                        entry.removeRecord(trans.getMessage().getFileName(), trans.getMessage().getId(),
                                trans.getMessage().getRemotePath(), true);
                    } else if (abstractMediaParam instanceof MessageGroup) {
                        for (TransferItem trans : ((MessageGroup) abstractMediaParam).messages) {
                             entry.removeRecord(trans.getTask().getFileName(), trans.getTask().getId(),
                                     trans.getTask().getRemotePath(), true);
                        }

                    }
                } else {
                    // Other types go through the transfer manager, the file record store with its
                    // flag set to true, and a session refresh from the server, in that order.
                    TransTaskManager.getInstance().removeTask(message);
                    TransTaskManager.getInstance().saveTask(message);
                    FileRecordManager.getInstance().deleteRecord(message, true);
                    SessionManager.getInstance().refreshFromServer(message);
                }

            }
        });

    }

    /**
     * The session menu has only a delete entry; it is shown below the anchor, shifted by screen
     * width minus xOffset horizontally and by yOffset upwards.
     */
    public void showSessionMenu(Context context, View anchor, final Session session, final SessionAdapter.Listener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.session_item_popup, null);
        final AnchoredPopupWindow popup = new AnchoredPopupWindow(view, anchor);

        view.findViewById(R.id.popup_delete).setOnClickListener(v -> {
            listener.onSessionRemoved(session);
            popup.dismiss();
        });

        int screenWidth = StringUtils.getScreenWidth(AppContext.getContext());
        int xOffset = (int) context.getResources().getDimension(R.dimen.common_200);
        int yOffset = (int) context.getResources().getDimension(R.dimen.common_48);
        popup.showBelow(screenWidth - xOffset, -yOffset);
    }
    /**
     * Callbacks for each menu entry; every one receives the message the menu was opened for.
     */
    public interface MenuActionListener {
        void onDelete(ChatMessage message);

        void onSendToFriend(ChatMessage message);

        void onShareLink(ChatMessage message);

        void onCopy(ChatMessage message);

        void onFavorite(ChatMessage message);
    }
}
