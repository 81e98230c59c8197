/*
 * Each value is a distinct power of two, so any set of them OR-ed into one int can be read back
 * bit by bit.
 */
package com.zalmetix.dna.console.utils;

public enum AccessRights {
	ACCESS_USER_DATA (1),
	ACCESS_HISTORY (2),
	ACCESS_HARDWARE (4),
	ACCESS_SOFTWARE (8), 
	ACCESS_ALERTING (16);
	
	
	private int value;

	private AccessRights(int value){
		this.value = value;		
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}
	
	
}
