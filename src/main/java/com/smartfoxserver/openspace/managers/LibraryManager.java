/*
 * In-memory, thread-safe cache of AssetsLibrary objects keyed by getId(). getAssetsLibrary returns
 * null for an unknown id, and adding a library with an id already present overwrites the earlier
 * entry.
 */
package com.smartfoxserver.openspace.managers;

import com.smartfoxserver.openspace.data.AssetsLibrary;

import java.util.concurrent.ConcurrentHashMap;

public class LibraryManager
{
	private ConcurrentHashMap<String, AssetsLibrary> cache = new ConcurrentHashMap<String, AssetsLibrary>();
	
	
	public AssetsLibrary getAssetsLibrary(String libId)
	{
		return cache.get(libId);
	}
	
	public void addAssetsLibrary(AssetsLibrary library)
	{
		cache.put(library.getId(), library);
	}
}
