/*
 * Shows the saved items screen: sets the layout and title, then puts a FavoriteListFragment into
 * the content_fragment container.
 */
package com.meldalia.imt.favorites;

import android.os.Bundle;

import app.share.BaseTitleActivity;
import app.share.FavoriteListFragment;

import com.blizchat.R;

public class FavoritesActivity extends BaseTitleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_activity);
        runExitAnimation();
    }

    @Override
    public void getBarColorDefault() {
        finish();
    }

    @Override
    public void getBarColorForSdk() {

    }

    @Override
    public void finish() {
        super.finish();
    }

    //add the favorites list fragment
    private void runExitAnimation() {
        setTitleRes(R.string.prof_my_saved);
        // After recreation the fragment manager already holds the restored fragment, so adding
        // only when the container is empty keeps a second list from stacking on it.
        if (getSupportFragmentManager().findFragmentById(R.id.content_fragment) == null) {
            FavoriteListFragment favoriteListFragment = new FavoriteListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, favoriteListFragment).commit();
        }
    }

}
