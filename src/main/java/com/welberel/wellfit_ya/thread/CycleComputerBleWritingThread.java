/*
 * Sends command byte arrays to the meter through a BleCycleComputerHandler from one background
 * loop. Callers add to a command queue with enqueue or to an app-data list with enqueueAppData;
 * both pass the same prefix filter, and the loop takes items through dequeue, whose order depends
 * on the nav/TbT flags and lastSend43Out. When TestModeActivity.intIgnoreAck is 0, some writes
 * raise static wait flags that hold back later writes until meterAckCheck, meterNotifyACKSuccess
 * or meterSendRideDataSuccess clears them, and an unanswered command is rewritten every 2 seconds.
 * When it is 1, each dequeued item is written with no waits. startThread must be used instead of
 * start so the loop flag is set first, and stopConnectInit resets the shared flags.
 */
package com.welberel.wellfit_ya.thread;

import com.welberel.wellfit_ya.TestModeActivity;
import com.welberel.wellfit_ya.handler.BleCycleComputerHandler;
import com.welberel.wellfit_ya.util.ByteUtil;
import com.welberel.wellfit_ya.util.DebugUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Single writer thread that drains two queues to the meter over BLE; the static flags are shared
 * with the ack and data callbacks below, which release the waits set here. The queues are filled
 * and cleared from other threads, so the methods that touch them are synchronized.
 */
public class CycleComputerBleWritingThread extends Thread {
    public static final String TAG = "CycleComputerBleWriteTh";

    /**
     * Minimum gap in milliseconds between mLastTime and now before the loop tries another write; a
     * shorter gap makes the loop sleep 20 ms and start a new pass.
     */
    public static final int sendToMeterDelayTime = 10;

    private BleCycleComputerHandler mBleCycleComputerHandler;

    /**
     * Loop condition for run. startThread sets it before the thread starts, and stopThread clears
     * it, including when run's own exception handler calls stopThread.
     */
    private boolean mThreadRunning;

    /**
     * Time of the last write or resend. It drives both the minimum send gap and the 2000 ms resend
     * timeout.
     */
    private Date mLastTime = new Date();

    private Queue<byte[]> mQueue = new LinkedList<>();
    private LinkedList<byte[]> mAppDataLinkedList = new LinkedList<>();
    // Set by this thread, cleared by the main thread when the meter's ack arrives.
    public static volatile boolean waitForAck = false;
    /**
     * Last command that needs an ack, rewritten on timeout. meterAckCheck and stopConnectInit set
     * it to null.
     */
    public static byte[] resendBytes;

    /**
     * Slots 0, 1 and 2 hold the latest command starting with 60, 61 and 62. When the pending ack
     * belongs to a 62 command, all three are rewritten in index order, and a slot stays null if
     * that prefix has not been sent.
     */
    public static byte[][] resendNotifyBytes = new byte[3][];

    /**
     * Set only through setDoNotWaitACK.
     */
    public static boolean isTestModeActivityUse;

    /**
     * Together with isTbTMode, this changes dequeue's order and which writes set lastSend43Out;
     * stopConnectInit clears both.
     */
    public static boolean isNavMode = false;

    public static boolean isTbTMode = false;

    // Set and spun on by this thread, cleared by the main thread when the meter's data arrives.
    public static volatile boolean waitMeterData = false;

    // Set and spun on by this thread, cleared by the main thread when the meter's notify ack arrives.
    public static volatile boolean waitNotifyMeterAck = false;

    /**
     * String form of the last dequeued command. It is kept across passes so the resend branch can
     * tell whether the pending ack belongs to a 62 command.
     */
    private String checkIsCmdNeedAck = "";

    /**
     * Counts timeout resends of the current command. It is reset to zero when a new ack-requiring
     * command is sent and by stopConnectInit.
     */
    public static int resendTimes = 0;

    /**
     * In nav or TbT mode, true lets dequeue take the command queue first. False makes it return
     * app data first when there is any.
     */
    public static boolean lastSend43Out = true;

    public CycleComputerBleWritingThread(BleCycleComputerHandler handler) {
        this.mBleCycleComputerHandler = handler;
    }

    public synchronized void enqueue(byte[] value) {
        try {

            // Values rejected by dequeueFilter are logged and dropped, so they never reach the
            // queue.
            if (!dequeueFilter(value)) {
                DebugUtil.d(TAG, "enqueue_Illegal content can't write =" + ByteUtil.toString(value));
                return;
            }

            DebugUtil.d(TAG, "enqueue_Legal content can write =" + ByteUtil.toString(value));

            mQueue.add(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a value only if its string form starts with 40, 41, 42, 43, 50, 60, 61, 62 or a0.
     * The second check can only turn the result to true, so the order of the two checks does not
     * matter.
     */
    private boolean dequeueFilter(byte[] value){

        String writeString = ByteUtil.toString(value);

        boolean bReturn = writeString.startsWith("40") || writeString.startsWith("50") ||
                writeString.startsWith("60") || writeString.startsWith("a0") ||
                writeString.startsWith("61") || writeString.startsWith("62");

        if(
                writeString.startsWith("41") ||
                writeString.startsWith("42") ||
                writeString.startsWith("43")){
            bReturn = true;
        }

        return bReturn;

    }

    /**
     * Returns null when both containers are empty. Example in nav mode with lastSend43Out false:
     * if the app list has an item it is returned; if that list is empty and mQueue holds one item,
     * the mode branch returns nothing and the default order below returns the mQueue item.
     */
    public synchronized byte[] dequeue() {

        if (mQueue.size() > 0 || mAppDataLinkedList.size() > 0)
            DebugUtil.d(TAG, "mQuee size: " + mQueue.size()+", "+"mAppDataLinkedList: "+ mAppDataLinkedList.size());

        if (isNavMode || isTbTMode) {
            if (lastSend43Out) {  //最後的資料是43
                if (mQueue.size() > 0) {
                    return mQueue.poll();
                } else if (mAppDataLinkedList.size() > 0) {
                    return mAppDataLinkedList.poll();
                }
            } else {
                if (mAppDataLinkedList.size() > 0) {
                    return mAppDataLinkedList.poll();
                }
            }
        }

        // Default order, also reached when the nav/TbT branch found nothing: the command queue
        // always comes before app data.
        if (mQueue.size() > 0) {
            return mQueue.poll();
        } else if (mAppDataLinkedList.size() > 0) {
            return mAppDataLinkedList.poll();
        }
        return null;

    }

    @Override
    public void run() {
        DebugUtil.d(TAG, "CycleComputerBleWritingThread Says: Hi!");
        while (mThreadRunning) {
            try {
                Date currentDate = new Date();

                // The mode is read again on every pass, so it can change while the thread runs.
                // Any value other than 0 or 1 skips the pass through continue, without the 20 ms
                // sleep.
                switch (TestModeActivity.intIgnoreAck) {
                    case 0: // Old
                        if (currentDate.getTime() - mLastTime.getTime() < sendToMeterDelayTime) {
                            sleep(20);
                            continue;
                        }

                        // New writes happen only while connected and with no ack pending. The
                        // else-if below handles the pending-ack case.
                        if (this.mBleCycleComputerHandler.isConnected() && !waitForAck) {
                            if (!waitMeterData) {

                                // Spins back to the top of the loop until meterNotifyACKSuccess
                                // clears the flag.
                                if (waitNotifyMeterAck) {
                                    DebugUtil.d(TAG, "Wait for meter notify ack.");
                                    continue;
                                }

                                byte[] value = dequeue();
                                if (value != null) {
                                    //將要寫入的指令放入區域變數
                                    DebugUtil.d(TAG, "___________________________________________________________");
                                    DebugUtil.d(TAG, "1  2  3  4  5  6  7  8  9  10 11 12 13 14 15 16 17 18 19 20");
                                    DebugUtil.d(TAG, ByteUtil.toString(value));

                                    DebugUtil.e(TAG, "From_ANDROID_SEND = " + ByteUtil.toString(value));
                                    // Stored in the field rather than a local so the timeout
                                    // branch can use it on later passes.
                                    checkIsCmdNeedAck = ByteUtil.toString(value);

                                    // Keeps the latest 60, 61 or 62 command in its slot, so a 62
                                    // timeout can replay the whole set.
                                    if(checkIsCmdNeedAck.startsWith("60") || checkIsCmdNeedAck.startsWith("61") || checkIsCmdNeedAck.startsWith("62") ){
                                        if(checkIsCmdNeedAck.startsWith("60")){
                                            resendNotifyBytes[0] = value;
                                        }else if(checkIsCmdNeedAck.startsWith("61")){
                                            resendNotifyBytes[1] = value;
                                        }else if(checkIsCmdNeedAck.startsWith("62")){
                                            resendNotifyBytes[2] = value;
                                        }
                                    }

                                    // These prefixes block further writes until meterAckCheck
                                    // clears waitForAck, and 62 also waits for
                                    // meterNotifyACKSuccess. For example, "a0 10" matches here,
                                    // while "a0 30" does not and is written below with no wait.
                                    if (checkIsCmdNeedAck.startsWith("50") ||
                                            checkIsCmdNeedAck.startsWith("a0 10") ||
                                            checkIsCmdNeedAck.startsWith("a0 11") ||
                                            checkIsCmdNeedAck.startsWith("a0 20") ||
                                            checkIsCmdNeedAck.startsWith("a0 12") ||
                                            checkIsCmdNeedAck.startsWith("a0 13") ||
                                            checkIsCmdNeedAck.startsWith("62") ||
                                            checkIsCmdNeedAck.startsWith("a0 21")) {
                                        resendBytes = value;
                                        waitForAck = true;

                                        resendTimes = 0;

                                        if (checkIsCmdNeedAck.startsWith("62")) {
                                            waitNotifyMeterAck = true;
                                        }


                                    }

                                    // Commands in this group are written here, and mode rules then
                                    // decide the waits. Prefixes 50 and a0 fall to the else branch
                                    // and are written directly.
                                    if (
                                            checkIsCmdNeedAck.startsWith("40") ||
                                                    checkIsCmdNeedAck.startsWith("60") ||
                                                    checkIsCmdNeedAck.startsWith("61") ||
                                                    checkIsCmdNeedAck.startsWith("62") ||
                                                    checkIsCmdNeedAck.startsWith("41") ||
                                                    checkIsCmdNeedAck.startsWith("42") ||
                                                    checkIsCmdNeedAck.startsWith("43")) {

                                        DebugUtil.d(TAG, "WATCHTHIS_Out of Wait for meter data. A " + waitMeterData);
                                        if (!waitMeterData) {
                                            // Reset before the write, so in nav or TbT mode the
                                            // next dequeue prefers app data unless a rule below
                                            // sets it back. Example: in nav mode while riding, a
                                            // 43 command sets waitMeterData and lastSend43Out to
                                            // true, but a 41 leaves lastSend43Out false. TbT mode
                                            // sets it true after any command in this group.
                                            lastSend43Out = false;

                                            DebugUtil.d(TAG, "WATCHTHIS_size & Ready to send " + ByteUtil.toString(value));

                                            this.mBleCycleComputerHandler.writeCharacteristic(value);

                                            DebugUtil.d(TAG, "WATCHTHIS_Byte array content final: " + ByteUtil.toString(value));

                                            if (isTbTMode || isNavMode) {

                                                if (isNavMode) {
                                                    if (mBleCycleComputerHandler.mIsRidingMode) {
                                                        if (checkIsCmdNeedAck.startsWith("43")) {
                                                            waitMeterData = true;
                                                            DebugUtil.d(TAG, "WATCHTHIS_WaitMeterData 2");
                                                            lastSend43Out = true;
                                                        }
                                                    }

                                                } else if (isTbTMode) {
                                                    lastSend43Out = true;
                                                }
                                            } else {
                                                // Outside nav and TbT, a 40 command sent while
                                                // riding stops further writes until
                                                // meterSendRideDataSuccess clears waitMeterData.
                                                if (mBleCycleComputerHandler.mIsRidingMode) {
                                                    if (checkIsCmdNeedAck.startsWith("40")) {
                                                        waitMeterData = true;
                                                        DebugUtil.d(TAG, "WATCHTHIS_WaitMeterData 1");
                                                    }
                                                }
                                            }

                                        }

                                        DebugUtil.d(TAG, "WATCHTHIS_Out of Wait for meter data. B " + waitMeterData);

                                    } else {

                                        this.mBleCycleComputerHandler.writeCharacteristic(value);
                                    }

                                    // Updated only when something was dequeued, so an empty pass
                                    // does not delay the next write.
                                    mLastTime = currentDate;
                                }


                            } else {
                                // Waiting for meter data: retry immediately
                                continue;
                            }

                        } else if (this.mBleCycleComputerHandler.isConnected() && waitForAck) {
                            // After more than 2000 ms without an ack, the command is rewritten.
                            // Resetting mLastTime spaces each later resend another 2000 ms apart
                            // for as long as waitForAck stays true.
                            if ((currentDate.getTime() - mLastTime.getTime() > 2000)) {

                                // For a pending 62, slots 60, 61 and 62 are rewritten in that
                                // order.
                                if (!checkIsCmdNeedAck.startsWith("62")) {
                                    this.mBleCycleComputerHandler.writeCharacteristic(resendBytes);
                                    DebugUtil.d(TAG, "run: waitForAck process =" + ByteUtil.toString(resendBytes));
                                } else {
                                    // Resend the stored 60, 61 and 62 commands

                                    for (int i = 0; i < resendNotifyBytes.length; i++) {
                                        this.mBleCycleComputerHandler.writeCharacteristic(resendNotifyBytes[i]);
                                        DebugUtil.d(TAG, "run: waitForAck process =" + ByteUtil.toString(resendNotifyBytes[i]));
                                        if (i == 2) {
                                            // After the third slot, both flags are set again, so
                                            // the loop keeps waiting for both the ack and the
                                            // notify ack.
                                            waitForAck = true;
                                            waitNotifyMeterAck = true;
                                        }
                                    }

                                }
                                resendTimes++;

                                mLastTime = currentDate;

                            }
                        }
                        break;
                    case 1: // New
                        // Forced true so that, in nav or TbT mode, dequeue always gives the
                        // command queue priority. This mode sets no ack or data waits.
                        lastSend43Out = true;
                        if (currentDate.getTime() - mLastTime.getTime() < sendToMeterDelayTime) {
                            sleep(20);
                            continue;
                        }

                        if (this.mBleCycleComputerHandler.isConnected()) {
                            byte[] value = dequeue();
                            if (value != null) {
                                //將要寫入的指令放入區域變數
                                DebugUtil.d(TAG, "___________________________________________________________");
                                DebugUtil.d(TAG, "1  2  3  4  5  6  7  8  9  10 11 12 13 14 15 16 17 18 19 20");
                                DebugUtil.d(TAG, ByteUtil.toString(value));

                                DebugUtil.e(TAG, "From_ANDROID_SEND = " + ByteUtil.toString(value));

                                this.mBleCycleComputerHandler.writeCharacteristic(value);
                                mLastTime = currentDate;
                            }
                        }
                        break;
                    default:
                        continue;
                }

                // Pause after each pass that reaches the end of the switch; the continue
                // statements above skip it.
                sleep(20);
            } catch (Exception e) {
                // Any exception ends the loop. This includes the InterruptedException thrown from
                // sleep when stopThread interrupts the thread.
                DebugUtil.e(TAG, "RidingDataThread BAD : " + e.getMessage());
                e.printStackTrace();
                stopThread();
            }
        }
        DebugUtil.d(TAG,"CycleComputerBleWritingThread Says: Bye!");
    }

    /**
     * Sets the loop flag before start, so run does not exit at once. Calling it twice makes
     * Thread.start throw IllegalThreadStateException.
     */
    public void startThread() {
        mThreadRunning = true;
        super.start();
    }

    /**
     * The interrupt wakes a sleeping loop so it exits promptly instead of finishing its 20 ms
     * wait.
     */
    public void stopThread() {
        mThreadRunning = false;
        super.interrupt();
    }

    /**
     * Drops both pending commands and app data; it leaves the static wait flags unchanged.
     */
    public synchronized void clearAllQueue() {
        mQueue.clear();
        mAppDataLinkedList.clear();
    }

    public synchronized void clearRidingDataQueue() {
        mAppDataLinkedList.clear();
    }

    public synchronized void forDoLapClearQueue(){

        if(mQueue != null){
            mQueue.peek();
        }

    }

    /**
     * Outside nav and TbT mode, a list that already holds two or more entries is cleared before
     * the add, so it never holds more than two. In nav or TbT mode it is cleared only when over 20
     * entries, so it can reach 21.
     */
    public synchronized void enqueueAppData(byte[] value) {
        try {
            if (!dequeueFilter(value)) {
                DebugUtil.d(TAG, "enqueueAppData_Illegal content can't write =" + ByteUtil.toString(value));
                return;

            }

            DebugUtil.d(TAG, "enqueueAppData_Legal content can write =" + ByteUtil.toString(value));

            if (mAppDataLinkedList != null) {
                if (!isNavMode && !isTbTMode && mAppDataLinkedList.size() > 1) {
                    mAppDataLinkedList.clear();
                }
                // 避免鍊結太長，一次送太多
                if (mAppDataLinkedList.size() > 20) {
                    DebugUtil.d(TAG, "mAppDataLinkedList.clear()");
                    mAppDataLinkedList.clear();
                }
            }

            mAppDataLinkedList.add(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the plain ack wait. After a 62 command, the loop still waits for
     * meterNotifyACKSuccess before sending.
     */
    public static void meterAckCheck(){
        DebugUtil.d(TAG,"Clear ACK Success");
        resendBytes = null;
        waitForAck = false;
    }

    public static void meterNotifyACKSuccess(){
        waitNotifyMeterAck = false;
    }

    /**
     * Releases the wait set after a 40 command outside nav/TbT, or a 43 command in nav riding
     * mode.
     */
    public static void meterSendRideDataSuccess(){
        DebugUtil.d(TAG,"Get 0x11 or 0x12 data Success");
        waitMeterData = false;
    }

    public static void setDoNotWaitACK(boolean b){
        isTestModeActivityUse = b;
    }

    /**
     * Resets every shared wait and mode flag, so a new connection starts with no pending waits and
     * the default dequeue order. The queues themselves are not cleared here.
     */
    public static void stopConnectInit(){
        waitForAck = false;
        resendBytes = null;
        waitMeterData = false;
        isNavMode = false;
        isTbTMode = false;
        lastSend43Out = true;
        waitNotifyMeterAck = false;//60 61 62

        resendTimes = 0;
    }

}
