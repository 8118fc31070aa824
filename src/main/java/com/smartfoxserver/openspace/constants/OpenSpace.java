/*
 * Holds shared settings as string and number constants: file paths and extensions, terrain speed
 * and stature defaults, delimiters, and the names of room variables, user variables, user
 * properties and request parameters.
 */
package com.smartfoxserver.openspace.constants;

public class OpenSpace
{
	/**
	 * Both paths are relative. DATA_PATH ends with a slash, so a file name can be appended
	 * directly.
	 */
	public static final String CONFIG_FILE				= "openSpace/OpenSpace_server.xml";
	public static final String DATA_PATH				= "openSpace/data/";

	public static final int DEFAULT_TERRAIN_SPEED		= 100;					// 100%
	public static final int DEFAULT_STATURE				= 0;					// Ground level

	/**
	 * Several terrains in one avatar definition are joined with this comma.
	 */
	public static final String TERRAINS_SEPARATOR		= ",";					// Terrains delimiter in avatar def
	public static final String EMPTY_TERRAIN_WILDCARD	= "*";
	
	public static final String MAP_FILE_EXT				= "map";
	public static final String LIBRARY_FILE_EXT			= "lib";
	public static final String INVENTORY_FILE_EXT		= "inv";
	
	public static final String OPENSPACE_PREFIX			= "_os_";
	
	public static final String MAPID_ROOMVAR			= "mapId";				// room variables
	
	public static final String TYPE_USERVAR 			= "type";				// user variables
	public static final String PX_USERVAR 				= "px";
	public static final String PY_USERVAR 				= "py";
	public static final String PZ_USERVAR 				= "pz";
	public static final String DIR_USERVAR 				= "dir";
	public static final String PREVROOMID_USERPROP 		= "prevMapRoomId";		// user properties
	
	public static final String PROJECT_ID_SEPARATOR		= "#";
	public static final String INVENTORY_ID_PARAM		= "id";
	public static final String INVENTORY_FILTERS_PARAM	= "filters";
	public static final String MAP_CHANGES_PARAM		= "chg";
	/**
	 * The key "ver" is also written as a literal by UpdateMapCommand when it returns the new map
	 * version to the requester.
	 */
	public static final String MAP_VERSION_PARAM		= "ver";
}
