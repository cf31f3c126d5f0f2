/*
 * Collects live ride readings pushed in through the setters and, on each saveToBuffer call, folds
 * them into one HistoryData summary, a list of HistorySubData samples and a lap list built by
 * HistoryLapHandler. Summary values are stored as scaled integers (speeds times 10, distance and
 * calories times 100). saveToDB writes the summary, samples and laps, replacing any copy saved
 * earlier, and updates the bike's last-ride fields and totals; the saveTotalData and saveOver
 * methods add to the bike totals directly. setLapCommand must be called before saveToBuffer, which
 * reads the lap command on every call.
 */
package com.welberel.wellfit_ya.handler;

import android.content.Context;

import com.welberel.wellfit_ya.MyGPSService;
import com.welberel.wellfit_ya.WellfitService;
import com.welberel.wellfit_ya.calculator.AvgAssistCalculator;
import com.welberel.wellfit_ya.calculator.AvgPOWERCalculator;
import com.welberel.wellfit_ya.calculator.AvgRPMCalculator;
import com.welberel.wellfit_ya.calculator.MaxPOWERCalculator;
import com.welberel.wellfit_ya.calculator.MaxRPMCalculator;
import com.welberel.wellfit_ya.calculator.TimeInTargetZoneCalculator;
import com.welberel.wellfit_ya.calculator.TimeOutTargetZoneCalculator;
import com.welberel.wellfit_ya.dao.BikeDao;
import com.welberel.wellfit_ya.dao.HistoryDataDao;
import com.welberel.wellfit_ya.dao.HistoryLapDao;
import com.welberel.wellfit_ya.dao.HistorySubDataDao;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.entity.HeartRateRange;
import com.welberel.wellfit_ya.entity.HistoryData;
import com.welberel.wellfit_ya.entity.HistoryLap;
import com.welberel.wellfit_ya.entity.HistorySubData;
import com.welberel.wellfit_ya.entity.LapCommand;
import com.welberel.wellfit_ya.entity.LapStatus;
import com.welberel.wellfit_ya.entity.RidingTime;
import com.welberel.wellfit_ya.entity.Unit;
import com.welberel.wellfit_ya.util.DateUtil;
import com.welberel.wellfit_ya.util.DebugUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CurrentRidingDataHandler {
	final String TAG = "Welberel/CurrentRidingDataHandler";
	/**
	 * Summary of the ride; saveToDB replaces it with the object returned by the insert, so its id
	 * marks whether the ride was saved.
	 */
	private HistoryData mHistoryData;
	/**
	 * Replaced by whatever list the lap handler returns on each START tick and on the first STOP
	 * tick after a START.
	 */
	private List<HistoryLap> mHistoryLapList;
	private List<HistorySubData> mHistorySubDataList;
	
	private AvgRPMCalculator mAvgRPMCalculator;
	private MaxRPMCalculator mMaxRPMCalculator;
	private AvgPOWERCalculator mAvgPOWERCalculator;
	private MaxPOWERCalculator mMaxPOWERCalculator;
	private TimeInTargetZoneCalculator mTimeInTargetZoneCalculator;
	private TimeOutTargetZoneCalculator mTimeOutTargetZoneCalculator;
	
	/**
	 * resetLapData swaps in a fresh handler, so references to the old one stop receiving lap data.
	 */
	public HistoryLapHandler mHistoryLapHandler;
	
	private LapCommand mLapCommand;
	private HeartRateRange mHeartRateRange;
	
	/**
	 * Counts calls spaced between 950 and 2000 ms apart; a sample is stored when it reaches 10.
	 */
	private int mTimeCount;
	private int mHistorySubDataIndex;
	
	/**
	 * Seconds of the current lap, advanced only on moving ticks while the lap is started and
	 * zeroed on every STOP tick.
	 */
	private int calculateLapRidingTime = 0;
	private int tempLastRidingTime = 0;
	private int tempPauseTime = 0;
	
	/**
	 * Holds the wall-clock milliseconds of the previous saveToBuffer call, used to measure the gap
	 * between calls.
	 */
	private long mLastRidingTime;
	
	private Date mStartRidingDate;
	private Date mLastDate;
	
	// current riding data
	private int mPOWER;
	private int mRPM;
	private int mBPM;
	private int mMaxBpm;
	private int mAvgBpm;
	private double mSpeed;
	private RidingTime mRidingTime;
	private double mDistance;
	private double mCalorie;
	private double mAvgSpeed;
	private double mMaxSpeed;
	private int mPedalRevolution;
	/**
	 * Pedal count captured when a lap starts; subtracting it from the running count gives the
	 * lap's revolutions.
	 */
	private int mTempPedalRevolution;
	
	private double mLat;
	private double mLon;
	private double mAlt;
	
	/**
	 * True once a START tick has run; the first STOP tick afterwards closes the lap and clears it.
	 */
	private boolean isStartRiding = false;
	/**
	 * Set by resetLapData so the next STOP tick clears isStartRiding without closing a lap on the
	 * new handler.
	 */
	private boolean isReset = false;
	
	// assist function
	private int assistMode;      		// assist mode
	private int assistIndicator; 		// assist indicator
	private int currentBattery;  		// current battery level
		
	private AvgAssistCalculator mAvgAssistCalculator;
	
	/**
	 * Zero means no baseline yet; the first call with a nonzero battery level captures it.
	 */
	private int firstBattery;    // battery level at start
	private int consumBattery;   // BatteryConsum from total
	private long currSystemTime;
	private long timeDifference;
	
	public CurrentRidingDataHandler() {
		
		mHistoryData = new HistoryData();
		mHistoryLapList = new ArrayList<HistoryLap>();
		mHistorySubDataList = new ArrayList<HistorySubData>();
		mAvgRPMCalculator = new AvgRPMCalculator();
		mMaxRPMCalculator = new MaxRPMCalculator();
		mAvgPOWERCalculator = new AvgPOWERCalculator();
		mMaxPOWERCalculator = new MaxPOWERCalculator();
		mTimeInTargetZoneCalculator = new TimeInTargetZoneCalculator();
		mTimeOutTargetZoneCalculator = new TimeOutTargetZoneCalculator();
		mHistoryLapHandler = new HistoryLapHandler();
		mAvgAssistCalculator = new AvgAssistCalculator();
	}

	/**
	 * Returns the per-ride values and calculators to their start state; the lap command,
	 * heart-rate range, location and isStartRiding are kept.
	 */
	public void reset() {
		
		mHistoryData = new HistoryData();
		mHistoryLapList = new ArrayList<HistoryLap>();
		mHistorySubDataList = new ArrayList<HistorySubData>();
	    mTimeCount = 0;
	    mStartRidingDate = null;
	    mLastDate = null;
	    mTimeInTargetZoneCalculator.reset();
	    mTimeOutTargetZoneCalculator.reset();
	    mAvgPOWERCalculator.reset();
	    mMaxPOWERCalculator.reset();
	    mHistorySubDataIndex = 0;
	    mLastRidingTime = 0;
	    mHistoryLapHandler.reset();
	    mRPM = 0;
	    mBPM = 0;
	    mMaxBpm = 0;
	    mAvgBpm = 0;
	    mSpeed = 0;
	    mDistance = 0;
	    mCalorie = 0;
	    mAvgSpeed = 0;
	    mMaxSpeed = 0;
	    mTimeCount = 0;
	    mLastRidingTime = 0;
	    mPedalRevolution = 0;
	    mTempPedalRevolution = 0;
	    calculateLapRidingTime = 0;
	    mAvgRPMCalculator.reset();
	    mMaxRPMCalculator.reset();
	    mPOWER = 0;
	    assistMode = 0;
	    assistIndicator = 0;
	    currentBattery = 0;
	    mAvgAssistCalculator.reset();
	    firstBattery = 0;
	    consumBattery = 0;
	    isReset = false;
	}
	
	/**
	 * Meant to run once per tick; builds the summary, a sample every ten counted ticks, and the
	 * lap data, then stamps the stop time.
	 */
	public void saveToBuffer() {
		DebugUtil.d(TAG, "saveToBuffer() -------------------------------------------------------------------------------");
		
		// Stamped only while the stored start time is 0, so later calls keep the first value.
		if (mHistoryData.getStartRidingTime() == 0) {
			mStartRidingDate = new Date();
			mHistoryData.setStartRidingTime(DateUtil.toTotalSeconds(mStartRidingDate));
		}
		
		mHistoryData.setAvgHR(mAvgBpm);
		mHistoryData.setAvgRPM(mAvgRPMCalculator.calculate(mRPM));
		// Speeds are stored in tenths and distance and calories in hundredths, truncated: an
		// average speed of 23.47 becomes 234, a distance of 12.345 becomes 1234.
		mHistoryData.setAvgSpeed((int) (mAvgSpeed * 10));
		DebugUtil.d(TAG, "AvgSpeed = " + mHistoryData.getAvgSpeed());
		mHistoryData.setCalory((int) (mCalorie * 100));
		mHistoryData.setDist((int)(mDistance * 100));
		DebugUtil.d(TAG, "Dist = " + mHistoryData.getDist());
		mHistoryData.setMaxSpeed((int) (mMaxSpeed * 10));
		DebugUtil.d(TAG, "MaxSpeed = " + mHistoryData.getMaxSpeed());
		mHistoryData.setMaxRPM(mMaxRPMCalculator.calculate(mRPM));
		mHistoryData.setMaxHR(mMaxBpm);
		mHistoryData.setPedalRevolution(mPedalRevolution);
		mHistoryData.setRidingTime(MyGPSService.getRidingTime());
		mHistoryData.setAvgPOWER(mAvgPOWERCalculator.calculate(mPOWER));
		mHistoryData.setMaxPOWER(mMaxPOWERCalculator.calculate(mPOWER));
		mHistoryData.setAvgAssist(mAvgAssistCalculator.calculate(assistIndicator));
		
		// battery consumption
		if(firstBattery == 0) {
			firstBattery = currentBattery;
		} else {
			consumBattery = firstBattery - currentBattery;			
		}
		mHistoryData.setBatteryConsum(consumBattery);
		
		currSystemTime = System.currentTimeMillis();
		timeDifference = currSystemTime - mLastRidingTime;
		DebugUtil.d(TAG, TAG +" TimeCountCheck = "+timeDifference);
		// The first call after reset sees a gap of the whole epoch time and is not counted, nor
		// are calls after a pause of two seconds or more. With calls 1000 ms apart, each one
		// counts and every tenth stores a sample.
		if(timeDifference > 950 && timeDifference <2000) {
			mTimeCount++;
		}
		mLastRidingTime = currSystemTime;
		
		// Zone times start from the second call, because mLastDate is null after reset; the
		// previous call's date is passed.
		if (mLastDate != null) {
			mHistoryData.setTimeInTargetZone(mTimeInTargetZoneCalculator.calculate(mHeartRateRange, mBPM, mLastDate));
			mHistoryData.setTimeOutTargetZone(mTimeOutTargetZoneCalculator.calculate(mHeartRateRange, mBPM, mLastDate));
		}
		
		// store a sub data sample every 10 counted seconds
		if (mTimeCount >= 10) {
			// Since the count rises by one per call and is checked each call, this brings it back
			// to 0.
			mTimeCount -= 10;
			
			HistorySubData historySubData = new HistorySubData();
			// Pre-increment makes indexes start at 1, so the data size equals the number of
			// samples.
			historySubData.setIndex(++mHistorySubDataIndex);
			historySubData.setHR(mBPM);
			historySubData.setRPM(mRPM);
			historySubData.setSpeed((int) (mSpeed * 10));
			historySubData.setLon(mLon);
			historySubData.setLat(mLat);
			historySubData.setAlt(mAlt);
			historySubData.setPower(mPOWER);
			
			historySubData.setAssistMode(assistMode);
			historySubData.setAssistIndicator(assistIndicator);
			// The sample's battery field receives the current battery level, not the consumption
			// figure.
			historySubData.setBatteryConsum(currentBattery);
			
			mHistorySubDataList.add(historySubData);
			
			mHistoryData.setDataSize(mHistorySubDataIndex);			
		}
		
		// lap data
	    DebugUtil.d(TAG, "LapDebug current riding data lap process start");
		// mLapCommand must have been set; a null reference here throws NullPointerException.
		if (mLapCommand.getStatus() == LapStatus.START) {	
			DebugUtil.d(TAG, "LapDebug current riding data in start!!");
			// Only the first START tick after a lap start captures the pedal baseline.
			if(isStartRiding == false){
				mTempPedalRevolution = mPedalRevolution;
			}
			isStartRiding = true;
			// Counted as moving if either service reports speed; the post-increment hands the
			// handler the old value, so the first moving tick reports 0 lap seconds.
			if(MyGPSService.getSpeed() > 0 || WellfitService.getSpeed() > 0){
				mHistoryLapHandler.setBPM(mBPM);
				mHistoryLapHandler.setCalorie(mCalorie);
				mHistoryLapHandler.setDistance(mDistance);
				mHistoryLapHandler.setHeartRateRange(mHeartRateRange);
				mHistoryLapHandler.setRidingTime(calculateLapRidingTime++);
				mHistoryLapHandler.setRPM(mRPM);
				mHistoryLapHandler.setSpeed(mSpeed);
				mHistoryLapHandler.setPedalRevolution(mPedalRevolution - mTempPedalRevolution);
				mHistoryLapHandler.setPower(mPOWER);
				
				mHistoryLapHandler.setAssistIndicator(assistIndicator);
				mHistoryLapHandler.setCurrentBattery(currentBattery);
				
				mHistoryLapList = mHistoryLapHandler.handle(mLapCommand.getLap());
				mHistoryData.setLapSize(mHistoryLapList.size());
				
				tempLastRidingTime = MyGPSService.getRidingTime();
			}
			else{
				// not moving: lap riding time is not advanced
				tempPauseTime++;
				mHistoryLapHandler.setBPM(mBPM);
				mHistoryLapHandler.setCalorie(mCalorie);
				mHistoryLapHandler.setDistance(mDistance);
				mHistoryLapHandler.setHeartRateRange(mHeartRateRange);
				mHistoryLapHandler.setRidingTime(calculateLapRidingTime);
				mHistoryLapHandler.setRPM(mRPM);
				mHistoryLapHandler.setSpeed(mSpeed);
				mHistoryLapHandler.setPedalRevolution(mPedalRevolution-mTempPedalRevolution);
				mHistoryLapHandler.setPower(mPOWER);
				mHistoryLapHandler.setAssistIndicator(assistIndicator);
				mHistoryLapHandler.setCurrentBattery(currentBattery);
				
				mHistoryLapList = mHistoryLapHandler.handle(mLapCommand.getLap());
				mHistoryData.setLapSize(mHistoryLapList.size());
				
				tempLastRidingTime = MyGPSService.getRidingTime();
			}
			// Stamped on every START tick, so it holds the time of the most recent one.
			mHistoryLapHandler.setPauseTime(DateUtil.toTotalSeconds(new Date()));
		}
		else if (mLapCommand.getStatus() == LapStatus.STOP ) {
			DebugUtil.d(TAG, "LapDebug current riding data in stop!!");
			// After resetLapData no lap is closed: the flag is cleared before the check below.
			if(isReset==true){
				isStartRiding = false;
				isReset = false;
			}
			if(isStartRiding == true){
				// Runs once per started lap: the stop time is stamped and the handler closes the
				// lap.
				mHistoryLapHandler.setPauseTime(DateUtil.toTotalSeconds(new Date()));
				mHistoryLapList = mHistoryLapHandler.handle(mLapCommand.getLap());
				isStartRiding = false;
				DebugUtil.d(TAG,"Date_"+new Date().toString());
			}
			calculateLapRidingTime = 0;
			tempPauseTime = 0;
		}		
		// Kept for the next call's target-zone calculation; the stop time thus tracks the latest
		// call.
		mLastDate = new Date();

		mHistoryData.setStopRidingTime(DateUtil.toTotalSeconds(mLastDate));
	}
    
	/**
	 * Returns the new row id, or 0 when context or bike is null or the insert gives no positive
	 * id.
	 */
	public long saveToDB(Context context, Bike currentBike) {
		
		long historyId = 0;
		
		if (currentBike != null && context != null) {
			HistoryDataDao historyDataDao = new HistoryDataDao(context);
			HistorySubDataDao historySubDataDao = new HistorySubDataDao(context);
			HistoryLapDao historyLapDao = new HistoryLapDao(context);
			
			// Checked before the insert, since the insert assigns a new id.
			boolean savedBefore = mHistoryData.getId() > 0;
			if (savedBefore) {
				// An earlier save is deleted with its laps and samples and written again, so
				// repeated saves leave one copy.
				historyDataDao.delete(mHistoryData.getId());
				historyLapDao.deleteBySuperId(mHistoryData.getId());
				historySubDataDao.deleteBySuperId(mHistoryData.getId());
			}

			mHistoryData.setBikeId(currentBike.getId());
			mHistoryData.setBikeName(currentBike.getBikeName());

			mHistoryData = historyDataDao.insert(mHistoryData);

			// Samples and laps are inserted only under a valid id; the bike's last-ride fields are
			// still updated and saved either way.
			if (mHistoryData.getId() > 0) {
				for (HistorySubData historySubData : mHistorySubDataList ) {
					historySubData.setSuperId(mHistoryData.getId());
					historySubDataDao.insert(historySubData);
				}
				
				for (HistoryLap historyLap : mHistoryLapList ) {
					historyLap.setSuperId(mHistoryData.getId());
					historyLapDao.insert(historyLap);
				}
				
				historyId = mHistoryData.getId();
			}
			
			currentBike.setLastDist(mHistoryData.getDist());
			currentBike.setLastRidingTime(mHistoryData.getRidingTime());
			// The start time is narrowed to int for the bike field.
			currentBike.setLastStartRidingTime((int)mHistoryData.getStartRidingTime());
			
			// Undoes the hundredths scaling and truncates; e.g. a stored distance of 1234 adds 12
			// to the odometer. The first save of the ride added it to the totals, so a repeated
			// save does not add it again.
			if (!savedBefore) {
				int newOdometer = (int)(mHistoryData.getDist()*0.01);
				DebugUtil.d(TAG, "newOdometer = "+ newOdometer);
				DebugUtil.d(TAG,"bike.getOdometer() = "+currentBike.getOdometer());
				currentBike.setOdometer(currentBike.getOdometer() + newOdometer);
				int newCalorie = (int)(mHistoryData.getCalory()*0.01);
				DebugUtil.d(TAG, "newCalorie = "+newCalorie );
				DebugUtil.d(TAG,"bike.getTotalCalorie() = "+currentBike.getTotalCalorie());
				currentBike.setTotalCalorie(currentBike.getTotalCalorie() + newCalorie);
				currentBike.setTotalPedalRevolution(currentBike.getTotalPedalRevolution() + mHistoryData.getPedalRevolution());
			}
			
			BikeDao bikeDao = new BikeDao(context);
			bikeDao.update(currentBike);
			
			
		}
		return historyId;
	}
	
	/**
	 * Returns the live object, which later saveToBuffer and saveToDB calls keep changing or
	 * replacing.
	 */
	public HistoryData getHistoryData(){
		return mHistoryData;
	}
	
	public List<HistoryLap> getHistoryLapList(){
		return mHistoryLapList;
	}
	public List<HistorySubData> getHistorySubDataList(){
		return mHistorySubDataList;
	}

	public void setPower(int power) {
		mPOWER = power;
	}
	
	public void setRPM(int rPM) {
		mRPM = rPM;
	}

	public void setBpm(int bpm) {
		mBPM = bpm;
	}
	
	public void setMaxBpm(int maxBpm) {
		mMaxBpm = maxBpm;
	}
	
	public void setAvgBpm(int avgBpm) {
		mAvgBpm = avgBpm;
	}

	public void setSpeed(double speed) {
		mSpeed = speed;
	}

	public void setRidingTime(RidingTime ridingTime) {
		mRidingTime = ridingTime;
	}

	public void setDistance(double distance) {
		mDistance = distance;
	}

	public void setCalorie(double calorie) {
		mCalorie = calorie;
	}

	public void setAvgSpeed(double avgSpeed) {
		mAvgSpeed = avgSpeed;
	}

	public void setMaxSpeed(double maxSpeed) {
		mMaxSpeed = maxSpeed;
	}

	public void setLapCommand(LapCommand lapCommand) {
		mLapCommand = lapCommand;
	}

	public void setHeartRateRange(HeartRateRange heartRateRange) {
		mHeartRateRange = heartRateRange;
	}

	public void setPedalRevolution(int pedalRevolution) {
		mPedalRevolution = pedalRevolution;
	}

	/**
	 * Arguments are in longitude, latitude, altitude order.
	 */
	public void setLocation(double lon, double lat, double alt) {
		mLon = lon;
		mLat = lat;
		mAlt = alt;
	}

	/**
	 * Discards all laps so far; the flag is read by the next STOP tick in saveToBuffer.
	 */
	public void resetLapData() {
		isReset = true;
		mHistoryLapHandler = new HistoryLapHandler();
		mHistoryLapList = new ArrayList<HistoryLap>();
		mHistoryData.setLapSize(0);
	}

	/**
	 * Adds the ride's distance, calories and pedal revolutions to the bike without checking
	 * whether saveToDB already added them, so each call adds the same amounts again. currentBike
	 * must not be null.
	 */
	public void saveTotalData(Context context, Bike currentBike){
		int newOdometer = (int)(mHistoryData.getDist()*0.01);
		DebugUtil.d(TAG, "newOdometer = "+ newOdometer);
		DebugUtil.d(TAG,"bike.getOdometer() = "+currentBike.getOdometer());
		currentBike.setOdometer(currentBike.getOdometer() + newOdometer);
		int newCalorie = (int)(mHistoryData.getCalory()*0.01);
		DebugUtil.d(TAG, "newCalorie = "+newCalorie );
		DebugUtil.d(TAG,"bike.getTotalCalorie() = "+currentBike.getTotalCalorie());
		currentBike.setTotalCalorie(currentBike.getTotalCalorie() + newCalorie);
		currentBike.setTotalPedalRevolution(currentBike.getTotalPedalRevolution() + mHistoryData.getPedalRevolution());
		BikeDao bikeDao = new BikeDao(context);
		bikeDao.update(currentBike);
	}
	
	/**
	 * Adds the ride distance plus a fixed offset chosen by unit, truncated. Metric example: a
	 * stored distance of 1234 gives 12.34 + 999.99 = 1012.33, so 1012 is added.
	 */
	public void saveOverOdo(Context context, Bike currentBike, Unit unit){
		if(unit == Unit.METRIC){	
			int newOdometer = (int)((mHistoryData.getDist()*0.01)+999.99);
			DebugUtil.d(TAG, "newOdometer = "+ newOdometer);
			DebugUtil.d(TAG,"bike.getOdometer() = "+currentBike.getOdometer());
			currentBike.setOdometer(currentBike.getOdometer() + newOdometer);
		}
		else{
			int newOdometer = (int)((mHistoryData.getDist()*0.01)+1609.32791);
			DebugUtil.d(TAG, "newOdometer = "+ newOdometer);
			DebugUtil.d(TAG,"bike.getOdometer() = "+currentBike.getOdometer());
			currentBike.setOdometer(currentBike.getOdometer() + newOdometer);
		}
		BikeDao bikeDao = new BikeDao(context);
		bikeDao.update(currentBike);
	}

	/**
	 * Adds the ride calories plus a fixed offset, truncated, e.g. a stored 5000 gives 50 +
	 * 9999.99, so 10049 is added; pedal revolutions are added as well.
	 */
	public void saveOverCalorie(Context context,Bike currentBike){
		int newCalorie = (int)((mHistoryData.getCalory()*0.01)+9999.99);
		DebugUtil.d(TAG, "newCalorie = "+newCalorie );
		DebugUtil.d(TAG,"bike.getTotalCalorie() = "+currentBike.getTotalCalorie());
		currentBike.setTotalCalorie(currentBike.getTotalCalorie() + newCalorie);
		currentBike.setTotalPedalRevolution(currentBike.getTotalPedalRevolution() + mHistoryData.getPedalRevolution());
		BikeDao bikeDao = new BikeDao(context);
		bikeDao.update(currentBike);
	}

	/**
	 * The assist values and battery level set here are read at the next saveToBuffer call.
	 */
	public void setAssistMode(int assistMode) {
		this.assistMode = assistMode;
	}

	public void setAssistIndicator(int assistIndicator) {
		this.assistIndicator = assistIndicator;
	}

	public void setCurrentBattery(int currentBattery) {
		this.currentBattery = currentBattery;
	}
}
