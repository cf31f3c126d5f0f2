/*
 * Adds one count per two bytes after a packet's first two, so a 7-byte packet adds (7-2)/2 = 2.
 */
package com.welberel.wellfit_ya.calculator;

/**
 * Ble hr misc.micro.count計算器
 */
public class BleHrCountCalculator {
     /**
      * 累計的計數
      */
    private int count;

    public int calculate(byte[] revByte) {
        count = count+Math.max( ((revByte.length - 2) / 2) ,0);
        return count;
    }

    
}
