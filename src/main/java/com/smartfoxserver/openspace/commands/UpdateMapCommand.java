/*
 * Applies a client's edit to a shared map. Under a lock on the extension object, it checks three
 * things: the map is editable, the extension's permission hook accepts the requester, and the
 * client's version string equals the server's. It then parses the change set, applies it against
 * the project's assets library, saves the compact data and records the save time. The requester
 * gets the new version back. All room users' avatar positions are reset, the other users get a
 * reload event, and the events listener, if one is set, is told about the update. Failed checks,
 * bad JSON and missing library assets all surface as UpdateMapException.
 */
package com.smartfoxserver.openspace.commands;

import com.smartfoxserver.openspace.OpenSpaceExtension;
import com.smartfoxserver.openspace.OpenSpaceSharedData;
import com.smartfoxserver.openspace.constants.Responses;
import com.smartfoxserver.openspace.data.MapDataContainer;
import com.smartfoxserver.openspace.exceptions.MissingLibraryAssetException;
import com.smartfoxserver.openspace.exceptions.UpdateMapException;
import com.smartfoxserver.openspace.utils.Logger;
import com.smartfoxserver.openspace.utils.Utility;

import it.gotoandplay.smartfoxserver.data.Room;
import it.gotoandplay.smartfoxserver.data.User;

import java.nio.channels.SocketChannel;
import java.util.LinkedList;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

public class UpdateMapCommand extends BaseCommand
{
	private User requester;
	private int fromRoom;
	private String mapChangesJson;
	private String mapVersion;
	
	public UpdateMapCommand(OpenSpaceExtension main, OpenSpaceSharedData data, User requester, int fromRoom, String mapChangesJson, String mapVersion)
	{
		super(main, data);
		
		this.requester = requester;
		this.fromRoom = fromRoom;
		this.mapChangesJson = mapChangesJson;
		this.mapVersion = mapVersion;
	}
	
	@Override
	public void execute() throws Exception
	{
		// Holding main for the whole method makes the version check, update, save and
		// notifications one step, so two runs of this command on the same version cannot both pass
		// the check.
		synchronized (main)
		{
			String mapId = Utility.getMapIdByRoomId(main.getOwnerZone(), fromRoom);
			Logger.logInfo("Map '" + mapId + "' modified by user " + Utility.getRequesterString(requester) + "; now updating data");
			
			MapDataContainer map = data.mapManager.getMapDataContainer(mapId);

			if (!map.isMapEditable())
				throw new UpdateMapException("Map '" + mapId + "' can't be edited at runtime");
			
			if (!main.isMapUpdateAllowed(mapId, requester, Utility.getRoomById(main.getOwnerZone(), fromRoom)))
				throw new UpdateMapException("User " + Utility.getRequesterString(requester) + " is not allowed to update map '" + mapId + "'");
			
			// If version doesn't match we can't apply update as it will cause alterations
			if (!mapVersion.equals(map.getVersion()))
				throw new UpdateMapException("Map '" + mapId + "' can't be updated due to version mismatch");
			
			try
			{
				// The change set is applied against the assets library of the project derived from
				// the map id, so every asset it references must exist there.
				String libraryId = Utility.getProjetIdFromMapId(mapId);
				JSONObject mapChanges = JSONObject.fromObject(mapChangesJson);
				
				// Only updateMapData is timed; saving and notifying are not included in the logged
				// milliseconds.
				long t1 = System.currentTimeMillis();
				map.updateMapData(mapChanges, data.libraryManager.getAssetsLibrary(libraryId));
				long t2 = System.currentTimeMillis();
				
				Logger.logInfo("Map '" + mapId + "' updated successfully; total time: " + (t2 - t1) + "ms");
				
				// Persist changes
				long lastUpdateOn = main.saveMapData(mapId, map.getCompactDataString());
				map.setLastUpdateOn(lastUpdateOn);
				
				// Notifications go out while the lock on main is still held, so no other update
				// can start before the users are told about this one.
				sendUpdateEventToUsers(mapId);
			}
			catch (JSONException e)
			{
				throw new UpdateMapException("Modified map '" + mapId + "' JSON parsing error. " + e.getMessage());
			}
			catch (MissingLibraryAssetException e)
			{
				throw new UpdateMapException(e.getMessage());
			}
		}	
	}
	
	/**
	 * Sends the confirmation to the requester, resets positions and sends the reload event to
	 * everyone else, then fires the map-updated hook with the room.
	 */
	private void sendUpdateEventToUsers(String mapId)
	{
		// Build recipient list
		LinkedList<SocketChannel> recipients = new LinkedList<>();
		
		// Update requester with new map version
		recipients.add(requester.getChannel());

		JSONObject params = new JSONObject();
		
		// The version is read back after the update, so the requester gets the version it must
		// send with its next edit.
		params.put("ver", data.mapManager.getMapDataContainer(mapId).getVersion());
		main.sendResponseToClient(recipients, Responses.UPDATE_MAP, params);

		// Send room reload event to other users (if any)
		recipients = new LinkedList<SocketChannel>();
		Room room = Utility.getRoomById(main.getOwnerZone(), fromRoom);

		// getAllUsers includes the requester, so its avatar position is reset along with everyone
		// else's.
		User[] users = room.getAllUsers();
		
		// The position reset for the whole room happens under data.lock.
		synchronized (data.lock)
		{
			for (User user : users)
			{
				// Update avatar position
				Utility.setUserAvatarPosition(user, -1, -1, -1, -1, false);
				
				// Add to recipients
				if (user.getUserId() != requester.getUserId())
					recipients.add(user.getChannel());
			}
		}

		// The reload event carries an empty payload and is sent even when the requester is alone
		// and the list is empty.
		main.sendResponseToClient(recipients, Responses.RELOAD_MAP, new JSONObject());

		Logger.logInfo("Map '" + mapId + "' update confirmation sent to user " + Utility.getRequesterString(requester) + " and reload event sent to other users in the same room");
		
		// Hook
		if (main.getEventsListener() != null)
			main.getEventsListener().onMapUpdated(room);
	}
}
