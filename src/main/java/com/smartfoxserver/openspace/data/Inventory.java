/*
 * Holds an inventory's items from compact JSON, keyed by each item's "i" value in a concurrent
 * map, with the optional "cpk" string kept as is.
 */
package com.smartfoxserver.openspace.data;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Inventory
{
	public static final String ASSETS_SEPARATOR = ";";
	public static final String ITEM_TYPE_TILE = "t";
	public static final String ITEM_TYPE_SUPERTILE = "st";
	
	private String id;
	private long lastUpdateOn;
	/**
	 * Left null when the compact data has no "cpk" key.
	 */
	public String customPropsNames;
	private ConcurrentHashMap<String, JSONObject> items;
	
	
	public String getId()
	{
		return id;
	}

	public long getLastUpdateOn()
	{
		return lastUpdateOn;
	}

	public ConcurrentHashMap<String, JSONObject> getItems()
	{
		return items;
	}

	
	
	public Inventory(String id, JSONObject compactData)
	{
		this.id = id;
		// Records the build time; nothing in this class updates it afterwards.
		this.lastUpdateOn = System.currentTimeMillis();

		buildItemsList(compactData);
	}

	public JSONObject exportInventory(List<ItemProperties> filteredItemsList, AssetsLibrary library)
	{
		return null;
	}

	@SuppressWarnings("unchecked")
	private void buildItemsList(JSONObject compactData)
	{
		if (compactData.has("cpk"))
			customPropsNames = compactData.getString("cpk");

		items = new ConcurrentHashMap<String, JSONObject>();
		
		// The "items" key is required; each element is cast to JSONObject as it is iterated.
		JSONArray itemsData = compactData.getJSONArray("items");
		
		for (Iterator<JSONObject> itemsIter = itemsData.iterator(); itemsIter.hasNext(); )
		{
			JSONObject item = itemsIter.next();
			
			// Items sharing an "i" value overwrite one another, so the last one wins.
			items.put(item.getString("i"), item);
		}
	}
}
