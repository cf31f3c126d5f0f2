/*
 * Holds the display state for one sensor type: whether a BLE and an ANT device exist, whether each
 * is connected, and the name shown for each transport.
 */
package com.welberel.wellfit_ya.entity;

public class SensorTypeListItem {

    /**
     * The connected flags and the has flags are independent fields that all start false; nothing
     * here keeps a connected flag true only when the matching has flag is set.
     */
    private boolean bleConnected = false;
    
    private boolean antConnected = false;
    
    private boolean hasBle = false;
    
    private boolean hasAnt = false;
    
    /**
     * Both names and the sensor type stay null until set, so readers must handle null.
     */
    private String bleName;
    
    private String antName;
    
    private SensorTypeEnum sensorTypeEnum;
    
    
    public boolean isBleConnected() {
        return bleConnected;
    }

    public void setBleConnected(boolean bleConnected) {
        this.bleConnected = bleConnected;
    }

    public boolean isAntConnected() {
        return antConnected;
    }

    public void setAntConnected(boolean antConnected) {
        this.antConnected = antConnected;
    }

    public boolean isHasBle() {
        return hasBle;
    }

    public void setHasBle(boolean hasBle) {
        this.hasBle = hasBle;
    }

    public boolean isHasAnt() {
        return hasAnt;
    }

    public void setHasAnt(boolean hasAnt) {
        this.hasAnt = hasAnt;
    }

    public String getBleName() {
        return bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public String getAntName() {
        return antName;
    }

    public void setAntName(String antName) {
        this.antName = antName;
    }

    public SensorTypeEnum getSensorTypeEnum() {
        return sensorTypeEnum;
    }

    public void setSensorTypeEnum(SensorTypeEnum sensorTypeEnum) {
        this.sensorTypeEnum = sensorTypeEnum;
    }

    
    
}
