package com.smartfoxserver.openspace.data;

import java.util.HashMap;
import java.util.Map;

/**
 * An inventory item chosen for a client, with the extra properties the server sends along with it.
 */
public class ItemProperties
{
	private final String id;
	private final Map<String, Object> properties = new HashMap<String, Object>();
	
	public ItemProperties(String id)
	{
		this.id = id;
	}
	
	public String getId()
	{
		return id;
	}
	
	public Map<String, Object> getProperties()
	{
		return properties;
	}
}
