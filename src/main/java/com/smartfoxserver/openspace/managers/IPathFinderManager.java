/*
 * Contract for finding a path between two positions on a 3D grid of nodes, returned as the list of
 * nodes along it.
 */
package com.smartfoxserver.openspace.managers;

import com.smartfoxserver.openspace.collections.Array3;
import com.smartfoxserver.openspace.data.Position3D;
import com.smartfoxserver.openspace.managers.pathfinder.IPathNode;

import java.util.List;

public interface IPathFinderManager 
{
    List<IPathNode> searchPath(Array3<IPathNode> mapNodes, Position3D startPosition, Position3D targetPosition);
}
