/*
 * Lists country dialing codes, lets the user search them, and returns the chosen entry to the
 * caller. filterCountries loads the list off the UI thread, and a generation counter lets only the
 * latest request reach the adapter. A location request started in onCreate reverse-geocodes the
 * device position into countryCode and countryName. While the full list is shown,
 * setDefaultCountry uses these to insert or update a default-region entry at position 1. Tapping a
 * type 1 item opens the search bar; any other item finishes the screen with RESULT_OK.
 */
package com.meldalia.imt.account.login.phone;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.share.BaseActivity2;
import app.share.ViewUtils;
import app.share.CountryCode;
import app.share.CountryCodeAdapter;
import app.share.KeyboardUtil;
import app.share.LanguageSupport;
import app.share.LocationCallback;
import app.share.Logger;
import app.share.TaskRunner;

import com.blizchat.R;
import com.meldalia.imt.widget.SimpleIndexBar;
import com.meldalia.uikit.widget.progressbar.CircularProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryCodesActivity extends BaseActivity2 {

    private TextView titleText;
    private Button returnButton;
    private View searchBar;
    private EditText searchView;
    private View searchCancelButton;
    private View searchCover;
    private RecyclerView countryList;
    private CircularProgressBar progressBar;

    /**
     * The list bound to the adapter; each accepted filter result replaces it whole, and
     * setDefaultCountry changes it in place.
     */
    private List<CountryCode> countryItems = new ArrayList<>();
    /**
     * Incremented by every filterCountries call; a background result is applied only if its number
     * is still the latest.
     */
    private int filterGeneration;
    /**
     * True only when the last applied result came from a null keyword, the unsearched full list;
     * only then is the default region entry added.
     */
    private boolean fullListShown;

    private CountryCodeAdapter adapter;
    LinearLayoutManager layoutManager;

    private SimpleIndexBar indexBar;

    //default region function
    private String countryCode;
    /**
     * Set from reverse geocoding on a background thread and read by setDefaultCountry; both stay
     * null until a location resolves.
     */
    private String countryName;

    /**
     * Type 1 items open search and keep the screen up; any other item ends the picker, returning
     * the item under countryCodeItem and its name under info_region.
     */
    private CountryCodeAdapter.OnItemClickListener itemClickListener = new CountryCodeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(CountryCode item) {
            if (item.type == 1) {
                unregisterExitReceiver();
            } else {
                Intent data = new Intent();
                data.putExtra("countryCodeItem", item);
                data.putExtra("info_region", item.name);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.account_country_codes_activity);

        titleText = (TextView) findViewById(R.id.title_text);
        returnButton = (Button) findViewById(R.id.return_view);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBarColorDefault();
            }
        });
        // View lookup and the first full-list load come first, then the location request, then
        // title bar styling.
        runExitAnimation();
        runEnterAnimation();
        getBarColorForSdk();
    }

    public static Intent createIntent(Context context, String portal) {
        Intent intent = new Intent(context, CountryCodesActivity.class);
        intent.putExtra("portal", portal);
        return intent;
    }

    private void getBarColorForSdk() {
        ViewUtils.setBackground(findViewById(R.id.common_titlebar), R.drawable.common_title_bg_white);
        titleText.setTextColor(getResources().getColor(R.color.color_191919));
        ViewUtils.setBackground(returnButton, R.drawable.common_titlebar_return_bg_black);
    }

    protected void getBarColorDefault() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // With the search bar showing, back closes search and restores the full list instead of
        // leaving.
        if (searchBar.isShown()) {
            registerExitReceiver();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen is paused.
        KeyboardUtil.hideKeyboard(this, searchView);
    }

    private void runExitAnimation() {
        titleText.setText(R.string.common_content_region);

        searchBar = findViewById(R.id.country_code_search_bar);
        searchView = (EditText) findViewById(R.id.country_code_search_view);
        searchCancelButton = findViewById(R.id.country_code_search_cancel_btn);
        searchCover = findViewById(R.id.search_cover);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changes while the field is not shown are ignored; closing search reloads
                // the full list on its own.
                if (!searchView.isShown()) {
                    return;
                }
                // An empty field shows the cover over the list; any text hides it.
                if (TextUtils.isEmpty(searchView.getText())) {
                    searchCover.setVisibility(View.VISIBLE);
                } else {
                    searchCover.setVisibility(View.GONE);
                }

                // The keyword is trimmed, so text of only spaces becomes empty and keeps the full
                // list with the cover.
                filterCountries(searchView.getText().toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerExitReceiver();
            }
        });

        progressBar = (CircularProgressBar) findViewById(R.id.progress);

        countryList = (RecyclerView) findViewById(R.id.country_code_list);
        indexBar = (SimpleIndexBar) findViewById(R.id.index_bar);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        countryList.setLayoutManager(layoutManager);

        String language = Locale.getDefault().getLanguage();
        // The index bar is hidden for Chinese; registerExitReceiver brings it back only for other
        // languages.
        if ("zh".equals(language)) {
            indexBar.setVisibility(View.GONE);
        }

        // The spinner stays up until the first accepted filter result hides it.
        progressBar.setVisibility(View.VISIBLE);
        filterCountries(null);
    }

    private void runEnterAnimation() {
        new CountryLocationListener(this).requestLocation(5000L);
    }

    private void filterCountries(final String keyword) {
        // The number is taken before the background work starts; e.g. typing a then ab gives
        // generations 1 and 2, and once ab starts, result 1 is dropped whenever it finishes.
        final int generation = ++filterGeneration;
        TaskRunner.run(new TaskRunner.BackgroundTask() {
            private List<CountryCode> result;

            @Override
            public void execute() {
                // result is always a new ArrayList, so removals never touch the loaded list.
                List<CountryCode> items = LanguageSupport.loadCountryCodes(CountryCodesActivity.this, true);
                // A null keyword and an empty keyword both keep everything; only a non-empty
                // keyword filters.
                if (keyword == null || !TextUtils.isEmpty(keyword)) {
                    result = new ArrayList<CountryCode>(items);
                    if (keyword != null) {
                        // keep only matching countries, drop title and region items
                        for (CountryCode code : items) {
                            // Both sides are lowercased with Locale.US; e.g. keyword IN keeps
                            // India and Spain but drops Chile.
                            if (code.type != 1
                                    && code.type != 2
                                    && code.name.toLowerCase(Locale.US)
                                    .contains(keyword.toLowerCase(Locale.US))) {
                                continue;
                            }
                            result.remove(code);
                        }
                    }
                } else {
                    // show full list
                    result = new ArrayList<CountryCode>(items);
                }
            }

            @Override
            public void callback(Exception e) {
                // Results from superseded calls are discarded without touching the UI.
                if (generation != filterGeneration) {
                    return;
                }
                // The cover shows only for an empty, non-null keyword.
                searchCover.setVisibility(keyword == null || !TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
                // If result was never assigned, the previous countryItems stay and are rebound
                // below.
                if (result != null) {
                    countryItems = result;
                    fullListShown = keyword == null;
                    // Only the full list gets the default region entry; search results never do.
                    if (fullListShown) {
                        setDefaultCountry();
                    }
                }
                Logger.i("Size", "Size:" + countryItems.size());
                progressBar.setVisibility(View.GONE);

                // A new adapter is built for each result, and the index bar gets the same list and
                // layout manager.
                adapter = new CountryCodeAdapter(CountryCodesActivity.this, countryItems);
                adapter.setOnItemClickListener(itemClickListener);
                countryList.setAdapter(adapter);
                indexBar.setData(countryItems);
                indexBar.setLayoutManager(layoutManager).invalidate();
            }
        });
    }

    /**
     * Holds the activity weakly so a slow location or geocoder reply does not keep a closed screen
     * alive; each step re-reads the reference and stops if it is cleared.
     */
    static class CountryLocationListener extends LocationCallback {
        private final WeakReference activityRef;

        CountryLocationListener(CountryCodesActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void onLocationChanged(final Location location) {
            Logger.i("CountryCodesActivity", "Manager.onLocationChanged>>>>>>>>>>>>>>>>>>>>>" + location);
            TaskRunner.run(new TaskRunner.BackgroundTask() {
                public void execute() {
                    if (activityRef.get() == null) {
                        return;
                    }

                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    // Geocoding runs in the background task because getFromLocation blocks; the
                    // English locale gives English country names, and at most one address is
                    // requested.
                    Geocoder geoCoder = new Geocoder((Context) activityRef.get(), Locale.ENGLISH);
                    try {
                        List<Address> list = geoCoder.getFromLocation(latitude, longitude, 1);
                        if (list != null && !list.isEmpty()) {
                            // The first non-null address supplies both the region code and the
                            // country name.
                            for (Address address : list) {
                                if (address != null) {
                                    ((CountryCodesActivity) activityRef.get()).countryCode = address.getCountryCode();
                                    ((CountryCodesActivity) activityRef.get()).countryName = address.getCountryName();

                                    Logger.i("CountryCodesActivity", "countryCode : " + ((CountryCodesActivity) activityRef.get()).countryCode + " countryName : " + ((CountryCodesActivity) activityRef.get()).countryName);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Geocoder failures are only logged, and the fields keep their old values.
                        Logger.e("CountryCodesActivity", "get location error: " + e.getMessage());
                    }
                }

                public void callback(Exception e) {
                    if (activityRef.get() == null) {
                        return;
                    }

                    // The default entry is added only while the full list is shown; otherwise the
                    // next full load adds it, since that load calls setDefaultCountry itself.
                    if (((CountryCodesActivity) activityRef.get()).fullListShown) {
                        ((CountryCodesActivity) activityRef.get()).setDefaultCountry();
                    }
                    // The adapter is created only in a filter callback, so it can still be null if
                    // the location resolves first.
                    if (((CountryCodesActivity) activityRef.get()).adapter != null) {
                        ((CountryCodesActivity) activityRef.get()).adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onLocationFailed() {
            Logger.i("CountryCodesActivity", "Manager.onLocationFailed>>>>>>>>>>>>>>>>>>>>>");
        }

        @Override
        public boolean checkLocation(Location location) {
            return false;
        }
    }

    private void registerExitReceiver() {
        // Closing search hides the bar and cover, clears the text and reloads the full list.
        searchBar.setVisibility(View.GONE);
        searchCover.setVisibility(View.GONE);
        searchView.setText("");
        filterCountries(null);

        String language = Locale.getDefault().getLanguage();
        if (!"zh".equals(language)) {
            // For languages other than Chinese, a scheduled UI task shows the index bar again.
            TaskRunner.runOnUi(new TaskRunner.UiTask() {
                @Override
                public void callback(Exception e) {
                    indexBar.setVisibility(View.VISIBLE);
                }
            }, 0, 300);
        }
        KeyboardUtil.hideKeyboard(this, searchView);
    }

    private void unregisterExitReceiver() {
        // Opening search shows the bar and cover, hides the index bar and raises the keyboard on
        // the search field.
        searchBar.setVisibility(View.VISIBLE);
        searchCover.setVisibility(View.VISIBLE);
        indexBar.setVisibility(View.GONE);
        KeyboardUtil.showKeyboard(this, searchView);
    }

    private void setDefaultCountry() {
        // Needs at least two items, because the entry goes at position 1, and a geocoded region
        // code; otherwise nothing changes.
        if (countryItems.size() < 2 || TextUtils.isEmpty(countryCode)) {
            return;
        }
        CountryCode defaultItem = new CountryCode();
        // index is set to the list size before insertion, e.g. 240 items give index 240.
        defaultItem.index = countryItems.size();
        // A region code match wins and stops the loop, using the geocoded name; a name match only
        // fills the fields and the loop goes on, so a later code match overrides it.
        for (CountryCode code : countryItems) {
            if (countryCode.equalsIgnoreCase(code.regionCode)) {
                defaultItem.name = countryName;
                defaultItem.regionCode = code.regionCode;
                defaultItem.dialCode = code.dialCode;
                break;
            }
            if (countryName != null && countryName.equalsIgnoreCase(code.name)) {
                defaultItem.name = code.name;
                defaultItem.regionCode = code.regionCode;
                defaultItem.dialCode = code.dialCode;
            }
        }
        defaultItem.type = 2;

        // If position 1 already holds a type 2 entry, it is updated in place, so repeated calls
        // never add a second one; otherwise the new entry is inserted there and the rest shift
        // down.
        CountryCode region = countryItems.get(1);
        if (region.type == 2) {
            region.regionCode = defaultItem.regionCode;
            region.name = defaultItem.name;
            region.dialCode = defaultItem.dialCode;
        } else {
            countryItems.add(1, defaultItem);
        }
    }
}
