/*
 * Makes BaseVO parcelable for Android by writing its attribute map to the Parcel and rebuilding an
 * object from the HashMap that is read back.
 */
package com.prirevio.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class BundleVO extends BaseVO implements Parcelable {

	public BundleVO() {
		super();
		
		setId(-1);
		setParentid(-1);
	}
	
	public BundleVO(Map<String, Object> attrs) {
		super(attrs);
	}
	
	public BundleVO(int id, int parentid) {
		super();
		
		setId(id);
		setParentid(parentid);
	}
	
	@Override
	protected void init(Map<String, Object> map) {
		super.init(map);
	}
	
	public BundleVO set(int id) {
		setId(id);
		return this;
	}	
	
	public BundleVO set(int id, int parentid) {
		setId(id);
		setParentid(parentid);
		return this;
	}
	
	public static final Parcelable.Creator<BundleVO> CREATOR 
	= new Parcelable.Creator<BundleVO>() {
		
		@Override
		public BundleVO createFromParcel(Parcel source) {
			// The map read here goes through BaseVO's map constructor. init then restores defaults
			// for any of the four standard keys missing from the parcel.
			HashMap<String, Object> out = source.readHashMap(HashMap.class.getClassLoader());
			return new BundleVO(out);
		}

		@Override
		public BundleVO[] newArray(int size) {
			return new BundleVO[size];
		}
	};

	
	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(getAttributes());
	}
	
}
