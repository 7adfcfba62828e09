/*
 * Holds one node of a JSON tree built by JSONParser. type is a TYPE_ constant, value keeps the raw
 * text of strings and numbers, and children holds named object members or array elements in source
 * order.
 */
package com.norledex.net;

import java.util.ArrayList;

public class JSONObject {
	public static final int  TYPE_STRING = 0;
	public static final int  TYPE_NUMBER = 1;
	public static final int  TYPE_OBJECT = 2;
	public static final int  TYPE_ARRAY = 3;
	public static final int  TYPE_TRUE = 4;
	public static final int  TYPE_FALSE = 5;
	public static final int  TYPE_NULL = 6;

	public String name;
	public String value;
	public ArrayList<JSONObject> children;
	public int type;
	
	public JSONObject() {
		name = new String();
		value = new String();
		children = new ArrayList<JSONObject>();		
	}
	/**
	 * Returns the first child whose name matches exactly, as the stored instance itself, or null
	 * when none does.
	 */
	public JSONObject copyField(String childname) {
		JSONObject result;
		result = null;
		for( int i = 0; i < children.size(); i++ ) {
			JSONObject object = children.get(i);
			if( object.name.compareTo(childname) == 0 ) {
				result = object;
				break;				
			}
		}
		return result;		
	}
	/**
	 * Returns -1 when the field is absent or not a string or number; a value such as "2.5" makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public int getFieldAsInt(String name) {
		int result;
		result = -1;
		JSONObject field = copyField(name);
		if( field != null && (field.type == TYPE_NUMBER || field.type == TYPE_STRING) ) {
			result = Integer.parseInt(field.value);
		}			
		return result;
	}
	public String copyFieldString(String name) {
		String result;
		result = null;
		JSONObject field = copyField(name);
		if( field != null && (field.type == TYPE_NUMBER || field.type == TYPE_STRING) ) {
			result = field.value;
		}
		return result;
	}
	/**
	 * Like compareField, returns -1 when no child has this name, 0 when it exists but does not
	 * match, and 1 when it matches.
	 */
	public int isField( String name, int type ) {
		int result;
		result = -1;
		JSONObject field = copyField(name);
		if( field != null ) {
			result = 0;
			if( field.type == type )
				result = 1;				
		}
		return result;
	}
	public int compareField( String name, String string ) {
		int result;
		result = -1;
		JSONObject field = copyField(name);
		if( field != null ) {
			result = 0;
			if( field.value.compareTo(string) == 0 )
				result = 1;				
		}
		return result;
	}
}
