/*
 * Searches one user's posts by keyword and lists the results, with paging. The user comes from
 * ChatContactCache through the "user_id" argument. keywordWatcher keeps keyword in step with the
 * input. The keyboard's search key calls search, which saves submittedKeyword, clears the list and
 * starts a refresh. Pull to refresh and load more both go through requestPosts. It calls
 * ApiFacade.loadSearch with submittedKeyword and a scrollId cursor, then replaces or appends rows,
 * or shows an empty view or footer. Row actions and menu actions come back through postListener
 * and dialogListener, and most of them report to SearchTracker2 with the current keyword.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.blizchat.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.header.ClassicHeader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchPostFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView postList;
    private PostResultAdapter postAdapter;
    /**
     * Created by getPreviousFragment on the first response or error and null until then, so search
     * hides it only once it exists.
     */
    private View emptyView;

    /**
     * Looked up in onViewCreated; later methods read it without a null check because a missing
     * record finishes the activity first.
     */
    private UserProfile user;
    private EditText keywordInput;
    /**
     * Trimmed text of the input as last stored by keywordWatcher; it can differ from
     * submittedKeyword once the user edits after searching.
     */
    private String keyword;
    /**
     * Paging cursor from the last response. search resets it to an empty string, refresh sends an
     * empty string, and load more sends this value.
     */
    private String scrollId;
    /** Keyword of the last submitted search, used by refresh and load more. */
    private String submittedKeyword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_post_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        long userId = args.getLong("user_id");
        // When the cache has no record for the id, the activity is finished before any view is set
        // up. That leaves postList null, which onResume checks for.
        user = ChatContactCache.getInstance().getRecord(userId);
        if (args == null || user == null) {
            getActivity().finish();
            return;
        } else {
            // initialize search bar
            setupSearchBar(view);

            // initialize result listView
            setupList(view);

            // Reached only when a user record was found, so user.rstId is safe to read here.
            SearchTracker2.openDetailSearch(user.rstId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // postList is null when onViewCreated finished the activity early.
        if (postList == null) {
            return;
        }

        // After 300 ms the keyboard opens only if the list is still empty, so coming back to a
        // page that has results leaves it closed.
        postList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (postAdapter.getItems().isEmpty()) {
                    KeyboardUtil.showKeyboard(getContext(), keywordInput);
                }
            }
        }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard whenever the page is paused, which pairs with the delayed open in
        // onResume.
        KeyboardUtil.hideKeyboard(getContext(), keywordInput);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean canSlideBack() {
        // Records a back event every time this is asked, then leaves the decision to the base
        // class.
        SearchTracker2.reportSearchBack();
        return super.canSlideBack();
    }

    /**
     * Initialize list
     */
    private void setupList(View rootView) {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicHeader(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Both pull to refresh and the autoRefresh in search land here, which asks for the
                // first page.
                getLegacyColor();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMorePosts();
            }
        });

        postList = (RecyclerView) rootView.findViewById(R.id.post_list);
        postList.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, setData and addItems redraw rows without change animations.
        postList.setItemAnimator(null);
        postList.setAdapter(createAdapter());
        WhatsAppShare.watchScroll(postList);
    }

    /**
     * Initialize search bar
     */
    private void setupSearchBar(View rootView) {
        // back
        rootView.findViewById(R.id.action_back_btn)
                .setOnClickListener(view -> onBackClicked(view));

        // keyword
        keywordInput = (EditText) rootView.findViewById(R.id.search_keyword);

        // Compares the profile's uuid with the signed-in uid to choose the hint for searching
        // one's own posts or someone else's.
        if (user.getUuid() == AccountManager.getInstance().getUid()) {
            keywordInput.setHint(R.string.search_me_hint);
        }else{
            keywordInput.setHint(R.string.search_their_hint);
        }
        
        keywordInput.setOnClickListener(view -> onKeywordClicked(view));
        keywordInput.addTextChangedListener(keywordWatcher);
        // The keyboard shows a search key that onEditorAction handles.
        keywordInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordInput.setOnEditorActionListener((view, actionId, keyEvent) -> onEditorAction(view, actionId, keyEvent));

    }

    private void onBackClicked(View v) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void onKeywordClicked(View v) {
        keywordInput.setCursorVisible(true);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // keyword holds trimmed text, so a field that is empty or holds only spaces does nothing.
        // Returning false leaves the action to the editor's default handling.
        if (TextUtils.isEmpty(keyword)) {
            return false;
        }

        switch (actionId) {
            // Search and Done both submit the keyword; any other action returns false.
            case EditorInfo.IME_ACTION_SEARCH:
            case EditorInfo.IME_ACTION_DONE:
                KeyboardUtil.hideKeyboard(getContext(), keywordInput);
                search(keyword);
                // statistics
                SearchTracker.trackDetailSearch(getContext(), keyword, user.rstId);

                return true;
        }
        return false;
    }

    /**
     * Create post list adapter
     */
    private PostResultAdapter createAdapter() {
        // Kept in postAdapter as well as returned, because the request callbacks and listeners use
        // the field.
        postAdapter = new PostResultAdapter(getActivity(), ImageLoader2.with(this), postListener);
        postAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
                ListItem item = postAdapter.getItem(position);
                // Only Post items open a preview; other item kinds ignore clicks.
                if (item instanceof Post) {
                    Post post = (Post) item;
                    openPost(post);
                    SearchTracker2.reportPostClick(post, "content", keyword);
                }
            }
        });

        return postAdapter;
    }

    private View getPreviousFragment() {
        // Inflates a new empty-state view each time and stores it in emptyView. Its height is
        // fixed to the common_396 dimension rather than matching the list.
        emptyView = View.inflate(getContext(), R.layout.search_empty, null);
        TextView emptyTitle = (TextView) emptyView.findViewById(R.id.title);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.common_396));
        emptyView.setLayoutParams(layoutParams);
        return emptyView;
    }

    private void search(String keyword) {
        // scrollId is cleared before the empty check, so an empty keyword still resets paging but
        // starts no request.
        scrollId = "";

        if (TextUtils.isEmpty(keyword)) return;
        submittedKeyword = keyword;
        postAdapter.clearItems();

        // autoRefresh shows the header and fires the refresh listener, which requests with the
        // submittedKeyword saved just above. Load more is turned back on because an earlier empty
        // page may have turned it off.
        refreshLayout.autoRefresh();
        postAdapter.notifyDataSetChanged();
        refreshLayout.setEnableLoadMore(true);
        // The empty view stays hidden until the new response decides whether it is needed.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        // lose cursor focus
        keywordInput.setCursorVisible(false);
    }

    private void getLegacyColor() {
        // An empty cursor asks for the first page.
        requestPosts(true, "");
    }

    private void loadMorePosts() {
        // Continues from the cursor that the last response stored.
        requestPosts(false, scrollId);
    }

    private void requestPosts(boolean refresh, String scrollId) {
        // Sends the last submitted keyword, not the current keyword field, which changes on
        // every edit.
        ApiFacade.loadSearch(user.uuid, submittedKeyword, scrollId, new Callback<LinkedHashMap>(){
            @Override
            public void onResult(LinkedHashMap result) {

                // The result map is read inside TaskRunner.execute's callback. The map carries
                // "items", "scrollId" and "filtered", and the callback applies them to the views.
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception error) { if (emptyView == null){
                        postAdapter.setEmptyView(getPreviousFragment());
                    }

                        List<Post> posts = (List<Post>) result.get("items");
                        // The next cursor is stored even when the page is empty.
                        SearchPostFragment.this.scrollId = (String) result.get("scrollId");
                        Boolean hasFiltered = (Boolean) result.get("filtered");
                        // A missing items list is reported as 0 results; the current keyword field
                        // is what gets reported.
                        SearchTracker2.openSearchResult(keyword, posts == null ? 0 : posts.size());                             // statistics

                        // A refresh replaces the list with setData and a load more appends with
                        // addItems. In both cases an empty or missing page turns load more off.
                        if (refresh) {
                            refreshLayout.finishRefresh();
                            if (posts == null || posts.isEmpty()) {
                                refreshLayout.setEnableLoadMore(false);
                                // hasFiltered picks the message: the filtered text when the server
                                // reports filtering, otherwise the plain no-results text.
                                emptyView.setVisibility(View.VISIBLE);
                                // no results, show the tip
                                ((TextView) emptyView.findViewById(R.id.title)).setText(
                                        getResources().getText(hasFiltered ? R.string.search_no_results_filtered
                                                : R.string.search_no_results_empty));
                            } else {
                                postAdapter.setData(posts);
                            }

                        } else {
                            refreshLayout.finishLoadMore();
                            if (posts == null || posts.isEmpty()) {
                                refreshLayout.setEnableLoadMore(false);
                                // The footer text also follows hasFiltered; see createFootView.
                                postAdapter.addFooterView(createFootView(hasFiltered));
                            } else {
                                postAdapter.addItems(posts);
                            }
                        }

                    }
                });
            }

            @Override
            public void onError(int current, int rate) {
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception error) {
                        // On error the list is left as it was. Only the spinner for the action
                        // that ran is stopped, so the layout does not stay in its loading state.
                        if (emptyView == null) {
                            postAdapter.setEmptyView(getPreviousFragment());
                        }
                        if (refresh) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
            }
        });
    }

    /**
     * create footer view
     */
    private View createFootView(boolean filter) {
        // Uses the fragment's root for layout params but is not attached to it; the adapter adds
        // it as a footer.
        View loadBottomView = LayoutInflater.from(getContext()).inflate(R.layout.contact_foot_view, (ViewGroup) getView(), false);
        ((TextView) loadBottomView.findViewById(R.id.contact_count)).setText(filter ? R.string.search_no_results_filtered : R.string.brvah_no_more);
        return loadBottomView;
    }

    /**
     * Callbacks from the rows. Each one updates the row through PostViewHolder, calls ApiFacade
     * where needed and reports with the current keyword.
     */
    private DiscoveryActionListener postListener = new DiscoveryActionListener() {
        @Override
        public void onItemSelected(ListItem item) {
            // Casts without a check, so this path expects only Post items.
            Post post = (Post) item;
            openPost(post);
            SearchTracker2.reportPostClick(post, "content", keyword);
        }

        @Override
        public void onTaskStateChanged(Post post, int position) {
            // Opens the post at its list position through the router, and reports it as a content
            // click.
            openPostAt(post, position);
        }

        @Override
        public void onItemChecked(ListItem item, boolean isChecked) {

        }

        @Override
        public void onTaskClicked(Post post, PostViewHolder actions) {
            // When guardActivity returns true, the click is only reported; the favorite state is
            // left untouched.
            if (LoginChecker.guardActivity(getActivity())) {
                SearchTracker2.reportPostClick(post, "favorite", keyword);
                return;
            }
            // The branch below reads post.isFavorited after toggleFavorite has run. When it is
            // true, the post's message is sent to favoriteAll; otherwise shareToContact is called.
            actions.toggleFavorite(post);
            if (post.isFavorited) {
                ArrayList<ChatMessage> messages = new ArrayList<>();
                messages.add(post.getMessage());
                favoriteAll(messages, post.postId);
                SearchTracker2.reportPostClick(post, "favorite", keyword);

            } else {
                shareToContact(post);
            }
        }

        @Override
        public void onTaskDownloadRequested(Post post, PostViewHolder actions) {
            // The branch reads post.isLiked after toggleLike. When it is true, likeUser is called
            // and "like" is reported; otherwise unlikeUser is called and "unlike" is reported.
            // Both calls pass a null callback.
            actions.toggleLike(post);
            if (post.isLiked) {
                ApiFacade.likeUser(post.postId, null);
                SearchTracker2.reportPostClick(post, "like", keyword);
            } else {
                ApiFacade.unlikeUser(post.postId, null);
                SearchTracker2.reportPostClick(post, "unlike", keyword);
            }

        }

        @Override
        public void onTaskPaused(Post post, PostViewHolder actions) {
            // The download starts only when the animation ends, but the click is reported right
            // away.
            actions.playDownloadAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    downloadPost(post, actions.downloadText);
                }
            });
            SearchTracker2.reportPostClick(post, "download", keyword);
        }

        @Override
        public void onTaskResumed(Post post, PostViewHolder actions) {
            actions.increaseForwardCount(post);
            ApiFacade.setRelation(post.postId, 0L, 0, null);

            // Type-one accounts get the share dialog on the child fragment manager; every other
            // account goes to the member page through the router.
            if (AccountManager.getInstance().isTypeOneAccount()) {
                ShareLinkDialog shareDialog = new ShareLinkDialog(post, SearchPostFragment.this, getChildFragmentManager(), null, 202, true, false);
                shareDialog.setPortal("UserProfile");
                shareDialog.show();
            } else {
                PageRouterHolder.getRouter().openMemberPage(getActivity(), post);
            }
            SearchTracker2.reportPostClick(post, "forward", keyword);
        }

        @Override
        public void onTaskDeleted(Post post, PostViewHolder actions) {
            actions.increaseWhatsappCount(post);
            // The rating request is sent right after the share is started, with a null callback,
            // so its result is not checked here.
            WhatsAppShare.shareMedia(getContext(), post, true);

            ApiFacade.setRating(post.postId, 1, null);

        }

        @Override
        public void onItemMenuClick(View view, ListItem item) {
            if (item instanceof Post) {
                Post post = (Post) item;
                showPostDialog(post);
                SearchTracker2.reportMyPostsMore();
            }
        }

        @Override
        public void onItemRemoved(ListItem item) {
            if (item instanceof Post) {
                // Reports the item with its adapter index, which is -1 if the adapter no longer
                // holds it.
                SearchTracker2.reportSearchResultItem(((Post) item).getMessage(), user, keyword, postAdapter.getItems().indexOf(item));
            }
        }

        @Override
        public void onCardAction(ChatSection holder, TransferItem2 action) {

        }
    };

    private TextWatcher keywordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Returns early when the trimmed, lowercased text equals the stored keyword. Otherwise
            // it stores the trimmed text, so "  cat " becomes "cat".
            if (!TextUtils.isEmpty(keyword) && keyword.equals(editable.toString().trim().toLowerCase())) {
                return;
            }
            keyword = editable.toString().trim();
        }
    };

    private void favoriteAll(List<ChatMessage> checkedItems, long postId) {
        // An empty list starts no request.
        if (checkedItems.size() == 0) {
            return;
        }
        ApiFacade.addFavorites(checkedItems, postId, 0, new Callback() {
            @Override
            public void onResult(Object result) {
                // The success toast is raised from TaskRunner's callback rather than the network
                // callback.
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception error) {
                        ToastUtils.showToast(R.string.chat_menu_favorite_success, 3000);
                    }
                });
            }

            @Override
            public void onError(int current, int rate) {
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception error) {
                        ToastUtils.showToast(R.string.chat_menu_favorite_fail, 3000);
                    }
                });
            }
        });
    }

    private void shareToContact(Post post) {
        // After setFavorites returns, the first returned id is combined with session type 2 to
        // give a message id. A copy of the post's message carries that id to
        // FileRecordManager.deleteRecord. Errors are ignored.
        ApiFacade.setFavorites(new long[]{post.postId}, 2, new Callback<long[]>() {
            @Override
            public void onResult(long[] result) {
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception error) {
                        // An empty result array skips the record step.
                        if (result.length > 0) {
                            ChatMessage message = post.getMessage().copy();
                            message.setMessageId(IdWorker.composeId(result[0], 2));
                            message.setSessionType(2);
                            FileRecordManager.getInstance().deleteRecord(message, true);
                        }
                    }
                });
            }

            @Override
            public void onError(int current, int rate) {
                TaskRunner.execute(new TaskRunner.TaskCallback() {
                    @Override
                    public void onComplete(Exception error) {

                    }
                });
            }
        });
    }

    private void openPost(Post post) {
        PageRouterHolder.getRouter().openMemberSettingsPage(getContext(), post);
    }

    private void openPostAt(Post post, int position) {
        PageRouterHolder.getRouter().openMemberPageWithCodes(getContext(), post, position, 8);
        SearchTracker2.reportPostClick(post, "content", keyword);
    }

    private void removePost(Post post) {
        postAdapter.removeItem(post);
    }

    private void showPostDialog(Post post) {
        // Uses getFragmentManager and dialogListener, unlike the forward path, so delete,
        // not-interested and report from the menu come back here.
        ShareLinkDialog shareDialog = new ShareLinkDialog(post, this, getFragmentManager(), dialogListener, 202, false, false);
        shareDialog.setPortal("UserProfile");
        shareDialog.show();
    }

    private ShareLinkDialog.NoOpShareActionListener dialogListener = new ShareLinkDialog.NoOpShareActionListener() {
        @Override
        public void onDelete(Post post) {
            // confirmDelete asks before deleting. On success the row leaves the adapter; on
            // failure a toast shows.
            PostDeleter.confirmDelete(post, getFragmentManager(), new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        removePost(post);
                    } else {
                        ToastUtils.showToast(getContext().getResources().getString(R.string.content_delete_failed), 3000);

                    }
                }
            });
        }

        @Override
        public void onNotInterested(Post post) {
            // Unlike onDelete, no confirmation step is shown before deleteMessage.
            PostDeleter.deleteMessage(post, new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onDeleted(boolean d) {
                    if (d) {
                        // The answer comes on the request's thread; the list changes on the main one.
                        TaskRunner.run(new TaskRunner.TaskCallback() {
                            @Override
                            public void execute(Exception error) {
                                removePost(post);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onReport(Post post) {
            PostDeleter.confirmReport(post, getFragmentManager(), new PostDeleter.ActionCallbackAdapter() {
                @Override
                public void onReported(boolean r) {
                    // The row is removed only when the report succeeds; a failed report leaves the
                    // list unchanged.
                    if (r) {
                        removePost(post);
                    }
                }
            });
        }
    };

    private void downloadPost(Post post, TextView downloadText) {
        DownloadHelper.downloadFile(getActivity(), post, new DownloadHelper.OnDownloadClickListener() {
            @Override
            public void clickDownload() {
                // countDownload runs from DownloadHelper's clickDownload callback.
                countDownload(post, downloadText);
            }
        });
    }

    private void countDownload(Post post, TextView downloadText) {
        ApiFacade.muteUser(post.postId, null);
        // The count and label change inside TaskRunner.post. For example, a downloadCount of 41
        // becomes 42, and the label shows NumberFormatter's text for 42 in bold.
        TaskRunner.post(new TaskRunner.TaskCallback() {
            @Override
            public void onComplete(Exception error) {
                post.downloadCount++;
                downloadText.setText(formatCount(NumberFormatter.formatCount(post.downloadCount)));
            }
        });
    }

    private SpannableStringBuilder formatCount(String count) {
        // Null or empty input gives an empty builder. Otherwise the whole string is bold, so "128"
        // gets a span from 0 to 3.
        if (TextUtils.isEmpty(count)) {
            return new SpannableStringBuilder("");
        }
        int countLen = count.length();
        SpannableStringBuilder sb = new SpannableStringBuilder(count);
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, countLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public String getTitle() {
        return "/Detail";
    }
}
