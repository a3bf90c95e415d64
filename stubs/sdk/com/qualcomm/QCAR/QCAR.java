/*
 * Stand-in for Vuforia's com.qualcomm.QCAR.QCAR (the QCAR / Vuforia AR SDK).
 * No tracker here: QCAR counts as initialized once init() has run, which
 * QCARPlayerActivity does in its onCreate.
 */
package com.qualcomm.QCAR;

public class QCAR {

	private static boolean initialized = false;

	/** Returns the init progress, 100 = done. */
	public static int init() {
		// Every call reports 100 at once in this stub, while Vuforia's init is called repeatedly
		// until it reaches 100 and gives a negative value on failure.
		initialized = true;
		return 100;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
