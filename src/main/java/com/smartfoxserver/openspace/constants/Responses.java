/*
 * Names the commands the server sends back, e.g. the STOP_AVATAR and UPDATE_MAP entries used by
 * the commands above.
 */
package com.smartfoxserver.openspace.constants;

public class Responses
{
	public static final String INIT						= "init";
	public static final String LOAD_MAP					= "map";
	public static final String LOAD_MAP_ERROR			= "mapErr";
	public static final String LOAD_MAP_FAILURE			= "mapFail";
	public static final String LOAD_INVENTORY			= "inv";
	public static final String LOAD_INV_ERROR			= "invErr";
	public static final String UPDATE_MAP				= "upd";
	public static final String UPDATE_MAP_ERROR			= "updErr";
	/**
	 * Sent with an empty payload to the other room users after a map edit.
	 */
	public static final String RELOAD_MAP				= "mapRel";
	public static final String MOVE_AVATAR				= "move";
	public static final String STOP_AVATAR				= "stop";
	public static final String NO_PATH					= "noPath";
	public static final String PATH_ERROR				= "pathErr";
}
