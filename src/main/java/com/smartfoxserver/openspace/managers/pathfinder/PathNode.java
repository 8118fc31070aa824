package com.smartfoxserver.openspace.managers.pathfinder;

import com.smartfoxserver.openspace.data.Position3D;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the pathfinder graph: a walkable tile position and the nodes reachable from it.
 */
public class PathNode extends Position3D implements IPathNode
{
	private List<IPathNode> neighbors = new ArrayList<IPathNode>();
	private IPathNode parentNode;
	
	public PathNode(int px, int py, int pz)
	{
		super(px, py, pz);
	}
	
	public List<IPathNode> getNeighbors()
	{
		return neighbors;
	}
	
	public void setNeighbors(List<IPathNode> neighbors)
	{
		this.neighbors = neighbors;
	}
	
	public IPathNode getParentNode()
	{
		return parentNode;
	}
	
	public void setParentNode(IPathNode parentNode)
	{
		this.parentNode = parentNode;
	}
	
	/**
	 * Same position, no neighbors and no parent: the caller links the copies to each other.
	 */
	public IPathNode copy()
	{
		return new PathNode(getPx(), getPy(), getPz());
	}
}
