package com.smartfoxserver.openspace.data;

import com.smartfoxserver.openspace.OpenSpaceSharedData;
import com.smartfoxserver.openspace.collections.Array2;
import com.smartfoxserver.openspace.collections.Array3;
import com.smartfoxserver.openspace.managers.pathfinder.DefaultPFGraphGenerator;
import com.smartfoxserver.openspace.managers.pathfinder.IPathFinderGraphGenerator;
import com.smartfoxserver.openspace.managers.pathfinder.IPathNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The {@link MapDataContainer} is a collection of properties and methods which represent 
 * the internal server version of a game map.<br/> 
 * It contains a {@link JSONObject} with all the map data that is sent to the clients, the
 * map metadata and assets necessary to reproduce it and several internal
 * representations of the loaded data, used by the OpenSpace engine. <br/>
 * 
 */
public class MapDataContainer
{
	/**
	 * Key under which the compact map sits inside extendedData.
	 */
	private final String MAP_KEY = "map";
	
	public static final String KEY_TILES   = "tiles";
	public static final String KEY_GROUPS  = "groups";
	public static final String KEY_TIX     = "tix";
	public static final String KEY_IX      = "ix";
	public static final String KEY_G       = "g";
	public static final String KEY_I       = "i";
	public static final String KEY_W       = "w";
	public static final String KEY_H       = "h";
	public static final String KEY_BTM_ELEVATION = "be";
	public static final String KEY_TOP_ELEVATION = "te";
	public static final String KEY_SLOPE_DIR     = "sd";
	/**
	 * Shares the string "w" with KEY_W; this one is read from tile definitions, KEY_W from the map
	 * root.
	 */
	public static final String KEY_WALKABLE     = "w";
	public static final String KEY_TERRAIN     = "t";
	
	
	private String id;
	private volatile long lastUpdateOn;
	private String version;
	
	/**
	 * These fields are replaced by new objects on every rebuild, one after another rather than as
	 * a unit.
	 */
	private volatile JSONObject extendedData; // Map plus assets

	// Parsed data in forms convenient to Open Space module
	private volatile Array3<Tile> mapByLevel;
	private volatile Array2<Map<Integer, Tile>> mapByElevation;
	
	private volatile Map<String, Array3<IPathNode>> pathfinderGraphsByAvatar;
	private final OpenSpaceSharedData sharedData; //reference to parent module's shared data object

	/**
	 * Parses the map and builds its path-finder graphs immediately; invalid tile data throws from
	 * here.
	 */
	public MapDataContainer(String id, JSONObject compactData, AssetsLibrary library, OpenSpaceSharedData data) throws Exception
	{
		this.id = id;
		this.lastUpdateOn = System.currentTimeMillis();
		this.sharedData = data;

		buildExtendedData(compactData, library);
	}

	public String getId()
	{
		return id;
	}
	
	public long getLastUpdateOn()
	{
		return lastUpdateOn;
	}
	
	public void setLastUpdateOn(long value)
	{
		lastUpdateOn = value;
	}
	
	public JSONObject getExtendedData()
	{
		return extendedData;
	}

	/**
	 * Retrieve map as JSON string
	 * @return map as JSON custom data string
	 */
	public String getCompactDataString()
	{
		return extendedData.getJSONObject(MAP_KEY).toString();
	}
	
	public boolean isMapEditable()
	{
		JSONObject compactData = extendedData.getJSONObject(MAP_KEY);
		return compactData.getBoolean("e");
	}

	public String getVersion()
	{
		return version;
	}

	public Array3<Tile> getMapByLevel()
	{
		return mapByLevel;
	}

	public Array2<Map<Integer, Tile>> getMapByElevation()
	{
		return mapByElevation;
	}

	public Array3<IPathNode> getPathfinderGraph(String avatarType)
	{
		return pathfinderGraphsByAvatar.get(avatarType);
	}


	/**
	 * Updates map with new/modified tiles only and creates datasets/version.
	 * @param changesData changes as JSON object
	 * @param library assets/library object
	 * @throws Exception if something goes wrong while creating map datasets
	 */
	@SuppressWarnings("unchecked")
	public void updateMapData(JSONObject changesData, AssetsLibrary library) throws Exception
	{
		// Nothing to merge if there is no current map.
		if (extendedData.isNullObject()) return;
		
		JSONObject oldCompactData = extendedData.getJSONObject(MAP_KEY);
		
		JSONObject newCompactData = new JSONObject();
		
		// Copy all map properties except groups & tiles
		Set<String> oldMapParams = oldCompactData.keySet();
		
		for (Iterator<String> keyIter = oldMapParams.iterator(); keyIter.hasNext(); )
		{
			String key = keyIter.next();
			// Groups and tiles are left out here because they are rebuilt from old and changed
			// tiles below.
			if (!(key.equals(KEY_GROUPS) || key.equals(KEY_TILES)))
				newCompactData.put(key, oldCompactData.get(key));
		}
		
		// Walks every index from 0 to tix. Changed tiles come from changesData.tiles, keyed by the
		// index as a string; unchanged ones from the old tiles array, which must be sorted by
		// ascending ix. Indexes in neither stay empty, and old tiles above tix are dropped.
		int topTileIndex = changesData.getInt(MapDataContainer.KEY_TIX);
		ArrayList<String> oldGroups = new ArrayList<String>();
		ArrayList<String> newGroups = new ArrayList<String>();
		int oldTilesCnt = 0;
		
		for (int tileIndex = 0; tileIndex <= topTileIndex; tileIndex++)
		{
			JSONObject tileObj = null;
			
			if (!changesData.getJSONObject(MapDataContainer.KEY_TILES).has(Integer.toString(tileIndex)))
			{
				// For each tile that we don't have in changesData (since it wasn't modified)
				// we copy the info from the oldCompactData object
				
				for (int cnt = oldTilesCnt; cnt < oldCompactData.getJSONArray(KEY_TILES).size(); cnt++)
				{
					// oldTilesCnt is a cursor that only moves forward, so the old array is scanned
					// once across the whole loop.
					oldTilesCnt = cnt;
					int oldTileIndex = oldCompactData.getJSONArray(KEY_TILES).getJSONObject(oldTilesCnt).getInt(KEY_IX);
					
					// Old tiles below the current index are passed over. A match is copied and the
					// cursor advances; a higher ix stops the scan and waits for a later index.
					if (oldTileIndex >= tileIndex)
					{
						if (oldTileIndex == tileIndex)
						{
							tileObj = oldCompactData.getJSONArray(KEY_TILES).getJSONObject(oldTilesCnt);
							addTileObjToCustomData(tileObj, newCompactData, oldGroups);
							oldTilesCnt++;
						}
						
						break;
					}
				}
			}
			else
			{
				// For each tile that we have in changesData (since it was modified)
				// we copy the info from that object
				
				tileObj = changesData.getJSONObject(MapDataContainer.KEY_TILES).getJSONObject(Integer.toString(tileIndex));
				// Groups of changed tiles go to newGroups and are later taken from changesData
				// rather than the old map.
				addTileObjToCustomData(tileObj, newCompactData, newGroups);
			}
		}
		
		// Fill new groups list
		if (oldCompactData.has(KEY_GROUPS))
		{
			for (Iterator<?> groupIter = oldCompactData.getJSONArray(KEY_GROUPS).iterator(); groupIter.hasNext(); )
			{
				JSONObject groupObj = (JSONObject)groupIter.next();

				// An old group survives only if some unchanged tile still references it.
				if (oldGroups.contains(groupObj.getString(KEY_I)))
					addGroupObjToCustomData(groupObj, newCompactData);
			}
		}
		
		for (Iterator<String> groupIter = newGroups.iterator(); groupIter.hasNext(); )
		{
			// Groups referenced by changed tiles are taken from the changes data
			
			String groupId = groupIter.next();
			// Every group named by a changed tile must be present in changesData.groups.
			JSONObject groupObj = changesData.getJSONObject(MapDataContainer.KEY_GROUPS).getJSONObject(groupId);
			
			addGroupObjToCustomData(groupObj, newCompactData);
		}
		
		// Generate Maps Data
		buildExtendedData(newCompactData, library);
	}

	
	
	// Private Methods
	@SuppressWarnings("unchecked")
	private void addTileObjToCustomData(JSONObject tileObj, JSONObject compactData, ArrayList<String> groupArray)
	{
		// A JSON null entry in changesData is not copied, so it removes the tile at that index.
		if (!tileObj.isNullObject())
		{
			if (!compactData.has(MapDataContainer.KEY_TILES))
				compactData.put(MapDataContainer.KEY_TILES, new JSONArray());
			
			compactData.getJSONArray(MapDataContainer.KEY_TILES).add(tileObj);
			
			if (tileObj.has(MapDataContainer.KEY_G))
			{
				String groupId = tileObj.getString(MapDataContainer.KEY_G);
				
				if (!groupArray.contains(groupId))
					groupArray.add(groupId);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void addGroupObjToCustomData(JSONObject groupObj, JSONObject compactData)
	{
		if (!groupObj.isNullObject())
		{
			if (!compactData.has(KEY_GROUPS))
				compactData.put(KEY_GROUPS, new JSONArray());
			
			// Keeps a group from being listed twice when old and changed tiles name the same one.
			if (!compactData.getJSONArray(KEY_GROUPS).contains(groupObj))
				compactData.getJSONArray(KEY_GROUPS).add(groupObj);
		}
	}

	/**
	 * If parsing throws, extendedData and version have already been replaced while the tile grids
	 * and graphs keep their prior values.
	 */
	private void buildExtendedData(JSONObject compactData, AssetsLibrary library) throws Exception
	{
		// Generate extended data
		extendedData = library.getMapAssets(compactData);
		extendedData.put(MAP_KEY, compactData);
		
		// Generate new version ID
		version = "v"+System.currentTimeMillis();

		// Generate new map
		IMapDataParser parser = new DefaultMapDataParser(compactData, library);

		mapByLevel = parser.getMapByLevel();
		mapByElevation = parser.getMapByElevation();

		// Regenerate path-finder graph
		buildPathFinderGraphs();
	}

	private void buildPathFinderGraphs() 
	{
		final Set<String> avatarTypes = sharedData.avatarTypes.keySet();
		// Filled before it is published, so readers never see a partly built set of graphs
		Map<String, Array3<IPathNode>> graphs = new HashMap<String, Array3<IPathNode>>();
		
		for (String avatarType: avatarTypes)
		{
			// One generator per avatar type, each reading the grids just parsed, so this must run
			// after they are assigned.
			IPathFinderGraphGenerator generator = new DefaultPFGraphGenerator(mapByLevel, mapByElevation, sharedData);
			graphs.put(avatarType, generator.generateNodes(avatarType));
		}
		
		pathfinderGraphsByAvatar = graphs;
	}

}
