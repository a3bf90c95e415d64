/*
 * Contract for fragments reporting the cache marker they use.
 */
package com.prirevio.core;

public interface IFragment {
	
	/**
	 * @return 返回指定缓存标示
	 */
	public int getPositionCache();
}
