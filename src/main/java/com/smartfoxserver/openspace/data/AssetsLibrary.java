/*
 * Indexes one library's skins, tiles, supertiles and backgrounds by their "i" id, then returns the
 * subset a map or an inventory needs. getMapAssets and getInventoryAssets each start a fresh
 * TemporaryAssetsHolder. They walk the referenced tiles or supertiles and pull in each tile's
 * skins. They also collect the SWF names whose class lists contain the "cn" class names of the
 * skins and background parts. The holder's id lists fix the order of the returned arrays. A
 * missing tile, skin or supertile aborts with MissingLibraryAssetException.
 */
package com.smartfoxserver.openspace.data;

import com.smartfoxserver.openspace.exceptions.MissingLibraryAssetException;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * This class stores the data of an assets library in memory
 * The library is composed of: skins, tiles, super-tiles and backgrounds  
 *
 */
public class AssetsLibrary
{
	private String id;
	/**
	 * Set to the construction time; nothing in this class changes it afterwards.
	 */
	private long lastUpdateOn;
	
	private ConcurrentHashMap<String, JSONObject> skins;
	private ConcurrentHashMap<String, JSONObject> tiles;
	private ConcurrentHashMap<String, JSONObject> supertiles;
	private ConcurrentHashMap<String, JSONObject> backgrounds;

	/**
	 * Maps each SWF name to an array of the class names it contains; getSwfFilename searches it.
	 */
	private JSONObject swfFilenames;

	public AssetsLibrary(String id, JSONObject data)
	{
		this.id = id;
		this.lastUpdateOn = System.currentTimeMillis();
		
		buildAssetsData(data);
	}
	
	public String getId()
	{
		return id;
	}
	
	public long getLastUpdateOn()
	{
		return lastUpdateOn;
	}

	public ConcurrentHashMap<String, JSONObject> getSkins()
	{
		return skins;
	}

	public ConcurrentHashMap<String, JSONObject> getTiles()
	{
		return tiles;
	}

	public ConcurrentHashMap<String, JSONObject> getSupertiles()
	{
		return supertiles;
	}

	public ConcurrentHashMap<String, JSONObject> getBackgrounds()
	{
		return backgrounds;
	}

	// Index all the assets by type to speed up fecthing by UID
	private void buildAssetsData(JSONObject data)
	{
		skins = new ConcurrentHashMap<>();
		
		// Each of the four arrays must be present in the data. Entries are keyed by "i", so a
		// duplicate id keeps the last entry in the array.
		JSONArray skinsList = data.getJSONArray("skins");
		Iterator skinsIter = skinsList.iterator();
		
		while (skinsIter.hasNext())
		{
			JSONObject skin = (JSONObject) skinsIter.next();
			skins.put( skin.getString("i"), skin);
		}

		tiles = new ConcurrentHashMap<>();
		
		JSONArray tilesList = data.getJSONArray("tiles");
		Iterator tilesIter = tilesList.iterator();
		
		while (tilesIter.hasNext())
		{
			JSONObject tile = (JSONObject) tilesIter.next();
			tiles.put( tile.getString("i"), tile);
		}

		supertiles = new ConcurrentHashMap<>();

		JSONArray sTilesList = data.getJSONArray("supertiles");
		Iterator sTilesIter = sTilesList.iterator();
		
		while (sTilesIter.hasNext())
		{
			JSONObject sTile = (JSONObject) sTilesIter.next();
			supertiles.put( sTile.getString("i"), sTile);
		}

		backgrounds = new ConcurrentHashMap<>();
		
		JSONArray bgList = data.getJSONArray("backgrounds");
		Iterator bgIter = bgList.iterator();
		
		while (bgIter.hasNext())
		{
			JSONObject bg = (JSONObject) bgIter.next();
			backgrounds.put( bg.getString("i"), bg);
		}
		
		// getSwfFilename checks isNullObject, so when this entry is a JSON null every class name
		// lookup returns null.
		swfFilenames = data.getJSONObject("swf");
	}

	// extract data specific the the map and referenced assets (tiles, background, etc)
	public JSONObject getMapAssets(JSONObject mapCompactData) throws Exception
	{
		TemporaryAssetsHolder tempAssets = new TemporaryAssetsHolder();

		// Map tiles are collected first, and this call also collects their skins and skin SWFs.
		retrieveTileAssets(mapCompactData, tempAssets);

		// Extract FG and BG
		if (mapCompactData.get("fgi") != null)
		{
			// The foreground and background are stored in the same backgrounds array, foreground
			// first. Their parts' SWF names go into bgSwf in first-seen order with no duplicates.
			JSONObject foreground = getBackgrounds().get(mapCompactData.getString("fgi"));
			tempAssets.backgrounds.add(foreground);
			
			Iterator fgPartIter = foreground.getJSONArray("parts").iterator();
			
			while (fgPartIter.hasNext())
			{
				JSONObject fgPart = (JSONObject) fgPartIter.next();
				
				String className = fgPart.getString("cn");
				String swfName = getSwfFilename(className);
				
				// A class name that no SWF lists gives null, and that null is added to the list
				// once like any other name.
				if (!tempAssets.bgSwf.contains(swfName))
					tempAssets.bgSwf.add(swfName);
			}
		}

		if (mapCompactData.get("bgi") != null)
		{
			JSONObject background = getBackgrounds().get(mapCompactData.getString("bgi"));
			tempAssets.backgrounds.add(background);
			
			Iterator bgPartIter = background.getJSONArray("parts").iterator();
			
			while (bgPartIter.hasNext())
			{
				JSONObject bgPart = (JSONObject) bgPartIter.next();
				
				String className = bgPart.getString("cn");
				String swfName = getSwfFilename(className);
				
				if (!tempAssets.bgSwf.contains(swfName))
					tempAssets.bgSwf.add(swfName);
			}
		}
		
		// Build response
		JSONObject extendedData = new JSONObject();
		
		// toJSONArray with the id list returns the values in the order the ids were first added.
		extendedData.put("skins", tempAssets.skins.toJSONArray(tempAssets.skinIds));
		extendedData.put("tiles", tempAssets.tiles.toJSONArray(tempAssets.tileIds));
		extendedData.put("backgrounds", tempAssets.backgrounds);
		extendedData.put("skinSwf", tempAssets.skinSwf);
		extendedData.put("bgSwf", tempAssets.bgSwf);
		
		return extendedData;
	}
	
	// Extract data specific the the inventory and referenced assets (supertiles, tiles, etc)
	public JSONObject getInventoryAssets(JSONArray inventoryItems) throws Exception
	{
		TemporaryAssetsHolder tempAssets = new TemporaryAssetsHolder();
		
		Iterator iter = inventoryItems.iterator();
		
		while (iter.hasNext())
		{
			JSONObject item = (JSONObject) iter.next();
			// A trailing or doubled separator gives empty ids, which the length checks below skip.
			String[] assetIds = item.getString("a").split(Inventory.ASSETS_SEPARATOR);

			// Extract SuperTiles
			if (item.getString("t").equals(Inventory.ITEM_TYPE_SUPERTILE))
			{
				for (String sTileId : assetIds)
				{
					if (sTileId.length() > 0)
					{
						if (! supertiles.containsKey(sTileId) )
							throw new MissingLibraryAssetException("The supertile '" + sTileId + "' referenced by the inventory item '" + item.getString("i") + "' was not found");
						
						JSONObject sTileData = supertiles.get(sTileId);
								
						// Add the super tile data to returned object (if not already added)
						if ( tempAssets.supertiles.getJSONObject(sTileId).isNullObject() )
						{
							tempAssets.supertileIds.add(sTileId);
							tempAssets.supertiles.put(sTileId, sTileData);
							
							// Extract Tiles and Skins found on SuperTile
							retrieveTileAssets(sTileData, tempAssets);
						}
					}
				}
			}
			// Extract single tile
			else if (item.getString("t").equals(Inventory.ITEM_TYPE_TILE))
			{
				for (String tileId : assetIds)
				{
					if (tileId.length() > 0)
					{
						if (! tiles.containsKey(tileId) )
							throw new MissingLibraryAssetException("The tile '" + tileId + "' referenced by the inventory item '" + item.getString("i") + "' was not found");
						
						JSONObject tileData = tiles.get(tileId);

						// Add the tile data to returned object (if not already added)
						if ( tempAssets.tiles.getJSONObject(tileId).isNullObject() )
						{
							tempAssets.tileIds.add(tileId);
							tempAssets.tiles.put(tileId, tileData);
							
							// A single tile brings only its skins; supertiles are not searched for
							// it.
							retrieveSkinAssets(tileData, tempAssets);
	
						}
					}
				}
			}
		}
		
		// Build response
		JSONObject libraryData = new JSONObject();
		
		libraryData.put("skins", tempAssets.skins.toJSONArray(tempAssets.skinIds));
		libraryData.put("tiles", tempAssets.tiles.toJSONArray(tempAssets.tileIds));
		libraryData.put("supertiles", tempAssets.supertiles.toJSONArray(tempAssets.supertileIds));
		// Unlike the map response, the inventory response has supertiles but no backgrounds or
		// bgSwf.
		libraryData.put("skinSwf", tempAssets.skinSwf);
		
		return libraryData;
	}

	// Retrieves tiles and skins referenced by the provided map object
	private void retrieveTileAssets(JSONObject mapData, TemporaryAssetsHolder tempAssets) throws Exception
	{
		// Each tile instance's "i" must name a tile in this library; a tile used many times on a
		// map is fetched and its skins scanned only once.
		JSONArray tileInstances = mapData.getJSONArray("tiles");
		Iterator tilesIter = tileInstances.iterator();

		while (tilesIter.hasNext())
		{
			JSONObject tileInst = (JSONObject) tilesIter.next();
			
			if ( tempAssets.tiles.getJSONObject( tileInst.getString("i") ).isNullObject() )
			{
				String tileId = tileInst.getString("i");
				
				if (tiles.containsKey(tileId))
				{
					JSONObject tileData = tiles.get(tileId);
					
					tempAssets.tileIds.add(tileId);
					tempAssets.tiles.put(tileId, tileData);
	
					retrieveSkinAssets(tileData, tempAssets);
				}
				else
					throw new MissingLibraryAssetException("The tile '" + tileId + "' referenced by the map being loaded/updated was not found");
			}
		}
	}
	
	// Retrieves skins data referenced by the provided tile object
	private void retrieveSkinAssets(JSONObject tileData, TemporaryAssetsHolder tempAssets) throws Exception
	{
		// A tile with no "skins" key adds no skins and no SWF names.
		if (tileData.get("skins") == null) return;

		// Get skins included in the tile
		JSONArray skinInstances = tileData.getJSONArray("skins");
		Iterator skinsIter = skinInstances.iterator();

		while (skinsIter.hasNext())
		{
			JSONObject skinInst = (JSONObject) skinsIter.next();

			if ( tempAssets.skins.getJSONObject(skinInst.getString("i") ).isNullObject())
			{
				String skinId = skinInst.getString("i");
				
				if (skins.containsKey(skinId))
				{
					JSONObject skin = skins.get(skinId);
					
					tempAssets.skinIds.add(skinId);
					tempAssets.skins.put(skinId, skin);

					String className = skin.getString("cn");
					String swfName = getSwfFilename(className);
					
					// The contains check keeps skinSwf free of repeats, e.g. two skins from the
					// same SWF add its name once.
					if (!tempAssets.skinSwf.contains(swfName))
						tempAssets.skinSwf.add(swfName);
				}
				else
					throw new MissingLibraryAssetException("The skin '" + skinId + "' was not found");
			}
		}
	}
	
	// Looks up the library definition for the swf filename of the provided class name
	private String getSwfFilename(String className)
	{
		// The search is linear over every SWF entry and returns the first one whose class list
		// contains the name. It returns null when no entry lists the name or the swf object is
		// null.
		if ( !swfFilenames.isNullObject() )
		{
			Iterator swfIter = swfFilenames.keys();
			
			while (swfIter.hasNext())
			{
				String swfName = (String) swfIter.next();
				JSONArray classNames = swfFilenames.getJSONArray(swfName);
				
				if (classNames.contains(className))
					return swfName;
			}
		}
		
		return null;
	}
}
