/*
 * Shows a vertical list of screenshots that arrive as a serialized list under "key_obj" and
 * scrolls to the index argument. onViewCreated restores the list, ending the activity when it is
 * not a List, then sets up the title bar and a RecyclerView backed by ScreenShotAdapter2. Tapping
 * a row opens ChatPreviewFragment2 through CommonActivity.startWithFragment, passing that item as
 * JSON under "key_item".
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.List;

public class ScreenShotFragment extends BaseFragment {
    private ScreenShotAdapter2 adapter;
    private int index;
    private List<DisplayTexts> items;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private BaseTitleBar titleBar;
    /**
     * Reads the tapped item from the adapter's data by position, so it matches the row on screen.
     */
    private BaseRecyclerAdapter.OnItemClickListener itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
            ChatPreviewFragment2 fragment = new ChatPreviewFragment2();
            Bundle bundle = new Bundle();
            bundle.putString("key_item", AppContext.toJson((Object) ScreenShotFragment.this.adapter.getItems().get(position)));
            fragment.setArguments(bundle);
            CommonActivity.startWithFragment(ScreenShotFragment.this.getContext(), fragment);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_screen_shot_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        Preconditions.checkNotNull(arguments);
        // The list arrives as a string key that AppContext.restoreObject turns back into an
        // object; the index is read before the type check.
        Object object = AppContext.restoreObject(arguments.getString("key_obj"));
        this.index = arguments.getInt("key_index");
        // A missing object also fails instanceof, so any non-List ends the hosting activity and
        // nothing else is set up.
        if (object == null || !(object instanceof List)) {
            getActivity().finish();
            return;
        }
        // Unchecked cast: the elements are handed to the adapter as DisplayTexts.
        this.items = (List) object;
        initTitleBar(view);
        initRecyclerView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    private void initTitleBar(View view) {
        this.titleBar = (BaseTitleBar) view.findViewById(R.id.title_bar);
        // Unlike the chat preview title bar, this one keeps the default bottom line and always
        // uses the generic screenshot title.
        BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder builder = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder().showBack(true).fitStatusBar(true).title(getString(R.string.common_content_screenshot)).backIcon(R.drawable.titlebar_white).backgroundColor(getResources().getColor(R.color.common_black_transparent_30)).titleColor(getResources().getColor(R.color.common_textcolor_ffffff)).backClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenShotFragment.this.getActivity().onBackPressed();
            }
        });
        this.titleBar.setConfig(builder.build());
    }

    private void initRecyclerView(View view) {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(this.layoutManager);
        // popFromStack builds the adapter from items, so it must run after items is set in
        // onViewCreated.
        this.recyclerView.setAdapter(popFromStack());
        // An offset of 0 places the item at the index at the top of the list instead of merely
        // scrolling it into view.
        this.layoutManager.scrollToPositionWithOffset(this.index, 0);
    }

    private RecyclerView.Adapter popFromStack() {
        // The image requests are tied to this fragment through ImageLoader2.with(this).
        this.adapter = new ScreenShotAdapter2(ImageLoader2.with(this));
        this.adapter.setOnItemClickListener(this.itemClickListener);
        this.adapter.setData(this.items);
        return this.adapter;
    }
}
