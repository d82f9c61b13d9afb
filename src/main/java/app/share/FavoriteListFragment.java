/*
 * Shows the user's favorited messages in a one-column list and keeps the list in step with the
 * server. getLegacyColor loads local records, hands them to the adapter and asks the server for
 * favorites starting from the first record's send time. Each non-empty server page triggers a
 * reload and another fetch, until a page comes back empty. A long press opens a menu to forward,
 * copy or share, or delete; deletion asks the server first and removes the item locally only on
 * success. popFromStack and getPreviousFragment show and hide the loading dialog around these
 * calls.
 */
package app.share;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.uikit.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestManager;


public class FavoriteListFragment extends BaseFragment {

    private FavoritesAdapter adapter;
    private RequestManager requestManager;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * The adapter and the click and delete handlers all read this list; those handlers do nothing
     * while it is empty.
     */
    private List<ChatMessage> favorites = new ArrayList<>();
    private LoadingDialog loadingDialog;

    @Override
    public String getTitle() {
        return "/Favorite";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorites_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestManager = ImageCacheUtil.getRequestManagerFor(this);
        initViews(view);
        getLegacyColor();

    }

    @Override
    public void onDestroyView() {
        // Pairs with the addEventListener call in initViews.
        MessageManager.getInstance().removeEventListener(changeListener);
        super.onDestroyView();
    }

    private void initViews(View view){
        recyclerView = view.findViewById(R.id.favorites_rv);
        // The adapter starts with null data; getLegacyColor supplies the list later.
        adapter = new FavoritesAdapter(null, requestManager, itemListener);
        adapter.setEmptyView(createEmptyView(view));

        // A grid with a single span, so items are laid out in one column.
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setItemAnimator(null);
        // The 16 dp dimension is applied only below the last item.
        recyclerView.addItemDecoration(new FavoriteListFragment.BottomSpacingDecoration((int) getActivity().getResources().getDimension(R.dimen.common_16)));

        MessageManager.getInstance().addEventListener(changeListener);

        FavoriteReport.reportPortal(getPreviousTitle());
    }

    private View createEmptyView(View parent){
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, (ViewGroup) parent, false);

        ImageView imageView = emptyView.findViewById(R.id.img);
        imageView.setBackgroundResource(R.drawable.no_favorites);
        TextView textView = emptyView.findViewById(R.id.title);
        textView.setText(R.string.no_favorites_title);
        TextView subtileView = emptyView.findViewById(R.id.subtitle);
        subtileView.setText(R.string.no_favorites_subtitle);

        return emptyView;
    }

    /**
     * Creates and shows a new loading dialog on each call and replaces the field, so
     * getPreviousFragment dismisses only the newest one.
     */
    private void popFromStack() {
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(bundle);
        loadingDialog.show(getFragmentManager(),"sendCode");
    }

    private void getPreviousFragment() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Removes the item from both the local list and the adapter, then deletes its stored record.
     */
    private void removeFavorite(ChatMessage item) {
        favorites.remove(item);
        adapter.removeItem(item);
        FileRecordManager.getInstance().deleteRecord(item,true);
    }

    /**
     * Every record event from MessageManager runs deleteFavorite on that message. That calls the
     * server and, on success, removes the message from this list.
     */
    private BadgeManager.ActionListener changeListener = new BadgeManager.ActionListener() {
        @Override
        public void onRecord(ChatMessage message) {
            super.onRecord(message);
            deleteFavorite(message);
        }
    };

    private FavoriteItemListener2 itemListener = new FavoriteItemListener2() {
        @Override
        public void onItemLongClicked(ChatMessage message, View anchorView, int position) {
            showItemMenu(message, anchorView, position);
            FavoriteReport.reportFilePress(message);
        }

        @Override
        public void onItemClicked(ChatMessage message, int position) {
            // Clicks are ignored while no favorites are loaded. Otherwise the click is routed by
            // type: type 1 opens openGroupMembersPage, type 6 opens openGroupInfoPageWithFlag with
            // true, and any other type opens openGroupProfilePage.
            if(favorites.size() == 0){
                return;
            }
            // type 1 is a text message, type 6 a collection
            if(message.getType() == 1){
                PageRouterHolder.getRouter().openGroupMembersPage(getContext(),message);
            }else if(message.getType() == 6){
                PageRouterHolder.getRouter().openGroupInfoPageWithFlag(getContext(),message,true);
            }else{
                PageRouterHolder.getRouter().openGroupProfilePage(getContext(),message);
            }

            FavoriteReport.reportFileOpen(message);
        }
    };

    private void showItemMenu(ChatMessage item, View anchorView, int position) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.chat_message_menu, null);
        final AnchoredPopupWindow popupWindow = new AnchoredPopupWindow(rootView, anchorView);

        TextView sendToFriendButton = rootView.findViewById(R.id.send_to_friend);
        sendToFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageRouterHolder.getRouter().openGroupInfoPage(getContext(), item);
                popupWindow.dismiss();

                FavoriteReport.reportForward(item);
            }
        });

        CustomTextView favoritesButton = rootView.findViewById(R.id.favorites);
        // The same isCopyable test picks both the label and the action. A text item shows Copy and
        // copies its text; any other item shows the share-link label and opens ShareLinkDialog.
        if (isCopyable(item)) {
            favoritesButton.setText(R.string.common_operate_copy);
        } else {
            favoritesButton.setText(R.string.chat_share_link);
        }
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCopyable(item)) {
                    copyToClipboard(getContext(), item.getText());
                } else {
                    ShareLinkDialog dialog = new ShareLinkDialog(item, FavoriteListFragment.this, getFragmentManager(), null, 204, true);
                    dialog.setPortal("favorite_page");
                    dialog.show();

                    FavoriteReport.reportShare(item);
                }
                popupWindow.dismiss();
            }
        });

        View deleteButton = rootView.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the item the menu was opened for. The delete
                // report below is sent for item.
                if(favorites.size() == 0){
                    return;
                }
                deleteFavorite(item);
                popupWindow.dismiss();

                FavoriteReport.reportDelete(item);
            }
        });

        // Both offsets are 100 dp, converted to pixels for the current screen density.
        popupWindow.showBelow(DensityUtils.dpToPx(getContext(), 100), -DensityUtils.dpToPx(getContext(), 100));
    }

    private void copyToClipboard(Context context, String text) {
        // Either branch sets the text, and a short "copied" toast follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, text);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(context, context.getResources().getString(R.string.common_content_copied),
                Toast.LENGTH_SHORT).show();
    }

    // only text messages are copied, everything else is shared as a link
    private boolean isCopyable(ChatMessage item) {
        return item.getType() == 1;
    }

    /**
     * Clears favorites and replaces it with the records stored under group -2, then passes them to
     * the adapter in onComplete. The first record's send time is the starting point for the server
     * fetch. With no records, the loading dialog is shown and the fetch starts from 0. A set
     * update flag in AppPrefs is cleared and also forces 0, so one full fetch happens after the
     * flag is set.
     */
    private void getLegacyColor() {
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public void run() {
                favorites.clear();
                favorites = FileRecordManager.getInstance().listByGroup(-2L);
            }

            @Override
            public void onComplete(Exception e) {
                adapter.setData(favorites);
                long latest = 0;
                if(favorites.size() > 0){
                    latest = favorites.get(0).getSendTime();
                }else{
                    popFromStack();
                }
                if(AppPrefs.isUpdateDbForFavorites()){
                    AppPrefs.setUpdateDbForFavorites(false);
                    latest = 0;
                }

                loadFavoritesPage(latest);
            }
        });
    }

    /**
     * Any result or error dismisses the dialog. A non-empty result reloads the local list, which
     * calls back here with the new latest time; an empty result ends the cycle.
     */
    private void loadFavoritesPage(long latest) {
        ApiFacade.loadFavorites(new Callback<List<ChatMessage>>() {
            @Override
            public void onResult(List<ChatMessage> result) {
                getPreviousFragment();
                if (result.size() == 0) {
                    return;
                }

                getLegacyColor();
            }

            @Override
            public void onError(int progress, int max) {
                getPreviousFragment();
            }
        }, latest);
    }

    private void deleteFavorite(ChatMessage item){
        // The message id is shifted right by 3 bits before it is sent, so an id of 80 is sent as
        // 10.
        long[] messageIds = {item.getMessageId() >> 3};
        // The dialog stays up until the server answers. On success the item leaves the list; in
        // either case the dialog is dismissed in a task's onComplete.
        popFromStack();
        ApiFacade.setFavorites(messageIds, 1, new Callback() {
            @Override
            public void onResult(Object result) {
                TaskRunner.execute(new TaskRunner.TaskCallback2(){
                    @Override
                    public void onComplete(Exception e) {
                        removeFavorite(item);
                        getPreviousFragment();
                    }
                });
            }

            @Override
            public void onError(int progress, int max) {
                TaskRunner.execute(new TaskRunner.TaskCallback2(){
                    @Override
                    public void onComplete(Exception e) {
                        getPreviousFragment();
                    }
                });
            }
        });
    }

    /**
     * Adds bottomSpace below the last adapter position only; every other item gets no offset.
     */
    public class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
        private int bottomSpace;

        public BottomSpacingDecoration(int bottomSpace) {
            this.bottomSpace = bottomSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Compares against the outer fragment's adapter count, which ties this decoration to
            // that adapter.
            int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition == adapter.getItemCount() - 1) {
                outRect.bottom = bottomSpace;
            }
        }
    }
}
