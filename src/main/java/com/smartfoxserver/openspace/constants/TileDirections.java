/*
 * Defines the eight compass directions as the integers 0 to 7 going clockwise from north, plus two
 * lookup tables that turn other encodings into these values.
 */
package com.smartfoxserver.openspace.constants;

import java.util.HashMap;
import java.util.Map;

public class TileDirections
{
	public static final int DIR_N						= 0;
	public static final int DIR_NE						= 1;
	public static final int DIR_E						= 2;
	public static final int DIR_SE						= 3;
	public static final int DIR_S						= 4;
	public static final int DIR_SW						= 5;
	public static final int DIR_W						= 6;
	public static final int DIR_NW						= 7;
	
	// Converts a 2D direction boolean flag to a 8D value
	public static final int DIRECTIONS[]				= { 0, DIR_S, DIR_W, DIR_E, DIR_NE, DIR_NW, DIR_SE, DIR_SW };
	
	// Maps a position differential to a Direction constant
	public static final Map<String, Integer> POS2DIR;
	
	static
	{
		POS2DIR = new HashMap<>();
		
		// Each key is two differences written next to each other, e.g. 0 and -1 give "0-1", which
		// maps to DIR_E (2); a pair with no key has no entry.
		POS2DIR.put("0-1", DIR_E);
		POS2DIR.put("01", DIR_W);
		POS2DIR.put("-10", DIR_N);
		POS2DIR.put("10", DIR_S);
		POS2DIR.put("1-1", DIR_SE);
		POS2DIR.put("-1-1", DIR_NE);
		POS2DIR.put("11", DIR_SW);
		POS2DIR.put("-11", DIR_NW);
	}
}
