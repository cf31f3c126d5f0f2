/*
 * Rebuilds history records that a watch sends in packets and parses them into a HistoryData
 * summary and a list of HistoryLap entries. add appends each packet, minus its first three bytes,
 * to a growing list. getHistoryData or getHistoryLapList then read fixed-width fields from that
 * list through the shared cursor pointer. Both end by calling reset, which empties the list, so
 * each parse uses only what was gathered since the last one. A second path, addData, collects
 * payload bytes in a 68-byte ring buffer and copies it into dataByteArray each time the ring
 * fills, and doLastDataProcess flushes any remainder.
 */
package com.welberel.wellfit_ya.handler;

import com.welberel.wellfit_ya.RingBuffer.CircularFifoBuffer;
import com.welberel.wellfit_ya.entity.HistoryData;
import com.welberel.wellfit_ya.entity.HistoryLap;
import com.welberel.wellfit_ya.util.ByteUtil;
import com.welberel.wellfit_ya.util.DateUtil;
import com.welberel.wellfit_ya.util.DebugUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryDataHandler {
	
	final String TAG = "Welberel/HistoryDataHandler";
	
    /**
     * Holds the payload bytes from add; the parsers read it from index 0 through pointer.
     */
    private List<Byte> buffer;
    private int pointer;
    
    /**
     * Holds payload bytes from addData until 68 have gathered.
     */
    private CircularFifoBuffer dataBuffer = new CircularFifoBuffer(68);

	/**
	 * Holds the last chunk copied out of dataBuffer; a new chunk replaces it.
	 */
	private Object[] dataByteArray = new Object[68];

	private int ringPointer = 0;

	private int subDataIndex = 1;
	private long subDataSuperID = -1;
	
	private int dataSize = 0;
	
	
    public HistoryDataHandler() {
    	
    	pointer = 0;
        buffer = new ArrayList<Byte>();
    }
    /**
     * Bytes 0 to 2 of each packet are skipped as a header, so a 20-byte packet adds 17 bytes. The
     * lock keeps concurrent appends from interleaving.
     */
    public synchronized void add(byte[] data) {

		for (int i = 0; i < data.length; i++) {

			if (i > 2) {
				buffer.add(data[i]);
			}
		}
	}

	/**
	 * The packet needs at least three bytes, because bytes 1 and 2 are read for the log before the
	 * loop.
	 */
	public synchronized void addData(byte[] data) {
		DebugUtil.d(TAG, "HISTORY DATA BYTES Watch Index= " + ByteUtil.toInt(data[1], data[2]));

		for (int i = 0; i < data.length; i++) {

			if (i > 2) {
				dataBuffer.add(data[i]);

				// At 17 payload bytes per packet, the fourth packet fills the ring at 68 bytes. It
				// is then copied out and cleared so the next byte starts a new chunk.
				if (dataBuffer.isFull()) {
					dataByteArray = dataBuffer.toArray();
					dataBuffer.clear();
				}
			}
		}
	}

	/**
	 * Each check compares pointer with the total width read so far, so every branch runs in turn
	 * as long as each read advances exactly. The layout spans 32 bytes, and a shorter buffer
	 * throws IndexOutOfBoundsException from List.get. This method is not synchronized, unlike add.
	 */
	public HistoryData getHistoryData() {
    	
    	pointer = 0;
    	HistoryData result = new HistoryData();
    	
    	// 開始騎乘時間
    	if (pointer == 0) {
    		result.setStartRidingTime(readBufferOffset4());
    		DebugUtil.d(TAG, "Starting Riding Time = " + result.getStartRidingTime());
			DebugUtil.d(TAG, "20160321DEBUG Date = " + toDateString(DateUtil.toStartRidingDate((int)result.getStartRidingTime())));
    	}
    	// 資料長度 
    	if (pointer == 4) {
    		result.setDataSize(readBufferOffset2());
    		DebugUtil.d(TAG, "Data Size = " + result.getDataSize());
			DebugUtil.d(TAG, "mUploadDataSize Data Size = " + result.getDataSize());
    	}
    	// Lap長度 
    	if (pointer == 6) {
    		result.setLapSize(readBufferOffset1());
    		DebugUtil.d(TAG, "20160321DEBUG Lap Size = " + result.getLapSize());
    	}
		// 卡路里
    	if (pointer == 7) {
    		// The raw value is in hundreds, so a raw 12 becomes 1200.
    		result.setCalory(readBufferOffset3() * 100);
    		DebugUtil.d(TAG, "20160321DEBUG Calory = " + result.getCalory());
    	}
    	// 進入目標心跳區間時間 (3 bytes)
    	if (pointer == 10) {
    		result.setTimeInTargetZone(readBufferOffset3());
    		DebugUtil.d(TAG, "20160321DEBUG Time In Target Zone = " + result.getTimeInTargetZone());
    	}
    	// 離開目標心跳區間時間 (3 bytes)
		if (pointer == 13) {
    		result.setTimeOutTargetZone(readBufferOffset3());
    		DebugUtil.d(TAG, "20160321DEBUG Time Out Target Zone = " + result.getTimeOutTargetZone());
    	}
    	// 平均時速
    	if (pointer == 16) {
    		result.setAvgSpeed(readBufferOffset2());
    		DebugUtil.d(TAG, "20160321DEBUG Avg Speed = " + result.getAvgSpeed());
    	}
    	// 最大時速
    	if (pointer == 18) {
    		result.setMaxSpeed(readBufferOffset2());
    		DebugUtil.d(TAG, "20160321DEBUG Max Speed = " + result.getMaxSpeed());
    	}
    	// 平均RPM
    	if (pointer == 20) {
    		result.setAvgRPM(readBufferOffset1());
    		DebugUtil.d(TAG, "20160321DEBUG Avg RPM = " + result.getAvgRPM());
    	}
    	// 最大RPM
    	if (pointer == 21){
    		result.setMaxRPM(readBufferOffset1());
    		DebugUtil.d(TAG, "20160321DEBUG Max RPM = " + result.getMaxRPM());
    	}
    	// 平均心跳
    	if (pointer == 22) {
    		result.setAvgHR(readBufferOffset1());
    		DebugUtil.d(TAG, "20160321DEBUG Avg HR = " + result.getAvgHR());
    	}
    	// 最大心跳
    	if (pointer == 23) {
    		result.setMaxHR(readBufferOffset1());
    		DebugUtil.d(TAG, "20160321DEBUG Max HR = " + result.getMaxHR());
    	}
	    // 距離 (讀值 x 10)
    	if (pointer == 24) {
    		// A raw 150 becomes 1500.
    		result.setDist(readBufferOffset4()*10);
    		DebugUtil.d(TAG, "20160321DEBUG DIST = " + result.getDist());
    	}
    	// 騎乘時間
    	if (pointer == 28) {
    		result.setRidingTime(readBufferOffset4());
    		DebugUtil.d(TAG, "20160321DEBUG Riding Time = " + result.getRidingTime());
    	}
    	 
    	// The buffer is emptied here, so lap parsing needs fresh data from add.
    	reset();
    	
    	return result;
    }
    
  
    /**
     * Each lap takes 29 bytes, so a lapCount of 3 reads 87 bytes starting at index 0.
     */
    public List<HistoryLap> getHistoryLapList(int lapCount){
    	
    	pointer = 0;
    	List<HistoryLap> list = new ArrayList<HistoryLap>();
        // This copy is used only for the debug dump.
        byte[] bytes = new byte[buffer.size()];
        for (int i = 0; i < buffer.size(); i++) {
            bytes[i] = buffer.get(i);
        }
        DebugUtil.d(TAG, "DEBUG DOWNLOAD HISTORY LAP BUFFER BYTES = "+ByteUtil.toString(bytes));
    	// 紀錄
    	for (int i=0; i<lapCount; i++) {
    		
    		// The field reads below must stay in this order, because each one advances pointer by
    		// its width. Calory is integer-divided by 10, so 125 becomes 12, and pause time is
    		// fixed at -999 because no bytes are read for it.
    		HistoryLap lap = new HistoryLap();
    		
    		// Lap 編號
    		lap.setIndex(i+1);
    		// Lap 時間
    		lap.setTime(readBufferOffset3());
    		// Lap 距離
    		lap.setDistance(readBufferOffset3()*10);
		    // Lap 騎乘時間
		    lap.setRidingTime(readBufferOffset3());
    		// Lap 平均速度
    		lap.setAvgSpeed(readBufferOffset2());
    		// Lap 最大速度
    		lap.setMaxSpeed(readBufferOffset2());
    		// Lap 平均RPM
    		lap.setAvgRPM(readBufferOffset1());
    		// Lap 最大RPM
    		lap.setMaxRPM(readBufferOffset1());
    		// Lap 平均心跳
    		lap.setAvgHR(readBufferOffset1());
    		// Lap 最大心跳
    		lap.setMaxHR(readBufferOffset1());
    		// Lap 踏頻
    		lap.setPedalRevolution(readBufferOffset3());
    		// Lap 卡路里
			lap.setCalory(readBufferOffset3() / 10);
    		// Lap 進入目標心跳區間時間
    		lap.setTimeInTargetZone(readBufferOffset3());
    		// Lap 離開目標心跳區間時間
    		lap.setTimeOutTargetZone(readBufferOffset3());
    		// Lap 暫停時間
    		lap.setPauseTime(-999L);
    		
			
			list.add(lap);
			DebugUtil.d(TAG, "[Lap] INDEX = " + lap.getIndex());
			DebugUtil.d(TAG, "TIME = " + lap.getTime());
			DebugUtil.d(TAG, "DISTANCE = " + lap.getDistance());
			DebugUtil.d(TAG, "RIDING_TIME = " + lap.getRidingTime());
			DebugUtil.d(TAG, "AVG_SPD = " + lap.getAvgSpeed());
			DebugUtil.d(TAG, "MAX_SPD = " + lap.getMaxSpeed());
			DebugUtil.d(TAG, "AVG_RPM = " + lap.getAvgRPM());
			DebugUtil.d(TAG, "MAX_RPM = " + lap.getMaxRPM());
			DebugUtil.d(TAG, "AVG_HR = " + lap.getAvgHR());
			DebugUtil.d(TAG, "MAX_HR = " + lap.getMaxHR());
			DebugUtil.d(TAG, "PedalRevolution = " + lap.getPedalRevolution());
			DebugUtil.d(TAG, "Calory = " + lap.getCalory());
			DebugUtil.d(TAG, "TimeInTargetZone = " + lap.getTimeInTargetZone());
			DebugUtil.d(TAG, "TimeOutTargetZone = " + lap.getTimeOutTargetZone());
			DebugUtil.d(TAG, "-------------------------------");
    	}
    	
    	reset();
    	
    	return list;
    }
    
    /**
     * Sleeps 30 ms; an interrupt ends the sleep early and is ignored.
     */
    private void delay() { 
        try {
            Thread.sleep(30L);
        } catch (InterruptedException e) {
        }
    }
    
    /**
     * This leaves dataByteArray and ringPointer untouched.
     */
    public void reset() {
    	buffer.clear();
    	pointer = 0;
    	dataBuffer.clear();
    }
    
    /**
     * Keeps the first currentBlock*4216 bytes, so block 2 keeps 8432 bytes and block 0 empties the
     * list.
     */
    public void resetSomeBlock(int currentBlock) {
    	
    	// remove from the end so no element is skipped
    	for (int i = buffer.size() - 1; i >= (currentBlock * 4216); i--) {
    		buffer.remove(i);
    	}
    }

	/**
	 * Java evaluates arguments left to right, so the post-increments read pointer, pointer+1,
	 * pointer+2 and pointer+3 in order and leave pointer four further on. How the bytes combine
	 * depends on ByteUtil.toInt.
	 */
	private int readBufferOffset4(){
		return ByteUtil.toInt(buffer.get(pointer++), buffer.get(pointer++), buffer.get(pointer++), buffer.get(pointer++));
	}
	
	private int readBufferOffset3(){
		return ByteUtil.toInt(buffer.get(pointer++), buffer.get(pointer++), buffer.get(pointer++));
	}
	
	private int readBufferOffset2(){
		return ByteUtil.toInt(buffer.get(pointer++), buffer.get(pointer++));
	}
	
	private int readBufferOffset1(){
		return ByteUtil.toInt(buffer.get(pointer++));
	}

	/**
	 * A new formatter is built on each call and uses the default locale and time zone.
	 */
	private String toDateString(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * Ring elements come back as Objects, so each is turned back into a byte through its text
	 * form; ringPointer advances by 2.
	 */
	private int readBufferOffset2UseRingBuffer(){
		return ByteUtil.toInt(Byte.valueOf(dataByteArray[ringPointer++].toString()),
				Byte.valueOf(dataByteArray[ringPointer++].toString()));
	}

	private int readBufferOffset1UseRingBuffer(){
		return ByteUtil.toInt(Byte.valueOf(dataByteArray[ringPointer++].toString()));
	}

	public void initSubDataIndex(){
		subDataIndex = 1;
	}

	/**
	 * After the last packet, copies whatever the ring still holds, fewer than 68 bytes, into
	 * dataByteArray.
	 */
	public void doLastDataProcess(){
		dataByteArray = dataBuffer.toArray();
		dataBuffer.clear();
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public void setSubDataSuperID(long subDataSuperID){
		this.subDataSuperID = subDataSuperID;
	}
}
