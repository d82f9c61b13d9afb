/*
 * Search screen for saved favorites: a search bar feeds a keyword, and submitting it from the
 * keyboard loads matching items into a FavoriteSearchAdapter list. A TextWatcher keeps the keyword
 * field in step with the input, and submission, the empty view and tracking all read it. Row
 * callbacks arrive through itemListener, which opens items, shows a popup menu with a delete
 * action and logs show and click events. Network calls show a loading dialog and dismiss it from a
 * task posted through TaskRunner, whether the request succeeds or fails.
 */
package app.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;

import java.util.LinkedHashMap;
import java.util.List;

public class FavoriteSearchFragment extends BaseFragment {

    private EditText searchInput;
    private View clearButton;
    private RecyclerView recyclerView;
    private FavoriteSearchAdapter adapter;

    /**
     * Trimmed search text as last stored by the TextWatcher. It is null until the first edit, and
     * it is the value submitted to the server and sent with tracking events.
     */
    private String keyword;
    /**
     * Set when a search is submitted with a non-empty keyword, and cleared when the input becomes
     * blank.
     */
    private boolean hasQuery = false;

    private LoadingDialog loadingDialog;
    private LinearLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorite_search_page_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSearchBar(view);
        initRecyclerView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyword check runs inside the 300 ms delayed task, so the keyboard opens only if the
        // keyword is still empty then.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(keyword)) {
                    KeyboardUtil.showKeyboard(getContext(), searchInput);
                }
            }
        }, 300);
    }

    private void initSearchBar(View view) {
        view.findViewById(R.id.action_back_btn).setOnClickListener(v -> onBackClick(v));
        clearButton = view.findViewById(R.id.clear_input_btn);
        clearButton.setOnClickListener(v -> onClearClick(v));
        searchInput = (EditText) view.findViewById(R.id.search_keyword);
        searchInput.setHint(getResources().getString(R.string.content_favorite_search_hint));
        searchInput.setOnClickListener(v -> onInputClick(v));
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener((v, actionId, event) ->
            onEditorAction(v, actionId, event));
        // On first creation keyword is still null, so the clear button starts hidden.
        clearButton.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
    }

    /**
     * Assigned at construction, before onViewCreated attaches it to the input.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString().trim();
            clearButton.setVisibility(TextUtils.equals(input, "") ? View.GONE : View.VISIBLE);
            if (TextUtils.isEmpty(s.toString().trim())) {
                hasQuery = false;
            }
            // The stored keyword is kept when it already equals the lowercased trimmed input.
            // Otherwise it takes the trimmed input as typed. With keyword cat, typing Cat keeps
            // cat. With keyword Cat, the input Cat fails the check and is stored again.
            if (!TextUtils.isEmpty(keyword) && keyword.equals(s.toString().trim().toLowerCase())) {
                return;
            }
            keyword = s.toString().trim();
        }

    };

    private void onBackClick(View view) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        KeyboardUtil.hideKeyboard(getContext(), searchInput);
    }

    private void onClearClick(View view) {
        if (searchInput != null) {
            KeyboardUtil.showKeyboard(getContext(), searchInput);
            // Setting empty text runs the TextWatcher, which hides the clear button and sets
            // keyword to the empty string. The list is then emptied without a request, and the
            // empty view's visibility is not changed here.
            searchInput.setText("");
            adapter.clearItems();
        }
    }

    private void onInputClick(View view) {
        searchInput.setCursorVisible(true);
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Search and Done submit and consume the event. Any other action returns false so the
        // default handling runs.
        hasQuery = !TextUtils.isEmpty(keyword);
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            submitQuery(keyword);
            KeyboardUtil.hideKeyboard(getContext(), searchInput);
            return true;
        }
        return false;
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        adapter = new FavoriteSearchAdapter(getActivity(),
            ImageCacheUtil.getRequestManager(getContext()),
            itemListener);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(createEmptyView());
        if (adapter != null) {
            if (adapter.getEmptyView() != null) {
                // The no-results view stays hidden until a keyword exists, so an untouched screen
                // shows a blank list.
                adapter.getEmptyView().setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
            }
        }
    }

    private View createEmptyView() {
        View emptyView = View.inflate(getContext(), R.layout.search_empty, null);
        TextView emptyTitle = (TextView) emptyView.findViewById(R.id.title);
        emptyTitle.setText(R.string.search_no_results_empty);
        emptyView.setLayoutParams(
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.common_396)));
        return emptyView;
    }

    private void submitQuery(String query) {
        // Moves the cursor to the end and hides it. searchRemote returns at once for an empty or
        // null query, so no dialog is shown then.
        searchInput.setSelection(searchInput.getText().length());
        searchInput.setCursorVisible(false);
        searchRemote(query);
    }

    private void searchRemote(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        showLoadingDialog();
        ApiFacade.loadVideoList(query, new Callback<List<ListItem>>() {
            @Override
            public void onResult(List<ListItem> list) {
                // Adapter updates run in the posted task's onError body, and both the result and
                // failure paths dismiss the loading dialog there.
                TaskRunner.post(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        // A null list only dismisses the dialog, leaving the previous results on
                        // screen.
                        if (list != null) {
                            // Each search shows its own results in place of the last one's.
                            adapter.setData(list);
                            if (adapter != null) {
                                if (adapter.getEmptyView() != null) {
                                    adapter.getEmptyView().setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int progress, int max) {
                TaskRunner.post(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                    }
                });
            }

        });
    }

    private FavoriteItemListener itemListener = new FavoriteItemListenerAdapter() {

        @Override
        public void onItemClick(ListItem item) {
            onItemAction(item);
        }

        @Override
        public void onItemMenu(View anchorView, ListItem item) {
            showItemMenu(anchorView, item);
        }

        @Override
        public void onItemShown(ListItem item) {
            // LinkedHashMap keeps query before type in the sent parameters. Shown events go to the
            // /MySaved/SearchResult/0 path.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("query", keyword);
            params.put("type", typeName(item));
            Tracker.showVe(PathBuilder.createFrom("/MySaved")
                .append("/SearchResult")
                .append("/0")
                .build(), null, params);
        }

    };

    private void showItemMenu(View anchorView, ListItem item) {
        View view = LayoutInflater.from(getContext())
            .inflate(R.layout.chat_message_menu, null);
        AnchoredPopupWindow popups = new AnchoredPopupWindow(view, anchorView);
        // The shared message menu's send, favorite and share entries are hidden, leaving delete
        // wired to confirmDelete.
        view.findViewById(R.id.send_to_friend)
            .setVisibility(View.GONE);
        view.findViewById(R.id.favorites)
            .setVisibility(View.GONE);
        view.findViewById(R.id.share_link)
            .setVisibility(View.GONE);
        view.findViewById(R.id.delete)
            .setOnClickListener(v -> confirmDelete(item, popups, v));
        int deltaY = 0;
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int y = location[1];
        int maxY = StringUtils.getScreenHeight(AppContext.get());

        // Near the screen bottom the popup uses the bottom-right animation and is shifted 60 dp up
        // instead of 50 dp. For example, with a 2000 px screen and an anchor at y 1880, the 120 px
        // gap is compared with common_180 in pixels, and if it is smaller the near-bottom branch
        // is taken.
        if (maxY - y < getResources().getDimension(R.dimen.common_180)) {
            popups.setAnimationStyle(R.style.AnimationPreviewAnchorBR);
            deltaY = 60;
        } else {
            deltaY = 50;
        }

        // showBelow gets a 100 dp x offset and the negated dp offset for y, which moves the popup
        // upward.
        popups.showBelow(DensityUtils.dpToPx(AppContext.get(), 100.0F),
            -DensityUtils.dpToPx(AppContext.get(), deltaY));
    }

    /**
     * A CollectionItem needs a ChatMessage, taken from its post or else built from its file info;
     * without one, nothing is sent or removed. Rows are removed from the adapter right after the
     * request starts, without waiting for the server's answer. The popup closes for every item
     * type.
     */
    private void confirmDelete(ListItem item, AnchoredPopupWindow popups, View v) {
        if (item instanceof CollectionItem) {
            CollectionItem collectionItem = (CollectionItem) item;
            ChatMessage message = null;
            if (collectionItem.post != null) {
                message = collectionItem.post.getMessage();
            } else if (collectionItem.fileInfo != null) {
                message = FileResolver.createTaskFromMessage(collectionItem);
            }
            if (message != null) {
                deleteFile(message);
                adapter.removeItem(collectionItem);
            }
        } else if (item instanceof FolderItem) {
            FolderItem folderItem = (FolderItem) item;
            deleteFileById(folderItem.favoriteId);
            adapter.removeItem(folderItem);
        }
        popups.dismiss();
    }

    private void deleteFile(ChatMessage message) {
        long[] ids = new long[1];
        // The request carries the message id shifted right by three bits, so an id of 80 is sent
        // as 10. deleteFileById sends the favorite id unchanged.
        ids[0] = message.getMessageId() >> 3;
        showLoadingDialog();
        // Both callbacks only dismiss the loading dialog, and the server response is not
        // inspected.
        ApiFacade.setFavorites(ids, 1, new Callback() {
            @Override
            public void onResult(Object o) {
                TaskRunner.post(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onError(int progress, int max) {
                TaskRunner.post(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                    }
                });
            }

        });
    }

    /**
     * Same request and dialog handling as deleteFile, with the favorite id as the only entry.
     */
    private void deleteFileById(long favoriteId) {
        long[] ids = new long[1];
        ids[0] = favoriteId;
        showLoadingDialog();
        ApiFacade.setFavorites(ids, 1, new Callback() {
            @Override
            public void onResult(Object o) {
                TaskRunner.post(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onError(int progress, int max) {
                TaskRunner.post(new TaskRunner.TaskCallback2() {
                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                    }
                });
            }

        });
    }

    /**
     * Collection items open through openVideo, and folder items open a detail page through
     * removeItem. A click event is logged for every item, with an empty type name for other kinds.
     */
    private void onItemAction(ListItem item) {
        if (item instanceof CollectionItem) {
            openVideo((CollectionItem) item);
        } else if (item instanceof FolderItem) {
            removeItem(item);
        }
        String typeName = typeName(item);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("type", typeName);
        params.put("query", keyword);
        Tracker.clickVe(PathBuilder.createFrom("/MySaved")
            .append("/SearchResult")
            .append("/0")
            .build(), null, params);
    }

    private void openVideo(CollectionItem item) {
        if (item == null || adapter == null || adapter.getItems().isEmpty()) {
            return;
        }
        // Content type 2 with file info is opened as a group profile page from a message built
        // from the item. Other content types go to FileResolver.handleMessageAction, and type 2
        // without file info does nothing.
        if (item.contentType != 2) {
            FileResolver.handleMessageAction(getContext(), getFragmentManager(), item);
        } else if (item.fileInfo != null) {
            ChatMessage message = FileResolver.createTaskFromMessage(item);
            if (message == null) {
                return;
            }
            PageRouterHolder.getRouter().openGroupProfilePage(getContext(), message);
        }
    }

    private void removeItem(ListItem item) {
        FileDetailFragment fragment = new FileDetailFragment();
        Bundle bundle = new Bundle();
        // The item is passed to FileDetailFragment as a serialized string under key_obj, then the
        // fragment is started inside CommonActivity.
        String parcelables = AppContext.serialize(item);
        bundle.putString("key_obj", parcelables);
        fragment.setArguments(bundle);
        CommonActivity.startWithFragment(getContext(), fragment);
    }

    private void showLoadingDialog() {
        // Each call creates and stores a new dialog, so dismissLoadingDialog only reaches the most
        // recently shown one.
        loadingDialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.login_please_wait_tips));
        loadingDialog.setArguments(args);
        loadingDialog.show(getChildFragmentManager(), "sendCode");
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private String typeName(ListItem item) {
        String name = "";
        int collectionType = -1;
        if (item instanceof FolderItem) {
            collectionType = ((FolderItem) item).getType();
            // Collection folders get names ending in collection and single items get the plain
            // kind name. Any other class or type yields the empty string used in tracking.
            switch (collectionType) {
                case 2:
                    name = "moviecollection";
                    break;
                case 3:
                    name = "videocollection";
                    break;
                case 4:
                    name = "photocollection";
                    break;
                case 5:
                    name = "musiccollection";
                    break;
                case 6:
                    name = "filecollection";
                    break;
            }
        } else if (item instanceof CollectionItem) {
            collectionType = ((CollectionItem) item).getType();
            switch (collectionType) {
                case 2:
                    name = "movie";
                    break;
                case 3:
                    name = "video";
                    break;
                case 4:
                    name = "photo";
                    break;
                case 5:
                    name = "music";
                    break;
                case 6:
                    name = "file";
                    break;
            }
        }
        return name;
    }

}
