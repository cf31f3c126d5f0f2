/*
 * Lists debug toggles and database actions as rows in a ListActivity, with each toggle backed by a
 * boolean in its own SharedPreferences file. onCreate reads the three flags, builds the items list
 * of section headers and DebugItems, and hands it to EntryAdapter. onListItemClick then dispatches
 * on each row's click_numb code. A toggle flips its field, commits the new value, replaces the row
 * and refreshes the adapter, so the list, the field and the stored value stay in step. Codes 1 and
 * 2 export or import the database through WellcomeActivity.
 */
package com.welberel.wellfit_ya;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.welberel.wellfit_ya.DebugPage.DebugItem;
import com.welberel.wellfit_ya.DebugPage.EntryAdapter;
import com.welberel.wellfit_ya.DebugPage.Item;
import com.welberel.wellfit_ya.DebugPage.SectionItem;

import java.io.IOException;
import java.util.ArrayList;

public class DebugPageActivity extends ListActivity {
	ArrayList<Item> items = new ArrayList<Item>();
	EntryAdapter adapter;
	public static final String strStopClearMeterMemory = "stopClearMeterMemory";
	public static final String strStopClearMemory = "stopClearMemory";
	public static final String strShowDebugInfo = "boolShowDebugInfo";
	/**
	 * Holds the same key text as strShowDebugInfo. The sync flag stays separate only because it is
	 * read and written in the file named by strSyncYMCConnect.
	 */
	public static final String strSyncYMC = "boolShowDebugInfo";
	public static final String strSyncYMCConnect = "boolSyncYMCConnect";
	boolean boolShowDebugInfo;
	boolean boolMeterMemoryNoClear;
	boolean boolSyncDataYMC;
	SharedPreferences settings;

	/**
	 * When false, the Stop Clear Meter Memory row is left out of the list, which moves the rows
	 * after it up by one position.
	 */
	public static boolean stopClearData = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme);
		getActionBar().hide();
		// Mode 0 is private to the app. When a key is missing the defaults apply: show log false,
		// stop clear false, sync true.
		settings = getSharedPreferences(strShowDebugInfo, 0);
		boolShowDebugInfo = settings.getBoolean(strShowDebugInfo, false);
		settings = getSharedPreferences(strStopClearMeterMemory, 0);
		boolMeterMemoryNoClear = settings.getBoolean(strStopClearMemory, false);
		settings = getSharedPreferences(strSyncYMCConnect, 0);
		boolSyncDataYMC = settings.getBoolean(strSyncYMC, true);

		items.add(new SectionItem("UI"));
		if (boolShowDebugInfo) {
			items.add(new DebugItem("Show log", "True", 3));
		} else {
			items.add(new DebugItem("Show log", "False", 3));
		}

		if (stopClearData) {
			if (boolMeterMemoryNoClear) {
				items.add(new DebugItem("Stop Clear Meter Memory", "True", 0));
			} else {
				items.add(new DebugItem("Stop Clear Meter Memory", "False", 0));
			}
		}

		if (boolSyncDataYMC) {
			items.add(new DebugItem("Sync data when YMC connect", "True", 4));
		} else {
			items.add(new DebugItem("Sync data when YMC connect", "False", 4));
		}
		items.add(new SectionItem("Database"));
		items.add(new DebugItem("Export database", "", 1));
		items.add(new DebugItem("Import database", "", 2));

		this.adapter = new EntryAdapter(this, items);

		setListAdapter(adapter);
		GetInfoApplication.setCurrentActivity(DebugPageActivity.this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions index straight into items, so the order built in onCreate must match what the
		// adapter shows.
		Item it = items.get(position);
		if (it.isSection()) {

		} else {
			// Only section rows and DebugItems are ever added, so any row that is not a section
			// can be cast.
			DebugItem ei = (DebugItem) it;
			settings = getSharedPreferences(strStopClearMeterMemory, 0);
			switch (ei.click_numb) {
			case 0:
				settings = getSharedPreferences(strStopClearMeterMemory, 0);
				SharedPreferences.Editor editor0 = settings.edit();
				if (boolMeterMemoryNoClear) {
					editor0.putBoolean(strStopClearMemory, false);
					// The field must flip together with the stored value, because the field is
					// what the next click tests to choose the new value.
					editor0.commit();
					// The replacement row keeps the same position and click code 0, so later
					// clicks still reach this case.
					items.set(position, new DebugItem("Stop Clear Meter Memory", "False", 0));
					boolMeterMemoryNoClear = false;
				} else {
					editor0.putBoolean(strStopClearMemory, true);
					editor0.commit();
					items.set(position, new DebugItem("Stop Clear Meter Memory", "True", 0));
					boolMeterMemoryNoClear = true;
				}
				adapter.notifyDataSetChanged();
				break;
			case 1:
				try {
					WellcomeActivity.backupDatabase();
					// The success toast is shown only when no IOException was thrown. A failure is
					// printed and told in a toast of its own.
					Toast.makeText(DebugPageActivity.this, "Export DB success.", Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(DebugPageActivity.this, "Export DB failed.", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				try {
					WellcomeActivity.importDatabase();
					Toast.makeText(DebugPageActivity.this, "Import DB success.", Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(DebugPageActivity.this, "Import DB failed.", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				settings = getSharedPreferences(strShowDebugInfo, 0);
				SharedPreferences.Editor editor = settings.edit();
				if (boolShowDebugInfo) {
					editor.putBoolean(strShowDebugInfo, false);
					editor.commit();
					items.set(position, new DebugItem("Show log", "False", 3));
					boolShowDebugInfo = false;
				} else {
					editor.putBoolean(strShowDebugInfo, true);
					editor.commit();
					items.set(position, new DebugItem("Show log", "True", 3));
					boolShowDebugInfo = true;
				}

				adapter.notifyDataSetChanged();
				break;
			case 4:
				settings = getSharedPreferences(strSyncYMCConnect, 0);
				SharedPreferences.Editor editor1 = settings.edit();
				if (boolSyncDataYMC) {
					editor1.putBoolean(strSyncYMC, false);
					editor1.commit();
					items.set(position, new DebugItem("Sync data when YMC connect", "False", 4));
					boolSyncDataYMC = false;
				} else {
					editor1.putBoolean(strSyncYMC, true);
					editor1.commit();
					items.set(position, new DebugItem("Sync data when YMC connect", "True", 4));
					boolSyncDataYMC = true;
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
		// Passes the click on to ListActivity after handling it.
		super.onListItemClick(l, v, position, id);
	}

}
