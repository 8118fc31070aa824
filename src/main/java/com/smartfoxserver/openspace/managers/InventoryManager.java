/*
 * In-memory, thread-safe cache of Inventory objects keyed by getId(). Lookups of unknown ids
 * return null, and adding an inventory whose id is already present replaces the earlier entry.
 */
package com.smartfoxserver.openspace.managers;

import com.smartfoxserver.openspace.data.Inventory;

import java.util.concurrent.ConcurrentHashMap;

public class InventoryManager
{
	private ConcurrentHashMap<String, Inventory> cache = new ConcurrentHashMap<String, Inventory>();
	
	
	public Inventory getInventory(String inventoryId)
	{
		return cache.get(inventoryId);
	}
	
	public void addInventory(Inventory inventory)
	{
		cache.put(inventory.getId(), inventory);
	}
}
