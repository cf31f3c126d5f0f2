/*
 * Second skin-setting step: shows the stored items, including the orders set by
 * SkinSettingActivity1, in a SkinSettingView. On confirm it writes the view's data back through
 * SkinSettingDataHolder. It then finishes both steps through the static references in
 * ActivityInstanceDataHolder. Back, up and the back text return to step 1 by finishing this screen
 * and starting a new SkinSettingActivity1, which reads the stored items again.
 */
package com.welberel.wellfit_ya;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.welberel.wellfit_ya.dataholder.ActivityInstanceDataHolder;
import com.welberel.wellfit_ya.dataholder.SkinSettingDataHolder;
import com.welberel.wellfit_ya.util.TypeFaceUtil;
import com.welberel.wellfit_ya.view.SkinSettingView;

public class SkinSettingActivity2 extends BaseActivity implements View.OnClickListener {

	final String TAG = "Echowell/SkinSettingActivity2";

	private SkinSettingView mSkinSettingView;
	private TextView mTextViewBack;
	private TextView mTextViewDone;
	private ImageView mImageViewDone;
	private SkinSettingDataHolder mSkinSettingDataHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sking_setting2);
		mSkinSettingDataHolder = new SkinSettingDataHolder(this);
		initToolbar();
		initViews();
		// Registered so closeSettingActivity can reach this instance through the same static field
		// step 1 uses; cleared in onDestroy.
		ActivityInstanceDataHolder.SkinSettingActivity2 = this;
		GetInfoApplication.setCurrentActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityInstanceDataHolder.SkinSettingActivity2 = null;
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_back_done);
		Toolbar parent = (Toolbar) getSupportActionBar().getCustomView().getParent();
		parent.setContentInsetsAbsolute(0, 0);

		TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		textViewTitle.setTypeface(TypeFaceUtil.getTypeface1(this));
		textViewTitle.setText(getString(R.string.menu_skin_setting));
		mTextViewBack = (TextView) actionBar.getCustomView().findViewById(R.id.textView_back);
		mTextViewBack.setTypeface(TypeFaceUtil.getTypeface3(this));
		mTextViewBack.setOnClickListener(this);
		mTextViewDone = (TextView) actionBar.getCustomView().findViewById(R.id.textView_done);
		mTextViewDone.setTypeface(TypeFaceUtil.getTypeface3(this));
		mTextViewDone.setOnClickListener(this);
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("");
		toolbar.setContentInsetsAbsolute(0, 0);

		TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setTypeface(TypeFaceUtil.getTypefaceForPageTitle(this));
		toolbarTitle.setText(getString(R.string.menu_skin_setting));

		mImageViewDone = (ImageView) toolbar.findViewById(R.id.imageView_right);
		mImageViewDone.setImageResource(R.drawable.img_icon_check);
		mImageViewDone.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// A new step 1 instance is started because step 1 finished itself when it opened this
			// screen; changes made here are not saved.
			startActivity(new Intent(this, SkinSettingActivity1.class));
		}
		return super.onOptionsItemSelected(item);
	}

	private void initViews() {
		mSkinSettingView = (SkinSettingView) findViewById(R.id.skinSettingView);
		// Starts from whatever step 1 last stored, with the four selected items already ordered.
		mSkinSettingView.setData(mSkinSettingDataHolder.getAll());
	}

	@Override
	public void onClick(View v) {
		if (v == mTextViewBack) {
			finish();
			startActivity(new Intent(this, SkinSettingActivity1.class));
		} else if (v == mTextViewDone) {
			// Saved before both screens are finished, so the stored data is written first.
			save();
			closeSettingActivity();
		} else if (v == mImageViewDone) {
			save();
			closeSettingActivity();
		}
	}

	private void save() {
		// Stores the view's list as returned, without the four-item check that step 1 applies.
		mSkinSettingDataHolder.set(mSkinSettingView.getData());
	}

	private void closeSettingActivity() {
		// Step 1 clears this field in its onDestroy, so it may already be null here.
		if (ActivityInstanceDataHolder.SkinSettingActivity1 != null) {
			ActivityInstanceDataHolder.SkinSettingActivity1.finish();
		}

		// Refers to this activity itself, registered in onCreate.
		if (ActivityInstanceDataHolder.SkinSettingActivity2 != null) {
			ActivityInstanceDataHolder.SkinSettingActivity2.finish();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Same path as the back text and the up arrow: the user returns to the selection list.
		startActivity(new Intent(this, SkinSettingActivity1.class));
	}

	@Override
	protected void onWellfitServiceConnected() {
	}
}
