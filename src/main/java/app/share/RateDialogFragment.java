/*
 * App-rating dialog built around an EmotionRatingBar. Moving the bar sets currentRating and
 * switches the body between a reset state and fine, middling and poor states, which enable OK and
 * show or hide the feedback button and the tag grid. Tags come from remote config, loaded in the
 * background into RateTagAdapter, and tapping one toggles it in selectedTags. OK dismisses and
 * calls submitRating, which tracks the result, sends it through ApiFacade.deleteTags and calls
 * AppPrefs.markRateShowed; a top rating then opens the store page.
 */
package app.share;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.widget.EmotionRatingBar;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class RateDialogFragment extends BaseDialogFragment {
    private int currentRating = 0;
    private TextView contentText;
    private ImageView icon;
    private TextView pmText;
    private EmotionRatingBar ratingBar;
    private TextView okButton;
    private ImageView closeButton;
    private boolean fiveStarsSelected;

    private TextView feedbackButton;
    private RecyclerView tagRecycler;
    private RateTagAdapter tagAdapter;
    private List<String> selectedTags;
    private List<String> tagsList;
    private String source;

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is created, for the no-title
        // translucent theme to apply.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.widget_grade_dialog_fragment, container, false);
        // bindViews must come first: it creates tagAdapter, which the loadTags callback fills, and
        // the views resetRatingState changes.
        bindViews(root);
        loadTags();
        resetRatingState();
        Tracker.showVe(PathBuilder.createFrom("/Score").append("/0").append("/0").build());
        return root;
    }

    private void bindViews(View root) {
        contentText = root.findViewById(R.id.content);
        icon = root.findViewById(R.id.icon);
        pmText = root.findViewById(R.id.pm);
        ratingBar = root.findViewById(R.id.ratingbar);
        tagRecycler = root.findViewById(R.id.recycler_view);
        tagAdapter = new RateTagAdapter(getActivity(), tagClickListener);
        tagRecycler.setAdapter(tagAdapter);
        // Tags are laid out two per row, and with the item animator removed the rows do not
        // animate when data changes.
        tagRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        tagRecycler.setItemAnimator(null);
        feedbackButton = root.findViewById(R.id.feedback);
        feedbackButton.setOnClickListener(this::onFeedbackClick);
        ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
        okButton = root.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(okClickListener);
        closeButton = root.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(closeClickListener);
    }

    private void onFeedbackClick(View v) {
        openFeedback();
    }

    // 初始化只从配置取tag
    private void loadTags() {
        tagsList = new LinkedList<>();
        selectedTags = new LinkedList<>();
        TaskRunner.run(new TaskRunner.Task() {
            @Override
            public void doInBackground() {
                // The config string is split on a literal "|" (escaped because split takes a
                // regex), so "A|B|C" gives three tags; an empty string yields one empty tag, which
                // RateTagAdapter shows blank.
                List<String> remoteWordList = Arrays.asList(RemoteConfig.getString("rate_wards",
                        context.getResources().getString(R.string.external_gp_rate_content)).split("\\|"));
                tagsList.addAll(remoteWordList);
            }

            @Override
            public void onFinished(Exception e) {
                // The list reaches the adapter only after doInBackground has finished filling it.
                tagAdapter.setData(tagsList);
            }
        });
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or an outside tap reaches onDismissed here; the close button calls it too, but the
        // OK path does not.
        onDismissed();
    }

    /**
     * Empty hook that runs when the dialog is dropped without submitting; overriding code can
     * react there.
     */
    public void onDismissed() {

    }

    public void submitRating(boolean isFiveStars) {
        final String[] tags = new String[selectedTags.size()];
        String tag = "";
        // Tags are copied only for ratings below numStars - 1; with five stars that is ratings 1
        // to 3, the same range in which showPoorState shows the tag grid. For higher ratings the
        // array keeps its length, its slots stay null, and the tracked question is empty.
        if (currentRating < ratingBar.getNumStars() - 1) {
            for (int i = 0; i < selectedTags.size(); i++) {
                tags[i] = selectedTags.get(i);
                // Selected tags are joined with no separator in tap order, so "Slow" then "Ads" is
                // tracked as "SlowAds".
                tag = tag + selectedTags.get(i);
            }
        }

        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        hashMap.put("rate", String.valueOf(currentRating));
        hashMap.put("question", tag);
        Tracker.clickVe(PathBuilder.createFrom("/Score").append("/Submit").build(), null, hashMap);

        ApiFacade.deleteTags(currentRating, tags, new Callback() {
            @Override
            public void onError(int i, int i1) {

            }

            @Override
            public void onResult(Object o) {

            }
        });

        // 点击提交时即标记为已评分
        AppPrefs.markRateShowed();
        if (isFiveStars) { // 5星跳转应用市场
            Logger.info("UI.RatingDialogFragment", "set five stars date.");
            // The stored date is midnight UTC of the current day: the integer division drops the
            // partial day, so 100,000,000 ms becomes 86,400,000 ms.
            AppPrefs.setRateFiveStars(System.currentTimeMillis() / 86400000L * 86400000L);
            notifyDismiss();
        } else {
            // Below the top rating only the finish toast is shown and no store page opens.
            ToastUtils.show(getActivity().getString(R.string.external_gp_rate_finish), Toast.LENGTH_LONG);
        }
    }

    public void openFeedback() {
        // 辗转到Feedback
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString("portal", "rate");
        fragment.setArguments(args);
        // Feedback opens in a CommonActivity with portal "rate" as its argument, and this dialog
        // stays open.
        CommonActivity.startWithFragment(getContext(), fragment);
    }

    public void notifyDismiss() {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        // Stripping ".debug" and ".wtest" points build variants at the release package's store
        // listing.
        String packageName = getContext().getPackageName().replace(".debug", "").replace(".wtest", "");
        rateIntent.setData(Uri.parse("market://details?id=" + packageName + "&referrer=utm_source%3DWeShare%26utm_medium%3Dstore%26utm_campaign%3Dstore"));
        // resolveActivity checks that some app can handle the market link; if none can, the same
        // intent is retried with the web store page, and if that also fails nothing is started.
        if (rateIntent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(rateIntent);
        } else {
            rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3DWeShare%26utm_medium%3Dstore%26utm_campaign%3Dstore"));
            if (rateIntent.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(rateIntent);
            }
        }
        // The flag is set whether or not a store page opened, keyed by the current version code as
        // a string.
        AppPrefs.setFlag(String.valueOf(StringUtils.getVersionCode(getContext())), true);
    }

    private void resetRatingState() {
        // OK stays disabled until a rating above zero is chosen.
        okButton.setEnabled(false);

        feedbackButton.setVisibility(View.GONE);
        tagRecycler.setVisibility(View.GONE);
        contentText.setText(getResources().getString(R.string.widget_rate_msg_default));
    }

    private void showPoorState() {

        okButton.setEnabled(true);

        contentText.setText(getResources().getString(R.string.widget_rate_msg_poor));
        feedbackButton.setVisibility(View.VISIBLE);
        tagRecycler.setVisibility(View.VISIBLE);
    }

    private void showMiddlingState() {

        okButton.setEnabled(true);

        contentText.setText(getResources().getString(R.string.widget_rate_msg_middling));
        feedbackButton.setVisibility(View.VISIBLE);
        tagRecycler.setVisibility(View.GONE);
    }

    private void showFineState() {

        okButton.setEnabled(true);

        contentText.setText(getResources().getString(R.string.widget_rate_msg_fine));
        feedbackButton.setVisibility(View.GONE);
        tagRecycler.setVisibility(View.GONE);
    }

    private EmotionRatingBar.OnRatingChangeListener ratingChangeListener = new EmotionRatingBar.OnRatingChangeListener() {
        @Override
        public void onRatingChanged(EmotionRatingBar emotionRatingBar, int rating) {
            currentRating = rating;

            // With five stars, 5 gives the fine state, 4 the middling state, 1 to 3 the poor
            // state, and 0 resets. fiveStarsSelected is true only for the top rating and decides
            // whether submit opens the store.
            if (rating > 0) {
                if (rating == ratingBar.getNumStars()) {
                    showFineState();
                    fiveStarsSelected = true;
                } else if (rating == ratingBar.getNumStars() - 1) {
                    showMiddlingState();
                    fiveStarsSelected = false;
                } else {
                    showPoorState();
                    fiveStarsSelected = false;
                }
            } else {
                resetRatingState();
            }
        }
    };

    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            submitRating(fiveStarsSelected);
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.clickVe(PathBuilder.createFrom("/Score").append("/Close").build());
            dismiss();
            onDismissed();
        }
    };

    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // Each tap toggles the tag: the first adds its text and sets the highlight color,
                // the next removes it and restores the grey color; selectedTags keeps the order in
                // which tags were chosen.
                if (selectedTags.contains(textView.getText())) {
                    textView.setTextColor(getResources().getColor(R.color.common_textcolor_757575));
                    selectedTags.remove(textView.getText());
                } else {
                    textView.setTextColor(getResources().getColor(R.color.color_2f9cf6));
                    selectedTags.add((String) textView.getText());
                }
            }
        }
    };
}
