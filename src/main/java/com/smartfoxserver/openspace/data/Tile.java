/*
 * Stores one map tile's identity, position, source JSON and elevation attributes. It keeps a
 * global elevation, which is the tile's height counted from the bottom of its column, and a lower
 * global elevation used for slopes. The setters recompute these dependent values, so the order of
 * calls matters: setTopElevation resets the global elevation, while setSlopeDir and
 * setGlobalElevation refresh the lower value.
 */
package com.smartfoxserver.openspace.data;

import net.sf.json.JSONObject;

/**
 * Game tiles are data containers representing all the relevant attributes 
 * associated to a tile in an OpenSpace game map<br/>
 * 
 * @see DefaultMapDataParser
 */
public class Tile
{
	/**
	 * Only the four direction values below count as a slope; anything else is stored as NO_SLOPE.
	 */
	public static final int NO_SLOPE = -1; 
	public static final int SLOPE_NORTH = 0; 
	public static final int SLOPE_EAST = 2; 
	public static final int SLOPE_SOUTH = 4;
	public static final int SLOPE_WEST = 6; 
	
	// ------------------------------------

	private final String id;
	private int topElevation;
	private int bottomElevation;
	private int slopeDir;
	private boolean walkable;
	private String terrain;
	/**
	 * Equals globalElevation minus the slope's height for sloped tiles, and globalElevation
	 * otherwise.
	 */
	private int globalSlopeLowerElev;
	
	private Tile nestedTile; // Not used currently
	private Position3D position;
	private int globalElevation;
	private JSONObject sourceData;
	
	public Tile(String id)
	{
		this.id = id;
		this.walkable = true;
		this.slopeDir = 0;
		this.bottomElevation = 0;
		this.topElevation = 0;
		this.globalElevation = 0;
	}
	
	public String getId()
	{
		return id;
	}
	
	/**
	 * Requires setSourceData to have been called, since ix is read from the stored JSON.
	 */
	public int getAbsolutePosition()
	{
		return sourceData.getInt(MapDataContainer.KEY_IX);
	}
	
	public int getTopElevation()
	{
		return topElevation;
	}

	public void setTopElevation(int topElevation)
	{
		this.topElevation = topElevation;
		// Does not refresh globalSlopeLowerElev, so setSlopeDir or setGlobalElevation must follow
		// to keep it consistent.
		this.globalElevation = this.topElevation; // Set the default global elevation
	}

	public int getBottomElevation()
	{
		return bottomElevation;
	}

	public void setBottomElevation(int bottomElevation)
	{
		this.bottomElevation = bottomElevation;
	}

	public int getSlopeDir()
	{
		return slopeDir;
	}

	public void setSlopeDir(int slopeDir)
	{
		this.slopeDir = validateSlopeDirection(slopeDir);
		setSlopeLowerElevation();
	}


	public boolean isWalkable()
	{
		return walkable;
	}

	public void setWalkable(boolean walkable)
	{
		this.walkable = walkable;
	}

	public String getTerrain()
	{
		return terrain;
	}

	public void setTerrain(String terrain)
	{
		this.terrain = terrain;
	}
	
	public int getGlobalSlopeLowerElev()
	{
		return globalSlopeLowerElev;
	}

	public void setGlobalSlopeLowerElev(int globalSlopeLowerElev)
	{
		this.globalSlopeLowerElev = globalSlopeLowerElev;
	}

	public Tile getNestedTile()
	{
		return nestedTile;
	}

	public void setNestedTile(Tile nestedTile)
	{
		this.nestedTile = nestedTile;
	}

	public Position3D getPosition()
	{
		return position;
	}

	public void setPosition(Position3D position)
	{
		this.position = position;
	}

	public int getGlobalElevation()
	{
		return globalElevation;
	}

	public void setGlobalElevation(int globalElevation)
	{
		// Never lets the value fall below topElevation. For example, a top of 10 with a request of
		// 5 stores 10.
		if (globalElevation >= topElevation)
			this.globalElevation = globalElevation;
		else
			this.globalElevation = topElevation;

		setSlopeLowerElevation(); // Ensure the lower global elevation is also set
	}
	
	public JSONObject getSourceData()
	{
		return sourceData;
	}

	public void setSourceData(JSONObject sourceData)
	{
		this.sourceData = sourceData;
	}

	
	@Override
	public String toString()
	{
		return String.format("{Tile: %s, Pos: %s}", getId(), position);
	}
	
	

	// ---------------------------------------
	
	private void setSlopeLowerElevation()
	{
		// For example, global 50, top 20 and bottom 10 on a sloped tile give 40.
		if (slopeDir > NO_SLOPE)
			globalSlopeLowerElev = globalElevation - (topElevation - bottomElevation); 
		else
			globalSlopeLowerElev = globalElevation;
	}

	private int validateSlopeDirection(int slopeDir)
	{
		if (!(slopeDir == SLOPE_SOUTH || slopeDir == SLOPE_WEST || slopeDir == SLOPE_NORTH || slopeDir == SLOPE_EAST))
			slopeDir = NO_SLOPE;
		
		return slopeDir;
	}
	
}
