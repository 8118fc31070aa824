package com.smartfoxserver.openspace.managers.pathfinder;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the pathfinder graph: a walkable tile position and the nodes reachable from it.
 */
public class PathNode implements IPathNode
{
	private final int px;
	private final int py;
	private final int pz;
	private List<IPathNode> neighbors = new ArrayList<IPathNode>();
	private IPathNode parentNode;
	
	public PathNode(int px, int py, int pz)
	{
		this.px = px;
		this.py = py;
		this.pz = pz;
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
	
	public int getPx()
	{
		return px;
	}
	
	public int getPy()
	{
		return py;
	}
	
	public int getPz()
	{
		return pz;
	}
	
	/**
	 * Same position, no neighbors and no parent: the caller links the copies to each other.
	 */
	public IPathNode copy()
	{
		return new PathNode(px, py, pz);
	}
	
	@Override
	public String toString()
	{
		return "(" + px + "," + py + "," + pz + ")";
	}
}
