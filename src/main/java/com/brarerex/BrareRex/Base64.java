package com.brarerex.BrareRex;

public class Base64
	{
	/**
	 * Standard alphabet. Index 64 is '=', used as padding when a group of three bytes runs short.
	 */
	static	private final String base64chars =
			 "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
	
	/**
	 * Each 3 bytes become 4 characters. An empty array gives "", and a null array throws. For
	 * example, the single byte 0x4D gives "TQ==": 010011 gives 19 ('T'), and the remaining 01
	 * shifted left by 4 gives 16 ('Q').
	 */
	public static String encode(byte[] source)
		{
		int sourceindex = 0;
		int sourcelength = source.length;
		int value;
		StringBuilder dest = new StringBuilder();
		
		while (sourceindex < sourcelength)	
			{
			// First six bits - first value
			value = (source[sourceindex] & 0xFC) >> 2;
			dest.append(base64chars.charAt(value));
			
			
			// Second value, two bits from first byte, four from second if it exists
			value = (source[sourceindex] & 0x3) << 4;
			sourceindex++;
			if (sourceindex < sourcelength)
				{
				value |= (source[sourceindex] & 0xF0) >> 4;
				};
			dest.append(base64chars.charAt(value));
			if (sourceindex < sourcelength)
				{
				value = (source[sourceindex] & 0xF) << 2;
				sourceindex++;
				}
			else
				{
				value = 64;  // Signifies no source byte for block two
				};
			if (sourceindex < sourcelength)
				{
				value |= (source[sourceindex] & 0xC0) >> 6;
				};
			dest.append(base64chars.charAt(value));
			if (sourceindex < sourcelength)
				{
				value = source[sourceindex] & 0x3F;
				sourceindex++;
				}
			else
				{
				value = 64;  // Signifies no source byte for block three
				};
			dest.append(base64chars.charAt(value));
			};
		return dest.toString();
		}
	
	};
