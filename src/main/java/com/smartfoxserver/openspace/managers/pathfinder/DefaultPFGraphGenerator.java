package com.smartfoxserver.openspace.managers.pathfinder;

import com.smartfoxserver.openspace.OpenSpaceSharedData;
import com.smartfoxserver.openspace.collections.Array2;
import com.smartfoxserver.openspace.collections.Array3;
import com.smartfoxserver.openspace.constants.OpenSpace;
import com.smartfoxserver.openspace.constants.TileDirections;
import com.smartfoxserver.openspace.data.Avatar;
import com.smartfoxserver.openspace.data.Tile;

import java.util.Map;

/**
 * An IPathFinderGraphGenerator implementation that will generate a 3D 
 * graph of nodes for the PathFinderManager to use for path finding calculation.
 */
public class DefaultPFGraphGenerator implements IPathFinderGraphGenerator
{
    /**
     * Built once and then reused; later calls return it even if avatarType differs.
     */
    private final Array3<IPathNode> nodeGraph;

    private final Array3<Tile> mapByLevel;
    private final Array2<Map<Integer, Tile>> mapByElevation;
    
    
    private boolean generated = false;
    private final OpenSpaceSharedData sharedData;

    
    public DefaultPFGraphGenerator(Array3<Tile> mapByLevel, Array2<Map<Integer, Tile>> mapByElevation, OpenSpaceSharedData sharedData)
    {
        this.mapByLevel = mapByLevel;
        this.mapByElevation = mapByElevation;
        this.sharedData = sharedData;
        
        // Same dimensions as the tile grid, so tile coordinates index nodes directly.
        nodeGraph = new Array3<IPathNode>(mapByLevel.getWidth(), mapByLevel.getHeight(), mapByLevel.getDepth());
    }

    public Array3<IPathNode> generateNodes(String avatarType)
    {
		// The first avatarType's graph is cached and returned for every later avatar type.
		if (generated)
			return nodeGraph;
		
		Tile currentTile = null;
		Tile targetTile = null;
		
		int dir;
		IPathNode neighborNode = null;
		// The first 4 or all 8 entries of TileDirections.DIRECTIONS are used.
		int dirCount = sharedData.use8Directions ? 8: 4; 

		for (int z = 0; z < mapByLevel.getDepth(); z++)
		{
			for (int y = 0; y < mapByLevel.getHeight(); y++)
			{
				for (int x = 0; x < mapByLevel.getWidth(); x++)
				{
					currentTile = mapByLevel.get(x, y, z);
					
					if (currentTile != null)
					{
						IPathNode node = nodeGraph.get(x, y, z);
						
						// A node may already exist because it was created earlier as some tile's
						// neighbor.
						if (node == null)
						{
							node = new PathNode(x, y, z);
							nodeGraph.set(x, y, z, node);
						}
						
						for (int ii = 0; ii < dirCount; ii++)
						{
							dir = TileDirections.DIRECTIONS[ii]; 
							
							targetTile = validateNodeMovement(avatarType, currentTile, dir);
							
							if (targetTile != null)
							{
								int tpx = targetTile.getPosition().getPx();
								int tpy = targetTile.getPosition().getPy();
								int tpz = targetTile.getPosition().getPz();
								
								// The target can sit on another level z through slopes or
								// elevation lookup.
								neighborNode = nodeGraph.get(tpx, tpy, tpz);
								
								if (neighborNode == null)
								{
									neighborNode = new PathNode(tpx, tpy, tpz);
									nodeGraph.set(tpx, tpy, tpz, neighborNode);
								}
								
								// Edges are one-way; the reverse edge is added only if the move
								// back also validates.
								node.getNeighbors().add(neighborNode);
							}
						}
					}
				}
			}
		}
		
		generated = true;
		return nodeGraph;
    }
    
   
    /**
     * Returns the tile reached by moving one step in dir from currentTile, or null when the move
     * is blocked.
     */
    private Tile validateNodeMovement(String avatarType, Tile currentTile, int dir)
    {
    	int pxShift = 0;
    	int pyShift = 0;
    	
    	// Directions are numbered 0..7 clockwise, 0 being north
    	boolean isGoingNorth = (dir == TileDirections.DIR_NW || dir == TileDirections.DIR_N || dir == TileDirections.DIR_NE);
    	boolean isGoingSouth = (dir == TileDirections.DIR_SW || dir == TileDirections.DIR_S || dir == TileDirections.DIR_SE);
    	boolean isGoingWest = (dir == TileDirections.DIR_NW || dir == TileDirections.DIR_W || dir == TileDirections.DIR_SW);
    	boolean isGoingEast = (dir == TileDirections.DIR_NE || dir == TileDirections.DIR_E || dir == TileDirections.DIR_SE);
    	
    	// North/south changes px and east/west changes py; e.g. dir 1 (NE) gives shifts (-1,-1).
    	if (isGoingNorth)
    		pxShift = -1;
    	
    	else if (isGoingSouth)
    		pxShift = 1;
    	
    	if (isGoingEast)
    		pyShift = -1;
    	
    	else if (isGoingWest)
    		pyShift = 1;
    	
    	int newPx = currentTile.getPosition().getPx() + pxShift;
    	int newPy = currentTile.getPosition().getPy() + pyShift;
    	
    	// Check array boundaries
    	boolean isLegalPosition = (newPx >= 0 && newPx < mapByLevel.getWidth() && newPy >= 0 && newPy < mapByLevel.getHeight());
    	
        // If movement is not legal, don't even bother to check the rest
    	if (!isLegalPosition)
    		return null;
    	
    	// Check if movement is not blocked
    	Tile testTile = mapByElevation.get(newPx, newPy).get(currentTile.getGlobalElevation());
    	
    	// If source tile is a slope tile...
    	if (currentTile.getSlopeDir() > Tile.NO_SLOPE)
    	{
    		// If the slope is heading towards us, we can only move 
    		// towards the upper nestled tile
			if (currentTile.getSlopeDir() == getInverseDir(dir))
    		{
    			testTile = mapByElevation.get(newPx, newPy).get(currentTile.getGlobalSlopeLowerElev());
    		}
			else if (currentTile.getSlopeDir() != dir)
			{
				testTile = null;
			}
    	}

    	return validateMovement(avatarType, currentTile, testTile, dir);
    }
    
    
    /**
     * Applies slope entry rules, then walkability, then the diagonal corner check on both side
     * tiles.
     */
    private Tile validateMovement(String avatarType, Tile currentTile, Tile testTile, int dir)
    {
    	if (testTile != null)
    	{
    		// When moving on the same plane...
	    	if (testTile.getSlopeDir() > Tile.NO_SLOPE)
	    	{
	    		// On a slope, the source height is its lower end.
	    		int heightToCheck = currentTile.getSlopeDir() > Tile.NO_SLOPE ? currentTile.getGlobalSlopeLowerElev() : currentTile.getGlobalElevation(); 
	    		
	    		// If we are going to a slope tile located on a different elevation
	    		if (heightToCheck != testTile.getGlobalElevation())
	    		{
	    			// If we are going through another direction than the one which is adjacent to the lower slope elevation
	    			// then we cannot continue
	    			if (testTile.getSlopeDir() != dir)
	    				return null;
	    		}
	    		else if (testTile.getSlopeDir() != getInverseDir(dir))
	    		{
	    			return null;
	    		}
	    	}

	        Tile newTile = checkTileWalkability(avatarType, testTile);
	
	        // For non diagonal paths the job is done
	        if (newTile == null || (newTile.getPosition().getPx() - currentTile.getPosition().getPx()) == 0 || newTile.getPosition().getPy() - currentTile.getPosition().getPy() == 0)
	            return newTile;
	
	        // Path is diagonal: make sure we can pass from the partial x or y parts of the move too:
	        // movement might be blocked by a vertical obstacle
	        // example: mountain 3D tile. Starting position is 1, diagonal tile is 3. Side tiles 2 represent 3D movement obstacles 
	        /*  
	        		3    3 2
					-2   1-2
					13   3
			*/	        
	        if (validateMovement(avatarType, currentTile, mapByElevation.get(currentTile.getPosition().getPx(), testTile.getPosition().getPy()).get(currentTile.getGlobalElevation()), dir) != null)
	        {
		        if (validateMovement(avatarType, currentTile, mapByElevation.get(testTile.getPosition().getPx(), currentTile.getPosition().getPy()).get(currentTile.getGlobalElevation()), dir) != null)
		        {
		        	return newTile;
		        }
	        }
    	}
        return null;
    }

    
    /**
     * Walks up the stacked tiles; a tile counts only if the space above fits the avatar's stature.
     */
    private Tile checkTileWalkability(String avatarType, Tile tile)
    {
        Tile nestedTile = mapByLevel.get(tile.getPosition().getPx(), tile.getPosition().getPy(), tile.getPosition().getPz() + 1);
        Tile returnTile = null;
        
        if (nestedTile == null)
        {
        	// This tile is the top-most on the column:
        	// Return it only if it's walkable and valid for the current Avatar
	        if (tile.isWalkable() && isTerrainValid(avatarType, tile.getTerrain()))
	            returnTile = tile;
        }
        else if (nestedTile.getTopElevation() > 0)
        {
        	// There is 1 tile above
        	// Return only if the Avatar stature does not exceed the valid stature for the current tile 
            if (nestedTile.getBottomElevation() > getAvatarStature(avatarType))
            {
	            if (tile.isWalkable() && isTerrainValid(avatarType, tile.getTerrain()))
	            	returnTile = tile;
            }
        }
        else
        {
        	// There are more tiles on top of this one, check the upper-most
            returnTile = checkTileWalkability(avatarType, nestedTile);
        }
        
        return returnTile;
    }

    
    /**
     * Unknown avatar types and negative statures count as 0.
     */
    private int getAvatarStature(String avatarType)
    {
    	Avatar avatar = sharedData.avatarTypes.get(avatarType);
    	
    	if (avatar == null)
    	{
    		return 0;
    	}
    	else
    	{
    		return avatar.stature < 0 ? 0 : avatar.stature;
    	}	
    }
    
    /**
     * An unknown avatar can walk nowhere; null terrains means every terrain is allowed.
     */
    private boolean isTerrainValid(String avatarType, String terrain)
    {
    	Avatar avatar = sharedData.avatarTypes.get(avatarType);
    	
    	// Avatar has no valid terrains
    	if (avatar == null)
    	{
    		return false;
    	}
    	// Avatar can walk on any terrain
    	else if (avatar.terrains == null)
    	{
    		return true;
    	}
    	else
    	{
    		// What if current tile has no terrain? 
    		// Shouldn't happen but in case we set it to "*"
    		if (terrain == null || terrain.equals(""))
    				terrain = OpenSpace.EMPTY_TERRAIN_WILDCARD;
    		
    		// true if terrain is valid for Avatar
    		return (avatar.terrains.contains(terrain));
    	}
    }
    
    /**
     * Opposite direction on the 0..7 ring; e.g. 1 gives 5 and 6 gives 2.
     */
    private int getInverseDir(int dir)
    {
    	if (dir <= 3)
    	{
    		dir = dir + 4;
    	}
    	else
    	{
    		dir = dir - 4;
    	}
    	
    	return dir;
    }
}
