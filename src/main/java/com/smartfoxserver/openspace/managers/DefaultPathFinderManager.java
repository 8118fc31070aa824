/*
 * Checks that the start and target positions map to nodes in a 3D grid, then hands the search to
 * an IPathfinder chosen once at construction. CONCURRENT selects ConcurrentPathfinder, which
 * searches a rebuilt copy of the grid. Every other type selects DefaultPathFinder, whose
 * synchronized search writes parent links into the shared grid and clears them afterwards. The
 * warning and quit limits given to the constructor apply to every search made through this
 * manager.
 */
package com.smartfoxserver.openspace.managers;

import com.smartfoxserver.openspace.collections.Array3;
import com.smartfoxserver.openspace.data.Position3D;
import com.smartfoxserver.openspace.exceptions.PathfindingException;
import com.smartfoxserver.openspace.managers.pathfinder.ConcurrentPathfinder;
import com.smartfoxserver.openspace.managers.pathfinder.DefaultPathFinder;
import com.smartfoxserver.openspace.managers.pathfinder.IPathNode;
import com.smartfoxserver.openspace.managers.pathfinder.IPathfinder;
import com.smartfoxserver.openspace.managers.pathfinder.PathFinderType;

import java.util.List;

public final class DefaultPathFinderManager implements IPathFinderManager 
{
    /**
     * searchPath reads the grid from its own parameter, not from this field.
     */
    protected Array3<IPathNode> mapNodes;
    protected final IPathfinder pathfinder;

    
    public DefaultPathFinderManager()
    {
    	// Zero limits switch off both timing checks, because the pathfinders test each limit only
    	// when it is greater than zero.
    	this(PathFinderType.SYNCHRONIZED, 0, 0);
    }
    
    public DefaultPathFinderManager(PathFinderType pfType, int maxWarningMs, int maxQuitMs)
    {
    	// SYNCHRONIZED, and any value other than CONCURRENT, falls through to the default branch.
    	switch (pfType)
    	{
    		case CONCURRENT:
    			pathfinder = new ConcurrentPathfinder();
    			break;
    			
    		default:
	    		pathfinder = new DefaultPathFinder();
    			break;
    	}
    	
    	pathfinder.setMaxWarningTime(maxWarningMs);
    	pathfinder.setMaxQuitTime(maxQuitMs);

    }

    @Override
    public List<IPathNode> searchPath(Array3<IPathNode> mapNodes, Position3D startPos, Position3D targetPos)
    {
        IPathNode startNode = mapNodes.get(startPos);
        IPathNode endNode = mapNodes.get(targetPos);

        // A null lookup means the grid has no node at that position, and both pathfinders would
        // fail on a null start or end, so the check is made here.
        if (startNode == null)
        	throw new PathfindingException("Pathfinding error: invalid starting coordinates " + startPos);
        
        if (endNode == null)
        	throw new PathfindingException("Pathfinding error: invalid target coordinates " + targetPos);

        return pathfinder.searchPath(mapNodes, startNode, endNode);
    }
}
