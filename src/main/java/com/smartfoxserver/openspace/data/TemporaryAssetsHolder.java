package com.smartfoxserver.openspace.data;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Collection of JSON objects and arrays used as a data cache
 * while generating {@link AssetsLibrary} objects.
 * 
 */
public class TemporaryAssetsHolder
{
	/**
	 * Every field starts as its own empty container, never null, so callers can add to it
	 * directly.
	 */
	public JSONObject skins = new JSONObject();
	public JSONObject tiles = new JSONObject();
	public JSONObject supertiles = new JSONObject();
	
	public JSONArray skinIds = new JSONArray();
	public JSONArray tileIds = new JSONArray();
	public JSONArray supertileIds = new JSONArray();
	
	public JSONArray skinSwf = new JSONArray();
	
	public JSONArray backgrounds = new JSONArray();
	public JSONArray bgSwf = new JSONArray();
}
