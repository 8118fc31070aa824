package it.gotoandplay.smartfoxserver.extensions;

import it.gotoandplay.smartfoxserver.data.Room;
import it.gotoandplay.smartfoxserver.data.User;
import it.gotoandplay.smartfoxserver.exceptions.ExtensionHelperException;

import java.util.Map;

/**
 * Host server stand-in: the server calls an extension may make. Joins and variable changes are
 * applied; the stand-in broadcasts no join or variable events to other users.
 */
public class ExtensionHelper
{
	private static final ExtensionHelper INSTANCE = new ExtensionHelper();
	
	public static ExtensionHelper instance()
	{
		return INSTANCE;
	}
	
	/**
	 * Moves the user to the room, leaving the from-room when asked and it exists; false for a wrong
	 * password of a room that has one.
	 */
	public boolean joinRoom(User user, int fromRoomId, int toRoomId, boolean leaveFromRoom, String password, boolean asSpectator, boolean broadcast) throws ExtensionHelperException
	{
		Room toRoom = user.getZone().getRoom(toRoomId);
		
		if (toRoom == null)
			throw new ExtensionHelperException("Room " + toRoomId + " doesn't exist");
		
		if (toRoom.getPassword() != null && !toRoom.getPassword().equals(password))
			return false;
		
		Room fromRoom = user.getZone().getRoom(fromRoomId);
		
		if (leaveFromRoom && fromRoom != null)
			fromRoom.removeUser(user);
		
		toRoom.addUser(user);
		return true;
	}
	
	public void setUserVariables(User user, Map<String, Object> vars, boolean broadcast)
	{
		for (Map.Entry<String, Object> var : vars.entrySet())
			user.setVariable(var.getKey(), var.getValue());
	}
}
