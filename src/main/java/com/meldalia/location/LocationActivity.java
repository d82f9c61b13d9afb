/*
 * Lets the user pick a region from the region tree served by RegionManager, or take the current
 * device position, and returns the pick to the caller as a RESULT_OK intent. The country list
 * loads on a TaskRunner task, and each tap then either drills into child regions or ends the pick
 * through handleRegionSelected. A LocationClient started in onCreate feeds coordinates to a
 * Geocoder lookup whose names fill the "now" row. Going back, by key or through
 * getBarColorDefault, reads the level of the first shown region to choose the list to return to.
 * onCreate must run registerExitReceiver first, because the later steps use the views it looks up.
 */
package com.meldalia.location;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.share.BaseTitleActivity;
import app.share.LocationClient;
import app.share.LocationOption;
import app.share.OnLocationListener;
import app.share.Region;
import app.share.RegionAdapter;
import app.share.RegionManager;
import app.share.TaskRunner;
import app.share.UserPrefs;

import com.blizchat.R;
import com.meldalia.imt.widget.ProgressWheel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationActivity extends BaseTitleActivity {

	private ProgressWheel progressWheel;
	private TextView progressNameView;
	private TextView locationNowLabel;
	private TextView locationNameView;
	
	private RecyclerView regionList;
	private RegionAdapter regionAdapter;
	
	private View nowLocationView;
	private ImageView statusIcon;
	private LocationClient locationHelper;
	/**
	 * The list now on screen; it is replaced as the user drills down or goes back, and its first
	 * entry's level tells which list is showing.
	 */
	private List<Region> regions = new ArrayList<Region>();
	/**
	 * Read from the "key_location_free_choice" extra; it hides the "now" row, adds an OK menu item
	 * and adds an "unlimited" header row.
	 */
	private boolean freeChoice;
	/**
	 * The last fix from the location client, returned as-is when the geocoded name matches no
	 * known region.
	 */
	private double latitude, longitude;
	private String countryName,provinceName,cityName;
	/**
	 * The last tapped region, used by getBarColorForSdk.
	 */
	private Region selectedRegion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_select);
		
		registerExitReceiver();
		runEnterAnimation();
		runExitAnimation();
	}

	@Override
	public void onDestroy() {
		locationHelper.destroy();
		RegionManager.getInstance().release();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		locationHelper.resume();
		super.onResume();
	}

	@Override
	public void onPause() {
		locationHelper.pause();
		super.onPause();
	}

	@Override
	public void getBarColorForSdk() {
		// Ends with the last tapped region, or with a result that has no data if nothing was
		// tapped yet.
		handleRegionSelected(selectedRegion);
	}

	@Override
	public void getBarColorDefault() {
		// Mirrors the back logic in onKeyDown, except that levels other than 2, 3 and 4 do nothing
		// here instead of the default back action.
		if (regions.isEmpty()) {
			finish();
			return;
		}

		Region childRegion = regions.get(0);
		int level = childRegion.getLevel();
		if (level == 2) {
			finish();
		} else if (level == 3) {
			regions = RegionManager.getInstance().getCountries();
			regionAdapter.setData(regions);
		} else if (level == 4) {
			// Index 2 of the comma-separated id path names the parent list; e.g. the path
			// "1,2,5,12,30" goes back to getChildren(5).
			String subLevelId = childRegion.getIdPath();
			String levelIds[] = subLevelId.split(",");
			int id = Integer.valueOf(levelIds[2]).intValue();
			regions = RegionManager.getInstance().getChildren(id);
			regionAdapter.setData(regions);
		}
	}

	private void runExitAnimation() {
		LocationOption setting = new LocationOption();
		setting.setOnceLocation(false);
		locationHelper = new LocationClient(setting);
		// Binding to this activity lets onResume, onPause and onDestroy drive the client through
		// this one field.
		locationHelper.bind(this);
		locationHelper.setListener(locationListener);
		locationHelper.start();
	}

	private void runEnterAnimation() {
		// regions is filled in execute and the adapter is built only in onComplete, so list taps
		// cannot arrive before the adapter exists.
		TaskRunner.exec(new TaskRunner.TaskCallback(){
			@Override
			public void execute() {
				regions = RegionManager.getInstance().getCountries();
			}
			@Override
			public void onComplete(Exception e) {
				regionAdapter = new RegionAdapter(LocationActivity.this, regions);
				if (freeChoice) {
					View header = LayoutInflater.from(LocationActivity.this).inflate(
							R.layout.location_item, null);
					header.setOnClickListener(unlimitedClickListener);
					((TextView) header.findViewById(R.id.locationName))
							.setText(getResources().getString(R.string.common_content_unlimited));
					// The header sits above the countries, and tapping it returns a result with no
					// region.
					regionAdapter.addHeaderView(header);
				}
				regionAdapter.setOnItemClickListener(regionListener);
				regionList.setAdapter(regionAdapter);
			}
		});
	}

	private void registerExitReceiver() {
		String title = getIntent().getStringExtra("interest_title");
		// Falls back to the default region title when the extra is missing or empty.
		setTitleText(TextUtils.isEmpty(title)?getResources().getString(R.string.common_content_region):title);
		regionList = (RecyclerView) findViewById(R.id.locationList);
		nowLocationView = findViewById(R.id.now_location_view);
		
		LinearLayoutManager mgr = new LinearLayoutManager(this);
		mgr.setOrientation(LinearLayoutManager.VERTICAL);
		regionList.setLayoutManager(mgr);
		
		nowLocationView.setOnClickListener(nowLocationClickListener);
		// Stays disabled until a geocoded address arrives, so the progress text is not taken as a
		// place name.
		nowLocationView.setEnabled(false);
		locationNowLabel = (TextView) findViewById(R.id.location_now);
		locationNameView = (TextView) findViewById(R.id.location_name);
		progressNameView = (TextView) findViewById(R.id.progress_name);
		statusIcon = (ImageView) findViewById(R.id.location_status_icon);
		progressWheel = (ProgressWheel) findViewById(R.id.progress);
		
		freeChoice = getIntent().getBooleanExtra("key_location_free_choice", false);
		if (freeChoice) {
			nowLocationView.setVisibility(View.GONE);
			setRightMenuRes(R.string.common_operate_ok_caps);
		}

		// The spinner shows until geocoding yields an address or the location fails.
		progressWheel.setVisibility(View.VISIBLE);
		progressWheel.spin();
		progressNameView.setVisibility(View.VISIBLE);
		statusIcon.setVisibility(View.GONE);
	}

	private RegionAdapter.OnItemClickListener regionListener = new RegionAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(Region region) {
			selectedRegion = region;
			// Level 2 drills into its children, or finishes with the region when it has none.
			// Levels 3 and 4 finish with the region, and level 3 first asks RegionManager to load
			// its children.
			if (region.getLevel() == 2) {
				List<Region> subRegions = RegionManager.getInstance().getChildren(region.getId());
				if (subRegions.size() == 0) {
					handleRegionSelected(region);
					return;
				}
				regions = subRegions;
			} else if (region.getLevel() == 3) {
				RegionManager.getInstance().loadChildren(region.getId());
				handleRegionSelected(region);
			} else if (region.getLevel() == 4) {
				handleRegionSelected(region);
			}
			regionAdapter.setData(regions);
		}
	};

	private OnLocationListener locationListener = new OnLocationListener() {

		@Override
		public void onLocationChanged(Location data) {
			latitude = data.getLatitude();
			longitude = data.getLongitude();
			// English names are requested, so the returned country, province and city are English
			// strings.
			final Geocoder gc = new Geocoder(LocationActivity.this, Locale.ENGLISH);
			final List<Address> addresses = new ArrayList<Address>();
			TaskRunner.exec(new TaskRunner.TaskCallback() {
				@Override
				public void execute() {
					// Any geocoder exception is swallowed and addresses stays empty, so onComplete
					// changes nothing and the spinner keeps running.
					try {
						 List<Address> address = gc.getFromLocation(latitude, longitude, 1);
						 addresses.clear();
						 addresses.addAll(address);
					} catch (Exception e) {
					}
				}
				@Override
				public void onComplete(Exception e) {
					// At most one result is requested. The shown name prefers city, then province,
					// then country, and all three are kept for the "now" result.
					for (Address add : addresses) {
						if (add == null) {
							continue;
						}

						nowLocationView.setEnabled(true);
						progressWheel.setVisibility(View.GONE);
						progressWheel.stopSpinning();
						progressNameView.setVisibility(View.GONE);

						locationNowLabel.setVisibility(View.VISIBLE);
						statusIcon.setVisibility(View.VISIBLE);
						statusIcon.setImageResource(R.drawable.location_icon_now);
						countryName = add.getCountryName();
						provinceName = add.getAdminArea();
						cityName = add.getLocality();
						if (!TextUtils.isEmpty(cityName)) {
							locationNameView.setText(cityName);
							return;
						} else if (!TextUtils.isEmpty(provinceName)) {
							locationNameView.setText(provinceName);
							return;
						} else if (!TextUtils.isEmpty(countryName)) {
							locationNameView.setText(countryName);
						}
					}					
				}
			});
		}

		@Override
		public void onLocationFailed(int code) {
			// Puts the row into an error state on the UI callback and disables it, so a failed fix
			// cannot be picked.
			TaskRunner.postUi(new TaskRunner.UiCallback() 
			{
				@Override
				public void runOnUi(Exception e) {
					progressWheel.setVisibility(View.GONE);
					progressWheel.stopSpinning();
					progressNameView.setVisibility(View.GONE);
					locationNameView.setText(R.string.location_failed);
					
					locationNowLabel.setVisibility(View.GONE);
					statusIcon.setVisibility(View.VISIBLE);
					statusIcon.setImageResource(R.drawable.common_error_normal);
					nowLocationView.setEnabled(false);
				}
			});
		}
	};

	private View.OnClickListener nowLocationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.now_location_view) {
				String name = locationNameView.getText().toString();
				// The shown name is matched against known regions. A match goes through
				// handleRegionSelected like a list tap; otherwise the geocoded names and raw
				// coordinates are returned.
				Region region = RegionManager.getInstance().findByName(name);
				if (region == null) {
					UserPrefs.setLastLocation(latitude, longitude);
					Intent intena = new Intent();
					intena.putExtra("info_region", name);
					intena.putExtra("region_country", countryName);
					intena.putExtra("region_province", provinceName);
					intena.putExtra("region_city", cityName);
					setResult(Activity.RESULT_OK, intena);
					finish();
				} else {
					handleRegionSelected(region);
				}
			}
		}
	};

	private View.OnClickListener unlimitedClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			handleRegionSelected(null);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With nothing loaded there is no level to inspect, so the default back action runs.
			if (regions.isEmpty()) {
				return super.onKeyDown(keyCode, event);
			}
			Region childRegion = regions.get(0);
			int level = childRegion.getLevel();
			// A level-3 list goes back to the countries and a level-4 list goes back to its
			// parent's children; both consume the key, while level 2 and unknown levels leave the
			// screen.
			if (level == 2) {
				return super.onKeyDown(keyCode, event);
			} else if (level == 3) {
				regions = RegionManager.getInstance().getCountries();
				regionAdapter.setData(regions);
				return true;
			} else if (level == 4) {
				String subLevelId = childRegion.getIdPath();
				String levelIds[] = subLevelId.split(",");
				int id = Integer.valueOf(levelIds[2]).intValue();
				regions = RegionManager.getInstance().getChildren(id);
				regionAdapter.setData(regions);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void handleRegionSelected(Region region) {
		// A null region, from the "unlimited" row or from getBarColorForSdk before any tap,
		// returns RESULT_OK with no data.
		if (region == null) {
			setResult(Activity.RESULT_OK, null);
			finish();
			return;
		}
		// Saves the region's id path and coordinates in UserPrefs, then returns the region's name
		// and the names looked up from its id path.
		String config = region.getIdPath();
		UserPrefs.setLastLocationEditId(config);
		UserPrefs.setLastLocation(region.getLatitude(), region.getLongitude());
		Intent intena = new Intent();
		intena.putExtra("info_region", region.getName());
		intena.putExtra("region_country", getCountryName(config));
		intena.putExtra("region_province", getProvinceName(config));
		intena.putExtra("region_city", getCityName(config));
		setResult(Activity.RESULT_OK, intena);
		finish();
	}

	private String getCountryName(String config) {
		// Index 2 of the id path is the country id; e.g. "1,2,5,12" gives getNameById(5) here,
		// getNameById(12) for the province and an empty city.
		String configId[] = config.split(",");
		int id = Integer.valueOf(configId[2]);
		return RegionManager.getInstance().getNameById(id);
	}

	private String getProvinceName(String config) {
		String configId[] = config.split(",");
		// Fewer than four ids means the path has no province entry.
		if(configId.length <= 3){
			return "";
		}
		int id = Integer.valueOf(configId[3]);
		return RegionManager.getInstance().getNameById(id);
	}

	private String getCityName(String config) {
		String configId[] = config.split(",");
		// Fewer than five ids means the path has no city entry.
		if(configId.length <= 4){
			return "";
		}
		int id = Integer.valueOf(configId[4]);
		return RegionManager.getInstance().getNameById(id);
	}
}
