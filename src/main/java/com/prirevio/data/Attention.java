/*
 * Splits a list of BundleVO items into a positive part, the items whose "id" equals a value in
 * prefixs, and a negative part holding the rest of data. Both constructors and both setters store
 * their input and then call notifyData. When data is non-null, notifyData rebuilds both parts from
 * the current data and prefixs, so the getters reflect the last call. Each prefix is matched by a
 * linear scan in findMatch that uses BaseVO.equalKey.
 */
package com.prirevio.data;

import com.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.ListUtils;

public class Attention {
	
	public static final int FILTER_INDEX = -1;
	public static final int FILTER_ID = 0;
	public static final int FILTER_NAME = 1;
	
	private List<BundleVO> data;
	private List<BundleVO> positive;
	private List<BundleVO> negative;
	private int[] prefixs;
	
	public Attention(List<BundleVO> list) {
		data = list;
		
		notifyData();
	}
	public Attention(List<BundleVO> list, int[] prefixs) {
		this.prefixs = prefixs;
		data = list;
		
		notifyData();
	}
	
	public List<BundleVO> getPositive() {
		return positive;
	}
	public List<BundleVO> getNegative() {
		return negative;
	}
	public List<BundleVO> getData() {
		return data;
	}
	public void setData(List<BundleVO> list) {
		data = list;
		
		notifyData();
	}
	
	public void setPrefixs(int[] list) {
		prefixs = list;
		notifyData();
	}
	public int[] getPrefixs() {
		// With no prefixs set, the partition uses the single id 0. For data ids [5, 0, 7],
		// positive becomes the item with id 0 and negative holds ids 5 and 7.
		return (null == prefixs ? new int[1] : prefixs);
	}
	
	// positive: items whose id is in prefixs; negative: the rest of data
	private void notifyData() {
		if(null == data) return;
		
		List<BundleVO> cp = new ArrayList<BundleVO>(data);
		
		// The old positive list is emptied and reused as the target, so a list returned earlier by
		// getPositive sees the new contents. The old negative list is emptied and then replaced by
		// a new list below.
		if(null != positive) positive.clear();
		positive = getDataByID(getPrefixs(),false, cp, positive);
		
		if(null != negative) negative.clear();
		else negative = new ArrayList<BundleVO>();
		
		// ListUtils.subtract works on a copy of data and keeps data's order. For each positive
		// element it removes one occurrence, compared with equals. BaseVO and BundleVO do not
		// override equals, so the comparison is by identity.
		negative = (List<BundleVO>) ListUtils.subtract(getData(), positive);
	}
	
	private List<BundleVO> getDataByIndex(int[] list, Boolean remove, List<BundleVO> oriList, List<BundleVO> target) {
		return getDataByFilter(list, remove, oriList, target, FILTER_INDEX);
	}
	
	private List<BundleVO> getDataByID(int[] list, Boolean remove, List<BundleVO> oriList, List<BundleVO> target) {
		return getDataByFilter(list,remove,oriList,target, FILTER_ID);
	}

	private List<BundleVO> getDataByFilter(int[] list, Boolean remove, List<BundleVO> oriList, List<BundleVO> target, int filter) {
		List<BundleVO> out;
		if(null == target) out = new ArrayList<BundleVO>();
		else out = target;
		
		for(int i = 0; i < list.length; i++) {
			if(filter == FILTER_INDEX) {			
				BundleVO node = null;
				
				if(remove) node = oriList.remove(i);
				else node = oriList.get(i);
				
				out.add(node);
			}
			else if(filter == FILTER_ID) {
				int li = findMatch("id", list[i]);
				
				if(li >= 0) {
					BundleVO b = getData().get(li);
					
					out.add(b);
				}
			}
		}
		
		return out;
	}
	
	private int findMatch(String key, Object value) {
		int out = -1;
		
		// Returns the index of the first item whose key equals value, or -1, so with duplicate ids
		// only the first item lands in positive.
		for(int i = 0; i < getData().size(); i++) {
			LogUtil.debug("<data>" + getData().get(i).getValue(key), this);
			
			if(getData().get(i).equalKey(key, value)) {
				LogUtil.debug(getData().get(i).equalKey(key, value) + "," + value + "," + key, this);
				out = i;
				break;
			}
		}
		
		return out;
	}
}
