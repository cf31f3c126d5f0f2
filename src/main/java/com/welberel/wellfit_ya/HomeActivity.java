/*
 * Each page fragment is added to the fragment manager under a tag and kept in mPages, which the
 * anonymous PagerAdapter reads directly, using the fragment's own view as the pager page. When the
 * service connects, onWellfitServiceConnected inserts the information page at index 1 and makes
 * the pager rebuild all pages. A receiver registered in onCreate and unregistered in onDestroy
 * passes battery updates to the information page once both it and the service exist. The options
 * menu opens the other screens, the profile one for a result.
 */
package com.welberel.wellfit_ya;

import android.Manifest;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welberel.wellfit_ya.dataholder.ActivityInstanceDataHolder;
import com.welberel.wellfit_ya.fragment.EmailNotifySettingFragment;
import com.welberel.wellfit_ya.fragment.HomeFragment;
import com.welberel.wellfit_ya.fragment.InformationFragment2;

import java.util.ArrayList;
import java.util.List;

/**
 * Home: the home page, the information page (added once the service is bound, because it reads the
 * service when its view is made) and the notification-access page, swiped in a ViewPager. The pages
 * are framework fragments added without a container; the pager shows their views.
 */
public class HomeActivity extends BaseActivity {
	final String TAG = "Welberel/HomeActivity";
	public static final int REQUEST_PROFILE = 1;
	private static final int MENU_PROFILE = 1, MENU_MY_BIKE = 2, MENU_HISTORY = 3, MENU_DATA_SETTING = 4,
			MENU_SKIN_SETTING = 5, MENU_DEBUG = 6;

	/**
	 * List order is the pager order; inserting by index shifts every later page one place to the
	 * right.
	 */
	private final List<Fragment> mPages = new ArrayList<>();
	/**
	 * Null until the service first connects, and that null is what stops the page from being added
	 * twice.
	 */
	private InformationFragment2 mInformationFragment;
	private ViewPager mViewPager;

	private final PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so an identity check is
			// enough here.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Relies on the fragment having already created its view, since the page is that view.
			View view = mPages.get(position).getView();
			// A view shown again after notifyDataSetChanged can still have a parent, and
			// ViewGroup.addView throws for a view that already has one, so it is detached first.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, which is
			// how an insertion into mPages becomes visible.
			return POSITION_NONE;
		}
	};

	private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Battery broadcasts that arrive before the information page or the service exists are
			// dropped.
			if (mInformationFragment != null && mWellfitService != null) {
				mInformationFragment.updateSensorBatteryData(mWellfitService);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Published as a static reference; onDestroy clears it only while it still points to this
		// instance, so a newer Home screen keeps its entry.
		ActivityInstanceDataHolder.HomeActivity = this;
		GetInfoApplication.setCurrentActivity(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		mViewPager = (ViewPager) findViewById(R.id.home_pager);

		// Starting order is home at 0 and notification access at 1; the information page is later
		// inserted between them.
		addPage(new HomeFragment(), 0);
		addPage(new EmailNotifySettingFragment(), 1);
		mViewPager.setAdapter(mPagerAdapter);

		registerReceiver(mBatteryReceiver,
				new IntentFilter("com.welberel.util.action.sensor.battery.data.display.update"));
		ActivityCompat.requestPermissions(this, new String[] {
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS }, 0);
	}

	private void addPage(Fragment fragment, int position) {
		// commit() runs the transaction later on the main thread, while mPages changes at once.
		getFragmentManager().beginTransaction().add(fragment, "home_page_" + position).commit();
		// position is an index into mPages, so it must be no larger than the current list size.
		mPages.add(position, fragment);
	}

	@Override
	protected void onWellfitServiceConnected() {
		// isFinishing skips the work on a screen that is already closing.
		if (mInformationFragment == null && !isFinishing()) {
			mInformationFragment = new InformationFragment2();
			// commitNow runs the transaction at once, so the fragment is in place before the pager
			// asks for its view below.
			getFragmentManager().beginTransaction().add(mInformationFragment, "home_page_info").commitNow();
			// Index 1 puts the information page right after home and moves the notification page
			// to index 2.
			mPages.add(1, mInformationFragment);
			mPagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_PROFILE, 0, R.string.menu_profile);
		menu.add(0, MENU_MY_BIKE, 1, R.string.menu_my_bike);
		menu.add(0, MENU_HISTORY, 2, R.string.menu_history);
		menu.add(0, MENU_DATA_SETTING, 3, R.string.menu_data_setting);
		menu.add(0, MENU_SKIN_SETTING, 4, R.string.menu_skin_setting);
		menu.add(0, MENU_DEBUG, 5, R.string.menu_debug);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_PROFILE:
				Intent intent = new Intent(this, UserProfileSettingActivity.class);
				// Started with REQUEST_PROFILE, so the result comes back to this screen with
				// request code 1.
				intent.putExtra("IsFromHomeActivity", true);
				startActivityForResult(intent, REQUEST_PROFILE);
				return true;
			case MENU_MY_BIKE:
				startActivity(new Intent(this, MyBikeAcitivity.class));
				return true;
			case MENU_HISTORY:
				startActivity(new Intent(this, HistoryDataListActivity.class));
				return true;
			case MENU_DATA_SETTING:
				startActivity(new Intent(this, DataSettingActivity.class));
				return true;
			case MENU_SKIN_SETTING:
				startActivity(new Intent(this, SkinSettingActivity1.class));
				return true;
			case MENU_DEBUG:
				startActivity(new Intent(this, DebugPageActivity.class));
				return true;
		}
		// Ids not listed above fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mBatteryReceiver);
		if (ActivityInstanceDataHolder.HomeActivity == this) {
			ActivityInstanceDataHolder.HomeActivity = null;
		}
		super.onDestroy();
	}
}
