/*
 * Plain data holder for one bike profile: its name and icon, BLE names and addresses, ANT ids and
 * transmission types for each sensor, the order of four display views, wheel and warranty
 * settings, training targets and running totals. Almost every setter stores its argument
 * unchanged. The exceptions are the odometer, total calorie and total pedal revolution setters,
 * which reset a value to 0 when it goes over their limit instead of clamping it.
 */
package com.welberel.wellfit_ya.entity;

import android.graphics.Bitmap;

public class Bike {

    /**
     * Record identifier, 0 until setId is called.
     */
    private long id;
    private Bitmap icon;
    private String bikeName;
    /**
     * Name and address of the BLE cycle computer. These and the other String fields stay null
     * until they are set.
     */
    private String cycleComputerBleAddress;
    private String cycleComputerBleName;

    /**
     * BLE addresses for the CSC, HR and power sensors. Their names are held in separate fields, so
     * an address and a name can each be set or left null independently.
     */
    private String cscBleAddress;
    private String hrBleAddress;
    private String powerBleAddress;
    private String powerBleName;

    private String cscBleName;
    private String hrBleName;

    /**
     * ANT device ids per sensor role. Because no initializer is given, each reads 0 on a new Bike.
     */
    private int cscAntId;
    private int hrAntId;
    private int speedAntId;
    private int rpmAntId;
    private int powerAntId;

    /**
     * ANT transmission types, matched one to one by sensor role with the ids above.
     */
    private int cscAntTransType;
    private int hrAntTransType;
    private int speedAntTransType;
    private int rpmAntTransType;
    private int powerAntTransType;

    /**
     * Display positions for four views, defaulting to 1 through 4. The setters accept any int, so
     * nothing here keeps the positions distinct or in range.
     */
    private int orderOfRidingTimeView = 1;
    private int orderOfHeartCalorieView = 2;
    private int orderOfDistanceSpeeedView = 3;
    private int orderOfPowerCadenceView = 4;

    /**
     * wheelSize, warrantyKm and odometer are floats. The remaining limits, goals and totals are
     * ints that default to 0.
     */
    private float wheelSize;
    private int warrantyDay;
    private float warrantyKm;
    private int hrTargetZoneMin;
    private int hrTargetZoneMax;
    private int calorieGoal;
    private int rpmLimit;
    private int maximumPower;
    private float odometer;
    private int totalCalorie;
    private int totalPedalRevolution;
    /**
     * Figures from the most recent ride, each stored as an int.
     */
    private int lastStartRidingTime;
    private int lastDist;
    private int lastRidingTime;

    /**
     * Training targets for distance and time, stored without range checks.
     */
    private int trainingDisKM;

    private int trainingTime;


    /**
     * The Bitmap is held by reference, so the bike shares whatever instance the caller passed in.
     */
    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public float getWheelSize() {
        return wheelSize;
    }

    public void setWheelSize(float wheelSize) {
        this.wheelSize = wheelSize;
    }

    public int getWarrantyDay() {
        return warrantyDay;
    }

    public void setWarrantyDay(int warrantyDay) {
        this.warrantyDay = warrantyDay;
    }

    public float getWarrantyKm() {
        return warrantyKm;
    }

    public void setWarrantyKm(float warrantyKm) {
        this.warrantyKm = warrantyKm;
    }

    public int getHrTargetZoneMin() {
        return hrTargetZoneMin;
    }

    public void setHrTargetZoneMin(int hrTargetZoneMin) {
        this.hrTargetZoneMin = hrTargetZoneMin;
    }

    public int getHrTargetZoneMax() {
        return hrTargetZoneMax;
    }

    public void setHrTargetZoneMax(int hrTargetZoneMax) {
        this.hrTargetZoneMax = hrTargetZoneMax;
    }

    public int getCalorieGoal() {
        return calorieGoal;
    }

    public void setCalorieGoal(int calorieGoal) {
        this.calorieGoal = calorieGoal;
    }


    public int getRpmLimit() {
        return rpmLimit;
    }

    public void setRpmLimit(int rpmLimit) {
        this.rpmLimit = rpmLimit;
    }

    public float getOdometer() {
        return odometer;
    }

    /**
     * Any value above 1.60934239E06 is replaced by 0 rather than clamped, so 1.7E06 is stored as 0
     * while 1.6E06 is kept. Negative values pass through unchanged.
     */
    public void setOdometer(float odometer) {
        if (odometer > 1.60934239E06) {
            odometer = 0;
        }
        this.odometer = odometer;
    }

    public int getTotalCalorie() {
        return totalCalorie;
    }

    /**
     * Values above 999999 reset to 0 instead of being capped, so 1000000 becomes 0 while 999999 is
     * kept. Negative values are stored as given.
     */
    public void setTotalCalorie(int totalCalorie) {
        if (totalCalorie > 999999) {
            totalCalorie = 0;
        }
        this.totalCalorie = totalCalorie;
    }

    public int getTotalPedalRevolution() {
        return totalPedalRevolution;
    }

    /**
     * Follows the same rule as setTotalCalorie: 1000005 is stored as 0, and anything up to 999999
     * is kept.
     */
    public void setTotalPedalRevolution(int totalPedalRevolution) {
        if (totalPedalRevolution > 999999) {
            totalPedalRevolution = 0;
        }
        this.totalPedalRevolution = totalPedalRevolution;
    }

    public String getBikeName() {
        return bikeName;
    }

    public void setBikeName(String bikeName) {
        this.bikeName = bikeName;
    }

    public String getCycleComputerBleAddress() {
        return cycleComputerBleAddress;
    }

    public void setCycleComputerBleAddress(String cycleComputerBleAddress) {
        this.cycleComputerBleAddress = cycleComputerBleAddress;
    }

    public String getCycleComputerBleName() {
        return cycleComputerBleName;
    }

    public void setCycleComputerBleName(String cycleComputerBleName) {
        this.cycleComputerBleName = cycleComputerBleName;
    }

    public String getCscBleAddress() {
        return cscBleAddress;
    }

    public void setCscBleAddress(String cscBleAddress) {
        this.cscBleAddress = cscBleAddress;
    }

    public String getHrBleAddress() {
        return hrBleAddress;
    }

    public void setHrBleAddress(String hrBleAddress) {
        this.hrBleAddress = hrBleAddress;
    }

    public String getPowerBleName() {
        return powerBleName;
    }

    public void setPowerBleName(String powerBleName) {
        this.powerBleName = powerBleName;
    }

    public String getPowerBleAddress() {
        return powerBleAddress;
    }

    public void setPowerBleAddress(String powerBleAddress) {
        this.powerBleAddress = powerBleAddress;
    }

    /**
     * The ANT id and transmission type accessors do no validation, so a new Bike reports 0 for
     * each until they are set.
     */
    public int getCscAntId() {
        return cscAntId;
    }

    public void setCscAntId(int cscAntId) {
        this.cscAntId = cscAntId;
    }

    public int getHrAntId() {
        return hrAntId;
    }

    public void setHrAntId(int hrAntId) {
        this.hrAntId = hrAntId;
    }

    public int getRpmAntId() {
        return rpmAntId;
    }

    public void setRpmAntId(int rpmAntId) {
        this.rpmAntId = rpmAntId;
    }

    public int getSpeedAntId() {
        return speedAntId;
    }

    public void setSpeedAntId(int speedAntId) {
        this.speedAntId = speedAntId;
    }

    public int getPowerAntId() {
        return powerAntId;
    }

    public void setPowerAntId(int powerAntId) {
        this.powerAntId = powerAntId;
    }

    public int getCscAntTransType() {
        return cscAntTransType;
    }

    public void setCscAntTransType(int cscAntTransType) {
        this.cscAntTransType = cscAntTransType;
    }

    public int getHrAntTransType() {
        return hrAntTransType;
    }

    public void setHrAntTransType(int hrAntTransType) {
        this.hrAntTransType = hrAntTransType;
    }

    public int getRpmAntTransType() {
        return rpmAntTransType;
    }

    public void setRpmAntTransType(int rpmAntTransType) {
        this.rpmAntTransType = rpmAntTransType;
    }

    public int getSpeedAntTransType() {
        return speedAntTransType;
    }

    public void setSpeedAntTransType(int speedAntTransType) {
        this.speedAntTransType = speedAntTransType;
    }

    public int getPowerAntTransType() {
        return powerAntTransType;
    }

    public void setPowerAntTransType(int powerAntTransType) {
        this.powerAntTransType = powerAntTransType;
    }

    public int getOrderOfRidingTimeView() {
        return orderOfRidingTimeView;
    }

    /**
     * Like the other order setters, this stores the position alone. Swapping two views means
     * setting both, or two views end up sharing a position.
     */
    public void setOrderOfRidingTimeView(int orderOfRidingTimeView) {
        this.orderOfRidingTimeView = orderOfRidingTimeView;
    }

    public int getOrderOfHeartCalorieView() {
        return orderOfHeartCalorieView;
    }

    public void setOrderOfHeartCalorieView(int orderOfHeartCalorieView) {
        this.orderOfHeartCalorieView = orderOfHeartCalorieView;
    }

    public int getOrderOfDistanceSpeeedView() {
        return orderOfDistanceSpeeedView;
    }

    public void setOrderOfDistanceSpeeedView(int orderOfDistanceSpeeedView) {
        this.orderOfDistanceSpeeedView = orderOfDistanceSpeeedView;
    }

    public int getOrderOfPowerCadenceView() {
        return orderOfPowerCadenceView;
    }

    public void setOrderOfPowerCadenceView(int orderOfPowerCadenceView) {
        this.orderOfPowerCadenceView = orderOfPowerCadenceView;
    }

    public int getLastStartRidingTime() {
        return lastStartRidingTime;
    }

    /**
     * Stored as an int, while HistoryData keeps its start time as a long, so a caller copying a
     * long value here must narrow it.
     */
    public void setLastStartRidingTime(int lastStartRidingTime) {
        this.lastStartRidingTime = lastStartRidingTime;
    }

    public int getLastDist() {
        return lastDist;
    }

    public void setLastDist(int lastDist) {
        this.lastDist = lastDist;
    }

    public int getLastRidingTime() {
        return lastRidingTime;
    }

    public void setLastRidingTime(int lastRidingTime) {
        this.lastRidingTime = lastRidingTime;
    }

    public String getHrBleName() {
        return hrBleName;
    }

    public void setHrBleName(String hrBleName) {
        this.hrBleName = hrBleName;
    }

    public String getCscBleName() {
        return cscBleName;
    }

    public void setCscBleName(String cscBleName) {
        this.cscBleName = cscBleName;
    }

    /**
     * Stored as given, with no upper or lower bound.
     */
    public void setMaximumPower(int maximumPower) {
        this.maximumPower = maximumPower;
    }

    public int getMaximumPower() {
        return maximumPower;
    }

    /**
     * Stores the int as given; there is no range check and no conversion.
     */
    public void setTrainingDisKM(int trainingDisKM) {
        this.trainingDisKM = trainingDisKM;
    }

    public int getTrainingDisKM() {
        return trainingDisKM;
    }

    /**
     * Like the distance target, this is stored as given.
     */
    public void setTrainingTime(int trainingTime) {
        this.trainingTime = trainingTime;
    }

    public int getTrainingTime() {
        return trainingTime;
    }

}
