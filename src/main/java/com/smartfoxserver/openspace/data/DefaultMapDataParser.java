/*
 * Turns a map's JSON tile list into two lookups: a 3D grid of tiles indexed by x, y and layer, and
 * a 2D grid whose cells map global elevation to tile. All the work runs once in the constructor,
 * so both getters return finished structures. Each tile's ix is decoded into a position, and its
 * attributes are copied from the library's tile definition with defaults for absent keys. Each
 * tile is then stacked on the tile below it. The tile list must be ordered by ix, because the
 * depth comes from the last tile and each tile reads the layer beneath it.
 */
package com.smartfoxserver.openspace.data;

import com.smartfoxserver.openspace.collections.Array2;
import com.smartfoxserver.openspace.collections.Array3;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DefaultMapDataParser implements IMapDataParser
{
	private final AssetsLibrary library;
	private final JSONObject mapData;

	/**
	 * One map per column, keyed by global elevation; a sloped tile appears under both its top and
	 * its lower global elevation.
	 */
	private Array2<Map<Integer, Tile>> mapByElevation;
	/**
	 * Indexed by decoded ix position, so layer pz of column (px, py) holds the tile at that
	 * stacking level.
	 */
	private Array3<Tile> mapByLevel;

	public DefaultMapDataParser(JSONObject mapData, AssetsLibrary library)
	{
		this.mapData = mapData;
		this.library = library;
		
		// Runs during construction, so a malformed map fails with an exception before any parser
		// instance exists.
		generateData();
	}

	@Override
	public Array2<Map<Integer, Tile>> getMapByElevation()
	{
		return mapByElevation;
	}

	@Override
	public Array3<Tile> getMapByLevel()
	{
		return mapByLevel;
	}

	// Loop through the map data and generate the custom data structs
	// -----------------------------------------------------------------
	private void generateData()
	{
		int mapW = mapData.getInt(MapDataContainer.KEY_W);
		int mapH = mapData.getInt(MapDataContainer.KEY_H);
		JSONArray tiles = mapData.getJSONArray(MapDataContainer.KEY_TILES);
		
		genMap3D(mapW, mapH, tiles);
	}

	private void genMap3D(int mapW, int mapH, JSONArray tiles)
	{
		if (tiles == null)
			throw new IllegalArgumentException("Error parsing map: the tile list is NULL. Please check your map data file!");
		
		if (tiles.size() < 1)
			throw new IllegalArgumentException("Error parsing map: invalid number of tiles = " + tiles.size());
		
		// Configure the 3D and 2D maps
		int mapDepth = calculateMapDepth(tiles, mapW, mapH) + 1;
		
		// Depth is the highest layer plus one, so the grid covers layers 0 to pz of the last tile.
		mapByLevel = new Array3<Tile>(mapW, mapH, mapDepth);
		mapByElevation = new Array2<Map<Integer, Tile>>(mapW, mapH);
		
		// Create 2d map (elevation based)
		for (int yy = 0; yy < mapByLevel.getHeight(); yy++)
		{
			for (int xx = 0; xx < mapByLevel.getWidth(); xx++)
			{
				// Every column gets an empty map up front, so the later lookups by column never
				// return a missing cell.
				mapByElevation.set(xx, yy, new HashMap<Integer, Tile>());
			}
		}
		
		// Process all Tiles
		for (Iterator<?> it = tiles.iterator(); it.hasNext(); )
		{
			JSONObject tileData = (JSONObject)it.next();

			// Get tile XYZ from array position
			Position3D tilePos = idToPosition(tileData.getInt(MapDataContainer.KEY_IX), mapW, mapH);

			// Grab Tile ID
			String tileId = tileData.getString(MapDataContainer.KEY_I);
			
			// Create Tile and set values
			Tile tile = new Tile(tileId);
			tile.setPosition(tilePos);
			
			// Get tile data from the library
			JSONObject tileDef = library.getTiles().get(tileId);
			
			// Validate tile definition
			if (tileDef == null)
				throw new IllegalStateException("Can't find tile definition for ID: " + tileId + " in library: " + library);
			
			// The raw tile JSON is kept because Tile.getAbsolutePosition reads ix back from it.
			tile.setSourceData(tileData);
			
			// Tile attributes
			int btmElevation = tileDef.containsKey(MapDataContainer.KEY_BTM_ELEVATION) ? tileDef.getInt(MapDataContainer.KEY_BTM_ELEVATION) : 0;
			int topElevation = tileDef.containsKey(MapDataContainer.KEY_TOP_ELEVATION) ? tileDef.getInt(MapDataContainer.KEY_TOP_ELEVATION) : 0;
			int slopeDir     = tileDef.containsKey(MapDataContainer.KEY_SLOPE_DIR) ? tileDef.getInt(MapDataContainer.KEY_SLOPE_DIR) : Tile.NO_SLOPE;
			boolean walkable = tileDef.containsKey(MapDataContainer.KEY_WALKABLE)  ? tileDef.getBoolean(MapDataContainer.KEY_WALKABLE): false;
			String terrain   = tileDef.containsKey(MapDataContainer.KEY_TERRAIN)  ? tileDef.getString(MapDataContainer.KEY_TERRAIN)  : "";
			
			// Set attributes
			tile.setBottomElevation(btmElevation);
			tile.setTopElevation(topElevation);
			// Called after setTopElevation so the slope's lower elevation is computed from the
			// reset global elevation.
			tile.setSlopeDir(slopeDir);
			tile.setWalkable(walkable);
			tile.setTerrain(terrain);
			
			// Store tile into 3d Map
			// ------------------------------------------------
			
			// Grab tile coords
			int px = tilePos.getPx();
			int py = tilePos.getPy();
			int pz = tilePos.getPz();
			
			// Store tiles
			mapByLevel.set(px, py, pz, tile);
			
			// Adjust the global elevation
			if (tilePos.getPz() > 0)
			{
				// At this point the tile's global elevation still equals its top elevation, so
				// this adds the global elevation of the tile directly below. That tile must
				// already be stored, which holds when ix order places lower layers first. For
				// example, a below tile at 30 plus top 10 gives 40.
				tile.setGlobalElevation(tile.getGlobalElevation() + mapByLevel.get(px, py, pz-1).getGlobalElevation());
				
				if (tile.getGlobalElevation() < 0)
					throw new IllegalStateException("Tile illegal global elevation: " + tile + " >> " + tile.getGlobalElevation());
			}
			
			// Store tiles
			// --------------------------------------------------
			Map<Integer, Tile> heightMap = mapByElevation.get(px, py);
			
			// A later tile with the same global elevation in the same column replaces the earlier
			// one.
			heightMap.put(tile.getGlobalElevation(), tile);
				
			// If we have a slope we store the lower elevation separately too
			if (tile.getSlopeDir() > Tile.NO_SLOPE)
			{
				// Lets a lookup at the bottom of a ramp find the same sloped tile as a lookup at
				// its top.
				mapByElevation.get(px, py).put(tile.getGlobalSlopeLowerElev(), tile);
			}
		}
	}

	private int calculateMapDepth(JSONArray tiles, int mapW, int mapH)
	{
		// Trusts the list's ordering: the last tile must carry the largest ix. For example, with
		// ix 253 on a 10×8 map it is at layer 3, which gives a depth of 4.
		JSONObject lastTile = tiles.getJSONObject(tiles.size() - 1);
		int id = lastTile.getInt(MapDataContainer.KEY_IX);
		
		return idToPosition(id, mapW, mapH).getPz();
	}

	
	/**
	 * Splits a flat index into layer, row and column. For example, with mapW 10, mapH 8 and id
	 * 253: each layer holds 80 cells, so pz is 3 and temp is 240. Then py is 13/10, which is 1,
	 * and px is 253-10-240, which is 3.
	 */
	private Position3D idToPosition(int id, int mapW, int mapH)
	{
		int pz   = id / (mapW * mapH);
		int temp = pz * mapW * mapH;
		int py   = (id - temp) / mapW;
		int px   = id - (py * mapW) - temp;
		
		return new Position3D(px, py, pz);
	}
}
