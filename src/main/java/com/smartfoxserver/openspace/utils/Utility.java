package com.smartfoxserver.openspace.utils;

import com.smartfoxserver.openspace.constants.OpenSpace;

import it.gotoandplay.smartfoxserver.data.Room;
import it.gotoandplay.smartfoxserver.data.User;
import it.gotoandplay.smartfoxserver.data.UserVariable;
import it.gotoandplay.smartfoxserver.data.Zone;
import it.gotoandplay.smartfoxserver.extensions.ExtensionHelper;

import java.util.HashMap;

/**
 * Lookups and user variable helpers shared by the commands.
 */
public class Utility
{
	public static String getRequesterString(User user)
	{
		return "'" + user.getName() + "' (id: " + user.getUserId() + ")";
	}
	
	public static String getRoomString(Room room)
	{
		return "'" + room.getName() + "' (id: " + room.getId() + ")";
	}
	
	public static Room getRoomById(Zone zone, int roomId)
	{
		return zone.getRoom(roomId);
	}
	
	/**
	 * The map id is the room variable _os_mapId; null when the room or the variable is missing.
	 */
	public static String getMapIdByRoomId(Zone zone, int roomId)
	{
		Room room = getRoomById(zone, roomId);
		
		if (room == null)
			return null;
		
		return room.getVariable(OpenSpace.OPENSPACE_PREFIX + OpenSpace.MAPID_ROOMVAR);
	}
	
	/**
	 * The project id is the part of the map id before the separator, e.g. "demo" for "demo#garden";
	 * null when there is no separator.
	 */
	public static String getProjetIdFromMapId(String mapId)
	{
		int index = mapId.indexOf(OpenSpace.PROJECT_ID_SEPARATOR);
		
		return index < 0 ? null : mapId.substring(0, index);
	}
	
	/**
	 * Returns -1, the value of a reset position, when the user has no such variable.
	 */
	public static int getUserAvatarPosition(User user, String varName)
	{
		UserVariable var = user.getVariable(varName);
		
		return var == null ? -1 : var.getIntValue();
	}
	
	public static void setUserAvatarPosition(User user, int px, int py, int pz, int dir, boolean broadcast)
	{
		HashMap<String, Object> vars = new HashMap<String, Object>();
		
		vars.put(OpenSpace.OPENSPACE_PREFIX + OpenSpace.PX_USERVAR, px);
		vars.put(OpenSpace.OPENSPACE_PREFIX + OpenSpace.PY_USERVAR, py);
		vars.put(OpenSpace.OPENSPACE_PREFIX + OpenSpace.PZ_USERVAR, pz);
		vars.put(OpenSpace.OPENSPACE_PREFIX + OpenSpace.DIR_USERVAR, dir);
		
		ExtensionHelper.instance().setUserVariables(user, vars, broadcast);
	}
}
