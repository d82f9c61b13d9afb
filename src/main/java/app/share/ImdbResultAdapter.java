/*
 * Renders one movie search-result card, view type 6, in a delegate-based list: the delegate
 * inflates the card and creates an ImdbResultHolder, and each bind is forwarded to that holder.
 * The holder fills the title, score, type and duration, the credit rows and a horizontal photo
 * strip from one ImdbInfo, and keeps the credit rows collapsed until the description is tapped.
 * Taps on the want-to-watch button and on the rating popup send requests through ApiFacade. Their
 * result callbacks write pinned, count or position back onto the same ImdbInfo, so a later bind
 * shows the new state. A global preference, shared by every card, records that the photo strip has
 * been scrolled, so the swipe tip stays hidden after that.
 */
package app.share;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blizchat.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;

/**
 * Keeps the activity, image loader and listener only to pass them to each new holder; the context
 * used for inflating and for resources is inherited from PostDelegate and is not set here.
 */
public class ImdbResultAdapter extends PostDelegate {
    public Activity activity;
    protected RequestManager imageManager;
    /**
     * Handed to every holder, which stores it in its inherited listener field and notifies it from
     * bind.
     */
    public DiscoveryActionListener itemListener;

    public ImdbResultAdapter(Activity activity2, RequestManager imageLoader, DiscoveryActionListener postItemListener) {
        this.activity = activity2;
        this.imageManager = imageLoader;
        this.itemListener = postItemListener;
    }

    @Override
    public int getViewType() {
        // The fixed view-type key for this delegate; TopicHeaderAdapter in the same package
        // returns 8.
        return 6;
    }

    public ImdbResultHolder newHolder() {
        // Inflating with a null parent discards the root layout params from the XML, so the next
        // line sets explicit RecyclerView params: full width and wrap-content height.
        View inflate = LayoutInflater.from(this.context).inflate(getLayoutId(), null, false);
        inflate.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ImdbResultHolder(inflate, this.activity, this.imageManager, this.itemListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.imdb_result_layout;
    }

    public void bindHolder(ImdbResultHolder imdbResultHolder, ImdbInfo imdbInfo, int i) {
        // Does all the binding; the position argument is passed through, but bind does not read
        // it.
        imdbResultHolder.bind(imdbInfo, i);
    }

    /**
     * Left empty, so a partial update changes nothing, and the card is refreshed only by a full
     * bind.
     */
    public void updateHolder(ImdbResultHolder imdbResultHolder, ImdbInfo imdbInfo, int i) {
    }

    public class ImdbResultHolder extends PostViewHolder {
        private RequestManager imageManager;
        private View wantToWatchBtn;
        private View degreeBtn;
        private ImageView seenIcon;
        private TextView seenText;
        private ImageView coverImage;
        private TextView directorLabel;
        private TextView directorText;
        private TextView writerLabel;
        private TextView writerText;
        private View maskTip;
        private TextView starsLabel;
        private TextView starsText;
        private TextView releaseDateLabel;
        private TextView releaseDateText;
        private TextView wantToWatchText;
        private TextView descText;
        private TextView nameText;
        private TextView contentTypeText;
        private TextView secondsText;
        private TextView scoreText;
        private View expandBtn;
        private View tipsView;
        private RecyclerView recyclerView;
        private LinearLayoutManager layoutManager;
        private MoviePhotoAdapter castAdapter;
        /**
         * The item from the last bind call. Click handlers read it, and the want-to-watch
         * callbacks compare it with their own item to detect that the holder was rebound.
         */
        private ImdbInfo item;

        // Hides the swipe tip for good once the photo list has been scrolled far enough.
        private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            // Sums horizontal deltas for this listener and is never reset, so three scrolls of 120
            // px reach 360 and pass 300; scrolling back adds negative deltas and lowers the sum.
            int scrolledX = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                this.scrolledX += i;
                if (this.scrolledX > 300) {
                    // The flag is global, so once any card has dismissed the tip, this listener
                    // only hides its own tip.
                    ImdbResultHolder.this.maskTip.setVisibility(View.GONE);
                    if (AppPrefs.isImdbGuestTip()) {
                        return;
                    }
                    AppPrefs.setImdbGuestTip(true);
                }
            }
        };

        /**
         * The selected state of expandBtn means collapsed: one tap on the description flips it and
         * shows or hides the credit rows to match.
         */
        private void toggleExpand(View view) {
            this.expandBtn.setSelected(!this.expandBtn.isSelected());
            // expandBtn only stores the state; the constructor disables it too, and the click
            // listener sits on descText.
            this.expandBtn.setEnabled(false);
            setDetailsVisible(!this.expandBtn.isSelected());
        }

        /**
         * pinned decides the direction. It changes only in the request's result callback, so the
         * button label follows the server reply, not the tap.
         */
        private void onWantToWatchClick(View view) {
            if (this.item.pinned) {
                removeFromWantToWatch(this.item);
            } else {
                addToWantToWatch(this.item);
            }
        }

        private void onDegreeClick(View view) {
            showDegreeWindow(this.item, this.degreeBtn);
        }

        /**
         * Refreshes every view for the given item. The text is written first and row visibility is
         * worked out afterwards, because setDetailsVisible reads that text.
         */
        public void bind(ImdbInfo imdbInfo, int i) {
            this.item = imdbInfo;
            // For a null item nothing is redrawn, but item is still cleared, so onSeenClick and
            // the photo-strip listener do nothing until the next bind.
            if (imdbInfo != null) {
                // The strip is shown only for more than four hashtags. For example, 5 hashtags
                // leave 4 photos after the cover is removed and the strip is shown; with 4
                // hashtags it is hidden, even though its adapter still gets 3 entries.
                this.recyclerView.setVisibility(imdbInfo.getHashtags().size() > 4 ? View.VISIBLE : View.GONE);
                this.descText.setText(imdbInfo.getUrl());
                bindReleaseDate(imdbInfo);
                // The label is the add or cancel string followed by the count in parentheses; for
                // example, a count of 12 gives "<label>(12)".
                if (imdbInfo.pinned) {
                    this.wantToWatchText.setText(String.format("%s(%s)", new Object[]{ImdbResultAdapter.this.context.getResources().getString(R.string.content_imdb_cancel_want_to_watch), String.valueOf(imdbInfo.getCount())}));
                } else {
                    this.wantToWatchText.setText(String.format("%s(%s)", new Object[]{ImdbResultAdapter.this.context.getResources().getString(R.string.content_imdb_want_to_watch), String.valueOf(imdbInfo.getCount())}));
                }
                this.wantToWatchBtn.setSelected(imdbInfo.pinned);
                // Hidden on every bind; only a successful add shows it, so the tip lasts until the
                // holder is bound again.
                this.tipsView.setVisibility(View.GONE);
                // Position codes: 1 is dislike, 2 is ordinary and 3 is like, the same values the
                // three rate methods send and store; any other value shows the plain watch icon.
                if (imdbInfo.position == 1) {
                    this.seenIcon.setImageResource(R.drawable.imdb_dislike_small);
                    this.seenText.setText(ImdbResultAdapter.this.context.getResources().getString(R.string.common_operate_dislike));
                } else if (imdbInfo.position == 2) {
                    this.seenIcon.setImageResource(R.drawable.imdb_ordinary_small);
                    this.seenText.setText(ImdbResultAdapter.this.context.getResources().getString(R.string.common_operate_ordinary));
                } else if (imdbInfo.position == 3) {
                    this.seenIcon.setImageResource(R.drawable.imdb_like_small);
                    this.seenText.setText(ImdbResultAdapter.this.context.getResources().getString(R.string.common_operate_like));
                } else {
                    this.seenIcon.setImageResource(R.drawable.imdb_seen);
                    this.seenText.setText(ImdbResultAdapter.this.context.getResources().getString(R.string.common_operate_watch));
                }
                // The first hashtag is the cover. An empty or null list loads "", and the
                // load-fail drawable is passed for that case.
                String coverUrl = imdbInfo.getHashtags() != null && imdbInfo.getHashtags().size() > 0 ? imdbInfo.getHashtags().get(0) : "";
                ImageLoadHelper.loadUrl(this.imageManager, coverUrl, this.coverImage, R.drawable.movie_photo_load_fail, Priority.NORMAL, null);
                // Resets the scroll of a recycled holder before its strip is refilled, so a new
                // item does not open at the old offset.
                this.layoutManager.scrollToPositionWithOffset(0, 0);
                this.castAdapter.clearItems();
                // Copies the list so that removing the cover entry leaves the item's own hashtag
                // list unchanged.
                ArrayList arrayList = new ArrayList(imdbInfo.getHashtags());
                if (!arrayList.isEmpty()) {
                    arrayList.remove(0);
                }
                this.castAdapter.setData(arrayList);
                bindName(imdbInfo);
                bindScore(imdbInfo);
                bindTypeAndDuration(imdbInfo);
                bindDirectors(imdbInfo);
                bindWriters(imdbInfo);
                bindStars(imdbInfo);
                // Applies the current expand state to the refreshed text. Non-empty credit rows
                // are made visible again only here, because the bind helpers only hide rows.
                setDetailsVisible(!this.expandBtn.isSelected());
                // checked is set on the shared item, so onItemRemoved is called at most once per
                // ImdbInfo, however often it is rebound.
                if (!imdbInfo.checked) {
                    imdbInfo.checked = true;
                    if (this.listener != null) {
                        this.listener.onItemRemoved(imdbInfo);
                    }
                }
            }
        }

        /**
         * Builds a new popup on each tap, anchored to the rating button. Each of its three areas
         * sends one rating and then closes the popup.
         */
        private void showDegreeWindow(ImdbInfo imdbInfo, View view) {
            if (imdbInfo != null) {
                View inflate = LayoutInflater.from(ImdbResultAdapter.this.context).inflate(R.layout.imdb_degree_window_layout, null);
                AnchoredPopupWindow popup = new AnchoredPopupWindow(inflate, view);
                popup.setAnimationStyle(R.style.AnimationPreviewAnchorBR);
                popup.setBackgroundRes(R.drawable.imdb_watch_popup_bg);
                inflate.findViewById(R.id.like_click_area).setOnClickListener(view2 -> onLikeClick(imdbInfo, popup, view2));
                inflate.findViewById(R.id.normal_click_area).setOnClickListener(view2 -> onNormalClick(imdbInfo, popup, view2));
                inflate.findViewById(R.id.dislike_click_area).setOnClickListener(view2 -> onDislikeClick(imdbInfo, popup, view2));
                // The vertical offset is negative: the anchor's height plus the common_100
                // dimension, which moves the popup upward from where a plain drop-down would
                // appear.
                popup.showAsDropDown(view, 0, (-((int) ImdbResultAdapter.this.context.getResources().getDimension(R.dimen.common_100))) - view.getHeight(), 8388613);
            }
        }

        /**
         * The three popup handlers differ only in the rating they send; each dismisses the popup
         * right after the request is started, without waiting for the reply.
         */
        private void onLikeClick(ImdbInfo imdbInfo, AnchoredPopupWindow popup, View view) {
            rateLike(imdbInfo);
            popup.dismiss();
        }

        private void onNormalClick(ImdbInfo imdbInfo, AnchoredPopupWindow popup, View view) {
            rateNormal(imdbInfo);
            popup.dismiss();
        }

        private void onDislikeClick(ImdbInfo imdbInfo, AnchoredPopupWindow popup, View view) {
            rateDislike(imdbInfo);
            popup.dismiss();
        }

        private void onSeenClick(View view) {
            if (this.item != null && this.item.getMentions().size() > 0) {
                List arrayList = new ArrayList();
                arrayList.add(this.item.getMentions().get(0));
                PageRouterHolder.getRouter().openListPage(ImdbResultAdapter.this.context, 0, arrayList, this.item.getTitle());
            }
        }

        /**
         * Sends rating code 3 for the item's source. On success the code is stored in position,
         * which bind maps back to the like icon and text.
         */
        private void rateLike(ImdbInfo imdbInfo) {
            ApiFacade.sendCode(imdbInfo.getSource(), 3, new Callback() {
                @Override
                public void onResult(Object o) {
                    imdbInfo.position = 3;
                    // The icon and text are set to the same pair bind uses for position 3. Unlike
                    // the want-to-watch callbacks, this update does not compare against the
                    // holder's current item.
                    TaskRunner.execute(new TaskRunner.TaskCallback() {
                        @Override
                        public void onError(Exception exception) {
                            ImdbResultHolder.this.seenIcon.setImageResource(R.drawable.imdb_like_small);
                            ImdbResultHolder.this.seenText.setText(ImdbResultAdapter.this.context.getResources().getString(R.string.common_operate_like));
                        }
                    });
                }

                @Override
                public void onError(int i, int i2) {
                }
            });
            // The click is tracked as soon as the request is issued, whatever its outcome.
            trackRate("like", imdbInfo);
        }

        private void rateNormal(ImdbInfo imdbInfo) {
            // Same flow as rateLike with code 2, the ordinary rating.
            ApiFacade.sendCode(imdbInfo.getSource(), 2, new Callback() {
                @Override
                public void onResult(Object o) {
                    imdbInfo.position = 2;
                    TaskRunner.execute(new TaskRunner.TaskCallback() {
                        @Override
                        public void onError(Exception exception) {
                            ImdbResultHolder.this.seenIcon.setImageResource(R.drawable.imdb_ordinary_small);
                            ImdbResultHolder.this.seenText.setText(ImdbResultAdapter.this.context.getResources().getString(R.string.common_operate_ordinary));
                        }
                    });
                }

                @Override
                public void onError(int i, int i2) {
                }
            });
            trackRate("normal", imdbInfo);
        }

        private void rateDislike(ImdbInfo imdbInfo) {
            // Same flow as rateLike with code 1, the dislike rating.
            ApiFacade.sendCode(imdbInfo.getSource(), 1, new Callback() {
                @Override
                public void onResult(Object o) {
                    imdbInfo.position = 1;
                    TaskRunner.execute(new TaskRunner.TaskCallback() {
                        @Override
                        public void onError(Exception exception) {
                            ImdbResultHolder.this.seenIcon.setImageResource(R.drawable.imdb_dislike_small);
                            ImdbResultHolder.this.seenText.setText(ImdbResultAdapter.this.context.getResources().getString(R.string.common_operate_dislike));
                        }
                    });
                }

                @Override
                public void onError(int i, int i2) {
                }
            });
            trackRate("dislike", imdbInfo);
        }

        /**
         * Records a rating click with the event type and the item's title and source. A null item
         * or null field is sent as "", so every key is always present.
         */
        private void trackRate(String type, ImdbInfo imdbInfo) {
            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
            String title = imdbInfo != null && imdbInfo.getTitle() != null ? imdbInfo.getTitle() : "";
            String source = imdbInfo != null && imdbInfo.getSource() != null ? imdbInfo.getSource() : "";
            linkedHashMap.put("type", type);
            linkedHashMap.put("name", title);
            linkedHashMap.put("id", source);
            Tracker.clickVe(EventBuilder.of("/Globalsearch").append("/MovieCard").append("/Seen").build(), null, linkedHashMap);
        }

        // Formats a duration in seconds as "<hours>h <minutes>min".
        private String formatDuration(long seconds) {
            // Worked example: 7500 seconds gives hours 2 and minutes 125 - 120 = 5, so "2h 5min";
            // 0 gives "0h 0min". Integer division truncates toward zero, so -90 gives "0h -1min".
            long hours = seconds / 3600;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(String.valueOf(hours));
            stringBuilder.append("h ");
            String hoursText = stringBuilder.toString();
            StringBuilder durationBuilder = new StringBuilder();
            durationBuilder.append(hoursText);
            durationBuilder.append(String.valueOf((seconds / 60) - (hours * 60)));
            durationBuilder.append("min");
            return durationBuilder.toString();
        }

        private void bindTypeAndDuration(ImdbInfo imdbInfo) {
            // getCoverUrl must not be null, because the StringBuilder(String) constructor throws
            // on null; its value is shown as the content type.
            StringBuilder contentType = new StringBuilder(imdbInfo.getCoverUrl());
            // getTimestamp is treated as a duration in seconds here.
            StringBuilder duration = new StringBuilder(formatDuration(imdbInfo.getTimestamp()));
            this.contentTypeText.setText(contentType);
            this.secondsText.setText(duration);
        }

        /**
         * Joins the getFileUrls entries with ", " for the stars row. A null or empty list clears
         * the text and hides both views.
         */
        private void bindStars(ImdbInfo imdbInfo) {
            if (imdbInfo.getFileUrls() == null || imdbInfo.getFileUrls().isEmpty()) {
                this.starsText.setText("");
                this.starsText.setVisibility(View.GONE);
                this.starsLabel.setVisibility(View.GONE);
                return;
            }
            // For ["A", "B", "C"], every entry but the last gets ", " appended, which gives "A, B,
            // C"; a single entry gives just "A".
            String stars = "";
            for (int i = 0; i < imdbInfo.getFileUrls().size(); i++) {
                if (i < imdbInfo.getFileUrls().size() - 1) {
                    stars = String.format("%s%s, ", new Object[]{stars, imdbInfo.getFileUrls().get(i)});
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(stars);
                    stringBuilder.append(imdbInfo.getFileUrls().get(i));
                    stars = stringBuilder.toString();
                }
            }
            this.starsText.setText(stars);
        }

        /**
         * The same joining and hiding as bindStars, using getVideoUrls for the writer row.
         */
        private void bindWriters(ImdbInfo imdbInfo) {
            if (imdbInfo.getVideoUrls() == null || imdbInfo.getVideoUrls().isEmpty()) {
                this.writerText.setText("");
                this.writerLabel.setVisibility(View.GONE);
                this.writerText.setVisibility(View.GONE);
                return;
            }
            String writers = "";
            for (int i = 0; i < imdbInfo.getVideoUrls().size(); i++) {
                if (i < imdbInfo.getVideoUrls().size() - 1) {
                    writers = String.format("%s%s, ", new Object[]{writers, imdbInfo.getVideoUrls().get(i)});
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(writers);
                    stringBuilder.append(imdbInfo.getVideoUrls().get(i));
                    writers = stringBuilder.toString();
                }
            }
            this.writerText.setText(writers);
        }

        /**
         * The same joining and hiding as bindStars, using getImageUrls for the director row.
         */
        private void bindDirectors(ImdbInfo imdbInfo) {
            if (imdbInfo.getImageUrls() == null || imdbInfo.getImageUrls().isEmpty()) {
                this.directorText.setText("");
                this.directorText.setVisibility(View.GONE);
                this.directorLabel.setVisibility(View.GONE);
                return;
            }
            String directors = "";
            for (int i = 0; i < imdbInfo.getImageUrls().size(); i++) {
                if (i < imdbInfo.getImageUrls().size() - 1) {
                    directors = String.format("%s%s, ", new Object[]{directors, imdbInfo.getImageUrls().get(i)});
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(directors);
                    stringBuilder.append(imdbInfo.getImageUrls().get(i));
                    directors = stringBuilder.toString();
                }
            }
            this.directorText.setText(directors);
        }

        private void bindScore(ImdbInfo imdbInfo) {
            // For a score that prints as "8.1", length is 3 and length2 is 6 after "/10" is added,
            // so only the "/10" suffix gets the smaller size and the 70% white color.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(String.valueOf(imdbInfo.getScore()));
            int length = spannableStringBuilder.length();
            spannableStringBuilder.append(new SpannableStringBuilder("/10"));
            int length2 = spannableStringBuilder.length();
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(ImdbResultAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.common_10)), length, length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ImdbResultAdapter.this.context.getResources().getColor(R.color.common_white_transparent_70)), length, length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.scoreText.setText(spannableStringBuilder);
        }

        private void bindName(ImdbInfo imdbInfo) {
            // The parenthesized getSubtitle value, which is also shown as the release date, is
            // styled at the common_20 size and in the faded color; the title before it keeps the
            // TextView's own style.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(imdbInfo.getTitle());
            int length = spannableStringBuilder.length();
            spannableStringBuilder.append(new SpannableStringBuilder(" (" + imdbInfo.getSubtitle() + ")"));
            int length2 = spannableStringBuilder.length();
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(ImdbResultAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.common_20)), length, length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ImdbResultAdapter.this.context.getResources().getColor(R.color.common_white_transparent_70)), length, length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.nameText.setText(spannableStringBuilder);
        }

        /**
         * Each label follows whether its own text is empty. A row shows only when expanded is true
         * and it has content, so an empty row stays hidden even when expanded.
         */
        private void setDetailsVisible(boolean expanded) {
            TextView textView = this.directorLabel;
            // 0 and 8 are the values of View.VISIBLE and View.GONE.
            int i = (expanded && !TextUtils.isEmpty(this.directorText.getText())) ? 0 : 8;
            textView.setVisibility(i);
            textView = this.directorText;
            i = (expanded && !TextUtils.isEmpty(this.directorText.getText())) ? 0 : 8;
            textView.setVisibility(i);
            textView = this.writerLabel;
            i = (expanded && !TextUtils.isEmpty(this.writerText.getText())) ? 0 : 8;
            textView.setVisibility(i);
            textView = this.writerText;
            i = (expanded && !TextUtils.isEmpty(this.writerText.getText())) ? 0 : 8;
            textView.setVisibility(i);
            textView = this.starsLabel;
            i = (expanded && !TextUtils.isEmpty(this.starsText.getText())) ? 0 : 8;
            textView.setVisibility(i);
            textView = this.starsText;
            i = (expanded && !TextUtils.isEmpty(this.starsText.getText())) ? 0 : 8;
            textView.setVisibility(i);
            textView = this.releaseDateLabel;
            i = (expanded && !TextUtils.isEmpty(this.releaseDateText.getText())) ? 0 : 8;
            textView.setVisibility(i);
            textView = this.releaseDateText;
            i = (expanded && !TextUtils.isEmpty(this.releaseDateText.getText())) ? 0 : 8;
            textView.setVisibility(i);
        }

        /**
         * Uses the same getSubtitle value that bindName shows in parentheses; if it is empty, the
         * release-date row is cleared and hidden.
         */
        private void bindReleaseDate(ImdbInfo imdbInfo) {
            if (TextUtils.isEmpty(imdbInfo.getSubtitle())) {
                this.releaseDateText.setText("");
                this.releaseDateText.setVisibility(View.GONE);
                this.releaseDateLabel.setVisibility(View.GONE);
                return;
            }
            this.releaseDateText.setText(imdbInfo.getSubtitle());
        }

        /**
         * Asks ApiFacade with the item's source. The Long result is not read, and only its arrival
         * marks the item as wanted.
         */
        private void addToWantToWatch(ImdbInfo imdbInfo) {
            ApiFacade.getUidByName(imdbInfo.getSource(), new Callback<Long>() {
                @Override
                public void onResult(Long l) {
                    // Updates the tapped item and raises the count locally instead of
                    // fetching it again.
                    imdbInfo.pinned = true;
                    // The count is raised locally by one and is not fetched again; for example, 12
                    // becomes 12 + 1 = 13.
                    imdbInfo.count += 1L;
                    TaskRunner.execute(new TaskRunner.TaskCallback() {
                        @Override
                        public void onError(Exception exception) {
                            // A holder rebound to another item meanwhile keeps that item's state.
                            if (ImdbResultHolder.this.item == imdbInfo) {
                                ImdbResultHolder.this.wantToWatchText.setText(String.format("%s(%s)", new Object[]{ImdbResultAdapter.this.context.getResources().getString(R.string.content_imdb_cancel_want_to_watch), String.valueOf(ImdbResultHolder.this.item.getCount())}));
                                ImdbResultHolder.this.wantToWatchBtn.setSelected(imdbInfo.pinned);
                                // Shows the tip that bind hides again.
                                ImdbResultHolder.this.tipsView.setVisibility(View.VISIBLE);
                            }
                            // A key is added only when its value is non-empty, so the tracked map
                            // can hold anywhere from zero to three entries.
                            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                            if (!TextUtils.isEmpty(imdbInfo.getTitle())) {
                                linkedHashMap.put("name", imdbInfo.getTitle());
                            }
                            if (!TextUtils.isEmpty(imdbInfo.getLabel())) {
                                linkedHashMap.put("query", imdbInfo.getLabel());
                            }
                            if (!TextUtils.isEmpty(imdbInfo.getSource())) {
                                linkedHashMap.put("id", imdbInfo.getSource());
                            }
                            Tracker.clickVe(EventBuilder.of("/Globalsearch").append("/MovieCard").append("/Add").build(), null, linkedHashMap);
                        }
                    });
                }

                @Override
                public void onError(int i, int i2) {
                }
            });
        }

        /**
         * The mirror of addToWantToWatch: asks ApiFacade with the item's source and, on success,
         * unpins the item and lowers its count.
         */
        private void removeFromWantToWatch(ImdbInfo imdbInfo) {
            ApiFacade.getRoomId(imdbInfo.getSource(), new Callback<Long>() {
                @Override
                public void onResult(Long l) {
                    imdbInfo.pinned = false;
                    // Clamped at zero: a count of 0 stays 0 instead of becoming -1.
                    imdbInfo.count = Math.max(0L, imdbInfo.count - 1L);
                    TaskRunner.execute(new TaskRunner.TaskCallback() {
                        @Override
                        public void onError(Exception exception) {
                            // A holder rebound to another item meanwhile keeps that item's state.
                            if (ImdbResultHolder.this.item == imdbInfo) {
                                ImdbResultHolder.this.wantToWatchText.setText(String.format("%s(%s)", new Object[]{ImdbResultAdapter.this.context.getResources().getString(R.string.content_imdb_want_to_watch), String.valueOf(ImdbResultHolder.this.item.getCount())}));
                                ImdbResultHolder.this.wantToWatchBtn.setSelected(imdbInfo.pinned);
                                ImdbResultHolder.this.tipsView.setVisibility(View.GONE);
                            }
                            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                            if (!TextUtils.isEmpty(imdbInfo.getTitle())) {
                                linkedHashMap.put("name", imdbInfo.getTitle());
                            }
                            if (!TextUtils.isEmpty(imdbInfo.getLabel())) {
                                linkedHashMap.put("query", imdbInfo.getLabel());
                            }
                            // The cancel event carries the name and query only, with no id key.
                            Tracker.clickVe(EventBuilder.of("/Globalsearch").append("/MovieCard").append("/Cancel").build(), null, linkedHashMap);
                        }
                    });
                }

                @Override
                public void onError(int i, int i2) {
                }
            });
        }

        /**
         * Handles taps on photo-strip entries and opens the list page at the tapped photo.
         */
        private ItemListener stringClickListener = new ItemListener() {
            @Override
            public void onItemClick(Object obj) {
                if (ImdbResultHolder.this.item == null) {
                    return;
                }
                // Strip entries are strings, so the cast assumes MoviePhotoAdapter passes its item
                // back.
                String tapped = (String) obj;
                List items = ImdbResultHolder.this.castAdapter.getItems();
                // Taps on a string that is not in the strip's current items are ignored.
                if (items != null && items.contains(tapped)) {
                    List arrayList = new ArrayList();
                    // The viewer's list uses mentions when there are any and falls back to the
                    // strip entries otherwise. Only the mention list drops its first entry, as the
                    // strip already lacks the cover. The start
                    // index is the tapped string's position in the strip.
                    if (ImdbResultHolder.this.item.getMentions().size() > 0) {
                        arrayList.addAll(new ArrayList(ImdbResultHolder.this.item.getMentions()));
                    } else {
                        arrayList.addAll(items);
                    }
                    if (ImdbResultHolder.this.item.getMentions().size() > 0 && !arrayList.isEmpty()) {
                        arrayList.remove(0);
                    }
                    // indexOf returns the first match, so a duplicated string opens at its first
                    // copy. For example, mentions [m0, m1, m2] with strip [h1, h2, h3] and a tap
                    // on h2 open [m1, m2] at index 1.
                    PageRouterHolder.getRouter().openListPage(ImdbResultAdapter.this.context, items.indexOf(tapped), arrayList, ImdbResultHolder.this.item.getTitle());
                }
            }
        };

        /**
         * The listener fields are initialized after super(view) and before this body runs, so
         * scrollListener and stringClickListener are already set when they are attached below.
         */
        public ImdbResultHolder(View view, Activity activity, RequestManager imageLoader, DiscoveryActionListener postItemListener) {
            super(view);
            this.imageManager = imageLoader;
            // listener is inherited from PostViewHolder. bind notifies it once per item.
            this.listener = postItemListener;
            this.wantToWatchBtn = findView(R.id.want_to_watch_btn);
            this.degreeBtn = findView(R.id.degree_btn);
            this.seenIcon = (ImageView) findView(R.id.seen);
            this.seenText = (TextView) findView(R.id.seen_text);
            this.coverImage = (ImageView) findView(R.id.cover);
            this.directorLabel = (TextView) findView(R.id.director_);
            this.directorText = (TextView) findView(R.id.director);
            this.writerLabel = (TextView) findView(R.id.writer_);
            this.writerText = (TextView) findView(R.id.writer);
            this.maskTip = findView(R.id.mask_tip);
            this.starsLabel = (TextView) findView(R.id.stars_);
            this.starsText = (TextView) findView(R.id.stars);
            this.releaseDateLabel = (TextView) findView(R.id.release_date_);
            this.releaseDateText = (TextView) findView(R.id.release_date);
            this.wantToWatchText = (TextView) findView(R.id.want_to_watch_text);
            this.descText = (TextView) findView(R.id.desc);
            this.nameText = (TextView) findView(R.id.name);
            this.contentTypeText = (TextView) findView(R.id.content_type);
            this.secondsText = (TextView) findView(R.id.seconds);
            this.scoreText = (TextView) findView(R.id.score);
            this.expandBtn = findView(R.id.expand);
            this.tipsView = findView(R.id.tips);
            // The button starts disabled and stays that way; descText receives the toggle taps.
            this.expandBtn.setEnabled(false);
            this.recyclerView = (RecyclerView) findView(R.id.recycler_view);
            // The strip scrolls horizontally, with a common_4 gap from SpaceItemDecoration.
            this.layoutManager = new LinearLayoutManager(ImdbResultAdapter.this.context);
            this.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.recyclerView.addItemDecoration(new SpaceItemDecoration(ImdbResultAdapter.this.context.getResources().getDimensionPixelOffset(R.dimen.common_4), 0));
            // The photo adapter gets its own image loader built from the context, not the
            // RequestManager passed in, and reports taps to stringClickListener.
            this.castAdapter = new MoviePhotoAdapter(ImageLoader2.with(ImdbResultAdapter.this.context), this.stringClickListener);
            this.recyclerView.setAdapter(this.castAdapter);
            // The scroll listener is attached only while the global tip flag is unset; once any
            // card has set it, new holders start with the tip hidden.
            if (AppPrefs.isImdbGuestTip()) {
                this.maskTip.setVisibility(View.GONE);
            } else {
                this.recyclerView.addOnScrollListener(this.scrollListener);
                this.maskTip.setVisibility(View.VISIBLE);
            }
            // Selected means collapsed, so every holder starts with the credit rows hidden.
            this.expandBtn.setSelected(true);
            setDetailsVisible(false);
            // Tapping the description toggles the credit rows, and tapping the cover opens the
            // mention page.
            this.descText.setOnClickListener(view1 -> toggleExpand(view1));
            this.wantToWatchBtn.setOnClickListener(view1 -> onWantToWatchClick(view1));
            this.degreeBtn.setOnClickListener(view1 -> onDegreeClick(view1));
            this.coverImage.setOnClickListener(view1 -> onSeenClick(view1));
        }
    }

    @Override
    public void bindHolder(BaseViewHolder baseViewHolder, Object obj, int i) {
        // Narrows the generic call to this delegate's types; any other holder or item type throws
        // ClassCastException.
        bindHolder((ImdbResultHolder) baseViewHolder, (ImdbInfo) obj, i);
    }

    @Override
    public void updateHolder(PostViewHolder postActions, Object obj, int i) {
        // The same narrowing for partial updates, which end in the empty typed updateHolder.
        updateHolder((ImdbResultHolder) postActions, (ImdbInfo) obj, i);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        // Gives the shared delegate interface a holder built by newHolder.
        return newHolder();
    }
}
