/*
 * Breadth-first search run directly on the caller's node grid, writing parent links into the
 * shared nodes. searchPath is synchronized, so on one instance only one search writes those links
 * at a time. Nodes are taken from a FIFO queue, parents are set when a node is first discovered,
 * and the path is rebuilt backwards from the end. Before it returns, or throws on timeout, every
 * node's parent is reset to null. Warnings go to the Logger, and passing the quit time throws
 * PathfindingException.
 */
package com.smartfoxserver.openspace.managers.pathfinder;

import com.smartfoxserver.openspace.collections.Array3;
import com.smartfoxserver.openspace.exceptions.PathfindingException;
import com.smartfoxserver.openspace.utils.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DefaultPathFinder implements IPathfinder
{
	/**
	 * Limits are in milliseconds, and each check is active only when its limit is greater than
	 * zero.
	 */
	private int MAX_TIME_BEFORE_WARNING_MS = 0;
	private int MAX_TIME_BEFORE_QUIT_MS = 0;
	
    @Override
    public synchronized List<IPathNode> searchPath(Array3<IPathNode> mapNodes, IPathNode startNode, IPathNode endNode)
    {
        IPathNode currentNode;
        IPathNode neighborNode;
        
        LinkedList<IPathNode> closedList = new LinkedList<IPathNode>();
        LinkedList<IPathNode> openList = new LinkedList<IPathNode>();
        List<IPathNode> path = new LinkedList<IPathNode>();

        openList.add(startNode);

        long startTime = System.currentTimeMillis();
        
        while (!openList.isEmpty())
        {
        	// After the threshold, this warning is logged on every iteration of the loop.
        	if (MAX_TIME_BEFORE_WARNING_MS > 0 && (System.currentTimeMillis() - startTime) > MAX_TIME_BEFORE_WARNING_MS)
        		Logger.logWarning("Pathfinder is taking more than " + MAX_TIME_BEFORE_WARNING_MS + "ms to calculate path from " 
        							+ startNode.toString() + " to " + endNode.toString() + ": process might be quitted");

        	if (MAX_TIME_BEFORE_QUIT_MS > 0 && (System.currentTimeMillis() - startTime) > MAX_TIME_BEFORE_QUIT_MS)
        	{
        		// Parent links are cleared here too, or the next search would follow them
        		clearNodeNeighborData(mapNodes);
        		throw new PathfindingException("Pathfinding error: unable to calculate path from " 
        				+ startNode.toString() + " to " + endNode.toString() + "" 
        				+ "within the " + MAX_TIME_BEFORE_QUIT_MS + "ms time limit. Process quitted!");
        	}
        	
        	// Removing from the head while appending at the tail makes the search breadth-first,
        	// giving the path with the fewest steps.
        	currentNode = openList.removeFirst();
        	
            // Since we found a path, return the path
        	if (currentNode == endNode)
            {
                path = buildPath(endNode, startNode);
                break;
            }

            closedList.add(currentNode);

            for (Iterator<IPathNode> it = currentNode.getNeighbors().iterator(); it.hasNext();)
            {
                neighborNode = it.next();

                // Skip nodes that were already visited or queued
                if (closedList.contains(neighborNode) || openList.contains(neighborNode))
                    continue;

                // Only the first discovery sets the parent, and the start node is closed before
                // any neighbor is examined, so its parent stays untouched.
                neighborNode.setParentNode(currentNode);

                openList.add(neighborNode);
            }
        }
        
        // Clearing runs after both a found path and an exhausted search. buildPath stops at the
        // first node with no parent, so a stale link left on the start would make a later path run
        // past it.
        clearNodeNeighborData(mapNodes);
        // Empty list when the open list ran out before the end node was reached.
        return path;
    }
    
    public void setMaxWarningTime(int millis)
    {
    	MAX_TIME_BEFORE_WARNING_MS = millis;
    }
    
    public void setMaxQuitTime(int millis)
    {
    	MAX_TIME_BEFORE_QUIT_MS = millis;
    }
        

    /**
     * Example: with E.parent=A, A.parent=S and S.parent=null, E and then A are prepended, the loop
     * stops at S, and S is added first, giving [S, A, E].
     */
    private List<IPathNode> buildPath(IPathNode node, IPathNode startNode)
    {
    	LinkedList<IPathNode> path = new LinkedList<IPathNode>();

        while (node.getParentNode() != null)
        {
            path.addFirst(node);

            node = node.getParentNode();
        }

        // Finally, add the first node too so we have the starting coordinate in the path
        if (startNode != null)
            path.addFirst(startNode);

        return path;
    }

    
    /**
     * Visits every cell through toArray, so the cost depends on the grid's size rather than the
     * path's length. Empty cells are null and are skipped.
     */
    private void clearNodeNeighborData(Array3<IPathNode> mapNodes)
    {
        // Prep for next cycle: Make sure all the nodes parents are null otherwise we might have some leftover. 
        for (Object obj : mapNodes.toArray())
        {
        	if (obj != null)
        	{
        		IPathNode node = (IPathNode) obj;
        		
                if (node.getParentNode() != null)
                    node.setParentNode(null);
        	}
        }        	
    }
}
