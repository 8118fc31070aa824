/*
 * In-memory, thread-safe cache of MapDataContainer objects keyed by getId(). It supports lookup,
 * where an unknown id gives null, replacement when an id is added twice, removal by id, a full
 * clear and a size count.
 */
package com.smartfoxserver.openspace.managers;

import com.smartfoxserver.openspace.data.MapDataContainer;

import java.util.concurrent.ConcurrentHashMap;

public class MapManager
{
	private ConcurrentHashMap<String, MapDataContainer> cache = new ConcurrentHashMap<String, MapDataContainer>();

	
	public void clearCache()
	{
		cache.clear();
	}
	
	public int cacheSize()
	{
		return cache.size();
	}

	public MapDataContainer getMapDataContainer(String mapId)
	{
		return cache.get(mapId);
	}
	
	public void addMapDataContainer(MapDataContainer map)
	{
		cache.put(map.getId(), map);
	}
	
	public void removeMapDataContainer(String mapId)
	{
		cache.remove(mapId);
	}
}
