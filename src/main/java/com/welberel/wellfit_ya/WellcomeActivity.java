package com.welberel.wellfit_ya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welberel.wellfit_ya.dao.DBHelper;
import com.welberel.wellfit_ya.dataholder.SkinSettingDataHolder;
import com.welberel.wellfit_ya.dataholder.UserProfileSettingDataHolder;
import com.welberel.wellfit_ya.entity.SkinEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The launcher. Makes sure the default dashboard skin exists, then opens the profile setup on a
 * first run (profile not saved) and Home otherwise.
 */
public class WellcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GetInfoApplication.setCurrentActivity(this);

		initSkinSetting();

		Intent intent;
		if (!new UserProfileSettingDataHolder(this).isSaved()) {
			intent = new Intent(this, UserProfileSettingActivity.class);
		} else {
			intent = new Intent(this, HomeActivity.class);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Writes the default skin when none is saved, and restores the entries that
	 * generateLostDefaultSetting covers when only those are missing.
	 */
	private void initSkinSetting() {
		SkinSettingDataHolder holder = new SkinSettingDataHolder(this);
		if (holder.getAll().isEmpty()) {
			holder.generateDefaultSetting();
			return;
		}
		if (holder.get(SkinEnum.AVG_RPM_MAX_RPM) == null) {
			holder.generateLostDefaultSetting(SkinEnum.AVG_RPM_MAX_RPM);
		}
		if (holder.get(SkinEnum.TRIP_TIME) == null) {
			holder.generateLostDefaultSetting(SkinEnum.TRIP_TIME);
		}
	}

	/**
	 * Copies the database file to "<DATABASE_NAME>.backup" in the app's external files folder.
	 */
	public static void backupDatabase() throws IOException {
		copyFile(getDatabaseFile(), getBackupFile());
	}

	/**
	 * Copies the backup made by backupDatabase() over the database file.
	 */
	public static void importDatabase() throws IOException {
		copyFile(getBackupFile(), getDatabaseFile());
	}

	private static File getDatabaseFile() {
		return GetInfoApplication.getAppContext().getDatabasePath(DBHelper.DATABASE_NAME);
	}

	private static File getBackupFile() throws IOException {
		Context context = GetInfoApplication.getAppContext();
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			throw new IOException("External storage is not available");
		}
		return new File(dir, DBHelper.DATABASE_NAME + ".backup");
	}

	private static void copyFile(File from, File to) throws IOException {
		File dir = to.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		}
	}
}
