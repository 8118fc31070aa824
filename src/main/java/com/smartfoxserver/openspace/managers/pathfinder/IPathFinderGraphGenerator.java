package com.smartfoxserver.openspace.managers.pathfinder;

import com.smartfoxserver.openspace.collections.Array3;

/**
 * Produces the node graph the pathfinders search for a given avatar type.
 */
public interface IPathFinderGraphGenerator 
{
	/**
	 * This method should generate the 3D graph of nodes based on the map layout
	 * 
	 * @return Array3 of nodes that reflect the map layout
	 */
    Array3<IPathNode> generateNodes(String avatarType);
}
