/*
 * Lets the user choose skin items from a list and requires exactly four to be selected before
 * moving on to SkinSettingActivity2. The activity and its adapter share one list, so a tap changes
 * an item in place and the adapter redraws it from that same list. On confirm, the selected items
 * are numbered 1 to 4 in list order, all others get 0, and the whole list is stored through
 * SkinSettingDataHolder. The activity registers itself in ActivityInstanceDataHolder while alive
 * so the second step can finish it.
 */
package com.welberel.wellfit_ya;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.welberel.wellfit_ya.dataholder.ActivityInstanceDataHolder;
import com.welberel.wellfit_ya.dataholder.SkinSettingDataHolder;
import com.welberel.wellfit_ya.entity.SkinSettingItem;
import com.welberel.wellfit_ya.util.TypeFaceUtil;

import java.util.List;

public class SkinSettingActivity1 extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	final String TAG = "Echowell/SkinSettingActivity1";

	private ListView mListView;
	/**
	 * Same list object the adapter reads, so toggling an element here is what getView shows after
	 * notifyDataSetChanged.
	 */
	private List<SkinSettingItem> mItems;
	private ItemAdapter mItemAdapter;
	private TextView mTextViewBack;
	private TextView mTextViewDone;
	private ImageView mImageViewDone;
	private SkinSettingDataHolder mSkinSettingDataHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sking_setting1);
		// Created before initViews, which reads the stored items from it.
		mSkinSettingDataHolder = new SkinSettingDataHolder(this);
		initToolbar();
		initViews();
		// Static reference lets SkinSettingActivity2.closeSettingActivity finish this instance;
		// onDestroy clears it so no finished activity stays referenced.
		ActivityInstanceDataHolder.SkinSettingActivity1 = this;
		GetInfoApplication.setCurrentActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityInstanceDataHolder.SkinSettingActivity1 = null;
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
		// The up arrow enabled in initToolbar leaves without saving any toggles.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.listView);
		mItems = mSkinSettingDataHolder.getAll();
		mItemAdapter = new ItemAdapter(mItems);
		mListView.setAdapter(mItemAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition returns the adapter's getItem, which is the element of mItems itself,
		// so the toggle changes the shared list directly.
		final SkinSettingItem skinSettingItem = (SkinSettingItem) mListView.getItemAtPosition(position);
		skinSettingItem.setSelected(!skinSettingItem.isSelected());
		mItemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == mTextViewBack) {
			finish();
		} else if (v == mTextViewDone) {
			if (save()) {
				finish();
				// finish only marks this activity to close, so the method continues and starts the
				// second step from it.
				startActivity(new Intent(this, SkinSettingActivity2.class));
			}
		} else if (v == mImageViewDone) {
			if (save()) {
				finish();
				startActivity(new Intent(this, SkinSettingActivity2.class));
			}
		}
	}

	/**
	 * Saves the items if exactly four are selected, otherwise shows a tip.
	 * @return true if the items were saved
	 */
	private boolean save() {
		// Counts selected items over the whole list; an empty list gives 0 and fails the check
		// below.
		int selectedItemCount = 0;
		for (SkinSettingItem skinSettingItem : mItems) {
			if (skinSettingItem.isSelected()) {
				selectedItemCount++;
			}
		}

		// Exactly four, not at least four: with 3 or 5 selected the tip dialog opens, false is
		// returned, and the screen stays open.
		boolean hasFourSelectedItem = selectedItemCount == 4;

		if (hasFourSelectedItem) {
			// Orders are written into the items before storing so the stored list carries them for
			// SkinSettingActivity2.
			setDefaultOrders();
			mSkinSettingDataHolder.set(mItems);
			return true;
		} else {
			showDialog();
			return false;
		}
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder
				.setMessage(getString(R.string.need_four_items_tip))
				.setPositiveButton(getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							// The OK button only dismisses the dialog; the selection is left as it
							// was.
							public void onClick(DialogInterface dialog, int whichButton) {}
						}
				).show();

		// The message view is looked up after show(), because an AlertDialog builds its content
		// views only when first shown.
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void setDefaultOrders() {
		// Example: six items with the 2nd, 3rd, 5th and 6th selected get orders 0, 1, 2, 0, 3, 4;
		// unselected items always get 0.
		int order = 0;
		for (SkinSettingItem skinSettingItem : mItems) {
			if (skinSettingItem.isSelected()) {
				order++;
				skinSettingItem.setOrder(order);
			} else {
				skinSettingItem.setOrder(0);
			}
		}
	}

	private class ItemAdapter extends BaseAdapter {
		/**
		 * Taken from the enclosing activity when the adapter is constructed.
		 */
		private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		private List<SkinSettingItem> items;

		public ItemAdapter(List<SkinSettingItem> items) {
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SkinSettingItem skinSettingItem = items.get(position);
			// Rows are recycled, so both images are set on every call; otherwise a reused row
			// would keep the previous item's picture and checkbox state.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_skin, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_skin);
			imageView.setImageResource(skinSettingItem.getImageResourceId());
			ImageView imageViewCheckbox = (ImageView) convertView.findViewById(R.id.imageView_checkbox);
			if (skinSettingItem.isSelected()) {
				imageViewCheckbox.setImageResource(R.drawable.img_checkbox2);
			} else {
				imageViewCheckbox.setImageResource(R.drawable.img_checkbox1);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}
	}

	@Override
	public void onBackPressed() {
		// Leaves without saving, the same as the up arrow.
		finish();
	}

	@Override
	protected void onWellfitServiceConnected() {
	}
}
