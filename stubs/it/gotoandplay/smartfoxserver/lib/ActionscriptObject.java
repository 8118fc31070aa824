package it.gotoandplay.smartfoxserver.lib;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Host server stand-in: a key/value object sent in the ActionScript protocol; its text is JSON.
 */
public class ActionscriptObject
{
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	
	public void put(String key, Object value)
	{
		values.put(key, value);
	}
	
	@Override
	public String toString()
	{
		return new JSONObject(values).toString();
	}
}
