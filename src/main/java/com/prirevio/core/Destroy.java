/*
 * Contract for objects that can be torn down and report whether they have been.
 */
package com.prirevio.core;

public interface Destroy {
	
	public void destroy();
	
	public Boolean destroyed();
	
}
