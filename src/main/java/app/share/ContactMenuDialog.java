package app.share;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.blizchat.R;

/**
 * The action menu of an address book contact found by the local search: a bottom list whose
 * "chat" entry opens the chat with the contact (adding a local session first when there is none,
 * as the mobile contacts list does). The fragment manager is the host's; the menu itself is a
 * plain dialog and does not use it.
 */
public class ContactMenuDialog {

    private static final int ITEM_CHAT = 0;

    private final Context context;

    public ContactMenuDialog(Context context, FragmentManager fragmentManager) {
        this.context = context;
    }

    /**
     * Does nothing without a context or for a contact that has no account.
     */
    public void show(final AddressBookEntry contact) {
        if (context == null || contact == null || contact.uuid <= 0) {
            return;
        }
        final BottomListDialog dialog = new BottomListDialog(context);
        dialog.setTitleVisible(true);
        dialog.setTitle(contact.getName());
        dialog.setCancelText(context.getString(R.string.common_operate_cancel));
        OnItemSelectListener selectListener = new OnItemSelectListener() {
            @Override
            public void onSelect(int itemId) {
                dialog.dismiss();
                if (itemId == ITEM_CHAT) {
                    openChat(contact);
                }
            }
        };
        dialog.addItem(new ListDialogItem().setText(context.getString(R.string.common_operate_chat))
                .setItemId(ITEM_CHAT).setListener(selectListener)
                .setTextColor(context.getResources().getColor(R.color.common_black_btn_text_color)));
        dialog.show();
    }

    private void openChat(AddressBookEntry contact) {
        if (!SessionManager.getInstance().hasSession(contact.uuid)) {
            SessionManager.getInstance().addLocalSession(contact.uuid, 0, contact.isFriend());
        }
        PageRouterHolder.getRouter().openChatPage(context, contact.uuid, "local_search");
    }
}
