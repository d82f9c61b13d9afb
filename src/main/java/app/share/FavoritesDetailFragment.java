/*
 * Shows one favorited text message in full, with the sender, the date and scrollable text, under a
 * title bar that has a back button and a "more" icon. onViewCreated fetches the message from
 * AppContext using the "key_favorites" argument, then builds the title bar and the content. Both
 * of those steps and every menu action use that stored message. The "more" icon opens an anchored
 * popup offering forward, copy and delete, and each action also sends a FavoriteReport event.
 */
package app.share;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;
import com.meldalia.uikit.widget.CustomTextView;

public class FavoritesDetailFragment extends BaseFragment{
    private BaseTitleBar titleBar;
    private BaseTitleBar.IconItem titleMenuItem;
    private TextView titleText;

    private ChatMessage favorite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorites_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments hold only a key. The message itself is fetched from AppContext, so the
        // fragment depends on something having stored it under that key before it is shown.
        String key = getArguments().getString("key_favorites");
        favorite = (ChatMessage) AppContext.getObject(key);
        initTitleBar(view);
        initContent(view);
    }

    private void initTitleBar(View view) {
        // The icon's width and height both come from the common_36 dimension, already converted to
        // pixels.
        int dp18 = getResources().getDimensionPixelOffset(R.dimen.common_36);

        titleMenuItem = new BaseTitleBar.IconItem(getActivity(), R.drawable.titlebar_more_black, dp18, dp18);
        titleMenuItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens below the menu icon's view, and the press is reported for the
                // current favorite.
                showMoreMenu(titleMenuItem.getView());
                FavoriteReport.reportFilePress(favorite);
            }
        });

        titleBar = (BaseTitleBar)view.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder configBuilder = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder();
        configBuilder.title("Details").showBack(true).addRightItem(titleMenuItem)
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back button hands off to the activity's normal back handling rather
                        // than popping the fragment itself.
                        getActivity().onBackPressed();
                    }
                });
        BaseTitleBar.TitleBarConfig config = configBuilder.build();
        titleBar.setConfig(config);
    }

    private void initContent(View view) {
        titleText = (TextView) view.findViewById(R.id.title);
        String name = DisplayNameHelper.getDisplayName(ChatContactCache.getInstance().getRecord(favorite.getSenderId()));
        // The header pads the sender's display name and formatted send date with four spaces on
        // each side.
        titleText.setText("    " + name + " " + TimeUtils.formatDate(favorite.getSendTime()) +"    ");

        TextView contentText = (TextView) view.findViewById(R.id.content);
        contentText.setText(favorite.getText());
        // ScrollingMovementMethod lets long message text scroll inside the TextView itself.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void showMoreMenu(View anchor) {
        // The shared chat message menu layout is reused here. It is inflated without a parent
        // because the popup hosts it.
        View menuView = LayoutInflater.from(this.getContext()).inflate(R.layout.chat_message_menu, (ViewGroup)null);
        final AnchoredPopupWindow popup = new AnchoredPopupWindow(menuView, anchor);

        CustomTextView sendtofriend = (CustomTextView)menuView.findViewById(R.id.send_to_friend);
        sendtofriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding opens the router's group info page with the favorite, closes the
                // popup, and then reports the forward.
                PageRouterHolder.getRouter().openGroupInfoPage(FavoritesDetailFragment.this.getContext(), favorite);
                popup.dismiss();
                FavoriteReport.reportForward(favorite);
            }
        });

        // The menu's R.id.favorites entry is relabelled and used as the copy action.
        final CustomTextView copy = (CustomTextView)menuView.findViewById(R.id.favorites);
        copy.setText(R.string.common_operate_copy);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard(getContext(), favorite.getText());
                popup.dismiss();
            }
        });
        menuView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this action checks for a missing favorite. When it is null, it returns
                // before reporting anything.
                if (favorite == null){
                    return;
                }
                else {
                    // The record is passed to BadgeManager and the hosting activity is finished.
                    // The delete is reported afterwards, still inside the click.
                    BadgeManager.getInstance().notifyRecord(favorite);
                    getActivity().finish();
                }
                FavoriteReport.reportDelete(favorite);
            }
        });
        // The popup is placed using a 100 dp offset in one direction and -100 dp in the other,
        // converted to pixels for the current screen density.
        popup.showBelow(DensityUtils.dpToPx(this.getContext(), 100.0F), -DensityUtils.dpToPx(this.getContext(), 100.0F));
    }

    @SuppressWarnings("deprecation")
    private void copyToClipboard(Context context, String text) {
        // The clipboard class used depends on Build.VERSION.SDK_INT compared with HONEYCOMB. Both
        // branches are followed by the same "copied" toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, text);
            clipboard.setPrimaryClip(clip);
        }
        Context tmpContext = context;
        Toast.makeText(tmpContext, tmpContext.getResources().getString(R.string.common_content_copied), Toast.LENGTH_SHORT).show();
    }
}
