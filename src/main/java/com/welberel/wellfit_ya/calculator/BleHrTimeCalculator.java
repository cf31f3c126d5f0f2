package com.welberel.wellfit_ya.calculator;

import com.welberel.wellfit_ya.util.ByteUtil;

/**
 * Ble hr misc.micro.time計算器
 */
public class BleHrTimeCalculator {
    /**
     * 累加的時間
     */
    private int time;

    /**
     * Packets under 4 bytes leave the total unchanged. Otherwise, each 2-byte value after the two
     * header bytes is added; a last byte without its pair is left out.
     */
    public int calculate(byte[] revByte) {
       if(revByte.length<4){
           return time;
       }
        for (int i = 2; i + 1 < revByte.length; i++) {
            time = time + ByteUtil.toInt(revByte[i], revByte[++i]);
        }
        return time;
    }
    
    /**
     * 61440 = 60 × 1024, giving ticks per beat: 60 BPM gives 1024.
     */
    public int bpmToT(int BPM){
    	if(BPM ==0)
    		return 0;
    	else
    		return 61440/BPM;
    }
    
    
}
