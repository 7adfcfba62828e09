/*
 * Parses JSON text into a JSONObject tree by recursive descent over one shared cursor. nextObject
 * creates a root and hands each '{' to parseObject, which pairs parseString for member names with
 * parseValue. parseValue dispatches on the first character to parseString, parseNumber,
 * parseObject or parseArray, and containers recurse back into parseValue. On a syntax error a
 * method sets error to -1 and usually jumps position to the end so every caller unwinds. Passing
 * null instead of an object parses the text without building nodes.
 */
package com.norledex.net;

import android.util.Log;

public class JSONParser {	
	/**
	 * source and position form the shared cursor: each parse method starts reading at position and
	 * leaves it just past what it consumed, which is how the recursive calls hand off to each
	 * other.
	 */
	private String source;
	private int position;
	/**
	 * error starts at 0 and is only ever set to -1, never cleared, so one failure anywhere makes
	 * nextObject return null; a nonzero verbose turns on trace logging under the logstring tag.
	 */
	public int error;
	public int verbose;
	public String logstring = "";

	public static final int JSON_ARRAYSTATE_VALUEOREND = 0;
	public static final int JSON_ARRAYSTATE_COMMAOREND = 1;
	public static final int JSON_ARRAYSTATE_VALUE = 2;

	public JSONParser(String jsonString) {
		source = jsonString;		
	}

	/**
	 * Expects position just past the opening quote. On the closing quote it stores the decoded
	 * text into object.name when isname is nonzero, else into object.value, and leaves position
	 * after the quote; with a null object the text is consumed and dropped.
	 */
	public void parseString(JSONObject object, int isname ) {	
		if( verbose != 0 )
			Log.d(logstring, "Parsing string" );		
		int escaped = 0;
		StringBuilder string = new StringBuilder();
		while( position < source.length() ) {
			char c = source.charAt(position);
			char outc = c;
			if( escaped != 0 ) {
				if( c == '"' || c == '\\' || c == '/' )
					outc = c;
				else if( c == 'b' )
					outc = '\b';
				else if( c == 'f' )
					outc = '\f';
				else if( c == 'n' )
					outc = '\n';
				else if( c == 'r' )
					outc = '\r';
				else if( c == 't' )
					outc = '\t';
				else if( c == 'u' ) {
					outc = 0;
					int i;
					int codepoint;
					codepoint = outc;
					// The strict less-than requires at least one character after the four hex
					// digits, room for the closing quote; the loop leaves position on the last
					// digit and the shared position++ below steps past it.
					if( (position + 4) < source.length() ) {
						for( i = 0; i < 4; i++ ) {
							codepoint <<= 4;							
							position++;
							c = source.charAt(position);
							if( c >= '0' && c <= '9' ) {
								codepoint |= (c - '0');
							} else if( c >= 'a' && c <= 'f' ) {
								codepoint |= (c - 'a' + 0xa);
							} else if( c >= 'A' && c <= 'F' ) {
								codepoint |= (c - 'A' + 0xa);
							}
						}
						string.appendCodePoint(codepoint);
						Log.d(logstring, "Got unicode char " + codepoint);
					} else {						
						Log.d(logstring, "Not enough chars for unicode char" );
						position = source.length();
					}										
				}
				escaped = 0;
			} else if( c == '"' ) {
				position++;
				if( object != null ) {
					if( isname != 0 ) {
						if( verbose != 0 )
							Log.d(logstring, "Got object name " + string );		
						object.name = string.toString();
					} else {
						if( verbose != 0 )
							Log.d(logstring, "Got object value " + string );	
						object.value = string.toString();
					}					
				} else {	
					if( verbose != 0 )
						Log.d(logstring, "Got string of " + string );
				}				
				return;
			} else if( c == '\\' ) {
				escaped = 1;
				// Zeroing outc keeps the backslash out of the output; the next character is then
				// read as the escape.
				outc = 0;
			}
			if( outc != 0 ) {
				string.append(outc);
			}
			position++;
		}
		if( position >= source.length() ) {
			error = -1;
			Log.d(logstring, "No end to string" );
		}
	}

	/**
	 * Expects position just past '{'. States: 0 wants a member name or '}', 1 wants ':', 2 parses
	 * the value, 3 wants ',' or '}'. Each member gets a fresh JSONObject, named by parseString and
	 * filled by parseValue, then appended to parentobject's children; with a null parent nothing
	 * is built.
	 */
	public void parseObject(JSONObject parentobject) {	
		if( verbose != 0 )
			Log.d(logstring, "Parsing object" );

		int state = 0;
		JSONObject object = null;
		while( position < source.length() ) {
			char c = source.charAt(position);
			if( c == 0x20 || c == 0x9 || c == 0xa || c == 0xd ) {
			} else {
				if( state == 0 ) {
					if( parentobject != null )
						object = new JSONObject();
					if( c == '"' ) {
						position++;
						parseString(object, 1);
						state = 1;
						// continue skips the position++ at the loop bottom because parseString has
						// already moved past the closing quote; the same holds after parseValue in
						// state 2.
						continue;
					} else if( c == '}' ) {
						position++;
						if( verbose != 0 )
							Log.d(logstring, "Object end 1" );
						return;
					} else {	
						error = -1;
						Log.d(logstring, "Bad character " + c + " at " + position + " in object start");
						position = source.length();
						return;
					}								
				} else if( state == 1 ) {
					if( c != ':' ) {
						error = -1;
						Log.d(logstring, "Bad character " + c + " at " + position + " in object separator");
						position = source.length();
						return;
					}
					position++;
					state = 2;
					continue;
				} else if( state == 2 ) {
					parseValue(object);
					if( parentobject != null ) {
						if( verbose != 0 )
							Log.d(logstring, "Add object to object parent, type " + object.type );
						parentobject.children.add(object);
					}
					state = 3;
					continue;
				} else if( state == 3 ) {
					if( c == ',' ) {
						position++;
						state = 0;
						continue;
					} else if( c == '}' ) {
						position++;
						if( verbose != 0 )
							Log.d(logstring, "Object end 2" );
						return;
					} else {	
						error = -1;
						Log.d(logstring, "Bad character " + c + " at " + position + " in object end");
						position = source.length();
						return;
					}					
				}
			}
			position++;
		}
		if( position >= source.length() ) {
			error = -1;
			Log.d(logstring, "No end to object" );
		}
	}

	/**
	 * Reads a number without consuming its first character beforehand and keeps its text as
	 * written, e.g. -12.5e3 walks states 0,1,3,4,5,6,7 and stores "-12.5e3". It stops on the first
	 * character that cannot continue the number and leaves position on it for the caller.
	 */
	public void parseNumber(JSONObject parentobject) {
		if( verbose != 0 )
			Log.d(logstring, "Parsing number" );

		// states: 0 sign, 1 first digit, 2 after leading zero, 3 integer digits,
		// 4 after decimal point, 5 fraction digits, 6 exponent start, 7 exponent digits
		int state = 0;
		StringBuilder string = new StringBuilder();
		while( position < source.length() ) {
			char c = source.charAt(position);
			char outc = c;
			if( state == 0 ) {
				if( c == '-' ) {
					position++;
				} else {
					// Without a minus sign nothing is consumed here; outc is zeroed so the digit
					// is not appended twice, and state 1 rereads it.
					outc = 0;
				}
				state = 1;					
			} else if( state == 1 ) {
				if( c == '0' ) {
					position++;
					state = 2;
				} else if( c >= '1' && c <= '9' ) {
					position++;
					state = 3;
				} else {	
					error = -1;
					Log.d(logstring, "Bad character " + c + " at " + position + " at number start");
					position = source.length();
					return;
				}
			} else if( state == 2 ) {
				if( c == '.' ) {
					position++;
					state = 4;
				} else if( c == 'E' || c == 'e' ) {
					position++;
					state = 6;
				} else {
					if( parentobject != null )
						parentobject.value = string.toString();
					if( verbose != 0 )
						Log.d(logstring, "Got number of " + string );
					break;
				}
			} else if( state == 3 ) {
				if( c == '.' ) {
					position++;
					state = 4;
				} else if( c >= '0' && c <= '9' ) {
					position++;
				} else if( c == 'E' || c == 'e' ) {
					position++;
					state = 6;
				} else {
					if( parentobject != null )
						parentobject.value = string.toString();
					if( verbose != 0 )
						Log.d(logstring, "Got number of " + string );
					break;
				}
			} else if( state == 4 ) {
				if( c >= '0' && c <= '9' ) {
					position++;
					state = 5;
				} else {
					error = -1;
					Log.d(logstring, "Bad character " + c + " at " + position + " after number decimal");
					position = source.length();
					return;
				}
			} else if( state == 5 ) {
				if( c >= '0' && c <= '9' ) {
					position++;
				} else if( c == 'E' || c == 'e' ) {
					position++;
					state = 6;
				} else {
					if( parentobject != null )
						parentobject.value = string.toString();
					if( verbose != 0 )
						Log.d(logstring, "Got number of " + string );
					break;
				}
			} else if( state == 6 ) {
				// The first exponent character may be a digit or a sign; state 7 then accepts only
				// digits.
				if( c >= '0' && c <= '9' ) {
					position++;
				} else if( c == '+' || c == '-' ) {
					position++;
				} else {
					error = -1;
					Log.d(logstring, "Bad character " + c + " at " + position + " in number exponent");
					position = source.length();
					return;
				}
				state = 7;
			} else if( state == 7 ) {
				if( c >= '0' && c <= '9' ) {
					position++;
				} else {
					if( parentobject != null )
						parentobject.value = string.toString();
					if( verbose != 0 )
						Log.d(logstring, "Got number of " + string );
					break;
				}
			}
			if( outc != 0 ) {
				string.append(outc);
			}
		}
		// A number must be followed by some other character, so one that ends the source sets
		// error.
		if( position >= source.length() ) {
			error = -1;
			Log.d(logstring, "No end to number" );
		}
	}

	/**
	 * Skips whitespace, then sets parentobject.type from the first character before delegating.
	 * Strings, objects and arrays consume their opening character here, while numbers leave it for
	 * parseNumber. true, false and null are matched without regard to case and consumed whole.
	 */
	public void parseValue(JSONObject parentobject) {		
		if( verbose != 0 ) {
			if( parentobject != null )
				Log.d(logstring, "Parsing value for object name " + parentobject.name );
			else 
				Log.d(logstring, "Parsing value" );
		}

		while( position < source.length() ) {
			char c = source.charAt(position);
			if( c == 0x20 || c == 0x9 || c == 0xa || c == 0xd ) {				
			} else {
				if( c == '"' ) {
					position++;
					if( parentobject != null ) 
						parentobject.type = JSONObject.TYPE_STRING;
					parseString(parentobject, 0);
					break;
				} else if( c == '-' || (c >= '0' && c <= '9') ) {
					if( parentobject != null ) 
						parentobject.type = JSONObject.TYPE_NUMBER;
					parseNumber(parentobject);
					break;
				} else if( c == '{' ) {
					position++;
					if( parentobject != null ) 
						parentobject.type = JSONObject.TYPE_OBJECT;
					parseObject(parentobject);
					break;
				} else if( c == '[' ) {
					position++;
					if( parentobject != null ) 
						parentobject.type = JSONObject.TYPE_ARRAY;
					parseArray( parentobject );
					break;
				} else if( c == 't' || c == 'T' ) {					
					if( source.substring(position, position + 4).compareToIgnoreCase("true") == 0 ) {						
						if( parentobject != null ) 
							parentobject.type = JSONObject.TYPE_TRUE;
						position += 4;					
						if( verbose != 0 )
							Log.d(logstring, "Got true" );						
					} else {
						Log.d(logstring, "Got 't' but not true for value" );
						position = source.length();
					}
					break;
				} else if( c == 'f' || c == 'F' ) {
					if( source.substring(position, position + 5).compareToIgnoreCase("false") == 0 ) {
						if( parentobject != null ) 
							parentobject.type = JSONObject.TYPE_FALSE;
						position += 5;					
						if( verbose != 0 )
							Log.d(logstring, "Got false" );						
					} else {
						Log.d(logstring, "Got 'f' but not false for value" );
						position = source.length();
					}
					break;
				} else if( c == 'n' || c == 'N' ) {
					if( source.substring(position, position + 4).compareToIgnoreCase("null") == 0 ) {						
						if( parentobject != null ) 
							parentobject.type = JSONObject.TYPE_NULL;
						position += 4;					
						if( verbose != 0 )
							Log.d(logstring, "Got null" );
					} else {
						Log.d(logstring, "Got 'n' but not null for value" );
						position = source.length();
					}
					break;
				} else {	
					error = -1;
					Log.d(logstring, "Bad character " + c + " at " + position + " in value");
					position = source.length();
					break;
				}
			}
			position++;
		}
	}

	/**
	 * Expects position just past '['. The first state accepts a value or ']' for an empty array;
	 * after each value only ',' or ']' may follow, and after ',' a value is required. Elements are
	 * unnamed JSONObjects appended to parentobject's children in order.
	 */
	public void parseArray( JSONObject parentobject ) {
		int state = JSON_ARRAYSTATE_VALUEOREND;
		JSONObject object = null;

		if( verbose != 0 )
			Log.d(logstring, "Parsing array" );

		while( position < source.length() ) {
			char c = source.charAt(position);
			if( c == 0x20 || c == 0x9 || c == 0xa || c == 0xd ) {				
			} else {
				if( state == JSON_ARRAYSTATE_VALUEOREND ) {
					if( c != ']' ) {
						if( parentobject != null )
							object = new JSONObject();
						parseValue(object);
						if( parentobject != null ) {
							if( verbose != 0 )
								Log.d(logstring, "Add object to array parent, type " + object.type );
							parentobject.children.add(object);
						}
						state = JSON_ARRAYSTATE_COMMAOREND;
						continue;
					} else {
						position++;
						if( verbose != 0 )
							Log.d(logstring, "Array end 1" );
						return;
					}
				} else if( state == JSON_ARRAYSTATE_COMMAOREND ) {
					if( c == ']' ) {
						position++;
						if( verbose != 0 )
							Log.d(logstring, "Array end 2" );
						return;
					} else if( c == ',' ) {
						position++;
						state = JSON_ARRAYSTATE_VALUE;
						continue;
					} else {
						error = -1;
						Log.d(logstring, "Bad character " + c + " at " + position + " in array");
						position = source.length();
						return;
					}
				} else if( state == JSON_ARRAYSTATE_VALUE ) {
					if( parentobject != null )
						object = new JSONObject();
					parseValue(object);
					if( parentobject != null ) {
						if( verbose != 0 )
							Log.d(logstring, "Add object to array parent 2, type " + object.type );
						parentobject.children.add(object);
					}
					state = JSON_ARRAYSTATE_COMMAOREND;
					continue;
				} 
			}
			position++;
		}
		if( position >= source.length() ) {
			error = -1;
			Log.d(logstring, "No end to array" );
		}		
	}
	
	/**
	 * Every '{' found from the current position is parsed into the same root, so several top-level
	 * objects merge their members. The loop always runs to the end of source, so a second call
	 * returns an empty object, or null once error is set.
	 */
	public JSONObject nextObject() {
		JSONObject result;
		result = new JSONObject();
		result.type = JSONObject.TYPE_OBJECT;
		while( position < source.length() ) {
			char c = source.charAt(position);
			if( c == '{' ) {
				position++;
				parseObject(result);
				continue;
			}
			position++;
		}
		if( error != 0 )
			result = null;
		return result;
	}
}
