/*
 * Carries a public index and position, both int fields that start at zero.
 */
package com.prirevio.item;

public class BaseItem {
	public int index;
	public int position;
}
