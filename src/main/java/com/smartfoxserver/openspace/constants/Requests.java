/*
 * Lists the command names clients send to request each action; several are the same strings as the
 * matching entries in Responses.
 */
package com.smartfoxserver.openspace.constants;

public class Requests
{
	public static final String INIT						= "init";
	public static final String LOAD_MAP					= "map";
	public static final String LOAD_INVENTORY			= "inv";
	public static final String UPDATE_MAP				= "upd";
	public static final String PATH						= "path";
	public static final String STOP_AVATAR				= "stop";
	
}
