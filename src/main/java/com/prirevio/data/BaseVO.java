/*
 * Stores a value object's fields in a string-keyed attribute map and allows only keys registered
 * in the keys list. That list is static, so it is shared by every instance and subclass. init
 * registers id, name, parentId and hot and fills in defaults for any that are absent. The typed
 * getters and setters go through getValue and setValue, which throw IllegalArgumentException for
 * unregistered keys.
 */
package com.prirevio.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseVO {

	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String PARENT_ID = "parentId";
	public static final String HOT = "hot";
	
	private static final ArrayList<String> keys = new ArrayList<String>();
	private Map<String, Object> attributes;
	
	public BaseVO() {
		init();
	}
	
	/**
	 * The given map becomes the attribute map itself, so the defaults added by init are written
	 * into the caller's map.
	 */
	public BaseVO(Map<String, Object> map) {
		init(map);
	}
	
	public BaseVO(int id) {
		init();
		
		this.setId(id);
	}	
	public BaseVO(int id, String name) {
		init();
		
		this.setId(id);
		this.setName(name);
	}	
	public BaseVO(int id, String name, int parentid) {
		init();
		
		this.setId(id);
		this.setName(name);
		this.setParentid(parentid);
	}
	
	public BaseVO setValue(String key, Object v) throws IllegalArgumentException {
		if(keys.indexOf(key) < 0) 
			throw new IllegalArgumentException("\ufffd\ufffd\ufffd\ufffd\u0132\ufffd\ufffd\ufffdkey\ufffd\ufffd\ufffd\ufffd\ufffd\u06be\ufffd\u032c\ufffd\ufffd\ufffd\ufffdkeys\ufffd\ufffd\u0524\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd,key:" + key);
		
		attributes.put(key, v);
		return this;
	}
	
	/**
	 * @throws IllegalArgumentException key不在keys列表中就抛出异常
	 */
	public Object getValue(String key) throws IllegalArgumentException {
		if(keys.indexOf(key) < 0) 
			throw new IllegalArgumentException();
		
		return attributes.get(key);
	}
	
	public boolean equalKey(String key, Object value) {
		// Throws NullPointerException when the stored value is null. Integer.equals also requires
		// the same type, so an Integer id 5 matches Integer 5 but not Long 5.
		return getValue(key).equals(value);
	}
	
	protected void init() {
		init(new HashMap<String, Object>());
	}
	
	/**
	 * Keys are registered before the defaults are set because the setters go through setValue,
	 * which throws for a key not yet in the list.
	 */
	protected void init(Map<String, Object> map) {
		attributes = map;
		
		addKey(ID);
		addKey(NAME);
		addKey(PARENT_ID);
		addKey(HOT);
		
		if(!attributes.containsKey(ID)) setId(-1);
		if(!attributes.containsKey(PARENT_ID)) setParentid(-1);
		if(!attributes.containsKey(NAME)) setName("custom vo");
		if(!attributes.containsKey(HOT)) setHot(false);
	}
	
	/**
	 * 添加自定义key名称，
	 * @return 新key是否能添加成功，即key没有对应存在的值时返回true
	 */
	protected boolean addKey(String key) {
		boolean out = true;
		
		if(keys.indexOf(key) >= 0) out = false;
		else keys.add(key);
		
		return out;
	}
	
	protected void addKeys(String[] a) {
		for(String s : a) addKey(s);
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public String getName() {
		return (String) attributes.get(NAME);
	}
	public BaseVO setName(String name) {
		return setValue(NAME, name);
	}
	
	public int getId() {
		// A stored null reads as -1.
		return null == getValue(ID) ? -1 : (Integer) getValue(ID);
	}
	public BaseVO setId(int id) {
		return setId(Integer.valueOf(id));
	}
	public BaseVO setId(Integer id) {
		return setValue(ID, id);
	}
	
	public int getParentid() {
		// Unlike getId there is no null check here. This relies on init's default of -1 or on a
		// non-null stored Integer.
		return (Integer) getValue(PARENT_ID);
	}
	public BaseVO setParentid(int parentid) {
		return setParentid(Integer.valueOf(parentid));
	}
	
	public BaseVO setParentid(Integer parentid) {
		return setValue(PARENT_ID, parentid);
	}

	public BaseVO setHot(boolean v) {
		return setValue(HOT, v);
	}
	public boolean getHot() {
		return (Boolean) getValue(HOT);
	}
	
	@Override
	public String toString() {
		return attributes.toString();
	}
	
	public Map<String, Object> toMap() {
		// Returns a shallow copy: changing the returned map does not change attributes, but the
		// values themselves are shared.
		return new HashMap<String, Object>(attributes);
	}
	
	public Map<String, Object> toDatabaseMap() {
		return toMap();
	}

}
