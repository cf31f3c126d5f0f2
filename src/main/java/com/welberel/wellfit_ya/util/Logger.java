/*
 * Writes timestamped lines to a file in external storage, optionally echoing each one through
 * DebugUtil.d, with every public method gated by the static ENABLED switch. init must succeed
 * first to open the file; log silently drops lines until then, and close flushes and closes the
 * writer and then the underlying stream. If ENABLED is false when init runs, nothing is opened, so
 * turning it on later needs a fresh init.
 */
package com.welberel.wellfit_ya.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
    final String TAG = "Welberel/Logger";
    public static boolean ENABLED = false;
    private File mFile;
    private PrintWriter mPrintWriter;
    private FileOutputStream mFileOutputStream;

    private boolean mShowOnLogCat = true;

    public Logger() {
    }

    /**
     * @param fileName the fileName of log.
     * @param logCat   the flag of showing in logCat.
     */
    public void init(String fileName, boolean logCat) {
        if (!ENABLED)
            return;
        try {
            mFile = new File(Environment.getExternalStorageDirectory(), fileName);
            // Removing any earlier file of this name makes each init start a new, empty log.
            mFile.delete();
            mFileOutputStream = new FileOutputStream(mFile);
            mPrintWriter = new PrintWriter(mFileOutputStream);
            mShowOnLogCat = logCat;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void log(String s) {
        if (!ENABLED)
            return;
        // The writer stays null when init was skipped or failed, so the line is dropped.
        if (null == mPrintWriter)
            return;

        try {
            mPrintWriter.println(timestamp() + s);

            if (mShowOnLogCat) {
                // The timestamp is taken again here, so it can differ by milliseconds from the one
                // written to the file.
                DebugUtil.d(TAG, timestamp() + s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String timestamp() {
        // The prefix has the form "[yyyy/MM/dd HH:mm:ss SSS] " with a trailing space, so the
        // message follows it directly.
        SimpleDateFormat sdf = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss SSS] ");
        return sdf.format(new Date());
    }

    public void close() {
        if (!ENABLED)
            return;
        if (null == mPrintWriter)
            return;

        try {
            mPrintWriter.flush();
            mPrintWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == mFileOutputStream)
            return;

        try {
            mFileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
