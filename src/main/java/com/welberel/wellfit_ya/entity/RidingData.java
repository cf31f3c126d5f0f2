/*
 * Collects live ride data decoded from several 20-byte packets and builds one 20-byte reply
 * packet. setA0 decodes sensor timing, counts, batteries, ANT sensor state and lap state. The
 * three setRideData…FromYMC methods and the three setDuSync… methods decode the Yep fields,
 * scaling some into doubles and reading others as ASCII text. toC0 packs timing, counts,
 * batteries, BLE state, altitude and temperature, and reads GPS, preference and music state from
 * global helpers at call time. Every decoder ignores null or wrong-length input and keeps earlier
 * values.
 */
package com.welberel.wellfit_ya.entity;

import com.welberel.wellfit_ya.GetInfoApplication;
import com.welberel.wellfit_ya.MyGPSService;
import com.welberel.wellfit_ya.util.ByteUtil;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.MusicControl;
import com.welberel.wellfit_ya.util.SharedPreferencesUtil;

import java.nio.charset.StandardCharsets;

public class RidingData {

    /**
     * The three timing fields and three counts are filled by setA0 and copied back by toC0,
     * timings as two bytes and counts as one.
     */
    private int speedTime;
    private int speedCount;
    private int cadenceTime;
    private int cadenceCount;
    private int heartrateTime;
    private int heartrateCount;
    private int cycleComputerBattery;
    private int SPDBattery;
    private int RPMBattery;
    private int HRBattery;
    /**
     * phoneBattery, CSCBattery, bleSensorState, altitude and temperature are filled only through
     * their setters, never by a decoder here, and are sent by toC0.
     */
    private int phoneBattery;
    private int CSCBattery;
    private int bleSensorState;
    private int altitude;
    private int temperature;
    private AntSensorState antSensorState;
    /**
     * Lap number and START/STOP flag from the last setA0, as built by checkLapControl; both
     * entries are null until setA0 runs.
     */
    private String lapCheckNumberStrings[] = new String[2];// To A0 Cmd

    //Yep
    private int yepRpm;
    private int yepPower;
    private int yepAssistIndicatorValue;
    private int yepBatteryTemperature;
    private int yepAssistModeNumber;
    private int yepHeadLightStatus;
    private String yepErrorCode;
    private int yepTxPowerLevel;
    private int yepOdo;
    private double yepTripDis;
    private double yepAvgSpd;
    private double yepMaxSpd;
    private int yepTripTime;
    private int yepMotorTemperature;
    private int yepBatteryRSOC;
    private double yepTotalCal;
    private double yepSpd;
    private double yepBatteryRemainingRange;
    private int yepTireCircumference;
    private double yepMaximumGearRatio;
    private double yepMinimumGearRatio;
    private double yepNominalCapacity;
    private int yepPlusECOMode;
    private int yepECOMode;
    private int yepSTDMode;
    private int yepHIGHMode;
    private int yepEXPWMode;
    private String yepDuTypeString;
    private int yepDuSerialNum;
    private String yepDuSoftwareVerOneString;
    private String yepDuSoftwareVerTwoString;
    private String yepMeterTypeString;
    private String yepMeterFWVerString;
    private int yepX;
    private int yepY;
    private int yepZ;
    private int yepYaw;
    private int yepRoll;
    private int yepPitch;
    // x,y,z yaw, roll, pitch

    private int yepShiftPosition;
    private double yepPitchAngle;


    /**
     * Flag texts placed in the second entry of the array returned by checkLapControl.
     */
    private final String START = "START";
    private final String STOP = "STOP";

    /**
     * Reads bytes 1 to 15 and ignores 16 to 19. Byte 14 is passed whole to AntSensorState. Byte 15
     * is split by checkLapControl into a lap number and a START/STOP pair, which replaces
     * lapCheckNumberStrings.
     */
    public void setA0(byte[] data){
        if(data != null && data.length == 20){
            speedTime = ByteUtil.toInt(data[1], data[2]);
            speedCount = ByteUtil.toInt(data[3]);
            cadenceTime = ByteUtil.toInt(data[4],data[5]);
            cadenceCount = ByteUtil.toInt(data[6]);
            heartrateTime = ByteUtil.toInt(data[7], data[8]);
            heartrateCount = ByteUtil.toInt(data[9]);
            cycleComputerBattery = ByteUtil.toInt(data[10]);
            SPDBattery = ByteUtil.toInt(data[11]);
            RPMBattery = ByteUtil.toInt(data[12]);
            HRBattery = ByteUtil.toInt(data[13]);
            antSensorState = new AntSensorState(data[14]);
            lapCheckNumberStrings = checkLapControl(ByteUtil.toInt(data[15]));
        }
    }

    /**
     * Speed is stored in hundredths, so a raw 2550 gives 25.5, and total calories in tenths, so a
     * raw 1234 gives 123.4. The remaining range is stored as an integer in a double without
     * scaling. Byte 19 is not read.
     */
    public void setRideDataOneFromYMC(byte[] data){
        if (data != null && data.length == 20){
            yepSpd = ByteUtil.toInt(data[1],data[2]) / 100.0;
            yepRpm = ByteUtil.toInt(data[3]);
            yepPower = ByteUtil.toInt(data[4],data[5]);
            yepTotalCal = ByteUtil.toDouble(data[6],data[7],data[8]) / 10.0;
            yepAssistIndicatorValue = ByteUtil.toInt(data[9]);
            // yepBatteryRSOC is also written by setDuSyncDataOne, so the getter returns the value
            // from whichever of the two packets was decoded last.
            yepBatteryRSOC =  ByteUtil.toInt(data[10]);
            yepBatteryRemainingRange = ByteUtil.toInt(data[11],data[12]);
            yepMotorTemperature = ByteUtil.toInt(data[13]);
            yepBatteryTemperature = ByteUtil.toInt(data[14]);
            yepAssistModeNumber = ByteUtil.toInt(data[15]);
            yepHeadLightStatus = ByteUtil.toInt(data[16]);
            // The error code is the single byte 17 turned into text by ByteUtil.toString, not a
            // number.
            yepErrorCode = ByteUtil.toString(new byte[]{data[17]});
            yepTxPowerLevel = ByteUtil.toInt(data[18]);
        }
    }

    /**
     * Trip distance, average speed, maximum speed and pitch angle are hundredths, so a raw 1234
     * reads as 12.34. Odometer, trip time and shift position stay raw integers. Bytes 17 to 19 are
     * not read.
     */
    public void setRideDataTwoFromYMC(byte[] data){
        if (data != null && data.length == 20){
            yepOdo = ByteUtil.toInt(data[1],data[2],data[3]);
            yepTripDis = ByteUtil.toDouble(data[4],data[5],data[6]) / 100.0;
            yepAvgSpd = ByteUtil.toDouble(data[7],data[8]) / 100.0;
            yepMaxSpd = ByteUtil.toDouble(data[9],data[10]) / 100.0;
            yepTripTime = ByteUtil.toInt(data[11],data[12],data[13]);
            yepShiftPosition = ByteUtil.toInt(data[14]);
            yepPitchAngle = ByteUtil.toInt(data[15],data[16]) / 100.0;
        }
    }

    /**
     * Reads six 2-byte integers from bytes 1 to 12; getYepRideDataThree returns them in the same
     * order.
     */
    public void setRideDataThreeFromYMC(byte[] data){
        if (data != null && data.length == 20){
            yepX = ByteUtil.toInt(data[1],data[2]);
            yepY = ByteUtil.toInt(data[3],data[4]);
            yepZ = ByteUtil.toInt(data[5],data[6]);
            yepYaw = ByteUtil.toInt(data[7],data[8]);
            yepRoll = ByteUtil.toInt(data[9],data[10]);
            yepPitch = ByteUtil.toInt(data[11],data[12]);
        }
    }

    /**
     * Gear ratios and nominal capacity are thousandths, so a raw 3500 gives 3.5. The five mode
     * values stay raw 2-byte integers. Byte 19 overwrites yepBatteryRSOC.
     */
    public void setDuSyncDataOne(byte[] data){
        if (data != null && data.length == 20){
            yepTireCircumference = ByteUtil.toInt(data[1],data[2]);
            yepMaximumGearRatio = ByteUtil.toDouble(data[3],data[4]) / 1000.0;
            yepMinimumGearRatio = ByteUtil.toDouble(data[5],data[6]) / 1000.0;
            yepNominalCapacity = ByteUtil.toDouble(data[7],data[8]) / 1000.0;
            yepPlusECOMode = ByteUtil.toInt(data[9],data[10]);
            yepECOMode = ByteUtil.toInt(data[11],data[12]);
            yepSTDMode = ByteUtil.toInt(data[13],data[14]);
            yepHIGHMode = ByteUtil.toInt(data[15],data[16]);
            yepEXPWMode = ByteUtil.toInt(data[17],data[18]);
            yepBatteryRSOC = ByteUtil.toInt(data[19]);
        }
    }

    /**
     * Splits bytes 1 to 18 into four fields: the DU type from bytes 1 to 5, a 3-byte serial number
     * from bytes 6 to 8, and two software version strings from bytes 9 to 16 and 17 to 18. The
     * strings are decoded as US-ASCII with a fixed length. Any zero byte in a slice is kept as a
     * NUL character, since new String does not stop at zero.
     */
    public void setDuSyncDataTwo(byte[] data){
        if (data != null && data.length == 20){
            //DU Type
            byte[] bytes = new byte[5];
            for (int i = 0; i < bytes.length; i++){
                bytes[i]  = data[i + 1];
            }
            yepDuTypeString = new String(bytes, StandardCharsets.US_ASCII);
            yepDuSerialNum = ByteUtil.toInt(data[6],data[7],data[8]);

            byte[] bytes1 = new byte[8];
            for (int i = 0; i < bytes1.length; i++){
                bytes1[i] = data[i + 9];
            }

            DebugUtil.d("Check String","Check DU String 1 == " + ByteUtil.toString(bytes1));

            byte[] bytes2 = new byte[2];
            for (int i = 0; i < bytes2.length; i++){
                bytes2[i] = data[i + 9 + 8];
            }

            DebugUtil.d("Check String","Check DU String 2 == " + ByteUtil.toString(bytes2));

            yepDuSoftwareVerOneString = new String(bytes1, StandardCharsets.US_ASCII);
            yepDuSoftwareVerTwoString = new String(bytes2,StandardCharsets.US_ASCII);

            byte[] byteArray = {'1','2','3','4','5','6','7','8','9','8','8',};
            DebugUtil.d("Check String","Check DU String result == " + new String(byteArray, StandardCharsets.US_ASCII));
        }
    }

    /**
     * Bytes 1 to 10 become the meter type and bytes 11 to 19 the firmware version. Both are
     * decoded as fixed-length US-ASCII, so any padding bytes stay in the strings.
     */
    public void setDuSyncDataThree(byte[] data){
        if (data != null && data.length == 20){
            byte[] bytes = new byte[10];
            for (int i = 0; i < bytes.length; i++){
                bytes[i] = data[i + 1];
            }

            byte[] bytes1 = new byte[9];
            for (int i = 0; i < bytes1.length; i++){
                bytes1[i] = data[i + 11];
            }

            yepMeterTypeString = new String(bytes,StandardCharsets.US_ASCII);

            yepMeterFWVerString = new String(bytes1, StandardCharsets.US_ASCII);
        }

    }

    /**
     * Builds a new 20-byte packet on each call, with 0xC0 in byte 0. Each field keeps only the
     * first one or two entries returned by ByteUtil.toBytes, so its value must fit that width.
     * HRBattery, decoded by setA0, is sent back in byte 12.
     */
    public byte[] toC0(){

        byte[] result = new byte[20];
        result[0] = (byte) 0xC0;
        result[1] = ByteUtil.toBytes(speedTime)[0];
        result[2] = ByteUtil.toBytes(speedTime)[1];
        result[3] = ByteUtil.toBytes(speedCount)[0];
        result[4] = ByteUtil.toBytes(cadenceTime)[0];
        result[5] = ByteUtil.toBytes(cadenceTime)[1];
        result[6] = ByteUtil.toBytes(cadenceCount)[0];
        result[7] = ByteUtil.toBytes(heartrateTime)[0];
        result[8] = ByteUtil.toBytes(heartrateTime)[1];
        result[9] = ByteUtil.toBytes(heartrateCount)[0];
        DebugUtil.d("HeartRate Value","HeartRate Value HeartTime = " + heartrateTime + " HeartrateCount = " + heartrateCount);
        result[10] = ByteUtil.toBytes(phoneBattery)[0];
        result[11] = ByteUtil.toBytes(CSCBattery)[0];
        result[12] = ByteUtil.toBytes(HRBattery)[0];
        result[13] = ByteUtil.toBytes(bleSensorState)[0];
        DebugUtil.d("Ble State", "BLE DEVICE STATE = " + bleSensorState);

        // GPS state: 0 = disabled, 1 = active or moving, 2 = enabled without fix
        if(SharedPreferencesUtil.getGPSEnableBoolean(GetInfoApplication.getAppContext())){
            if(MyGPSService.getGPSStatusBoolean()){
                result[14] = 0x01;
            }else if(!MyGPSService.getGPSStatusBoolean() && MyGPSService.getSpeed() > 0){
                result[14] = 0x01;
            } else {
                result[14] = 0x02;
            }
        }else {
            result[14] = 0x00;
        }

        // Byte 15 is the inverse of MusicControl.playState: 1 when playState is false and 0 when
        // it is true.
        if (!(MusicControl.playState)){
            result[15] = (byte) 0x01;
            DebugUtil.i("Music control","Music control send state 1 = Play");
        }else {
            result[15] = (byte) 0x00;
            DebugUtil.i("Music control","Music control send state 0 = Pause");
        }


        result[16] = 0x63;

        // Altitude takes two bytes and temperature one, again taken from the first entries of
        // ByteUtil.toBytes.
        result[17] = ByteUtil.toBytes(altitude)[0];
        result[18] = ByteUtil.toBytes(altitude)[1];
        result[19] = ByteUtil.toBytes(temperature)[0];

        return result;
    }

    public int getPhoneBattery() {
        return phoneBattery;
    }

    public void setPhoneBattery(int phoneBattery) {
        this.phoneBattery = phoneBattery;
    }

    public int getCSCBattery() {
        return CSCBattery;
    }

    public void setCSCBattery(int CSCBattery) {
        this.CSCBattery = CSCBattery;
    }

    public int getBleSensorState() {
        return bleSensorState;
    }

    public void setBleSensorState(int bleSensorState) {
        this.bleSensorState = bleSensorState;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getSpeedTime() {
        return speedTime;
    }

    public void setSpeedTime(int speedTime) {
        this.speedTime = speedTime;
    }

    public int getSpeedCount() {
        return speedCount;
    }

    public void setSpeedCount(int speedCount) {
        this.speedCount = speedCount;
    }

    public int getCadenceTime() {
        return cadenceTime;
    }

    public void setCadenceTime(int cadenceTime) {
        this.cadenceTime = cadenceTime;
    }

    public int getCadenceCount() {
        return cadenceCount;
    }

    public void setCadenceCount(int cadenceCount) {
        this.cadenceCount = cadenceCount;
    }

    public int getHeartrateTime() {
        return heartrateTime;
    }

    public void setHeartrateTime(int heartrateTime) {
        this.heartrateTime = heartrateTime;
    }

    public int getHeartrateCount() {
        return heartrateCount;
    }

    public void setHeartrateCount(int heartrateCount) {
        this.heartrateCount = heartrateCount;
    }

    public int getCycleComputerBattery() {
        return cycleComputerBattery;
    }

    public void setCycleComputerBattery(int cycleComputerBattery) {
        this.cycleComputerBattery = cycleComputerBattery;
    }

    public int getSPDBattery() {
        return SPDBattery;
    }

    public void setSPDBattery(int SPDBattery) {
        this.SPDBattery = SPDBattery;
    }

    public int getRPMBattery() {
        return RPMBattery;
    }

    public void setRPMBattery(int RPMBattery) {
        this.RPMBattery = RPMBattery;
    }

    public int getHRBattery() {
        return HRBattery;
    }

    public void setHRBattery(int HRBattery) {
        this.HRBattery = HRBattery;
    }

    public AntSensorState getAntSensorState() {
        return antSensorState;
    }

    public void setAntSensorState(AntSensorState antSensorState) {
        this.antSensorState = antSensorState;
    }

    /**
     * Returns the field itself, not a copy; its entries are null until setA0 has run.
     */
    public String[] getLapCheckResult(){
        return lapCheckNumberStrings;
    }

    /**
     * Splits the lap byte into a lap number and a flag. Values above 127 mean START with lap
     * number result - 128; values 1 to 127 mean STOP with that number; 0 gives "0" and STOP. The
     * number is capped at 29 by checkLapMax, so 130 gives {"2","START"} and 45 gives
     * {"29","STOP"}. A negative input takes the below-128 branch and keeps its negative number.
     */
    public String[] checkLapControl(int result){
        //TNUM+(TFLAG*128)
        String[] strings = new String[2];
        strings[0] = "0";
        strings[1] = STOP;
        if (result == 0){
            return strings;
        } else if(result == 128){
            strings[0] = String.valueOf(checkLapMax(result - 128));
            strings[1] = START;
            return strings;
        } else if (result > 128){
            strings[0] = String.valueOf(checkLapMax(result - 128));
            strings[1] = START;
            return strings;
        } else if (result < 128){
            strings[0] = String.valueOf(checkLapMax(result));
            strings[1] = STOP;
            return strings;
        }

        return strings;
    }

    public double getYepSpd() {
        return yepSpd;
    }

    public int getYepRpm() {
        return yepRpm;
    }

    public int getYepPower() {
        return yepPower;
    }

    public double getYepTotalCal() {
        return yepTotalCal;
    }

    public int getYepAssistIndicatorValue() {
        return yepAssistIndicatorValue;
    }

    public int getYepBatteryRSOC() {
        return yepBatteryRSOC;
    }

    public double getYepBatteryRemainingRange() {
        return yepBatteryRemainingRange;
    }

    public int getYepMotorTemperature() {
        return yepMotorTemperature;
    }

    public int getYepBatteryTemperature() {
        return yepBatteryTemperature;
    }

    public int getYepAssistModeNumber() {
        return yepAssistModeNumber;
    }

    public int getYepHeadLightStatus() {
        return yepHeadLightStatus;
    }

    public String getYepErrorCode() {
        return yepErrorCode;
    }

    public int getYepTxPowerLevel() {
        return yepTxPowerLevel;
    }

    public int getYepOdo() {
        return yepOdo;
    }

    public double getYepTripDis() {
        return yepTripDis;
    }

    public double getYepAvgSpd() {
        return yepAvgSpd;
    }

    public double getYepMaxSpd() {
        return yepMaxSpd;
    }

    public int getYepTripTime() {
        return yepTripTime;
    }

    public int getYepTireCircumference() {
        return yepTireCircumference;
    }

    public double getYepMaximumGearRatio() {
        return yepMaximumGearRatio;
    }

    public double getYepMinimumGearRatio() {
        return yepMinimumGearRatio;
    }

    public double getYepNominalCapacity() {
        return yepNominalCapacity;
    }

    public int getYepPlusECOMode() {
        return yepPlusECOMode;
    }

    public int getYepECOMode() {
        return yepECOMode;
    }

    public int getYepSTDMode() {
        return yepSTDMode;
    }

    public int getYepHIGHMode() {
        return yepHIGHMode;
    }

    public int getYepEXPWMode() {
        return yepEXPWMode;
    }

    public String getYepDuTypeString() {
        return yepDuTypeString;
    }

    public int getYepDuSerialNum() {
        return yepDuSerialNum;
    }

    public String getYepDuSoftwareVerOneString() {
        return yepDuSoftwareVerOneString;
    }

    public String getYepDuSoftwareVerTwoString() {
        return yepDuSoftwareVerTwoString;
    }

    public String getYepMeterTypeString() {
        return yepMeterTypeString;
    }

    public String getYepMeterFWVerString() {
        return yepMeterFWVerString;
    }

    /**
     * Builds a new array on each call, in the order x, y, z, yaw, roll and pitch, as decoded by
     * setRideDataThreeFromYMC.
     */
    public int[] getYepRideDataThree() {
        return new int[]{yepX,yepY,yepZ,yepYaw,yepRoll,yepPitch};
    }

    public int getYepShiftPosition() {
        return yepShiftPosition;
    }

    public double getYepPitchAngle() {
        return yepPitchAngle;
    }

    /**
     * Clamps only from above: 30 becomes 29, while 0 and negative values pass through unchanged.
     */
    public int checkLapMax(int result){
        if (result > 29){
            result = 29;
        }
        return result;
    }
}
