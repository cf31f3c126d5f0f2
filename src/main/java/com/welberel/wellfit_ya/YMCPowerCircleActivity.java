/*
 * Shows a map on which the rider collects up to 30 waypoints and, while the cycle computer is
 * connected with a non-zero battery level, sees five nested coloured rings around the current
 * position. Each ring's radius comes from a service-reported mode value, the nominal capacity and
 * the battery level. Waypoints are kept twice, as live Marker objects in markerList and as
 * MarkerOptions in markerOptionsParcel, both indexed by the marker tag. Every deletion path clears
 * the map and rebuilds both copies, the rings and the markers. The Go button sends setup messages
 * to the service and opens the riding screen with the waypoints; when the rider comes back, the
 * waypoints are wiped and the screen closes.
 */
package com.welberel.wellfit_ya;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.MarkerOptionsParcel;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.UserProfile;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.IconButton;
import com.welberel.wellfit_ya.util.MusicControl;
import com.welberel.wellfit_ya.util.ToastUtil;
import com.welberel.wellfit_ya.util.Tools;
import com.welberel.wellfit_ya.util.TypeFaceUtil;
import com.welberel.wellfit_ya.util.WorkaroundMapFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.maps.android.SphericalUtil;
import com.xfinity.dahdit.DottedLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the map-ready callback for getMapAsync and as the click handler for the back text, Go,
 * waypoint-list and sensor-settings views, all dispatched by identity in onClick.
 */
public class YMCPowerCircleActivity extends BaseActivity implements
		OnMapReadyCallback, View.OnClickListener,
		GoogleApiClient.OnConnectionFailedListener {
	private final String TAG = "YMCPowerCircle";
	private Bike mBike;
	private CycleSettingDataHolder mCycleSettingDataHolder;
	private UserProfileSettingDataHolder mUserProfileSettingDataHolder;
	private TextView mTextViewBack;
	private Button goBtn;
	private IconButton mWaypointListBtn;
	private GoogleApiClient mGoogleApiClient;
	private ImageView mImageViewBle;
	/**
	 * Sentinel passed to showDeleteYesNoAlertDialog in place of a marker index to select
	 * multi-choice deletion; marker tags start at 0, so -1 never collides with a real index.
	 */
	private final int deleteMultiChoice = -1;

	private MarkerOptions markerOptions;
	private Marker marker;
	/**
	 * Static so it survives while the sensor settings screen is on top; set before that screen
	 * opens and consumed once in onResume to redraw missing rings.
	 */
	public static boolean backFromBtSet = false;
	/**
	 * Set after the riding screen is launched; the next onResume then deletes all waypoints and
	 * finishes this screen.
	 */
	private boolean backFromLocationPick = false;
	/**
	 * True only between a ring draw and the next clearMap, so onResume can tell whether rings must
	 * be redrawn.
	 */
	boolean mapHaveCircle = false;

	/**
	 * Ring radii, passed to SphericalUtil.computeOffset and so used as metres.
	 */
	double expwM, highM, stdM, ecoM, ecoPlusM;
	ImageView bleSettingBtn;

	/**
	 * On a connection or sync broadcast, the whole map is cleared, so rings are redrawn and
	 * markers are rebuilt from the stored options; a GATT disconnect leaves the existing drawing
	 * untouched.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			DebugUtil.d(TAG, "Riding action: " + action);

			switch (action) {
			case "com.welberel.util.action.cycle.computer.connected":
				clearMap();
				drawPowerCircle();
				reAddMarker();
				break;
			case "com.welberel.util.action.cycle.computer.gatt.disconnected":
				break;
			case "com.welberel.util.action.yep.meter_send_du_sync_one":
				clearMap();
				drawPowerCircle();
				reAddMarker();
				break;

			}

		}
	};

	@Override
	protected void onWellfitServiceConnected() {
		// Only the legend visibility is updated here, because the returned flag is ignored; the
		// rings wait for a location fix.
		checkNeedShowPowerCircle();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.power_circle_activity);

		initToolbar();
		initBtn();
		GetInfoApplication.setCurrentActivity(this);
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(
				R.id.power_circle_map);

		// The map arrives later in onMapReady, so mGoogleMap stays null until then.
		mapFragment.getMapAsync(this);
		WorkaroundMapFragment fragment = ((WorkaroundMapFragment) getFragmentManager()
				.findFragmentById(R.id.power_circle_map));
		fragment.setListener(() -> {
		});

		// PLACE PICKER
		if (!Places.isInitialized()) {
			Places.initialize(getApplicationContext(),
					getString(R.string.google_maps_key));
		}
		placesClient = Places.createClient(this);
		autocompleteSupportFragment = (AutocompleteSupportFragment) getSupportFragmentManager()
				.findFragmentById(R.id.autocomplete_fragment);
		// Only ID, name and coordinates are requested, which covers everything onPlaceSelected
		// reads.
		autocompleteSupportFragment.setPlaceFields(Arrays.asList(Place.Field.ID,
				Place.Field.NAME, Place.Field.LAT_LNG));
		autocompleteSupportFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
			@Override
			public void onPlaceSelected(Place place) {
				LatLng queriedLocation = place.getLatLng();
				DebugUtil.d(TAG, "autocomplete selected: " + place.getId());
				DebugUtil.d(TAG, "autocomplete selected: " + place.getName());
				DebugUtil.d(TAG, "autocomplete selected: "
						+ queriedLocation.latitude + ", "
						+ queriedLocation.longitude);

				CharSequence placeId = place.getId();
				CharSequence placeName = place.getName();

				DebugUtil.d("Show click Place", "Place selected: " + placeId
						+ " (" + placeName.toString() + ")");
				
				// Check marker count, if >= 30 stop add marker(show Toast notice)
				if (markerCount < 30) {
					markerOptions = new MarkerOptions()
							.position(place.getLatLng()).title(placeName.toString())
							.icon(BitmapDescriptorFactory
									.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
							.draggable(true);
					markerOptionsParcel.markerOptions[markerCount] = markerOptions;
					marker = mGoogleMap.addMarker(markerOptions);
					marker.setTag(markerCount);
					markerList.add(marker);
					markerCount++;
					DebugUtil.d(TAG, "MARKERCOUNT A = " + markerCount);
				} else {
					Toast.makeText(YMCPowerCircleActivity.this, getString(R.string.waypoints_limit), Toast.LENGTH_SHORT).show();
				}
				
				//clear the textView when finish choose a place
				new Handler().postDelayed(() -> autocompleteSupportFragment.setText(""), 10);
			}

			@Override
			public void onError(Status status) {
			}
		});

		mCycleSettingDataHolder = new CycleSettingDataHolder(this);
		mUserProfileSettingDataHolder = new UserProfileSettingDataHolder(this);
		// May be null; Go and the sensor-settings icon then send the rider to the cycle settings
		// screen instead.
		mBike = mCycleSettingDataHolder.getPreferredBike();
		initLegend();

		// Unregistered either in finish() or in onDestroy, never both.
		registerReceiver(mReceiver, makeDefaultIntentFilter());
	}

	/**
	 * Returns true only when the cycle computer is connected and the battery RSOC is non-zero, and
	 * shows or hides the legend to match; drawPowerCircle uses it as its gate. mWellfitService
	 * must already be bound.
	 */
	private boolean checkNeedShowPowerCircle() {
		DebugUtil.d(
				TAG,
				"Check POWER CIRCLE is YMC connected? "
						+ mWellfitService.isCycleComputerConnected()
						+ ", Battery RSOC? "
						+ mWellfitService.getYepBatteryRSOC());
		if (!mWellfitService.isCycleComputerConnected()
				|| mWellfitService.getYepBatteryRSOC() == 0) {
			legends.setVisibility(View.GONE);
			return false;
		} else {
			legends.setVisibility(View.VISIBLE);
		}
		return true;
	}

	/**
	 * Parallel five-entry arrays in eco-plus, eco, std, high, expw order, filled by
	 * drawPowerCircle and read by mapAddDonuts.
	 */
	int[] donutsColor;
	double [] mapDonutsDis;
	LinearLayout legends;
	int powerCircleWhiteColor = 0, powerCircleBlackColor = 0;
	private void initLegend() {
		legends = (LinearLayout) findViewById(R.id.legends);
		powerCircleWhiteColor = getResources().getColor(
				R.color.power_circle_a_mode_night);
		powerCircleBlackColor = getResources().getColor(
				R.color.power_circle_a_mode_day);
		dottedLineDay = (DottedLine) findViewById(R.id.legends_dots_day);
		dottedLineNight = (DottedLine) findViewById(R.id.legends_dots_night);
		// The night dotted line starts hidden to match the day-night switch, which starts
		// unchecked.
		dottedLineNight.setVisibility(View.GONE);
	}

	/**
	 * Builds a custom action bar view: a title, a back text routed through onClick, and a hidden
	 * BLE icon.
	 */
	private void initActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_back_ble);

		Toolbar parent = (Toolbar) getSupportActionBar().getCustomView()
				.getParent();
		parent.setContentInsetsAbsolute(0, 0);

		TextView textViewTitle = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title);
		Typeface typefaceForSetting = TypeFaceUtil
				.getTypefaceForPageTitle(this);
		textViewTitle.setTypeface(typefaceForSetting);
		textViewTitle.setText(getString(R.string.route));

		mTextViewBack = (TextView) actionBar.getCustomView().findViewById(
				R.id.textView_back);
		Typeface typeface3 = TypeFaceUtil.getTypeface3(this);
		mTextViewBack.setTypeface(typeface3);
		mTextViewBack.setText(getString(R.string.back));
		mTextViewBack.setOnClickListener(this);

		mImageViewBle = (ImageView) actionBar.getCustomView().findViewById(
				R.id.imageView_ble);
		mImageViewBle.setVisibility(View.GONE);

	}

	/**
	 * The toolbar becomes the action bar, so the up arrow reaches onOptionsItemSelected, while its
	 * right-hand icon opens sensor settings through onClick.
	 */
	private void initToolbar() {
		// Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("");
		toolbar.setContentInsetsAbsolute(0, 0);
		// Title
		TextView textViewTitle = (TextView) toolbar
				.findViewById(R.id.toolbar_title);
		Typeface typefaceForSetting = TypeFaceUtil
				.getTypefaceForPageTitle(this);
		textViewTitle.setTypeface(typefaceForSetting);
		textViewTitle.setText(getString(R.string.route));

		// BLE Settings

		bleSettingBtn = (ImageView) toolbar.findViewById(R.id.imageView_right);
		bleSettingBtn.setVisibility(View.VISIBLE);
		bleSettingBtn.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private void initBtn() {
		goBtn = (Button) findViewById(R.id.power_circle_go_btn);
		mWaypointListBtn = (IconButton) findViewById(R.id.show_waypoint_list_btn);
		goBtn.setTypeface(TypeFaceUtil.getTypeface3(this));
		mWaypointListBtn.setTypeface(TypeFaceUtil.getTypeface3(this));
		// Padding of three pixels per character of the label, e.g. an 8-character label gives 24.
		int iconPadding = mWaypointListBtn.getText().length()*3;
		mWaypointListBtn.setIconPadding(iconPadding);
		goBtn.setOnClickListener(this);
		mWaypointListBtn.setOnClickListener(this);

		/* DAY-NIGHT MODE CHANGE */
		dayNightSwitchCompat = (SwitchCompat) findViewById(R.id.day_night_mode_switch);
		dayNightSwitchCompat.setChecked(false);
		dayNightSwitchCompat
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Re-applying the same state does not fire the listener again; the switch
						// state picks the map style and the legend line, and is later sent to the
						// riding screen as IS_NIGHT_MODE.
						dayNightSwitchCompat.setChecked(isChecked);
						if (dayNightSwitchCompat.isChecked()) {
							Tools.changeGoogleMapStyle(TAG,
									YMCPowerCircleActivity.this, mGoogleMap,
									true);
							dottedLineDay.setVisibility(View.GONE);
							dottedLineNight.setVisibility(View.VISIBLE);
						} else {
							Tools.changeGoogleMapStyle(TAG,
									YMCPowerCircleActivity.this, mGoogleMap,
									false);
							dottedLineDay.setVisibility(View.VISIBLE);
							dottedLineNight.setVisibility(View.GONE);
						}

					}
				});
		/* *********************** */

	}

	/**
	 * Sets the map height to two thirds of the display height, dividing first: a height of 1000
	 * gives (1000/6)*4 = 166*4 = 664, not 666.
	 */
	private void initMapHeight() {
		// Set display area ratio to 4:6
		ViewGroup.LayoutParams params = mapFragment.getView().getLayoutParams();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		params.height = (size.y / 6) * 4;
		mapFragment.getView().setLayoutParams(params);
	}

	SwitchCompat dayNightSwitchCompat;
	private MapFragment mapFragment;
	DottedLine dottedLineDay, dottedLineNight;
	private GoogleMap mGoogleMap;
	private Location myPosition;
	AutocompleteSupportFragment autocompleteSupportFragment;
	PlacesClient placesClient;

	/**
	 * Installs the tap, info-window and drag handlers, then the my-location layer and the
	 * first-fix listener. The early return when neither location permission is granted leaves
	 * myPosition null, so no rings are ever drawn.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mGoogleMap = googleMap;
		mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
		mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
		mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				
				// Check marker count, if >= 30 stop add marker(show Toast notice)
				if (markerCount < 30) {
					// A tap does not add a marker at the tapped point; it presses the autocomplete
					// search button, and only a place chosen there becomes a waypoint.
					autocompleteSupportFragment.getView().findViewById(R.id.places_autocomplete_search_button).performClick();
				}else {
					Toast.makeText(YMCPowerCircleActivity.this, getString(R.string.waypoints_limit), Toast.LENGTH_SHORT).show();
				}
			}
		});

		mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				marker.hideInfoWindow();

			}
		});

		// Dragging never moves a waypoint. The start of a drag records the tag and asks whether to
		// delete it; the end of the drag removes the dragged marker and re-adds it from the stored
		// options at its original position with the same tag.
		mGoogleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

			// Shared across the three callbacks of this one listener, so a drag's end reads the
			// index its start stored.
			int index = 0;

			@Override
			public void onMarkerDrag(Marker draggedMarker) {
			}

			@Override
			public void onMarkerDragEnd(Marker draggedMarker) {
				draggedMarker.remove();
				mGoogleMap.addMarker(markerOptionsParcel.markerOptions[index])
						.setTag(index);
			}

			@Override
			public void onMarkerDragStart(Marker draggedMarker) {
				// Every add path sets an Integer tag, which this cast relies on.
				index = (Integer) draggedMarker.getTag();
				showDeleteYesNoAlertDialog(
						getString(R.string.remove_one_waypoint), index);
			}

		});

		if ((ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				&& (ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			return;
		} else {
			mGoogleMap.setMyLocationEnabled(true);
		}
		if (null != mGoogleMap) {
			mGoogleMap
					.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
						@Override
						public void onMyLocationChange(Location location) {
							// Only the first fix triggers a draw; later movement neither updates
							// myPosition nor moves the rings.
							if (myPosition == null) {
								myPosition = location;
								drawPowerCircle();
							}

						}
					});
		}

	}

	@Override
	public void onClick(View v) {

		if (v == mTextViewBack) {

			onBackPressed();

		} else if (v == mWaypointListBtn) {

			showPlaceInfoDialog();

		} else if (v == goBtn) {
			if (mBike == null) {
				// The rider has no bike yet: the message shows, the UI thread pauses 200 ms, then
				// cycle settings opens and Go stops here.
				ToastUtil.show(this, getString(R.string.enter_bike_tip), true,
						false);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(this, CycleSettingActivity.class);
				startActivity(intent);
				return;
			}

			if (WellfitService.mBleCycleComputerHandler.isConnected()) {
				// When connected, the sensor data is sent in its D4 form, then after a 200 ms
				// pause the riding data is reset twice.
				getWellfitService().send(
						getWellfitService().getSensorData().toD4(false));
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Reset all riding data and elapsed time, but distance still
				// record
				getWellfitService().requestToResetRidingData();
				// next D5 for set elapsed time to 0, still have distance
				getWellfitService().requestToResetRidingData();
			}

			MusicControl.getPlayerState();

			// The profile is looked up for the chosen bike; D0 and D1 are sent only when a profile
			// exists and the link is up, with a delay between them.
			UserProfile userProfile = mUserProfileSettingDataHolder
					.getUserProfile(mBike);
			getWellfitService().setBikeAndUserProfile(mBike, userProfile);
			if (userProfile != null && WellfitService.mBleCycleComputerHandler.isConnected()) {
				getWellfitService().send(userProfile.toD0());
				// wait and send D1
				Tools.d0AndD1Delay();
				getWellfitService().send(userProfile.toD1());
			}

			// The service reset runs whether or not the link is up; riding mode is switched on
			// only when connected, after another 200 ms pause.
			getWellfitService().reset();

			if (WellfitService.mBleCycleComputerHandler.isConnected()) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getWellfitService().changeToRidingMode(true);
			}

			if (WellfitService.mBleCycleComputerHandler.isConnected()) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// The extras carry the waypoint options, whether any markers exist, and the night-mode
			// state; backFromLocationPick makes the next onResume wipe the waypoints and finish.
			stopDownloadHistoryService();
			getWellfitService().setGoClick(true);
			Intent intent = new Intent(this, RidingViewActivity.class);
			intent.putExtra(WAYPOINTS, markerOptionsParcel);
			intent.putExtra(WAYPOINTS_BOOLEAN, markerList.size() > 0);
			intent.putExtra(IS_NIGHT_MODE, dayNightSwitchCompat.isChecked());
			startActivity(intent);
			backFromLocationPick = true;

		} else if (v == bleSettingBtn) {
			// Set even when there is no bike, so the next onResume may redraw rings after
			// returning from cycle settings as well.
			backFromBtSet = true;
			Intent intent = new Intent(this, SensorSettingActivity.class);
			if (mBike != null) {
				intent.putExtra("BikeId", mBike.getId());
				startActivity(intent);
			} else {
				ToastUtil.show(this, getString(R.string.enter_bike_tip), true,
						false);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Intent bintent = new Intent(this, CycleSettingActivity.class);
				startActivity(bintent);
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		DebugUtil.e("Google Places API Fial",
				"Google Places API connection failed with error code: "
						+ connectionResult.getErrorCode());

		Toast.makeText(
				this,
				"Google Places API connection failed with error code:"
						+ connectionResult.getErrorCode(), Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Returns a square around center whose corners lie radius*sqrt(2) away at bearings 225
	 * (south-west) and 45 (north-east), putting each edge about radius from the center; e.g.
	 * radius 1000 places corners about 1414 m away diagonally.
	 */
	public LatLngBounds toBounds(LatLng center, double radius) {
		LatLng southwest, northeast;
		southwest = SphericalUtil.computeOffset(center, radius * Math.sqrt(2.0),
				225);
		northeast = SphericalUtil.computeOffset(center, radius * Math.sqrt(2.0),
				45);
		return new LatLngBounds(southwest, northeast);
	}

	private static final int REQUEST_PLACE_PICKER = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results with request code 1 stop here; all others go to the superclass.
		if (requestCode != REQUEST_PLACE_PICKER) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Raw list of Integer positions into markerList, filled by the list dialog or by onResume and
	 * consumed by deleteMarkersByMultiChoice.
	 */
	ArrayList seletedItems = new ArrayList();

	/**
	 * Lists waypoints as "[01] title" through "[09] title", then "[10] title" onward, so index 0
	 * shows as [01] and index 11 as [12]. OK discards the selection; Delete asks for confirmation
	 * showing how many are selected.
	 */
	private void showPlaceInfoDialog() {
		if (markerList.size() == 0) {
			Toast.makeText(this, getString(R.string.no_waypoint),
					Toast.LENGTH_LONG).show();
			return;
		}

		seletedItems = new ArrayList();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String[] arrayList = new String[markerList.size()];
		for (int i = 0; i < markerList.size(); i++) {
			if (i + 1 < 10) {
				arrayList[i] = "[0" + (i + 1) + "] "
						+ markerList.get(i).getTitle();
			} else {
				arrayList[i] = "[" + (i + 1) + "] "
						+ markerList.get(i).getTitle();
			}
		}

		String textDialogTitle = Tools.changeStringColor(
				getString(R.string.waypoints_dlg_title),
				getResources().getColor(R.color.title_background));

		builder.setTitle(textDialogTitle)
				.setMultiChoiceItems(arrayList, null,
						new DialogInterface.OnMultiChoiceClickListener() {

							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								if (isChecked) {
									seletedItems.add(which);
								} else if (seletedItems.contains(which)) {
									// Removing by Integer.valueOf removes the position as a value,
									// not the element at that list index.
									seletedItems.remove(Integer.valueOf(which));
								}
							}
						})
				.setCancelable(false)

				.setPositiveButton(getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								seletedItems.clear(); // clear it
							}
						})
				.setNegativeButton(getString(R.string.btnDelete),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// start delete marker
								if (seletedItems.size() > 0) {
									showDeleteYesNoAlertDialog(
											String.format(
													getString(R.string.remove_waypoints),
													seletedItems.size()),
											deleteMultiChoice);
								}

							}

						})

				.setNeutralButton(android.R.string.selectAll, null);

		final AlertDialog alertDialog = builder.create();

		alertDialog.show();

		alertDialog.setCanceledOnTouchOutside(false);
		Button buttonNeutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		buttonNeutral.setOnClickListener(new View.OnClickListener() {
			// Per-dialog toggle starting false; it ignores boxes ticked by hand, so the first
			// press always selects all.
			boolean isAllChecked = false;

			@Override
			public void onClick(final View v) {
				ListView listView = alertDialog.getListView();

				if (!isAllChecked) {
					seletedItems.clear();
					isAllChecked = true;
					for (int i = 0; i < markerList.size(); i++) {
						seletedItems.add(i);
					}
				} else {
					isAllChecked = false;
					seletedItems.clear();
				}
				for (int i = 0; i < listView.getCount(); i++) {
					listView.setItemChecked(i, isAllChecked);
				}
			}
		});
	}

	/**
	 * Removes the selected positions, then rebuilds options and markers with fresh tags 0..n-1 and
	 * redraws the rings that clearMap erased. Sorting ascending and subtracting offset corrects
	 * for earlier removals shifting later items left: selecting [1, 3] from 5 markers removes
	 * index 1, then 3-1 = 2, which held the original item 3.
	 */
	private void deleteMarkersByMultiChoice() {
		clearMap();

		markerOptionsParcel.clearMarkerOptions();

		Collections.sort(seletedItems);

		int offset = 0;
		for (int i = 0; i < seletedItems.size(); i++) {
			DebugUtil.d(TAG, "seletedItems content = " + seletedItems.get(i));

			int index = ((Integer) seletedItems.get(i)).intValue() - offset;

			DebugUtil.d(TAG, "removeIndex = " + index + ", markerList.size="
					+ markerList.size());

			if (index > -1) {
				markerList.remove(index);
				offset++;
			}
		}

		boolean isMarkerZeroCount = false;
		// With no markers left, markerCount returns to 0 and nothing is re-added.
		if (markerList.size() == 0) {
			isMarkerZeroCount = true;
			markerCount = 0;
			DebugUtil.d(TAG, "MARKERCOUNT B = " + markerCount);
		}

		if (!isMarkerZeroCount) {
			// Options are rebuilt from position, title and snippet of each surviving marker, so
			// markerOptionsParcel slot i again matches markerList position i.
			for (int i = 0; i < markerList.size(); i++) {
				markerOptions = new MarkerOptions()
						.position(markerList.get(i).getPosition())
						.title(markerList.get(i).getTitle())
						.snippet(markerList.get(i).getSnippet())
						.icon(BitmapDescriptorFactory
								.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
						.draggable(true);
				markerOptionsParcel.markerOptions[i] = markerOptions;
				markerCount = markerList.size();
				DebugUtil.d(TAG, "MARKERCOUNT C = " + markerCount);
			}

			// The old marker objects are dropped and replaced by new ones carrying the fresh tags.
			markerList.clear();

			for (int i = 0; i < markerCount; i++) {
				marker = mGoogleMap.addMarker(markerOptionsParcel.markerOptions[i]);
				marker.setTag(i);
				markerList.add(marker);
			}
		}

		drawPowerCircle();
	}

	/**
	 * Single-item version of the multi-choice rebuild; index is the tag recorded at drag start,
	 * which equals the marker's list position.
	 */
	private void deleteMarkersByMapLongClick(int index) {
		clearMap();

		markerOptionsParcel.clearMarkerOptions();
		markerList.remove(index);

		boolean isMarkerZeroCount = false;
		if (markerList.size() == 0) {
			isMarkerZeroCount = true;
			markerCount = 0;
			DebugUtil.d(TAG, "MARKERCOUNT B = " + markerCount);
		}

		if (!isMarkerZeroCount) {
			for (int i = 0; i < markerList.size(); i++) {
				markerOptions = new MarkerOptions()
						.position(markerList.get(i).getPosition())
						.title(markerList.get(i).getTitle())
						.snippet(markerList.get(i).getSnippet())
						.icon(BitmapDescriptorFactory
								.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
						.draggable(true);
				markerOptionsParcel.markerOptions[i] = markerOptions;
				markerCount = markerList.size();
				DebugUtil.d(TAG, "MARKERCOUNT C = " + markerCount);
			}

			markerList.clear();

			for (int i = 0; i < markerCount; i++) {
				marker = mGoogleMap.addMarker(markerOptionsParcel.markerOptions[i]);
				marker.setTag(i);
				markerList.add(marker);
			}
		}

		drawPowerCircle();
	}

	/**
	 * Yes dispatches on the sentinel: -1 deletes the multi-choice selection, any other value
	 * deletes that one marker; No and an outside touch do nothing.
	 */
	private void showDeleteYesNoAlertDialog(String string,
			final int deleteIndex) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(string)
				.setPositiveButton(getString(android.R.string.yes),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								if (deleteIndex == deleteMultiChoice) {
									deleteMarkersByMultiChoice();
								} else {
									deleteMarkersByMapLongClick(deleteIndex);
								}
							}
						})
				.setNegativeButton(getString(android.R.string.no),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

		AlertDialog alertDialog = builder.create();

		// Touching outside dismisses the dialog
		alertDialog.setCanceledOnTouchOutside(true);

		alertDialog.show();
	}

	/**
	 * The camera centres on the position at zoom 14 even when the rings are hidden. Rings are
	 * drawn only after a location fix and a passed gate; each radius comes from
	 * calculateFiveModeDis, and drawing sets mapHaveCircle.
	 */
	private void drawPowerCircle() {
		if (myPosition != null) {
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(myPosition.getLatitude(), myPosition
							.getLongitude()), 14));
		}
		if (!checkNeedShowPowerCircle()) {
			return;
		}

		if (myPosition != null) {
			DebugUtil.i(
					TAG,
					"RSOC All Mode value, PlusEco = "
							+ mWellfitService.getYepPlusECOMode() + ", Eco = "
							+ mWellfitService.getYepECOMode() + ", Std = "
							+ mWellfitService.getYepSTDMode() + ", HIGH = "
							+ mWellfitService.getYepHIGHMode() + ", EXPW = "
							+ mWellfitService.getYepEXPWMode());

			ecoPlusM = calculateFiveModeDis(mWellfitService.getYepPlusECOMode());
			ecoM = calculateFiveModeDis(mWellfitService.getYepECOMode());
			stdM = calculateFiveModeDis(mWellfitService.getYepSTDMode());
			highM = calculateFiveModeDis(mWellfitService.getYepHIGHMode());
			expwM = calculateFiveModeDis(mWellfitService.getYepEXPWMode());

			DebugUtil.i(TAG,
					"RSOC = " + mWellfitService.getYepBatteryRSOC() + ", N = "
							+ mWellfitService.getYepNominalCapacity()
							+ ", All type value. " + "\r\nECO+ = " + ecoPlusM
							+ ", ECO = " + ecoM + ", STD = " + stdM
							+ ", HIGH = " + highM + ", EXP = " + expwM);

			donutsColor = new int[] {
					 getResources().getColor(R.color.power_circle_eco_plus_l2),
					 getResources().getColor(R.color.power_circle_eco_l2),
					 getResources().getColor(R.color.power_circle_std_l2),
					 getResources().getColor(R.color.power_circle_high_l2),
					 getResources().getColor(R.color.power_circle_expw_l2) };

			mapDonutsDis = new double[] { ecoPlusM, ecoM, stdM, highM, expwM };
			mapAddDonuts();
			mapHaveCircle = true;
		}
	}

	/**
	 * Draws from the last entry to the first, each outline using 360 points at one-degree
	 * bearings. The last entry is a full disc; every other entry cuts a hole at the radius of the
	 * first later entry whose distance is positive, or is drawn full if none is. With distances
	 * [10000, 8000, 6000, 4000, 2000], expw is a 2 km disc, high a ring from 2 to 4 km, and
	 * eco-plus a ring from 8 to 10 km.
	 */
	private void mapAddDonuts() {
		double dis = 0.0;
		LatLng currentLatLng = new LatLng(myPosition.getLatitude(),
				myPosition.getLongitude());
		for (int i = mapDonutsDis.length - 1; i >= 0; i--) {
			List<LatLng> firstLaLngList = new ArrayList<LatLng>();
			List<LatLng> secondLaLngList = new ArrayList<LatLng>();
			for (int difAngle = 0; difAngle < 360; difAngle++) {
				if (i != mapDonutsDis.length - 1) {
					dis = mapDonutsDis[i];
					firstLaLngList.add(SphericalUtil.computeOffset(
							currentLatLng, dis, difAngle));
					// the hole is the next ring outwards with a positive distance
					for (int j = i; j < mapDonutsDis.length; j++) {
						if (j + 1 < mapDonutsDis.length
								&& mapDonutsDis[j + 1] > 0.0) {
							secondLaLngList.add(SphericalUtil.computeOffset(
									currentLatLng, mapDonutsDis[j + 1],
									difAngle));
							break;
						}
					}
				} else {
					dis = mapDonutsDis[i];
					firstLaLngList.add(SphericalUtil.computeOffset(
							currentLatLng, dis, difAngle));
				}
			}
			if (!secondLaLngList.isEmpty()) {
				if (i == mapDonutsDis.length - 1) {
					mGoogleMap.addPolygon(new PolygonOptions()
							.addAll(firstLaLngList).strokeWidth(0)
							.fillColor(donutsColor[i]));
				} else {
					mGoogleMap.addPolygon(new PolygonOptions()
							.addAll(firstLaLngList).addHole(secondLaLngList)
							.strokeWidth(0).fillColor(donutsColor[i]));
				}
			} else {
				if (i == mapDonutsDis.length - 1) {
					mGoogleMap.addPolygon(new PolygonOptions()
							.addAll(firstLaLngList).strokeWidth(0)
							.fillColor(donutsColor[i]));
				} else {
					mGoogleMap.addPolygon(new PolygonOptions()
							.addAll(firstLaLngList).strokeWidth(0)
							.fillColor(donutsColor[i]));
				}
			}

		}
	}

	/**
	 * Multiplies left to right in double, so rsoc/100 never truncates: mode 0.5, capacity 10000
	 * and RSOC 80 give 0.5*10000*80/100 = 4000.
	 */
	private double calculateFiveModeDis(double modeType) {
		double vN = mWellfitService.getYepNominalCapacity();
		long rsoc = mWellfitService.getYepBatteryRSOC();
		return modeType * vN * rsoc / 100;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (backFromBtSet) {
			// mapHaveCircle is set when the rings are drawn and reset by clearMap.
			if (!mapHaveCircle) {
				drawPowerCircle();
				DebugUtil.d(TAG, "mapHaveCircle C = " + mapHaveCircle);
			}
			backFromBtSet = false;
		}

		// After returning from the riding screen with a ready map, every waypoint is selected and
		// deleted and the screen finishes; with no waypoints it stays open.
		if (backFromLocationPick) {
			if (mGoogleMap!=null) {
				if (markerList.size() > 0) {
					//reset waypoint
					for (int i = 0; i < markerList.size(); i++) {
						seletedItems.add(i);
					}
					deleteMarkersByMultiChoice();
					//reset waypoint
					seletedItems.clear(); // clear it
					finish();
				}
			}
			backFromLocationPick = false;
		}
	}

	/**
	 * Re-creates markers from the stored options with tags 0..markerCount-1 and makes them the
	 * whole of markerList.
	 */
	private void reAddMarker() {
		// Tags are reassigned from 0 so they keep matching both list positions and option slots.
		markerList.clear();
		for (int i = 0; i < markerCount; i++) {
			marker = mGoogleMap.addMarker(markerOptionsParcel.markerOptions[i]);
			marker.setTag(i);
			markerList.add(marker);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The receiver is released here, as well as the activity being finished.
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen destroyed without finish(), as on a rotation, still holds the receiver that
		// finish() would have unregistered.
		if (!isFinishing()) {
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Waypoint options sent to the riding screen, kept in the same order as markerList and rebuilt
	 * after every deletion.
	 */
	private MarkerOptionsParcel markerOptionsParcel = new MarkerOptionsParcel();

	/**
	 * Number of waypoints, which is also the next tag and slot to fill.
	 */
	private int markerCount = 0;
	private List<Marker> markerList = new ArrayList<Marker>();

	/**
	 * Keys for the extras put on the riding-screen intent.
	 */
	public static final String WAYPOINTS = "WAY_POINTS";
	public static final String WAYPOINTS_BOOLEAN = "WAYPOINTS_BOOLEAN";
	public static final String IS_NIGHT_MODE = "GOOGLEMAP_NIGHT_MODE";
	/**
	 * Removes every marker and ring, so callers must redraw rings and re-add markers; the flag
	 * reset lets onResume redraw.
	 */
	public void clearMap() {
		mGoogleMap.clear();
		mapHaveCircle = false;
		DebugUtil.d(TAG, "mapHaveCircle A = " + mapHaveCircle);
	}

	/**
	 * Marks the map as holding a circle, so onResume will not redraw.
	 */
	public Circle mapAddCircle(CircleOptions options) {
		mapHaveCircle = true;
		DebugUtil.d(TAG, "mapHaveCircle B = " + mapHaveCircle);
		return mGoogleMap.addCircle(options);
	}

}
