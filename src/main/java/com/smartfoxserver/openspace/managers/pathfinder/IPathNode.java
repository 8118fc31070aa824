/*
 * Node of the pathfinding grid, holding its coordinates, its neighbor list, and a parent link that
 * a search writes and then reads back to rebuild the path.
 */
package com.smartfoxserver.openspace.managers.pathfinder;

import java.util.List;

public interface IPathNode 
{
    List<IPathNode> getNeighbors();
    void setNeighbors(List<IPathNode> neighbors);

    IPathNode getParentNode();
    void setParentNode(IPathNode parentNode);
    
    int getPx();
    int getPy();
    int getPz();
    
    IPathNode copy();
}
