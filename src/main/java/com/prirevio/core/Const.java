/*
 * Supplies a one-element list holding a default BundleVO, typed as a wildcard list.
 */
package com.prirevio.core;

import com.prirevio.data.BundleVO;

import java.util.ArrayList;

public final class Const {

	public static ArrayList<?> getPOIData(){
		ArrayList<BundleVO> data = new ArrayList<BundleVO>();
		data.add(new BundleVO());
		return data;
	}
	
}
