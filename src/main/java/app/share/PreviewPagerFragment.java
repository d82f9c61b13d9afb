/*
 * Opens a full-screen photo pager. start checks the arguments and hands a new instance to
 * CommonActivity, and newInstance packs the items as JSON together with the starting index and
 * portal type. In onViewCreated the title bar and the pager without an adapter are built first.
 * popFromStack then decodes the arguments through TaskRunner, and its onComplete fills the adapter
 * and selects the starting page. The title bar listener is added to the BadgeManager singleton in
 * onViewCreated and removed in onDestroyView, so those two calls must stay paired.
 */
package app.share;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.uikit.fragment.BaseTitleBar;
import com.meldalia.uikit.widget.CustomTextView;

import java.util.List;

/**
 * Pages through a list of MediaItem2, one PreviewPhotoFragment per page. The title bar hides and
 * shows as the photo pages send a flag over BadgeManager.
 */
public class PreviewPagerFragment extends BaseFragment {

    private ViewPager viewPager;
    private PreviewPagerAdapter adapter;
    /**
     * Stays null until popFromStack's background step decodes it; its onComplete then passes it to
     * showItems.
     */
    private List<MediaItem2> items;
    private BaseTitleBar titleBar;
    private BaseTitleBar.IconItem moreButton;
    /**
     * Also set in the background step; onComplete compares it with "trans" to decide whether the
     * more button shows.
     */
    private String portalType;

    public static PreviewPagerFragment newInstance(List<MediaItem2> items, int preselected, String type) {
        PreviewPagerFragment fragment = new PreviewPagerFragment();
        Bundle args = new Bundle();
        args.putString("preview_items", AppContext.toJson(items));
        args.putInt("preview_index", preselected);
        args.putString("portal_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public static void start(Context context, List<MediaItem2> items, int preselected, String type) {
        // Bad input returns silently. With three items, preselected 3 fails the upper bound, so no
        // screen opens and nothing is thrown.
        if (context == null || items == null || preselected < 0 || preselected >= items.size()) {
            return;
        }

        PreviewPagerFragment fragment = PreviewPagerFragment.newInstance(items, preselected, type);
        CommonActivity.startWithFragment(context, fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.offline_preview_pager_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar(view);
        initViewPager(view);

        // Must run after initTitleBar and initViewPager, because its onComplete uses moreButton,
        // adapter and viewPager.
        popFromStack();

        BadgeManager.getInstance().addActionListener(visibilityListener);
    }

    @Override
    public void onDestroyView() {
        // Unregistered here, before super.onDestroyView(), so flags stop reaching this fragment's title bar.
        BadgeManager.getInstance().removeActionListener(visibilityListener);

        super.onDestroyView();
    }

    private void initTitleBar(View view) {
        // The icon is square: the height reuses the width read from the common_36 dimension.
        int iconWidth = getResources().getDimensionPixelOffset(R.dimen.common_36);
        int iconHeight = iconWidth;
        moreButton = new BaseTitleBar.IconItem(getActivity(), R.drawable.more_btn, iconWidth, iconHeight);
        moreButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(moreButton.getView());
            }
        });

        titleBar = (BaseTitleBar) view.findViewById(R.id.title_bar);
        BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder builder = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder();
        BaseTitleBar.TitleBarConfig config = builder.showBack(true).fitStatusBar(true).bottomLineVisible(false)
                .backIcon(R.drawable.titlebar_white)
                .addRightItem(moreButton)
                .backgroundColor(getResources().getColor(R.color.common_black_transparent_30))
                .titleColor(getResources().getColor(R.color.common_textcolor_ffffff))
                .backClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back simply delegates to the hosting activity.
                        getActivity().onBackPressed();
                    }
                }).build();
        titleBar.setConfig(config);
    }

    private void initViewPager(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.preview_viewpager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        // The child fragment manager makes the page fragments belong to this fragment. The adapter
        // is attached to the pager only in showItems, so until then the pager shows nothing.
        adapter = new PreviewPagerAdapter(getChildFragmentManager());
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public int getTitleColor() {
        return R.color.common_black_transparent_30;
    }

    @Override
    public int getBackIconColor() {
        return R.color.common_black_transparent_30;
    }

    // Reads the arguments in the background, then fills the pager
    private void popFromStack() {
        TaskRunner.execute(new TaskRunner.TaskCallback() {
            // Carries the index from the background step over to onComplete.
            int previewIndex;

            @Override
            public void doInBackground() {
                // newInstance always sets these arguments; an instance built some other way would
                // have none here.
                Bundle arguments = PreviewPagerFragment.this.getArguments();
                items = (List<MediaItem2>) AppContext.fromJson(arguments.getString("preview_items"));
                previewIndex = arguments.getInt("preview_index");
                portalType = arguments.getString("portal_type");
            }

            @Override
            public void onComplete(Exception e) {
                // The "trans" portal offers no menu
                moreButton.getView().setVisibility(TextUtils.equals(portalType, "trans") ? View.GONE : View.VISIBLE);
                showItems(items, previewIndex);
            }
        });
    }

    /**
     * With a null or empty list this returns before setAdapter, so the pager stays without an
     * adapter. An out-of-range preselection leaves the pager on its first page.
     */
    private void showItems(List<MediaItem2> items, int preselection) {
        if (items == null || items.isEmpty()) {
            return;
        }

        adapter.setItems(items);
        // The items are set before the adapter is attached, so the pager reads the full count as
        // soon as the two are connected.
        viewPager.setAdapter(adapter);

        if (preselection >= 0 && preselection < items.size()) {
            viewPager.setCurrentItem(preselection);
        }
    }

    private void showMoreMenu(View v) {
        // Reuses the chat message menu layout; only the send-to-friend entry is left visible,
        // because favorites and delete are hidden below.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.chat_message_menu, null);
        final AnchoredPopupWindow popupWindow = new AnchoredPopupWindow(contentView, v);

        CustomTextView sendFriends = (CustomTextView) contentView.findViewById(R.id.send_to_friend);
        sendFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever page is showing. This relies on the adapter's list order matching
                // the pager positions.
                // Nothing is sent while the adapter has no items yet.
                List<MediaItem2> shownItems = adapter.getItems();
                if (!shownItems.isEmpty()) {
                    TransferLauncher.startTransferItem(getContext(), shownItems.get(viewPager.getCurrentItem()));
                }
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.favorites).setVisibility(View.GONE);
        contentView.findViewById(R.id.delete).setVisibility(View.GONE);
        // The offsets are -160dp and -44dp, converted to pixels for the current screen density.
        popupWindow.showBelow(-DensityUtils.dipToPx(getContext(), 160.0F), -DensityUtils.dipToPx(getContext(), 44.0F));
    }

    // Hides the title bar while the flag is set
    private BadgeManager.ActionListener visibilityListener = new BadgeManager.ActionListener() {
        @Override
        public void onFlag(boolean value) {
            super.onFlag(value);
            // A photo page sends its zoomed flag, which starts out true. The first tap therefore
            // hides the bar and the next tap shows it again.
            if (value) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
            }
        }
    };

}
