package it.gotoandplay.ops;

import com.smartfoxserver.openspace.utils.IExecutable;

import net.sf.json.JSONObject;

/**
 * Stand-in for an outside service that can't be had here. A number asks for a check this stand-in
 * can't make, so it always answers false; a string is a map file's text, parsed into a JSONObject
 * (bad JSON raises net.sf.json.JSONException).
 */
public class OPSService implements IExecutable<Object>
{
	public Object execute(Object arg)
	{
		if (arg instanceof String)
			return JSONObject.fromObject(arg);
		
		return Boolean.FALSE;
	}
}
