package com.welberel.wellfit_ya.entity;

import com.welberel.wellfit_ya.util.ByteUtil;
import com.welberel.wellfit_ya.util.DebugUtil;

/**
 * Holds the ANT sensor ids, transmission types and enable flags, plus the BLE enable flags. setA1
 * fills the ANT part and toD4 serialises everything into one 20-byte packet.
 */
public class SensorData {

    final String TAG = "Welberel/SensorData";
    
    private int antSpeedSensorId;
    
    private int antRPMSensorId;
    
    private int antHRSensorId;
    
    private int antCSCSensorId;
    
    private int antSpeedTransType;
    
    private int antRPMTransType;
    
    private int antHRTransType;
    
    private int antCSCTransType;
    
    private boolean antSpeedSensorEnabled = false;
    
    private boolean antRPMSensorEnabled = false;
    
    private boolean antHRSensorEnabled = false;
    
    private boolean antCSCSensorEnabled = false;
    
    private boolean bleCSCSensorEnabled = false;
    
    private boolean bleHRSensorEnabled = false;
    
    private boolean blePowerSensorEnabled = false;
    
    /**
     * The name is neither read from an A1 packet nor written into D4.
     */
    private String cycleComputerName;
    
    
    
    public SensorData() {
    }
    
    /**
     * Reads the ANT sensor ids and transmission types from an A1 packet
     */
    public void setA1(byte[] info){

       // A null packet or one not exactly 20 bytes long is ignored, and every field keeps its
       // previous value. Byte 0 and bytes 13 to 19 are never read.
       if(info != null && info.length == 20){

           // Each id is built from two bytes (1-2, 3-4, 5-6, 7-8), and each trans type below from
           // one byte (9-12).
           antSpeedSensorId = ByteUtil.toInt(info[1],info[2]);
           antRPMSensorId = ByteUtil.toInt(info[3],info[4]);
           antHRSensorId = ByteUtil.toInt(info[5],info[6]);
           antCSCSensorId = ByteUtil.toInt(info[7],info[8]);
           antSpeedTransType = ByteUtil.toInt(info[9]);
           antRPMTransType = ByteUtil.toInt(info[10]);
           antHRTransType = ByteUtil.toInt(info[11]);
           antCSCTransType = ByteUtil.toInt(info[12]);

           // A sensor counts as enabled when its id or its trans type is above zero. This
           // overwrites any flag set earlier through the setters, so a packet with both values
           // zero disables that sensor.
           antSpeedSensorEnabled = (antSpeedTransType > 0) || (antSpeedSensorId > 0);
           antRPMSensorEnabled = (antRPMTransType > 0) || (antRPMSensorId > 0);
           antHRSensorEnabled = (antHRTransType > 0) || (antHRSensorId > 0);
           antCSCSensorEnabled = (antCSCTransType > 0) || (antCSCSensorId > 0);
       }
    }

    /**
     * Layout: byte 0 is 0xD4. Speed, RPM, HR and CSC each take four bytes, starting at 1, 5, 9 and
     * 13: enable flag, two id bytes, then one trans type byte. Bytes 17 to 19 carry the BLE CSC,
     * HR and power flags.
     */
    public byte[] toD4(boolean checksensor){
        
        byte[] bytes = new byte[20];
    
        // D4
        bytes[0] = (byte) 0xd4;

        // With checksensor set, each ANT flag depends only on id > 0 and ignores the trans type
        // and the stored flags. Example: id 0 with trans type 5 sends 0x00 here but 0x01 in the
        // other branch, if that flag came from setA1.
        if(checksensor){
            bytes[1] = antSpeedSensorId > 0 ? (byte) 0x01 : (byte) 0x00;
            bytes[5] = antRPMSensorId > 0 ? (byte) 0x01 : (byte) 0x00;
            bytes[9] = antHRSensorId > 0 ? (byte) 0x01 :  (byte) 0x00;
            bytes[13] = antCSCSensorId > 0 ? (byte) 0x01 : (byte) 0x00;
        }else{
            bytes[1] = antSpeedSensorEnabled ? (byte) 0x01 :  (byte) 0x00;
            bytes[5] = antRPMSensorEnabled ? (byte) 0x01 :  (byte) 0x00;
            bytes[9] = antHRSensorEnabled ? (byte) 0x01 :  (byte) 0x00;
            bytes[13] = antCSCSensorEnabled ? (byte) 0x01 :  (byte) 0x00;
        }

        // ANT Sensor ID and trans type
        bytes[2] = ByteUtil.toBytes(antSpeedSensorId)[0];
        bytes[3] = ByteUtil.toBytes(antSpeedSensorId)[1];
        // Only element 0 of the converted trans type is sent, so each sensor gets one byte.
        bytes[4] = ByteUtil.toBytes(antSpeedTransType)[0];
        
        bytes[6] = ByteUtil.toBytes(antRPMSensorId)[0];
        bytes[7] = ByteUtil.toBytes(antRPMSensorId)[1];
        bytes[8] =  ByteUtil.toBytes(antRPMTransType)[0];
        
        bytes[10] = ByteUtil.toBytes(antHRSensorId)[0];
        bytes[11] = ByteUtil.toBytes(antHRSensorId)[1];
        bytes[12] = ByteUtil.toBytes(antHRTransType)[0];
        
        bytes[14] = ByteUtil.toBytes(antCSCSensorId)[0];
        bytes[15] = ByteUtil.toBytes(antCSCSensorId)[1];
        bytes[16] =  ByteUtil.toBytes(antCSCTransType)[0];
        
        // With checksensor set, the BLE flags are always sent as zero, whatever they hold.
        if(checksensor){
            bytes[17] = (byte) 0x00;
            bytes[18] = (byte) 0x00;
            bytes[19] = (byte) 0x00;
        }else{
            bytes[17] = bleCSCSensorEnabled ? (byte) 0x01 :  (byte) 0x00;
            bytes[18] = bleHRSensorEnabled ? (byte) 0x01 :  (byte) 0x00;
            bytes[19] = blePowerSensorEnabled ? (byte) 0x01 :  (byte) 0x00;
        }
        DebugUtil.d(TAG, "___________________________________________________________");
        // This header labels the 20 byte positions, 1-based, for the dump logged below.
        DebugUtil.d(TAG, "1  2  3  4  5  6  7  8  9  10 11 12 13 14 15 16 17 18 19 20");
        DebugUtil.d(TAG, ByteUtil.toString(bytes));
        return bytes;
    }
    
    /**
     * Get Ant Speed sensor id
     * @return {@link SensorData#antSpeedSensorId}
     */
    public int getAntSpeedSensorId() {
        return antSpeedSensorId;
    }

    /**
     * Set Ant Speed sensor id
     * @param {@link SensorData#antSpeedSensorId}
     */
    public void setAntSpeedSensorId(int antSpeedSensorId) {
        this.antSpeedSensorId = antSpeedSensorId;
    }

    /**
     * Get Ant RPM sensor id
     * @return {@link SensorData#antRPMSensorId}
     */
    public int getAntRPMSensorId() {
        return antRPMSensorId;
    }

    /**
     * Set Ant RPM sensor id
     * @param {@link SensorData#antRPMSensorId}
     */
    public void setAntRPMSensorId(int antRPMSensorId) {
        this.antRPMSensorId = antRPMSensorId;
    }

    /**
     * Get Ant HR sensor id
     * @return {@link SensorData#antHRSensorId}
     */
    public int getAntHRSensorId() {
        return antHRSensorId;
    }

    /**
     * Set Ant HR sensor id
     * @param {@link SensorData#antHRSensorId}
     */
    public void setAntHRSensorId(int antHRSensorId) {
        this.antHRSensorId = antHRSensorId;
    }

    /**
     * Get Ant CSC sensor id
     * @return {@link SensorData#antCSCSensorId}
     */
    public int getAntCSCSensorId() {
        return antCSCSensorId;
    }

    /**
     * Set Ant CSC sensor id
     * @param {@link SensorData#antCSCSensorId}
     */
    public void setAntCSCSensorId(int antCSCSensorId) {
        this.antCSCSensorId = antCSCSensorId;
    }

    /**
     * Get Ant Speed Trans type
     * @return {@link SensorData#antSpeedTransType}
     */
    public int getAntSpeedTransType() {
        return antSpeedTransType;
    }

    /**
     * Set Ant Speed Trans type
     * @param {@link SensorData#antSpeedTransType}
     */
    public void setAntSpeedTransType(int antSpeedTransType) {
        this.antSpeedTransType = antSpeedTransType;
    }

    /**
     * Get Ant RPM Trans type
     * @return {@link SensorData#antRPMTransType}
     */
    public int getAntRPMTransType() {
        return antRPMTransType;
    }

    /**
     * Set Ant RPM Trans type
     * @param {@link SensorData#antRPMTransType}
     */
    public void setAntRPMTransType(int antRPMTransType) {
        this.antRPMTransType = antRPMTransType;
    }

    /**
     * Get Ant HR Trans type
     * @return {@link SensorData#antHRTransType}
     */
    public int getAntHRTransType() {
        return antHRTransType;
    }

    /**
     * Set Ant HR Trans type
     * @param {@link SensorData#antHRTransType}
     */
    public void setAntHRTransType(int antHRTransType) {
        this.antHRTransType = antHRTransType;
    }

    /**
     * Get Ant CSC Trans type
     * @return {@link SensorData#antCSCTransType}
     */
    public int getAntCSCTransType() {
        return antCSCTransType;
    }

    /**
     * Set Ant CSC Trans type
     * @param {@link SensorData#antCSCTransType}
     */
    public void setAntCSCTransType(int antCSCTransType) {
        this.antCSCTransType = antCSCTransType;
    }

    /**
     * Get Ant Speed sensor enable state
     * @return {@link SensorData#antSpeedSensorEnabled}
     */
    public boolean isAntSpeedSensorEnabled() {
        return antSpeedSensorEnabled;
    }

    /**
     * Set Ant Speed sensor enable state
     * @param {@link SensorData#antSpeedSensorEnabled}
     */
    public void setAntSpeedSensorEnabled(boolean antSpeedSensorEnabled) {
        this.antSpeedSensorEnabled = antSpeedSensorEnabled;
    }

    /**
     * Get Ant RPM cadence sensor enable state
     * @return {@link SensorData#antRPMSensorEnabled}
     */
    public boolean isAntRPMSensorEnabled() {
        return antRPMSensorEnabled;
    }

    /**
     * Set Ant RPM cadence sensor enable state
     * @param {@link SensorData#antRPMSensorEnabled}
     */
    public void setAntRPMSensorEnabled(boolean antRPMSensorEnabled) {
        this.antRPMSensorEnabled = antRPMSensorEnabled;
    }

    /**
     * Get Ant HR sensor enable state
     * @return {@link SensorData#antHRSensorEnabled}
     */
    public boolean isAntHRSensorEnabled() {
        return antHRSensorEnabled;
    }

    /**
     * Set Ant HR sensor enable state
     * @param {@link SensorData#antHRSensorEnabled}
     */
    public void setAntHRSensorEnabled(boolean antHRSensorEnabled) {
        this.antHRSensorEnabled = antHRSensorEnabled;
    }

    /**
     * Get Ant CSC sensor enable state
     * @return {@link SensorData#antCSCSensorEnabled}
     */
    public boolean isAntCSCSensorEnabled() {
        return antCSCSensorEnabled;
    }

    /**
     * Set Ant CSC sensor enable state
     * @param {@link SensorData#antCSCSensorEnabled}
     */
    public void setAntCSCSensorEnabled(boolean antCSCSensorEnabled) {
        this.antCSCSensorEnabled = antCSCSensorEnabled;
    }

    /**
     * Get BLE CSC sensor enable state
     * @return {@link SensorData#bleCSCSensorEnabled}
     */
    public boolean isBleCSCSensorEnabled() {
        return bleCSCSensorEnabled;
    }

    /**
     * Set BLE CSC sensor enable state
     * @param {@link SensorData#bleCSCSensorEnabled}
     */
    public void setBleCSCSensorEnabled(boolean bleCSCSensorEnabled) {
        this.bleCSCSensorEnabled = bleCSCSensorEnabled;
    }

    /**
     * Get BLE HR sensor enable state
     * @return {@link SensorData#bleHRSensorEnabled}
     */
    public boolean isBleHRSensorEnabled() {
        return bleHRSensorEnabled;
    }

    /**
     * Set BLE HR sensor enable state
     * @param {@link SensorData#bleHRSensorEnabled}
     */
    public void setBleHRSensorEnabled(boolean bleHRSensorEnabled) {
        this.bleHRSensorEnabled = bleHRSensorEnabled;
    }

    /**
     * Get BLE Power sensor enable state
     * @return {@link SensorData#blePowerSensorEnabled}
     */
    public boolean isBlePowerSensorEnabled() {
        return blePowerSensorEnabled;
    }

    /**
     * Set BLE Power sensor enable state
     * @param {@link SensorData#blePowerSensorEnabled}
     */
    public void setBlePowerSensorEnabled(boolean blePowerSensorEnabled) {
        this.blePowerSensorEnabled = blePowerSensorEnabled;
    }

    /**
     * Get Cycle computer name 
     * @return {@link SensorData#cycleComputerName}
     */
    public String getCycleComputerName() {
        return cycleComputerName;
    }

    /**
     * Set Cycle computer name 
     * @param {@link SensorData#cycleComputerName}
     */
    public void setCycleComputerName(String cycleComputerName) {
        this.cycleComputerName = cycleComputerName;
    }

    
    /**
     * Disable all ANT sensors and clear their ids
     */
    public void setAllAntSensorDisable(){
        this.setAntCSCSensorEnabled(false);
        this.setAntCSCSensorId(0);
        
        this.setAntHRSensorEnabled(false);
        this.setAntHRSensorId(0);
        
        this.setAntRPMSensorEnabled(false);
        this.setAntRPMSensorId(0);
        
        this.setAntSpeedSensorEnabled(false);
        this.setAntSpeedSensorId(0);
    }
}
