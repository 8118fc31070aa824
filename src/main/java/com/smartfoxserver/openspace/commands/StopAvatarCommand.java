/*
 * Halts a user's avatar at a given point and tells the rest of the room where it stopped. The
 * constructor only stores the request values. execute resolves the map id and room from the room
 * id, writes the stop position and direction into the requester's avatar variables, and then sends
 * one STOP_AVATAR response to the other users' channels.
 */
package com.smartfoxserver.openspace.commands;

import com.smartfoxserver.openspace.OpenSpaceExtension;
import com.smartfoxserver.openspace.OpenSpaceSharedData;
import com.smartfoxserver.openspace.constants.Responses;
import com.smartfoxserver.openspace.data.Position3D;
import com.smartfoxserver.openspace.utils.Logger;
import com.smartfoxserver.openspace.utils.Utility;

import it.gotoandplay.smartfoxserver.data.Room;
import it.gotoandplay.smartfoxserver.data.User;

import java.nio.channels.SocketChannel;
import java.util.LinkedList;

import net.sf.json.JSONObject;

public class StopAvatarCommand extends BaseCommand
{
	private User requester;
	private int fromRoom;
	private Position3D targetPos;
	private int dir;
	/**
	 * The server never reads this value; it is passed on unchanged to clients under the "trm" key.
	 */
	private int trimQueue;
	
	public StopAvatarCommand(OpenSpaceExtension main, OpenSpaceSharedData data, User requester, int fromRoom, Position3D targetPos, int dir, int trim)
	{
		super(main, data);
		
		this.requester = requester;
		this.fromRoom = fromRoom;
		this.targetPos = targetPos;
		this.dir = dir;
		this.trimQueue = trim;
	}

	@Override
	public void execute() throws Exception
	{
		String mapId = Utility.getMapIdByRoomId(main.getOwnerZone(), fromRoom);
		
		Logger.logInfo("User " + Utility.getRequesterString(requester) + " requested to stop avatar on " + targetPos + " on map '" + mapId + "'");
		
		// Update user avatar / position vars
		Utility.setUserAvatarPosition(requester, targetPos.getPx(), targetPos.getPy(), targetPos.getPz(), dir, true);

		// Build recipientList with other users in room
		LinkedList<SocketChannel> recipients = new LinkedList<>();
		Room room = Utility.getRoomById(main.getOwnerZone(), fromRoom);
		// The requester is left out of the recipients, so it never receives its own stop message.
		User[] users = room.getAllUsersButOne(requester);
		
		// If the requester is alone in the room, the list stays empty and the response is still
		// sent with no recipients.
		for (User user : users)
			recipients.add(user.getChannel());
		
		// Send stop response
		JSONObject params = new JSONObject();
		// The short keys are the field names in the response payload, e.g. a stop at (3, 5, 0)
		// facing 2 gives tx=3, ty=5, tz=0, dir=2.
		params.put("uid", requester.getUserId());
		params.put("tx", targetPos.getPx());
		params.put("ty", targetPos.getPy());
		params.put("tz", targetPos.getPz());
		params.put("dir", dir);
		params.put("trm", trimQueue);
		
		main.sendResponseToClient(recipients, Responses.STOP_AVATAR, params);
	}
}
