/*
 * Holds ride and navigation values set through plain setters and packs them into two fixed-layout
 * byte packets for sending elsewhere. toAppData1 builds packet 0x40 from trip, heart rate,
 * direction and waypoint values plus a GPS flag, while toAppData2 builds packet 0x41 from the
 * route and battery values. Each packing call starts from a fresh ByteUtil.getInitArray buffer. So
 * the two packets share no storage and can be built in any order once the setters have run.
 */
package com.welberel.wellfit_ya.entity;

import com.welberel.wellfit_ya.MyGPSService;
import com.welberel.wellfit_ya.util.ByteUtil;

public class YMCAppData {
	// 車控資訊
	/**
	 * 距離
	 * */
	private int tripDistance;
	/**
	 * 時間
	 * */
	private int tripTime;
	/**
	 * 熱量
	 * */
	private int tripCalorie;
	/**
	 * 心跳
	 * */
	private int curHeartRate;
	/**
	 * 指北箭頭(針對使用點而言)
	 * */
	private int northUpDir;
	/**
	 * 指北箭頭(針對行進方向往前而言)
	 * */
	private int headingUpDir;
	/**
	 * 指北箭頭(兩個箭頭都有才顯示)
	 * */
	private int northDir;
	/**
	 * 距下個路口
	 * */
	private int disToNextWayoint;
	/**
	 * 下一個路口方向
	 * */
	private int maneuverType;
	/**
	 * 距離終點
	 * */
	private int remainingDistanceToFinalDestination;
	/**
	 * 到達時間
	 * */
	private int estimatedTimeOnArrivalToFinalDestination;
	
	/**
	 * Sent as the single byte at index 8 of the 0x41 packet.
	 */
	private int estimatedBatteryLevelOnArrivalAtCurrentAssistMode;
	/**
	 * GPS狀態
	 * */
	private int gpsStatus;

	/**
	 * Three-byte fields copy bytes 0 to 2 of ByteUtil.toBytes into consecutive slots, and one-byte
	 * fields copy only byte 0. How a number is split therefore follows that helper's byte order.
	 * Index 11 is not written here and keeps what getInitArray returned.
	 */
	public byte[] toAppData1() {
		// A new buffer per call means a packet returned earlier is not changed by later calls or
		// setters.
		byte[] bs = ByteUtil.getInitArray();
		// Index 0 identifies the packet type, so the receiver can tell this layout from the 0x41
		// one.
		bs[0] = 0x40; //Packet ID 
		
		//trip distance
		bs[1] =ByteUtil.toBytes(this.tripDistance)[0];
		bs[2] =ByteUtil.toBytes(this.tripDistance)[1];
		bs[3] =ByteUtil.toBytes(this.tripDistance)[2];
		
		//trip Time
		bs[4] =ByteUtil.toBytes(this.tripTime)[0];
		bs[5] =ByteUtil.toBytes(this.tripTime)[1];
		bs[6] =ByteUtil.toBytes(this.tripTime)[2];
		
		//trip Calorie
		bs[7] =ByteUtil.toBytes(this.tripCalorie)[0];
		bs[8] =ByteUtil.toBytes(this.tripCalorie)[1];
		bs[9] =ByteUtil.toBytes(this.tripCalorie)[2];
		
		//HR
		bs[10] =ByteUtil.toBytes(this.curHeartRate)[0];
		
		//North Up Dir
		bs[12] =ByteUtil.toBytes(this.northUpDir)[0];
		
		//Heading Up Dir
		bs[13] =ByteUtil.toBytes(this.headingUpDir)[0];
		
		//North Dir
		bs[14] =ByteUtil.toBytes(this.northDir)[0];
		
		//Dist to next way point
		bs[15] =ByteUtil.toBytes(this.disToNextWayoint)[0];
		// The waypoint distance occupies indices 15 to 17, right after the one-byte direction
		// fields at 12, 13 and 14.
		bs[16] =ByteUtil.toBytes(this.disToNextWayoint)[1];
		bs[17] =ByteUtil.toBytes(this.disToNextWayoint)[2];
		
		
		//GPS
		if (MyGPSService.getGPSStatusBoolean()) {
			// The flag comes from MyGPSService's static status at packing time, not from a field
			// of this object. It is 1 only if that call returned true.
			bs[18] =1;
		}else{
			bs[18] =0;
		}
		
		
		return bs;
	}
	/**
	 * Layout is maneuver type at 1, remaining distance at 2 to 4, arrival time at 5 to 7 and
	 * battery at 8. Indices after 8 keep what getInitArray returned.
	 */
	public byte[] toAppData2() {
		byte[] bs = ByteUtil.getInitArray();
		bs[0] = 0x41; //Packet ID
		
		//Maneuver Type
		bs[1] =ByteUtil.toBytes(this.maneuverType)[0];
		
		//Remaining Distance
		bs[2] =ByteUtil.toBytes(this.remainingDistanceToFinalDestination)[0];
		// As in the 0x40 packet, each byte repeats the toBytes call on the same field.
		bs[3] =ByteUtil.toBytes(this.remainingDistanceToFinalDestination)[1];
		bs[4] =ByteUtil.toBytes(this.remainingDistanceToFinalDestination)[2];
		
		//Estimated Time On Arrival
		bs[5] =ByteUtil.toBytes(this.estimatedTimeOnArrivalToFinalDestination)[0];
		bs[6] =ByteUtil.toBytes(this.estimatedTimeOnArrivalToFinalDestination)[1];
		bs[7] =ByteUtil.toBytes(this.estimatedTimeOnArrivalToFinalDestination)[2];
		
		//Estimated Battery Level On Arrival At Current Assist Mode
		bs[8] =ByteUtil.toBytes(this.estimatedBatteryLevelOnArrivalAtCurrentAssistMode)[0];
		
		// The caller receives the buffer itself, so changes to it alter the packet that was built.
		return bs;
	}

	/**
	 * Setters store values unchecked. Only the bytes that the packing methods copy reach a packet,
	 * so higher bytes of a larger value are dropped there.
	 */
	public void setTripDistance(int tripDistance) {
		this.tripDistance = tripDistance;
	}

	public int getTripDistance() {
		return tripDistance;
	}

	public void setTripTime(int tripTime) {
		this.tripTime = tripTime;
	}

	public int getTripTime() {
		return tripTime;
	}

	public void setTripCalorie(int tripCalorie) {
		this.tripCalorie = tripCalorie;
	}

	public int getTripCalorie() {
		return tripCalorie;
	}

	public void setCurHeartRate(int curHeartRate) {
		this.curHeartRate = curHeartRate;
	}

	public int getCurHeartRate() {
		return curHeartRate;
	}

	public void setNorthUpDir(int northUpDir) {
		this.northUpDir = northUpDir;
	}

	public int getNorthUpDir() {
		return northUpDir;
	}

	public void setHeadingUpDir(int headingUpDir) {
		this.headingUpDir = headingUpDir;
	}

	public int getHeadingUpDir() {
		return headingUpDir;
	}

	public void setNorthDir(int northDir) {
		this.northDir = northDir;
	}

	public int getNorthDir() {
		return northDir;
	}

	/**
	 * Read into three bytes at indices 15 to 17 of packet 0x40.
	 */
	public void setDisToNextWayoint(int disToNextWayoint) {
		this.disToNextWayoint = disToNextWayoint;
	}

	public int getDisToNextWayoint() {
		return disToNextWayoint;
	}

	public void setManeuverType(int maneuverType) {
		this.maneuverType = maneuverType;
	}

	public int getManeuverType() {
		return maneuverType;
	}

	public void setRemainingDistanceToFinalDestination(int remainingDistanceToFinalDestination) {
		this.remainingDistanceToFinalDestination = remainingDistanceToFinalDestination;
	}

	public int getRemainingDistanceToFinalDestination() {
		return remainingDistanceToFinalDestination;
	}
	
	public void setEstimatedTimeOnArrivalToFinalDestination(int estimatedTimeOnArrivalToFinalDestination) {
		this.estimatedTimeOnArrivalToFinalDestination = estimatedTimeOnArrivalToFinalDestination;
	}
	
	public int getEstimatedTimeOnArrivalToFinalDestination() {
		return estimatedTimeOnArrivalToFinalDestination;
	}
	/**
	 * Only byte 0 of this value is packed, at index 8 of packet 0x41.
	 */
	public void setEstimatedBatteryLevelOnArrivalAtCurrentAssistMode(int estimatedBatteryLevelOnArrivalAtCurrentAssistMode) {
		this.estimatedBatteryLevelOnArrivalAtCurrentAssistMode = estimatedBatteryLevelOnArrivalAtCurrentAssistMode;
	}
	public int getEstimatedBatteryLevelOnArrivalAtCurrentAssistMode() {
		return estimatedBatteryLevelOnArrivalAtCurrentAssistMode;
	}
}
