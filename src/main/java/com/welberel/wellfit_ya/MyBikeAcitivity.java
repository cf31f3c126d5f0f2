/*
 * Lists every stored bike with its icon and marks the preferred one, and lets the user create,
 * edit, choose or delete bikes. Bikes are read from BikeDao into mItems, and the inner adapter
 * renders that same list object, so each reload must change the list in place and then notify the
 * adapter. Tapping a row records clickedPos and mSelectedBike, and the action dialog then works on
 * that bike: it makes it the preferred bike in CycleSettingDataHolder, opens CycleSettingActivity
 * to edit it, or goes through a yes/no dialog into deleteRecord. Creating or editing returns
 * through onActivityResult, which reloads the list only on an OK result.
 */
package com.welberel.wellfit_ya;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.handler.CycleBitmapHandler;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.ToastUtil;
import com.welberel.wellfit_ya.util.TypeFaceUtil;
import com.welberel.wellfit_ya.view.ShapeImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class MyBikeAcitivity extends BaseActivity implements View.OnClickListener {

    final String TAG = "Welberel/MyBikeAcitivity";
    /**
     * Request code for CycleSettingActivity; onActivityResult reloads the bikes only when this
     * code comes back with RESULT_OK.
     */
    private final int ACTION_UPDATE_USER_AND_BIKE_DATA = 171;
    /**
     * These values are compared with the index of the tapped entry in R.array.my_bike_menu_items,
     * so they must follow the order of that string array.
     */
    final int ACTION_USE_THIS_BIKE = 0;
    final int ACTION_EDIT = 1;
    final int ACTION_DELETE = 2;
    final int ACITON_CANCEL = 3;
    private RecyclerView recyclerListView;
    private BikeItemAdapter bikeItemAdapter;
    private BikeDao mBikeDao;
    /**
     * The adapter keeps this exact list object, so replacing the reference instead of editing its
     * contents would leave the adapter showing the old bikes.
     */
    private List<Bike> mItems = new ArrayList<>();
    /**
     * The bike the action dialog works on; it starts as the preferred bike and is replaced by the
     * tapped row's bike on every row click.
     */
    private Bike mSelectedBike;
    private CycleSettingDataHolder mCycleSettingDataHolder;
    private TextView mTextViewBack;
    private TextView mTextViewCreate;
    private AlertDialog mAlertDialog;
    /**
     * Adapter position of the last tapped row, -1 until a row is tapped; deleteRecord uses it to
     * find the row's view holder and to notify the adapter.
     */
    int clickedPos = -1;

    ImageView imageViewAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bike);
        mCycleSettingDataHolder = new CycleSettingDataHolder(this);
        mSelectedBike = mCycleSettingDataHolder.getPreferredBike();
        mBikeDao = new BikeDao(this);

        // The data holder and DAO must exist before initViews, which reads all bikes, and whose
        // adapter reads the preferred bike id on every bind.
        initToolbar();

        initFAB();
        initViews();

        GetInfoApplication.setCurrentActivity(this);
    }

    private void initActionBar() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_back_create);

        ((Toolbar) getSupportActionBar().getCustomView().getParent()).setContentInsetsAbsolute(0, 0);

        TextView textViewTitle = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
        textViewTitle.setTypeface(TypeFaceUtil.getTypeface1(this));
        textViewTitle.setText(getString(R.string.menu_my_bike));

        mTextViewBack = (TextView) actionBar.getCustomView().findViewById(R.id.textView_back);
        mTextViewBack.setTypeface(TypeFaceUtil.getTypeface3(this));
        mTextViewBack.setOnClickListener(this);

        mTextViewCreate = (TextView) actionBar.getCustomView().findViewById(R.id.textView_create);
        mTextViewCreate.setTypeface(TypeFaceUtil.getTypeface3(this));
        mTextViewCreate.setOnClickListener(this);
    }

    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The toolbar's own title is cleared so that only the custom toolbar_title view shows the
        // page name.
        getSupportActionBar().setTitle("");
        toolbar.setContentInsetsAbsolute(0,0);

        TextView textViewTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textViewTitle.setTypeface(TypeFaceUtil.getTypefaceForPageTitle(this));
        textViewTitle.setText(getString(R.string.menu_my_bike));

        imageViewAdd = (ImageView) toolbar.findViewById(R.id.imageView_right);
        imageViewAdd.setImageResource(R.drawable.img_icon_add);
        imageViewAdd.setOnClickListener(this);
        // The add icon is hidden, so new bikes are started from the floating action button
        // instead.
        imageViewAdd.setVisibility(View.GONE);
    }

    private void initFAB() {
        FloatingActionButton mFab = findViewById(R.id.fab);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing true leaves out the BikeId extra even when a bike is selected.
                goToCycleSettingActivity(true);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The caller gets RESULT_OK before the activity finishes; the item is still passed
                // on to super afterwards.
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        mItems = mBikeDao.getAll();

        //handle icon
        for (Bike bike : mItems) {
            // Each bike gets the bitmap stored for its id, or, when none loads, a bitmap decoded
            // from the default bike drawable; the adapter draws bike.getIcon() as is.
            Bitmap bitmap = CycleBitmapHandler.load(this, bike.getId());
            if (bitmap == null) {
                Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_icon_default_bike_o);
                bike.setIcon(iconBitmap);
            } else {
                bike.setIcon(bitmap);
            }
        }

        recyclerListView = (RecyclerView) findViewById(R.id.RecyclerListView);
        bikeItemAdapter = new BikeItemAdapter(this, mItems);
        // The adapter is built on mItems itself, not a copy, which is why later reloads clear and
        // refill that list.
        recyclerListView.setAdapter(bikeItemAdapter);
        recyclerListView.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    protected void onWellfitServiceConnected() {
    }

    @Override
    public void onClick(View v) {

        if (v == mTextViewBack) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (v == mTextViewCreate) {
            goToCycleSettingActivity(true);
        }
    }

    private void showActionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // which is the index of the tapped entry in my_bike_menu_items; picking any entry also
        // closes the list dialog.
        builder.setItems(getResources().getStringArray(R.array.my_bike_menu_items), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case ACTION_USE_THIS_BIKE:
                        useThisBike();
                        break;
                    case ACTION_EDIT:
                        // false means the BikeId of mSelectedBike is sent so the settings screen
                        // opens for that bike.
                        goToCycleSettingActivity(false);
                        break;
                    case ACTION_DELETE:
                        // Deletion first asks for confirmation; only the positive button goes on
                        // to deleteRecord.
                        showYesNoAlertDialog(getString(R.string.delete_bike_tip));
                        break;
                    case ACITON_CANCEL:
                        break;
                }
            }
        });

        mAlertDialog = builder.create();
        mAlertDialog.show();
        mAlertDialog.setCanceledOnTouchOutside(true);
    }

    private void showYesNoAlertDialog(String msg) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(msg)
                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button below has an empty handler, so choosing no just
                        // closes the dialog.
                        deleteRecord();
                    }
                })
                .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and canceled results leave the list as it is.
        if (requestCode == ACTION_UPDATE_USER_AND_BIKE_DATA && resultCode == Activity.RESULT_OK) {
            // Refilled in place because the adapter holds this same list object; the icons are
            // then loaded again exactly as in initViews.
            mItems.clear();
            mItems.addAll(mBikeDao.getAll());

            //handle icon
            for (Bike bike : mItems) {
                Bitmap bitmap = CycleBitmapHandler.load(this, bike.getId());
                if (bitmap == null) {
                    Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_icon_default_bike_o);
                    bike.setIcon(iconBitmap);
                } else {
                    bike.setIcon(bitmap);
                }
            }

            // The whole data set is reported as changed because both the count and the order of
            // bikes may differ after the edit.
            bikeItemAdapter.notifyDataSetChanged();
        }
    }

    private void goToCycleSettingActivity(boolean isCaseCreation) {

        Intent intent = new Intent(this, CycleSettingActivity.class);

        // Only edits send BikeId; with isCaseCreation true, or with no selected bike, the extra is
        // left out.
        if (mSelectedBike != null && !isCaseCreation) {
            intent.putExtra("BikeId", mSelectedBike.getId());
        }

        // The result comes back to onActivityResult under ACTION_UPDATE_USER_AND_BIKE_DATA.
        startActivityForResult(intent, ACTION_UPDATE_USER_AND_BIKE_DATA);
    }

    private void useThisBike() {

        if (mSelectedBike != null) {
            mCycleSettingDataHolder.setPreferredBike(mSelectedBike);
            // Rebinding every row moves the checked checkbox image, because onBindViewHolder
            // compares each bike id with the newly stored preferred id.
            bikeItemAdapter.notifyDataSetChanged();
        }
    }

    private void deleteRecord() {
        // The preferred bike cannot be deleted
        if (mSelectedBike != null && mSelectedBike.getId() != mCycleSettingDataHolder.getPreferredBikeId()) {
            // If the DAO reports failure, the list and icon are left untouched and only the
            // failure toast is shown.
            if (mBikeDao.delete(mSelectedBike.getId())) {
                // This is the same instance taken from the list in the row click, so it is found
                // and removed.
                mItems.remove(mSelectedBike);

                // Recycle only after the bike is out of the list and its row, which is still drawn
                // while it animates out, has let go of the bitmap.
                BikeItemAdapter.ViewHolder row = (BikeItemAdapter.ViewHolder) recyclerListView.findViewHolderForAdapterPosition(clickedPos);
                if (row != null) {
                    row.roundedImageView.setImageDrawable(null);
                }
                // The guard skips a missing icon or one that has already been recycled.
                if (mSelectedBike.getIcon() != null && !mSelectedBike.getIcon().isRecycled()) {
                    mSelectedBike.getIcon().recycle();
                }
                ToastUtil.show(this, getString(R.string.delete_success_tip), true, false);
                // Example: with three bikes and clickedPos 1, the row at 1 is removed, then
                // positions 1 to 2 are rebound, so the remaining rows capture their new positions
                // in their click listeners.
                bikeItemAdapter.notifyItemRemoved(clickedPos);
                bikeItemAdapter.notifyItemRangeChanged(clickedPos, mItems.size());
            } else {
                ToastUtil.show(this, getString(R.string.delete_fail_tip), true, false);
            }
        } else {
            ToastUtil.show(this, getString(R.string.use_bike_tip), true, false);
        }
    }


    /**
     * An inner, non-static adapter, so its binds and clicks read and write the activity's
     * mCycleSettingDataHolder, clickedPos and mSelectedBike directly.
     */
    public class BikeItemAdapter extends RecyclerView.Adapter<BikeItemAdapter.ViewHolder> {

        // Store a member variable for the bikes
        private List<Bike> items;
        private Context mContext;

        private Context getContext() {
            return mContext;
        }


        // Pass in the bike list into the constructor
        public BikeItemAdapter(Context context, List<Bike> items) {
            this.items = items;
            this.mContext = context;
        }

        // Usually involves inflating a layout from XML and returning the holder
        @Override
        public BikeItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View bikeItemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_bike, parent, false);

            return new ViewHolder(bikeItemView);
        }

        // Involves populating data into the item through holder
        @Override
        public void onBindViewHolder(final BikeItemAdapter.ViewHolder holder, final int position) {
            // Get the data model based on position
            final Bike bike = items.get(position);

            // Every bike already has an icon set by initViews or onActivityResult, either its own
            // bitmap or the default one.
            holder.roundedImageView.setImageBitmap(bike.getIcon());

            // Set item's text based on the views
            TextView textView = holder.textView;
            textView.setTypeface(TypeFaceUtil.getTypeface3(MyBikeAcitivity.this));
            textView.setText(bike.getBikeName());
            textView.setSelected(true);

            ImageView imageView = holder.imageView;
            // Read on every bind, so a notifyDataSetChanged after the preferred bike changes is
            // enough to update all checkboxes.
            long defaultPreferedBikeId = mCycleSettingDataHolder.getPreferredBikeId();
            if (bike.getId() == defaultPreferedBikeId) {
                imageView.setImageResource(R.drawable.img_checkbox2);
            } else {
                imageView.setImageResource(R.drawable.img_checkbox1);
            }

            //handle each item click
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugUtil.d(TAG, "mItems.size = " + mItems.size() + ", Position = " + position);
                    // The position is fixed when the row is bound; the size check skips a tap
                    // whose stored position lies past the end of the list.
                    clickedPos = position;
                    if (position < items.size()) {
                        mSelectedBike = items.get(position);
                        showActionDialog();
                    }
                }
            });
        }

        // Returns the total count of items in the list
        @Override
        public int getItemCount() {
            // Counts the shared list, so it follows every clear, refill and removal made by the
            // activity.
            return items.size();
        }

        // Provide a direct reference to each of the views within a data item
        // Used to cache the views within the item layout for fast access
        public class ViewHolder extends RecyclerView.ViewHolder{
            ShapeImageView roundedImageView;
            TextView textView;
            ImageView imageView;

            // We also create a constructor that accepts the entire item row
            // and does the view lookups to find each subview
            public ViewHolder(View itemView) {
                // Stores the itemView in a public final member variable that can be used
                // to access the context from any ViewHolder instance.
                super(itemView);

                roundedImageView = (ShapeImageView) itemView.findViewById(R.id.roundedImageView_my_bike);
                textView = (TextView) itemView.findViewById(R.id.textView_bike_name);
                textView.setTypeface(TypeFaceUtil.getTypeface3(MyBikeAcitivity.this));
                textView.setSelected(true);

                imageView = (ImageView) itemView.findViewById(R.id.imageView_checkbox);

            }
        }
    }

}
