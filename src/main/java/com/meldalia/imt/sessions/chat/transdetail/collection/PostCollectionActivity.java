/*
 * Opens TransferCollectionFragment in a plain fragment container and hands it the calling Bundle.
 * Back presses, activity results, the theme and the bar colours all go to that fragment once it
 * exists, and fall back to the base activity before then.
 */
package com.meldalia.imt.sessions.chat.transdetail.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.share.BaseActivity2;
import app.share.BaseFragment;
import app.share.TransferCollectionFragment;

import com.blizchat.R;

/**
 * Hosts the collection of a transfer post (TransferCollectionFragment). The start arguments
 * ("key_transfer_collection_post", "build_from_msg") travel as the intent extras and become the
 * fragment's arguments.
 */
public class PostCollectionActivity extends BaseActivity2 {

    private BaseFragment collectionFragment;

    /**
     * Copies every key of the arguments into the intent; onCreate later hands them unchanged to
     * the fragment.
     */
    public static void start(Context context, Bundle arguments) {
        Intent intent = new Intent(context, PostCollectionActivity.class);
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_activity);
        // Without extras there is no post to show, so the activity closes itself.
        if (getIntent() != null && getIntent().getExtras() != null) {
            // After recreation the fragment manager has already restored the fragment. Reusing it
            // avoids adding a second copy, and keeps the arguments it was created with.
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            if (restored instanceof BaseFragment) {
                collectionFragment = (BaseFragment) restored;
            } else {
                collectionFragment = new TransferCollectionFragment();
                collectionFragment.setArguments(getIntent().getExtras());
                // This path uses add rather than replace, because the container is empty here.
                getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, collectionFragment).commit();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment may consume the back press; the activity only closes when it does not.
        if (collectionFragment != null && collectionFragment.canSlideBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public String getPageName() {
        if (collectionFragment != null) {
            return collectionFragment.getTitle();
        }
        return super.getPageName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (collectionFragment != null) {
            // Results are passed on explicitly so the fragment sees requests it started through
            // this activity.
            collectionFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isLightTheme() {
        if (collectionFragment != null) {
            return collectionFragment.isLightTheme();
        }
        return super.isLightTheme();
    }

    @Override
    public int getFallbackBarColor() {
        if (collectionFragment != null) {
            // Before the fragment exists, the base activity's colours are used.
            return collectionFragment.getTitleColor();
        }
        return super.getFallbackBarColor();
    }

    @Override
    public int getBarColor() {
        if (collectionFragment != null) {
            return collectionFragment.getBackIconColor();
        }
        return super.getBarColor();
    }
}
