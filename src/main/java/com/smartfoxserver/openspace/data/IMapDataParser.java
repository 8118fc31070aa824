package com.smartfoxserver.openspace.data;

import com.smartfoxserver.openspace.collections.Array2;
import com.smartfoxserver.openspace.collections.Array3;

import java.util.Map;

/**
 * Defines the functionalities of a Map Data Parser class. <br/>
 * A Map Data Parser is responsible for generating the internal 
 * data representation of the game maps.
 * 
 */
public interface IMapDataParser
{
	/**
	 * Retrieve a 2D Map organized by {@link Tile} elevation
	 * @return 2D map
	 */
	Array2<Map<Integer, Tile>> getMapByElevation();
	
	/**
	 * Retrieve a 3D Map organized by {@link Tile} position
	 * @return 3D map
	 */
	Array3<Tile> getMapByLevel();
}
