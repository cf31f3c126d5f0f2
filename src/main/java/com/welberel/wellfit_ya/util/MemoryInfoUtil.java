/*
 * Starts a background thread that every three seconds logs native heap figures and Java runtime
 * memory figures in megabytes through DebugUtil.d. The loop has no exit condition, so the thread
 * runs until the process ends. Each call to log starts another such thread, and each one logs on
 * its own schedule.
 */
package com.welberel.wellfit_ya.util;

import android.os.Debug;

import java.text.DecimalFormat;

public class MemoryInfoUtil {
    final static String TAG = "MemoryInfoUtil";

    public static void log() {
        new Thread(new Runnable() {
            public void run() {

                while (true) {
                    try {

                        // Dividing by 1048576 (1024 × 1024) turns bytes into megabytes and keeps
                        // the fraction, so 3,670,016 bytes becomes 3.5.
                        Double allocNativeHeap = ((double) Debug.getNativeHeapAllocatedSize()) / 1048576;
                        Double maxNativeHeap = ((double) Debug.getNativeHeapSize()) / 1048576;
                        Double freeMemNativeHeap = ((double) Debug.getNativeHeapFreeSize()) / 1048576;

                        // Two fixed fraction digits make 3.5 print as "3.50". The runtime figures
                        // below always end in ".00".
                        DecimalFormat df = new DecimalFormat();
                        df.setMaximumFractionDigits(2);
                        df.setMinimumFractionDigits(2);

                        StringBuilder msg = new StringBuilder();
                        msg.append("Heap native : allocated ");
                        msg.append(df.format(allocNativeHeap));
                        msg.append("MB of ");
                        msg.append(df.format(maxNativeHeap));
                        msg.append("MB (");
                        msg.append(df.format(freeMemNativeHeap));
                        msg.append("MB free)");

                        // Whole megabytes (integer division)
                        Double allocHeap = (double) (Runtime.getRuntime().totalMemory() / 1048576L);
                        Double maxHeap = (double) (Runtime.getRuntime().maxMemory() / 1048576L);
                        // freeMemory is the free part of the currently allocated heap,
                        // totalMemory, not of maxMemory.
                        Double freeMemHeap = (double) (Runtime.getRuntime().freeMemory() / 1048576L);

                        msg.append("\nMemory : allocated ");
                        msg.append(df.format(allocHeap));
                        msg.append("MB of ");
                        msg.append(df.format(maxHeap));
                        msg.append("MB (");
                        msg.append(df.format(freeMemHeap));
                        msg.append("MB free)");

                        DebugUtil.d(TAG, msg.toString());

                        // The sleep is inside the try, so an interrupt only prints a stack trace
                        // and the loop carries on. An exception thrown before the sleep skips that
                        // pause.
                        Thread.sleep(3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();

    }
}
