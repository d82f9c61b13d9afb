/*
 * Builds a screen in code from a title bar with a back button over a list. It fills the list's
 * LanguageAdapter2 from the JSON string in the "key_obj" argument. onCreateView only makes the
 * views; onViewCreated finds them again by id and wires the title, the back press and the data.
 */
package app.share;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.blizchat.R;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.List;

/**
 * Lists the languages of a watch item with their counts. The list comes as the AppContext JSON
 * key under "key_obj" (see VipWatchListFragment).
 */
public class LanguageListFragment extends BaseFragment {

    /**
     * Id given to the title bar made in code, so onViewCreated can find it in the returned layout.
     */
    private static final int TITLE_BAR_ID = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        BaseTitleBar titleBar = new BaseTitleBar(inflater.getContext());
        titleBar.setId(TITLE_BAR_ID);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setId(R.id.recycler_view);
        // A height of 0 with weight 1 makes the list take all the height left under the title bar.
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseTitleBar titleBar = (BaseTitleBar) view.findViewById(TITLE_BAR_ID);
        titleBar.setConfig(new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder().showBack(true)
                .title(getResources().getString(R.string.common_content_language))
                .backClickListener(this::onBackClicked)
                .build());

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        LanguageAdapter2 adapter = new LanguageAdapter2();
        recyclerView.setAdapter(adapter);

        Bundle arguments = getArguments();
        // With no arguments, or with a value that AppContext.fromJson does not turn into a List,
        // the adapter is left without data.
        Object items = arguments == null ? null : AppContext.fromJson(arguments.getString("key_obj"));
        if (items instanceof List) {
            adapter.setData((List) items);
        }
    }

    private void onBackClicked(View view) {
        Activity activity = getActivity();
        // getActivity is null once the fragment is detached, and the back press is then ignored.
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public String getTitle() {
        return "LanguageList";
    }
}
