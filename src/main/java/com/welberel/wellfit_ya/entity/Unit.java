/*
 * Maps the measurement system to a boolean flag and back: METRIC is true, IMPERIAL false.
 */
package com.welberel.wellfit_ya.entity;

public enum Unit {
	METRIC(true),
	IMPERIAL(false);
	
	private boolean value;
	Unit(boolean value){
		this.value = value;
	}
	public boolean toValue(){
		return value;
	}
	public static Unit get(boolean value){
		if(value) return METRIC;
		return IMPERIAL;
	}
}
