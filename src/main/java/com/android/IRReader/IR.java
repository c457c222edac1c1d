/*
 * Holds one captured infrared code: a TYPE_ constant, a bit count, name and code strings, raw and
 * analysed byte buffers, two analysis counters with loop flags, and a 100-entry wave table. The
 * constructor gives every array field a non-null value, which clone relies on when it copies each
 * array so a copy's buffers can change without touching the original.
 */
package com.android.IRReader;

public class IR implements Cloneable 
{
	// ir code type
	public static final int TYPE_NONE = 0;
	public static final int TYPE_ERROR_CODE = 1;
	public static final int TYPE_GENERAL_CODE = 2;
	public static final int TYPE_AIR_CODE = 3;
	public static final int TYPE_CARRIER = 4;

	int type;
	int total_bit;
	String IRName;
	String IRFullCode;
	String IRSysCode;
	String IRKeyCode;
	int[] point;
	byte[] original_data;
	int analyse_cnt;
	boolean analyse_loop;
	byte[] analyse_str;
	int detailed_analyse_cnt;
	boolean detailed_analyse_loop;
	byte[] detailed_analyse_str;
	int[] Wave;
	boolean low_first;
	

	public IR()
	{
		type = TYPE_NONE;
		total_bit = 0;
		point = new int[10];
		original_data = new byte[0];
		analyse_str = new byte[0];
		detailed_analyse_str = new byte[0];
		Wave = new int[100];
		for (int i = 0; i < 100; i++) {
			// Every wave slot starts at 10000 rather than zero.
			Wave[i] = 10000;
		}
	}
	
	@Override
	public Object clone()
	{
		IR o = null;
		try {
			o = (IR) super.clone();
			o.point = point.clone();
			o.original_data = original_data.clone();
			o.analyse_str = analyse_str.clone();
			o.detailed_analyse_str = detailed_analyse_str.clone();
			o.Wave = Wave.clone();
		} 
		catch (CloneNotSupportedException e) {
			// Since IR implements Cloneable, Object.clone does not throw here; if it did, null
			// would be returned.
			e.printStackTrace();
		}
		return o;
	}


}
