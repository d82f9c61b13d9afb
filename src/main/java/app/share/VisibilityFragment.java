/*
 * Lets the user choose who can see a post and returns that choice to the calling activity. The
 * current value comes from the visibility argument, and updateSelection marks the matching option.
 * Each option's click handler logs a tracking event, stores its value (1, 2 or 3) through
 * updateSelection, and calls popFromStack to send the result and finish.
 */
package app.share;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blizchat.R;

public class VisibilityFragment extends BaseFragment {

    private View publicOption;

    private TextView friendsText;

    private View onlyMeOption;

    /**
     * 2 means the friends option and 3 the only-me option. Any other value, including 1 and the 0
     * read when the key is absent, marks the public option.
     */
    private int visibility;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_post_visibility_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initActionBar(view);
        initOptions(view);

        Tracker.showVe(
                EventBuilder.of("/VisibleRange")
                            .append("/0")
                            .append("/0").build());

    }

    private void initActionBar(View view) {

        TextView actionBarTitle = (TextView) view.findViewById(R.id.action_bar_title);
        actionBarTitle.setText(R.string.share_content_share_with);

        View backBtn = view.findViewById(R.id.action_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Finishes without setting a result, so the caller gets no visibility extra.
                getActivity().finish();
            }
        });

    }

    private void initOptions(View view) {

        // When getArguments() is null, no option is wired and getActivity() is finished.
        if (getArguments() == null) {
            getActivity().finish();
            return;
        }

        // getInt returns 0 when the key is missing, and updateSelection shows 0 as public.
        this.visibility = getArguments().getInt("visibility");

        publicOption = view.findViewById(R.id.visibility_public);
        publicOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Stores 1, returns it and finishes.
                getPreviousFragment();

            }
        });

        friendsText = (TextView) view.findViewById(R.id.visibility_friends);
        setFriendsDescription();
        friendsText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Stores 2, returns it and finishes.
                getLegacyColor();
            }
        });

        onlyMeOption = view.findViewById(R.id.visibility_only_me);
        onlyMeOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Stores 3, returns it and finishes.
                selectOnlyMe();
            }
        });

        updateSelection(visibility);

    }

    /**
     * The chosen value goes out under the visibility extra with result code 1001, and then getActivity() is
     * finished.
     */
    private void popFromStack() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("visibility", visibility);
        getActivity().setResult(1001, resultIntent);
        getActivity().finish();
    }

    private void getPreviousFragment() {

        Tracker.showVe(
                EventBuilder.of("/VisibleRange")
                            .append("/Public").append("/0")
                            .build());

        updateSelection(1);
        popFromStack();
    }

    private void getLegacyColor() {

        Tracker.showVe(
                EventBuilder.of("/VisibleRange")
                            .append("/Friends").append("/0")
                            .build());

        updateSelection(2);
        popFromStack();
    }

    private void selectOnlyMe() {

        Tracker.showVe(
                EventBuilder.of("/VisibleRange")
                                   .append("/OnlyMe").append("/0")
                                   .build());

        updateSelection(3);
        popFromStack();
    }

    private void setFriendsDescription() {
        // The title and description sit on separate lines, and only the description is grey. For
        // example, a title of "Friends" plus "\r\n" is 9 characters long, so the grey span runs
        // from index 9 to the end.
        String title = getString(R.string.content_post_visibility_only_friends) + "\r\n";
        String description = getString(R.string.content_post_visibility_only_friends_desc);
        SpannableString spannableString = new SpannableString(title + description);

        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), title.length(),
                spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        friendsText.setText(spannableString);
    }

    private void updateSelection(int visibility) {

        this.visibility = visibility;

        // Exactly one option is marked selected at a time.
        if (this.visibility == 2) {
            publicOption.setSelected(false);
            friendsText.setSelected(true);
            onlyMeOption.setSelected(false);
        } else if (this.visibility == 3){
            publicOption.setSelected(false);
            friendsText.setSelected(false);
            onlyMeOption.setSelected(true);
        } else {
            publicOption.setSelected(true);
            friendsText.setSelected(false);
            onlyMeOption.setSelected(false);
        }

    }

}
