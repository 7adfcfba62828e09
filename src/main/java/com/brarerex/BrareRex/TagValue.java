/*
 * Pairs a display string with an integer id for users and tasks.
 */
package com.brarerex.BrareRex;

public class TagValue {
	public String tag;
	public int value;
}
