/*
 * Breadth-first search that runs on a grid rebuilt from each node's copy(), so the parent links it
 * writes go to those copies and not to the caller's nodes. Start and end are mapped to their
 * copies by coordinates. Nodes are then taken from a FIFO queue, each neighbor gets its parent set
 * when first discovered, and the path is rebuilt by walking parents back from the end. The result
 * is an empty list if the target is unreachable or the quit time runs out. Timing messages go to
 * standard error.
 */
package com.smartfoxserver.openspace.managers.pathfinder;

import com.smartfoxserver.openspace.collections.Array3;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ConcurrentPathfinder implements IPathfinder
{
	/**
	 * Limits are in milliseconds, and each check runs only when its limit is greater than zero.
	 */
	private int MAX_TIME_BEFORE_WARNING_MS = 0;
	private int MAX_TIME_BEFORE_QUIT_MS = 0;
	
    @Override
    public List<IPathNode> searchPath(Array3<IPathNode> mapNodes, IPathNode startNode, IPathNode endNode)
    {
    	// Create a copy of the original map and search it from the copies of start and end
    	mapNodes = deepCopy(mapNodes);
    	// Start and end must be looked up in the copy, because the identity test against endNode
    	// compares them with copied nodes.
    	startNode = mapNodes.get(startNode.getPx(), startNode.getPy(), startNode.getPz());
    	endNode = mapNodes.get(endNode.getPx(), endNode.getPy(), endNode.getPz());
    	
        IPathNode currentNode;
        IPathNode neighborNode;
        
        LinkedList<IPathNode> closedList = new LinkedList<IPathNode>();
        // Nodes are added at the tail and removed from the head, which makes the search
        // breadth-first, so the first time the end is dequeued the path has the fewest steps.
        LinkedList<IPathNode> openList = new LinkedList<IPathNode>();
        List<IPathNode> path = new LinkedList<IPathNode>();

        openList.add(startNode);

        long startTime = System.currentTimeMillis();
        
        while (!openList.isEmpty())
        {
        	// Once past the threshold, the warning is printed on every loop iteration, not once.
        	if (MAX_TIME_BEFORE_WARNING_MS > 0 && (System.currentTimeMillis() - startTime) > MAX_TIME_BEFORE_WARNING_MS)
        		System.err.println("WARNING: Pathfinder it taking a long time > " + MAX_TIME_BEFORE_WARNING_MS + "ms.");
        	
        	if (MAX_TIME_BEFORE_QUIT_MS > 0 && (System.currentTimeMillis() - startTime) > MAX_TIME_BEFORE_QUIT_MS)
        	{
        		System.err.println("ERROR: Pathfinder it takes too long > " + MAX_TIME_BEFORE_QUIT_MS + "ms. Quitting!");
        		// Breaking here leaves path as the empty list created above.
        		break;
        	}
        	
        	currentNode = openList.removeFirst();
        	
            // Since we found a path, return the path
        	if (currentNode == endNode)
            {
                path = buildPath(endNode, startNode);
                break;
            }

            // Both lists are LinkedLists, so each contains test below scans the whole list.
            closedList.add(currentNode);

            for (Iterator<IPathNode> it = currentNode.getNeighbors().iterator(); it.hasNext();)
            {
                neighborNode = it.next();

                // Skip nodes that were already visited or queued
                if (closedList.contains(neighborNode) || openList.contains(neighborNode))
                    continue;

                // The parent is set only when a neighbor is first discovered, which records the
                // breadth-first tree edge. The start node is already closed, so its own parent is
                // never written.
                neighborNode.setParentNode(currentNode);

                openList.add(neighborNode);
            }
        }
        
        // Empty when no path was found; otherwise the list runs from start to end.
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
     * Example: with E.parent=A, A.parent=S and S.parent=null, the loop adds E and then A, stops at
     * S, and S is prepended, giving [S, A, E].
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
    
    
    private Array3<IPathNode> deepCopy(Array3<IPathNode> nodes)
    {
    	IPathNode currNode;
    	// The new grid has the same dimensions, and its cells stay null wherever the source cell
    	// is null.
    	Array3<IPathNode> mapDeepCopy = new Array3<IPathNode>(nodes.getWidth(), nodes.getHeight(), nodes.getDepth());
    	
    	for (int z = 0; z < nodes.getDepth(); z++)
    	{
    		for (int y = 0; y < nodes.getHeight(); y++)
    		{
    			for (int x = 0; x < nodes.getWidth(); x++)
    			{
    				currNode = nodes.get(x, y, z);
    				
    				if (currNode != null)
    					mapDeepCopy.set(x, y, z, currNode.copy());
    			}
    		}
    	}
    	
    	// Link each copy to the copies of its neighbors
    	for (Object obj : nodes.toArray())
    	{
    		if (obj != null)
    		{
    			currNode = (IPathNode) obj;
    			
    			// Neighbor copies are found by their coordinates, so this relies on each neighbor
    			// sitting in its own cell of the source grid.
    			for (IPathNode neighbor : currNode.getNeighbors())
    				mapDeepCopy.get(currNode.getPx(), currNode.getPy(), currNode.getPz()).getNeighbors().add(mapDeepCopy.get(neighbor.getPx(), neighbor.getPy(), neighbor.getPz()));
    		}
    	}
    	return mapDeepCopy;
    }
}
