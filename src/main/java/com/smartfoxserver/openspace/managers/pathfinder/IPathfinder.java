/*
 * Search between two grid nodes, with millisecond limits for warning about a slow search and for
 * giving up.
 */
package com.smartfoxserver.openspace.managers.pathfinder;

import com.smartfoxserver.openspace.collections.Array3;

import java.util.List;

public interface IPathfinder
{
    List<IPathNode> searchPath(Array3<IPathNode> mapNodes, IPathNode startNode, IPathNode endNode);
    
    void setMaxWarningTime(int millis);
    void setMaxQuitTime(int millis);
}
