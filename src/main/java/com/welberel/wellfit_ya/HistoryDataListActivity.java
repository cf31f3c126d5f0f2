/*
 * Shows the stored ride history as a scrollable list, with average distance, calories and riding
 * time above it, and lets the user open or delete records. onCreate shows a progress dialog and
 * starts LoadDataAsyncTask, which reads every record and its bike icon off the main thread.
 * onPostExecute then fills the averages, builds HistoryItemAdapter over the same list object held
 * in mItems, and dismisses the dialog. A tap outside delete mode selects one record and opens an
 * action dialog for details or deletion; a long press enters delete mode, where taps toggle
 * selection and the toolbar delete icon removes every selected record. Deletions go to the three
 * DAOs, recycle the row icon, remove the item from mItems and notify the adapter by position,
 * after which the averages are recomputed.
 */
package com.welberel.wellfit_ya;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberel.wellfit_ya.dao.HistoryDataDao;
import com.welberel.wellfit_ya.dao.HistoryLapDao;
import com.welberel.wellfit_ya.dao.HistorySubDataDao;
import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.HistoryData;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.handler.CycleBitmapHandler;
import com.welberel.wellfit_ya.util.DateUtil;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.TypeFaceUtil;
import com.welberel.wellfit_ya.util.UnitLimitConvertUtil;
import com.welberel.wellfit_ya.view.CustomProgressDialog;
import com.welberel.wellfit_ya.view.ShapeImageView;
import com.google.android.material.appbar.AppBarLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Implements View.OnClickListener for its toolbar controls, while the list rows get their own
 * listeners in the adapter.
 */
public class HistoryDataListActivity extends BaseActivity implements View.OnClickListener {

    final String TAG = "HistoryDataList";

    /**
     * Indices into the history_dataList_items array shown by showActionDialog: 0 opens details, 1
     * asks to delete the record, and any other index closes the dialog.
     */
    final int ACTION_DETAIL = 0;
    final int ACTION_DELETE = 1;
    final int ACITON_CANCEL = 2;
    private Bike mBike;
    private CycleSettingDataHolder mCycleSettingDataHolder;
    private HistoryDataDao mHistoryDataDao;
    private HistorySubDataDao mHistorySubDataDao;
    private HistoryLapDao mHistoryLapDao;
    /**
     * Holds the loaded records. After loadData this is the same list object the adapter reads, so
     * any removal here changes what the adapter sees and must be followed by a notify call.
     */
    private List<HistoryData> mItems = new ArrayList<HistoryData>();
    private ImageView mImageViewDelete;
    private TextView mTextViewBack;
    private TextView mTextViewDelete;
    /**
     * Id of the record tapped outside delete mode; the detail action and deleteSingleRecord both
     * read it.
     */
    private long mSelectedId;
    /**
     * True while taps toggle multi-selection; the delete icon is visible only in this mode.
     */
    private boolean mDeleteMode = false;
    private AlertDialog mAlertDialog;
    private UserProfileSettingDataHolder mUserProfileSettingDataHolder;
    private RecyclerView recyclerListView;
    private HistoryItemAdapter historyItemAdapter;

    private TextView avgDistTv;
    private TextView avgKcalTv;
    private TextView avgRidingTimeTv;
    private AppBarLayout appBarLayout;
    private TextView noRecordTv;

    /**
     * Adapter position of the last tapped or long-pressed row, or -1 before the first one;
     * deleteSingleRecord uses it to release and remove the row.
     */
    int clickedPos = -1;
    CustomProgressDialog progressDialog;
    public HistoryDataListActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_data_list);
        // The progress dialog must exist before the task starts, since onPostExecute dismisses it;
        // initViews must also run first because showData and updateAvgInfo use the views it finds.
        showProgress();
        initToolbar();
        initViews();
        // Data loading runs in doInBackground, and the list is only built and shown in
        // onPostExecute.
        new LoadDataAsyncTask().execute("");
        GetInfoApplication.setCurrentActivity(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");

        // With zero content insets, the custom title and right icon lay out from the toolbar
        // edges.
        toolbar.setContentInsetsAbsolute(0, 0);
        TextView mTextViewTitle = toolbar.findViewById(R.id.toolbar_title);
        mTextViewTitle.setTypeface(TypeFaceUtil.getTypefaceForPageTitle(this));
        mTextViewTitle.setText(getString(R.string.menu_history));

        mImageViewDelete = (ImageView) toolbar.findViewById(R.id.imageView_right);
        mImageViewDelete.setImageResource(R.drawable.img_icon_delete);
        mImageViewDelete.setOnClickListener(this);
        // The delete icon starts hidden and is shown only when a long press enters delete mode.
        mImageViewDelete.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow behaves like back: it leaves delete mode if active, otherwise returns
            // home, and the call still falls through to super.
            case android.R.id.home:
                exit();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * In delete mode this only clears the selection and leaves the mode, keeping the screen;
     * otherwise it closes this screen and starts HomeActivity. multiChoiceInt is not touched here;
     * it is cleared when a later long press enters delete mode again.
     */
    private void exit() {
        if (mDeleteMode) {
            // Exit delete mode
            mDeleteMode = !mDeleteMode;

            // Set visible of toolbar icons and texts
            mImageViewDelete.setVisibility(View.GONE);

            // Set not selected for all items
            for (HistoryData historyData : mItems) {
                historyData.setSelected(false);
            }

            // Rebinds all rows so their checkboxes switch back to unchecked.
            historyItemAdapter.notifyDataSetChanged();

        } else {
            finish();
            startActivity(new Intent(this, HomeActivity.class));
        }
    }

    private void initViews() {
        appBarLayout = findViewById(R.id.appBarLayout);
        avgDistTv = findViewById(R.id.avg_dist_textview);
        avgKcalTv = findViewById(R.id.avg_kcal_textview);
        avgRidingTimeTv = findViewById(R.id.avg_riding_time_textview);
        noRecordTv = findViewById(R.id.no_record_txt);
        recyclerListView = findViewById(R.id.RecyclerListView);
    }

    /**
     * Runs on the AsyncTask worker thread. It only reads data and sets fields; the views are
     * touched later in showData.
     */
    private void loadData(){
        mHistoryDataDao = new HistoryDataDao(this);
        mHistorySubDataDao = new HistorySubDataDao(this);
        mHistoryLapDao = new HistoryLapDao(this);
        mCycleSettingDataHolder = new CycleSettingDataHolder(this);
        mBike = mCycleSettingDataHolder.getPreferredBike();
        mUserProfileSettingDataHolder = new UserProfileSettingDataHolder(this);

        // Replaces the initial empty list, so the adapter built afterwards in showData shares this
        // list object.
        mItems = mHistoryDataDao.getAll();

        for (HistoryData data : mItems) {
            Bitmap bm = CycleBitmapHandler.load(this, data.getBikeId());
            if (bm == null) {
                // decodeResource returns a new bitmap on each call, so each item without a stored
                // bike image gets its own copy of the default icon. Recycling one item's default
                // icon during deletion therefore leaves the other rows' default icons intact.
                data.setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.img_icon_default_bike_o));
            } else {
                data.setIcon(bm);
            }

        }
    }

    /**
     * Called on the main thread from onPostExecute, once loadData has filled mItems.
     */
    private void showData(){
        updateAvgInfo();
        historyItemAdapter = new HistoryItemAdapter(this, mItems);
        recyclerListView.setAdapter(historyItemAdapter);
        recyclerListView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onClick(View view) {
        // The back text mirrors the delete-mode branch of exit(). The delete text and the toolbar
        // delete icon both ask to confirm deleting every selected record, with isSingle false.
        if (view == mTextViewBack) {
            if (mDeleteMode) {
                mDeleteMode = !mDeleteMode;

                // Set visible of toolbar icons and texts
                mImageViewDelete.setVisibility(View.GONE);

                // Set not selected for all items
                for (HistoryData historyData : mItems) {
                    historyData.setSelected(false);
                }

            } else {
                finish();
                startActivity(new Intent(this, HomeActivity.class));
            }

        } else if (view == mTextViewDelete) {
            showYesNoAlertDialog(false);

        } else if (view == mImageViewDelete) {
            showYesNoAlertDialog(false);
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Shows a plain list dialog for the record in mSelectedId; the chosen index into
     * history_dataList_items picks the action.
     */
    private void showActionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final String[] itemArray = getResources().getStringArray(R.array.history_dataList_items);
        builder.setItems(itemArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                switch (index) {
                    case ACTION_DETAIL: {
                        // This screen is finished before the detail screen opens, and the record
                        // id is passed under the extra key HistoryDataId.
                        finish();

                        Intent intent = new Intent(HistoryDataListActivity.this, HistoryDataDetailActivity.class);
                        intent.putExtra("HistoryDataId", mSelectedId);
                        startActivity(intent);
                        break;
                    }

                    case ACTION_DELETE: {
                        try {
                            // Single deletion is confirmed first. deleteSingleRecord then uses
                            // mSelectedId and clickedPos, both set by the tap that opened this
                            // dialog.
                            showYesNoAlertDialog(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            DebugUtil.d(TAG,"Error : "+e.getMessage());
                        }
                        break;
                    }

                    default:
                        // default is cancel, do nothing
                        break;
                }
            }
        });

        mAlertDialog = builder.create();
        mAlertDialog.show();
        // Tapping outside the dialog dismisses it without an action.
        mAlertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Asks for confirmation before any deletion. isSingle picks deleteSingleRecord (the record in
     * mSelectedId) over deleteSelectedRecords (every item whose selected flag is set); the No
     * button or an outside tap closes it with no change.
     */
    private void showYesNoAlertDialog(final boolean isSingle) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder
                .setMessage(getString(R.string.delete_history_tip))
                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // If yes, delete data or records
                        if (isSingle) {
                            deleteSingleRecord();
                        } else {
                            deleteSelectedRecords();
                        }
                    }
                }).setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // if this button is clicked, just close
                // the dialog box and do nothing
            }
        });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

    }

    /**
     * Delete a single ride record/and delete the data in DB layer.
     */
    private void deleteSingleRecord() {
        // The record row and its lap and sub-data rows are removed by the same id; the in-memory
        // list is handled afterwards.
        mHistoryDataDao.delete(mSelectedId);
        mHistoryLapDao.deleteBySuperId(mSelectedId);
        mHistorySubDataDao.deleteBySuperId(mSelectedId);
        HistoryData historyData = null;
        // Searches by id rather than by clickedPos; if several items shared the id, the last one
        // found is the one removed.
        for(HistoryData data : mItems){
            if(data.getId() == mSelectedId){
                historyData = data;
            }
        }
        if(historyData != null){
            // Its row is still drawn while it animates out, so it lets go of the icon first. The
            // icon is then recycled just before the item leaves the list, so it is never handed
            // to an ImageView again.
            releaseRowIcon(clickedPos);
            if(historyData.getIcon() != null){
                if(!historyData.getIcon().isRecycled())
                    historyData.getIcon().recycle();
            }
            // The item leaves the shared list before the notification, so the adapter's count
            // already reflects the deletion when recycleViewDataChange runs.
            mItems.remove(historyData);
            recycleViewDataChange(clickedPos);
        }
    }

    /**
     * Delete selected records
     */
    private void deleteSelectedRecords() {
        // Matches are collected here and removed afterwards, because removing from mItems inside
        // the for-each loop over it would throw ConcurrentModificationException.
        List<HistoryData> deletedList = new ArrayList<>();
        for (HistoryData data : mItems) {
            if (data.isSelected()) {
                mHistoryDataDao.delete(data.getId());
                mHistoryLapDao.deleteBySuperId(data.getId());
                mHistorySubDataDao.deleteBySuperId(data.getId());
                // indexOf is taken before any removal, so it still equals the row's adapter
                // position.
                releaseRowIcon(mItems.indexOf(data));
                if(data.getIcon() != null){
                    if(!data.getIcon().isRecycled())
                        data.getIcon().recycle();
                }
                deletedList.add(data);
            }
        }

        for (HistoryData deletedData: deletedList) {
            mItems.remove(deletedData);
        }

        // multiChoiceInt holds the list positions recorded by the click listeners while in delete
        // mode. Each one is announced to the adapter as a removed row, highest first, so that the
        // positions still to come are not shifted by the rows already announced.
        Collections.sort(multiChoiceInt, Collections.reverseOrder());
        // For example, positions [1, 4, 2] sort to [4, 2, 1]; announcing 4 first leaves rows 1 and
        // 2 where they were for the next two notifications.
        for(int i = 0;i< multiChoiceInt.size();i++){
            recycleViewDataChange(multiChoiceInt.get(i));
        }

        // Hide the delete icon on toolbar
        mImageViewDelete.setVisibility(View.GONE);

        // Exit the delete mode
        mDeleteMode = !mDeleteMode;
    }

    /**
     * Takes the icon off the row shown at pos. A removed row is still drawn while it animates out,
     * so it must let go of the bitmap before the bitmap is recycled.
     */
    private void releaseRowIcon(int pos) {
        // Returns null when no row is laid out for that position, for example when it is scrolled
        // off screen; then no view holds the bitmap and nothing needs releasing.
        RecyclerView.ViewHolder row = recyclerListView.findViewHolderForAdapterPosition(pos);
        if (row != null) {
            ((HistoryItemAdapter.ViewHolder) row).roundedImageView.setImageDrawable(null);
        }
    }

    @Override
    protected void onWellfitServiceConnected() {
    }

    /**
     * Called from the row click listener, which has already updated multiChoiceInt for delete
     * mode.
     */
    private void onItemClick(int pos) {
        HistoryData historyData = mItems.get(pos);

        if (mDeleteMode) {
            // In delete mode, not select item but select record to delete

            // Toggle select status
            historyData.setSelected(!historyData.isSelected());

            // check the selected item count
            int selectedCount = 0;
            // The count is taken after the toggle, so unchecking the last selected record ends
            // delete mode on its own.
            for (HistoryData data : mItems) {
                if (data.isSelected()) {
                    selectedCount++;
                }
            }

            if (selectedCount == 0) {
                // Exit deleteMode
                mDeleteMode = !mDeleteMode;

                // Set visible of delete toolbar icons and texts
                mImageViewDelete.setVisibility(View.GONE);
            }

        } else {
            // Records the id for the action dialog, and the single selection checks the tapped
            // row's checkbox while the dialog is open.
            mSelectedId = historyData.getId();

            // Set selected only for clicked item and unselect to all others
            for (HistoryData data : mItems) {
                if (data == historyData) {
                    data.setSelected(true);
                } else {
                    data.setSelected(false);
                }
            }
            showActionDialog();
        }

        // Both branches change selection flags, so all rows are rebound.
        historyItemAdapter.notifyDataSetChanged();
    }

    /**
     * Each long press flips delete mode. Entering it starts a fresh multiChoiceInt and makes the
     * long-pressed record the only selected one, since the adapter's listener unselected the
     * others before calling here; leaving it keeps just that record selected. The listener adds
     * the position to multiChoiceInt after this returns.
     */
    private void onItemLongClick(int pos) {
        if (!mDeleteMode) {
            multiChoiceInt.clear();
        }
        // Toggle delete mode
        mDeleteMode = !mDeleteMode;

        HistoryData historyData = mItems.get(pos);

        if (mDeleteMode) {
            // Set the long-pressed item as selected
            historyData.setSelected(true);

        } else {
            // Set selected only for clicked item and unselect to all others
            for (HistoryData data : mItems) {
                if (data == historyData) {
                    data.setSelected(true);
                } else {
                    data.setSelected(false);
                }
            }
        }

        // Show the delete icon only in delete mode
        mImageViewDelete.setVisibility(mDeleteMode ? View.VISIBLE : View.GONE);

        historyItemAdapter.notifyDataSetChanged();
    }


    /**
     * Adapter positions of the records chosen in delete mode, in click order. The row listeners
     * keep it in step with the selected flags, and deleteSelectedRecords consumes it.
     */
    ArrayList<Integer> multiChoiceInt = new ArrayList<>();

    /**
     * Binds each HistoryData to a row showing icon, start date, bike name, duration, distance and
     * a checkbox for the selected flag; clicks and long presses are passed back to the activity by
     * position.
     */
    public class HistoryItemAdapter extends RecyclerView.Adapter<HistoryItemAdapter.ViewHolder> {

        private Context mContext;
        private List<HistoryData> items;

        public HistoryItemAdapter(Context context, List<HistoryData> items) {
            // The list is kept by reference, not copied, so it is the activity's mItems.
            this.items = items;
            this.mContext = context;
        }

        private Context getContext() {
            return mContext;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            View v = LayoutInflater.from(context).inflate(R.layout.list_item_history_data, parent, false);
            // pass the view to View Holder
            ViewHolder vh = new ViewHolder(v);
            return vh;

        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The listeners below capture this position, and it stays fixed until the row is
            // rebound; this is why removals also notify a changed range.
            final int realPosition = position;
            HistoryData item = items.get(position);

            ShapeImageView roundedImageView = holder.roundedImageView;
            TextView titleTextView = holder.titleTextView;
            TextView bikeNameTextView = holder.bikeNameTextView;
            TextView durationTextView = holder.durationTextView;
            TextView distanceTextView = holder.distanceTextView;
            ImageView imageView = holder.imageView;

            // Set icon
            roundedImageView.setImageBitmap(item.getIcon());

            // Set title (Date)
            titleTextView.setTypeface(TypeFaceUtil.getTypeface3(HistoryDataListActivity.this));
            titleTextView.setText(dateToString(DateUtil.toStartRidingDate((int) item.getStartRidingTime())));

            // Set Bike name
            bikeNameTextView.setTypeface(TypeFaceUtil.getTypeface3(HistoryDataListActivity.this));
            bikeNameTextView.setText(item.getBikeName());
            bikeNameTextView.setSelected(true);

            // Set duration
            durationTextView.setTypeface(TypeFaceUtil.getTypeface3(HistoryDataListActivity.this));
            durationTextView.setText(toHour(item.getRidingTime()));

            // Set distance
            distanceTextView.setTypeface(TypeFaceUtil.getTypeface3(HistoryDataListActivity.this));


            if (item.isSelected()) {
                imageView.setImageResource(R.drawable.img_checkbox3);
            } else {
                imageView.setImageResource(R.drawable.img_checkbox1);
            }

            // The stored distance is scaled by 0.01 before distanceLimitConvert; for example, 2550
            // becomes 25.5. The result is formatted with at most two decimals and no trailing
            // zeros.
            double dist = item.getDist() * 0.01;

            // The unit setting picks both the conversion flag passed to distanceLimitConvert and
            // the suffix string.
            if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
                distanceTextView.setText(new DecimalFormat("#0.##")
                        .format(UnitLimitConvertUtil.distanceLimitConvert(true, dist)) + getString(R.string.mile));


            } else {
                distanceTextView.setText(new DecimalFormat("#0.##")
                        .format(UnitLimitConvertUtil.distanceLimitConvert(false, dist)) + getString(R.string.km));

            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In delete mode the position is added to or removed from multiChoiceInt based
                    // on the selection state before onItemClick toggles it, so the list mirrors
                    // the selected rows.
                    clickedPos = realPosition;
                    if (mDeleteMode) {
                        if (items.get(realPosition).isSelected()) {
                            for (int i = 0; i < multiChoiceInt.size(); i++) {
                                if (clickedPos == multiChoiceInt.get(i)) {
                                    // remove(int) removes by index here, the index i found in the
                                    // loop.
                                    multiChoiceInt.remove(i);
                                    break;
                                }
                            }

                        } else {
                            multiChoiceInt.add(clickedPos);
                        }
                        DebugUtil.d(TAG, "multiChoiceInt content = " +
                                Arrays.toString(multiChoiceInt.toArray()));
                    }

                    // Send the pos to onItemClick method
                    onItemClick(clickedPos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Every other record is unselected before onItemLongClick flips the mode, so
                    // both entering and leaving delete mode leave only this record selected.
                    for (int i = 0; i < items.size(); i++) {
                        if (i != realPosition) {
                            items.get(i).setSelected(false);
                        }
                    }
                    clickedPos = realPosition;

                    onItemLongClick(clickedPos);
                    // Added after the mode flip. On entering, this records the long-pressed row as
                    // the first choice in the freshly cleared list.
                    multiChoiceInt.add(clickedPos);

                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Truncates to one decimal place of hours. 5430 seconds is 1.508 hours, and floor(15.08) /
         * 10 gives 1.5, shown as 1.5 followed by the hour string; 3599 seconds gives 0.9, not 1.0.
         */
        private String toHour(int second) {
            double hour = second / 3600.0;
            hour = Math.floor(hour * 10) / 10;
            DecimalFormat df = new DecimalFormat("#0.#");
            return df.format(hour) + getString(R.string.time_hr);
        }

        private String dateToString(Date date) {
            // The pattern's first ten characters are the yyyy/MM/dd date, which the replacement
            // below targets.
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            String strDate = df.format(date);

            // If the date is in 2014, show it as 2015/01/01.
            if (strDate.startsWith("2014")) {
                // Only the date part is replaced and the time is kept, so 2014/06/03 08:15 becomes
                // 2015/01/01 08:15.
                strDate = strDate.replace(strDate.subSequence(0, 10), "2015/01/01");
            }
            return strDate;
        }

        /**
         * Removes items from the front one at a time, then sends one range notification; with an
         * empty list it does nothing, not even notify.
         */
        public void clear() {
            int size = items.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    items.remove(0);
                }

                notifyItemRangeRemoved(0, size);
            }
        }

        /**
         * Looks up the row's child views once, so onBindViewHolder and releaseRowIcon can reach
         * them without findViewById.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ShapeImageView roundedImageView;
            TextView titleTextView;
            TextView bikeNameTextView;
            TextView durationTextView;
            TextView distanceTextView;
            ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);

                roundedImageView = (ShapeImageView) itemView.findViewById(R.id.roundedImageView_my_bike);
                titleTextView = (TextView) itemView.findViewById(R.id.textView_title);
                bikeNameTextView = (TextView) itemView.findViewById(R.id.textView_bike_name);
                durationTextView = (TextView) itemView.findViewById(R.id.textView_duration);
                distanceTextView = (TextView) itemView.findViewById(R.id.textView_distance);
                imageView = (ImageView) itemView.findViewById(R.id.imageView_checkbox);
            }
        }

    }

    /**
     * Runs loadData on a background thread; back on the main thread it shows the data and
     * dismisses the progress dialog. The Boolean result is always true and is not read.
     */
    private class LoadDataAsyncTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            loadData();
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            showData();
            progressDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * Recomputed from mItems on first show and after every removal. With no records the averages
     * read 0, and the header is hidden in favour of the no-record text.
     */
    private void updateAvgInfo() {
        avgDistTv.setText(getAvgDistance());
        avgKcalTv.setText(getAvgCal());
        avgRidingTimeTv.setText(getAvgRidingTime());
        if (mItems.size() == 0) {
            appBarLayout.setVisibility(View.GONE);
            appBarLayout.setVerticalScrollBarEnabled(false);
            noRecordTv.setVisibility(View.VISIBLE);
        } else {
            appBarLayout.setVisibility(View.VISIBLE);
            appBarLayout.setVerticalScrollBarEnabled(true);
            noRecordTv.setVisibility(View.GONE);
        }
    }

    /**
     * Notifies the removal of one adapter position and rebinds the rows from there on, so their
     * captured positions match the shortened list.
     */
    private void recycleViewDataChange(int pos) {
        if (mItems.size() > 0) {
            historyItemAdapter.notifyItemRemoved(pos);
            historyItemAdapter.notifyItemRangeChanged(pos, mItems.size());

        } else {
            historyItemAdapter.clear();
            // The adapter shares mItems, which is already empty, so clear() removes nothing and
            // tells the list nothing. The rows still shown are dropped here.
            historyItemAdapter.notifyDataSetChanged();
        }

        // update avg infos
        updateAvgInfo();
    }

    /**
     * Sums riding seconds and divides by the count with integer division, so 100, 100 and 101
     * seconds average 100. With no items the total, 0, is used to avoid dividing by zero.
     */
    private SpannableString getAvgRidingTime() {
        int totalRidingTimeSec = 0;
        int avgRidingTimeSec = 0;
        for (int i = 0; i < mItems.size(); i++) {
            totalRidingTimeSec += mItems.get(i).getRidingTime();
        }
        avgRidingTimeSec = (mItems.size() > 0) ? totalRidingTimeSec / mItems.size() : totalRidingTimeSec;
        return toHour(avgRidingTimeSec);
    }

    /**
     * Uses the same one-decimal truncation as the adapter's toHour, but shrinks the hour suffix to
     * 60% size with a RelativeSizeSpan over its last characters.
     */
    private SpannableString toHour(int second) {
        double hour = second / 3600.0;
        hour = Math.floor(hour * 10) / 10;
        DecimalFormat df = new DecimalFormat("#0.#");
        String str = df.format(hour) + getString(R.string.time_hr);
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new RelativeSizeSpan(0.6f), str.length() - getString(R.string.time_hr).length(), str.length(), 0);
        return spannableString;
    }

    /**
     * Integer average of the stored calorie values, with the same empty-list rule as
     * getAvgRidingTime.
     */
    private SpannableString getAvgCal() {

        int totalKcal = 0;
        int avgKcal = 0;
        for (int i = 0; i < mItems.size(); i++) {
            totalKcal += mItems.get(i).getCalory();
        }
        avgKcal = (mItems.size() > 0) ? totalKcal / mItems.size() : totalKcal;

        return getCalorieString(avgKcal);
    }

    private SpannableString getCalorieString(int kcal) {
        DecimalFormat df = new DecimalFormat("#0.##");
        // Scales by 0.01 before formatting, so 1234 is shown as 12.34 and 1200 as 12, followed by
        // the kcal string.
        String str = df.format(0.01 * kcal) + getString(R.string.kcal);
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new RelativeSizeSpan(0.6f), str.length() -
                getString(R.string.kcal).length(), str.length(), 0);
        return spannableString;
    }

    /**
     * Integer average of the stored distances; the remainder is dropped before scaling, so 1001
     * and 1002 average 1001.
     */
    private SpannableString getAvgDistance() {

        int totalDist = 0;
        int avgDist = 0;
        for (int i = 0; i < mItems.size(); i++) {
            totalDist += mItems.get(i).getDist();
        }
        avgDist = (mItems.size() > 0) ? totalDist / mItems.size() : totalDist;

        return getDistanceString(avgDist);
    }

    /**
     * Mirrors the row distance formatting: it scales by 0.01, converts for the user's unit, then
     * shrinks the unit suffix to 60% size.
     */
    private SpannableString getDistanceString(int dist) {
        if (mUserProfileSettingDataHolder.getUnit() == Unit.IMPERIAL) {
            DecimalFormat df = new DecimalFormat("#0.##");
            String str = df.format(UnitLimitConvertUtil.distanceLimitConvert(true, 0.01 * dist)) + getString(R.string.mile);
            SpannableString spannableString = new SpannableString(str);
            spannableString.setSpan(new RelativeSizeSpan(0.6f), str.length() -
                    getString(R.string.mile).length(), str.length(), 0);
            return spannableString;
        } else {
            DecimalFormat df = new DecimalFormat("#0.##");
            String str = (df.format(UnitLimitConvertUtil.distanceLimitConvert(false, 0.01 * dist)) + getString(R.string.km));
            SpannableString spannableString = new SpannableString(str);
            spannableString.setSpan(new RelativeSizeSpan(0.6f), str.length() -
                    getString(R.string.km).length(), str.length(), 0);
            return spannableString;
        }

    }
    /**
     * Created and shown before loading starts; LoadDataAsyncTask dismisses it in onPostExecute.
     */
    private void showProgress(){
        progressDialog = new CustomProgressDialog(this, R.style.CustomDialog, null);
        progressDialog.show();
    }

}
