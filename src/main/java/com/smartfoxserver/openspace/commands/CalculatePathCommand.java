package com.smartfoxserver.openspace.commands;

import com.smartfoxserver.openspace.OpenSpaceExtension;
import com.smartfoxserver.openspace.OpenSpaceSharedData;
import com.smartfoxserver.openspace.constants.OpenSpace;
import com.smartfoxserver.openspace.constants.Responses;
import com.smartfoxserver.openspace.constants.TileDirections;
import com.smartfoxserver.openspace.data.MapDataContainer;
import com.smartfoxserver.openspace.data.Position3D;
import com.smartfoxserver.openspace.exceptions.PathfindingException;
import com.smartfoxserver.openspace.managers.pathfinder.IPathNode;
import com.smartfoxserver.openspace.utils.Logger;
import com.smartfoxserver.openspace.utils.Utility;

import it.gotoandplay.smartfoxserver.data.Room;
import it.gotoandplay.smartfoxserver.data.User;
import it.gotoandplay.smartfoxserver.data.UserVariable;

import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * This class has one main purpose: to handle pathfinding.
 * It serves path requests coming from the Client as well as those issued on server side.
 */
public class CalculatePathCommand extends BaseCommand
{
	private User requester;
	private int fromRoom;
	private Position3D startPos;
	private Position3D targetPos;
	private int trimQueue;
	/**
	 * When false, a missing path also throws after the noPath reply is sent.
	 */
	boolean isClientRequest;
	
	
	public CalculatePathCommand(
							OpenSpaceExtension main, 
							OpenSpaceSharedData data, 
							User requester, 
							int fromRoom, 
							Position3D startPos,
							Position3D targetPos, 
							int trim, 
							boolean isClientRequest)
	{
		super(main, data);
		
		this.requester = requester;
		this.fromRoom = fromRoom;
		this.startPos = startPos;
		this.targetPos = targetPos;
		this.trimQueue = trim;
		this.isClientRequest = isClientRequest;
	}

	public void execute() throws Exception
	{
		// A null map id means the room has no map, which is reported as an exception below.
		String mapId = Utility.getMapIdByRoomId(this.main.getOwnerZone(), this.fromRoom);
		Logger.logInfo("User "+ Utility.getRequesterString(requester)  + " requested path from "+this.startPos +" to "+this.targetPos+" on map '"+mapId+"'");
		
		// Make sure that the map exists
		if (mapId != null)
		{
			// Retrieve the map data container
			MapDataContainer map = this.data.mapManager.getMapDataContainer(mapId);
			
			// Get user avatar type
			UserVariable avatarType = requester.getVariable(OpenSpace.OPENSPACE_PREFIX + OpenSpace.TYPE_USERVAR);
			
			// Compute path
			if (avatarType == null || avatarType.getValue().equals(""))
			{
				// Each avatar type has its own pathfinder graph, so a user without the "_os_type"
				// variable cannot be routed.
				throw new PathfindingException("Pathfinding error: invalid avatar type assigned to user "+ Utility.getRequesterString(requester));
			}
			else
			{
				// Search path
				List<IPathNode> path = this.data.pathManager.searchPath(map.getPathfinderGraph(avatarType.getValue()), this.startPos, this.targetPos);
				this.sendPathToUsers(path, this.targetPos);	
			}
		}
		else
		{
			throw new PathfindingException("Pathfinding error: map with id '"+mapId+"' does not exist");
		}
	}
	
	
	/**
	 * If the path is found the result is broadcasted to all users in the room.
	 * The reference point is the requester perspective on server-side.
	 * @param path the path nodes (grid coordinates)
	 * @param targetPos the target position
	 */
	private void sendPathToUsers(List<IPathNode> path, Position3D targetPos)
	{
		List<Integer> directions = convertPath2Directions(path);
		LinkedList<SocketChannel> recipients = new LinkedList<SocketChannel>();
		
		// An empty direction list means no path, including a path of a single node.
		if (directions.size() > 0)
		{
			IPathNode sNode = path.get(0);
			IPathNode tNode = path.get(path.size() - 1);
			
			// Print the path for debugging purposes
			if (this.data.logPathData)
			{
				String logMessage = "Path processing requested by user "+Utility.getRequesterString(requester) +" completed:"+"\n";
				logMessage += "PATH NODES: "+ path.toString()+"\n";
				logMessage += "PATH DIRECTIONS: "+sNode.toString()+" --> "+directions+" --> "+tNode.toString();
				
				Logger.logInfo(logMessage);
			}
				
			// Update the avatar position on server side, based on the last tile position
			Utility.setUserAvatarPosition(this.requester, tNode.getPx(), tNode.getPy(), tNode.getPz(), directions.get(directions.size()-1), true);
			
			// Broadcast to All for instant path rendering
			recipients = new LinkedList<SocketChannel>();
			Room room = Utility.getRoomById(this.main.getOwnerZone(), fromRoom);
			
			// Every user in the room receives the move so all clients can draw the path.
			for (User user : room.getAllUsers())
			{
				recipients.add(user.getChannel());
			}
			
			// Send response to client
			JSONObject params = new JSONObject();
			
			params.put("uid", this.requester.getUserId());
			params.put("sx", sNode.getPx());
			params.put("sy", sNode.getPy());
			params.put("sz", sNode.getPz());
			// The target sent is the requested position, which may differ from the last path node.
			params.put("tx", targetPos.getPx());
		    params.put("ty", targetPos.getPy());
		    params.put("tz", targetPos.getPz());
		    params.put("pth", directions);
		    params.put("trm", this.trimQueue);
		    
		    this.main.sendResponseToClient(recipients, Responses.MOVE_AVATAR, params);
		    Logger.logInfo("Path to "+tNode.toString()+" target coordinates found and sent to all users in the same room");
		}
		else
		{
			// Send path not found message to the requester
			recipients.add(this.requester.getChannel());
			
			// Send response to client
			JSONObject params = new JSONObject();
			
		    params.put("tx", targetPos.getPx());
		    params.put("ty", targetPos.getPy());
		    params.put("tz", targetPos.getPz());
	
		    this.main.sendResponseToClient(recipients, Responses.NO_PATH, params);
		    
		    Logger.logInfo("Path to "+targetPos.toString()+" target coordinates not found");
		    
		    // raise exception here if isClientRequest is false
		    if (!this.isClientRequest)
		    {
		    	throw new PathfindingException("Pathfinding error: path to "+targetPos.toString()+" target coordinates could not be found");
		    }
		}
	}
	
	
	/**
	 * Converts a path composed of grid coordinates into a list of directions.<br>
	 * Each direction is expressed as an integer (see TileDirections for more details)
	 * @param path the full path to convert
	 * @return a list containing one integer for each direction
	 */
	private List<Integer> convertPath2Directions(List<IPathNode> path)
	{
		List<Integer> directions = new ArrayList<Integer>();
		
		// If only one node is present than we skip this procedure
		if (path.size() < 2)
			return directions;
		
		IPathNode prevNode = null;
		IPathNode currNode = null;
		
		Iterator<IPathNode> it = path.iterator();
		prevNode = it.next();
		
		while (it.hasNext())
		{
			currNode = it.next();
			
			// Each step is encoded from the x and y change between neighbours; z change is
			// ignored.
			int px = currNode.getPx() - prevNode.getPx();
			int py = currNode.getPy() - prevNode.getPy();
			
			// Deltas are joined as text: a step of (1, -1) gives the key "1-1".
			String posId = String.valueOf(px) + String.valueOf(py);
			// A key missing from POS2DIR adds null, for example when neighbours are more than one
			// tile apart.
			directions.add(TileDirections.POS2DIR.get(posId));
			
			prevNode = currNode;
		}
		
		return directions;
	}
}
