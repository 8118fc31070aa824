package com.smartfoxserver.openspace;

import com.smartfoxserver.openspace.commands.BaseCommand;
import com.smartfoxserver.openspace.commands.CalculatePathCommand;
import com.smartfoxserver.openspace.commands.ClientInitCommand;
import com.smartfoxserver.openspace.commands.LoadConfigCommand;
import com.smartfoxserver.openspace.commands.LoadInventoryCommand;
import com.smartfoxserver.openspace.commands.LoadMapCommand;
import com.smartfoxserver.openspace.commands.StopAvatarCommand;
import com.smartfoxserver.openspace.commands.UpdateMapCommand;
import com.smartfoxserver.openspace.constants.OpenSpace;
import com.smartfoxserver.openspace.constants.Requests;
import com.smartfoxserver.openspace.constants.Responses;
import com.smartfoxserver.openspace.data.Inventory;
import com.smartfoxserver.openspace.data.ItemProperties;
import com.smartfoxserver.openspace.data.Position3D;
import com.smartfoxserver.openspace.exceptions.InitializationFailedException;
import com.smartfoxserver.openspace.exceptions.JoinMapRoomException;
import com.smartfoxserver.openspace.exceptions.LoadInventoryException;
import com.smartfoxserver.openspace.exceptions.LoadLibraryException;
import com.smartfoxserver.openspace.exceptions.LoadMapException;
import com.smartfoxserver.openspace.exceptions.PathfindingException;
import com.smartfoxserver.openspace.exceptions.SaveMapException;
import com.smartfoxserver.openspace.exceptions.UpdateMapException;
import com.smartfoxserver.openspace.utils.IOpenSpaceEventsListener;
import com.smartfoxserver.openspace.utils.Logger;
import com.smartfoxserver.openspace.utils.Utility;

import it.gotoandplay.smartfoxserver.data.Room;
import it.gotoandplay.smartfoxserver.data.User;
import it.gotoandplay.smartfoxserver.events.InternalEventObject;
import it.gotoandplay.smartfoxserver.extensions.AbstractExtension;
import it.gotoandplay.smartfoxserver.lib.ActionscriptObject;
import it.gotoandplay.smartfoxserver.lib.SmartFoxLib;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class OpenSpaceExtension extends AbstractExtension {

	private boolean initialized;
	
	private OpenSpaceSharedData sharedData;
	private IOpenSpaceEventsListener eventsListener;
	
	@Override
	public final void init()
	{
		initialized = false;
		sharedData = new OpenSpaceSharedData();
		
		try
		{
			LoadConfigCommand cmd = new LoadConfigCommand(this, sharedData);
			cmd.execute();
		}
		catch (InitializationFailedException e)
		{
			Logger.logError("Core Extension initialization failed. " + e.getMessage());
			return;
		}
		catch (Exception e)
		{
			Logger.logError("Core Extension initialization failed due to unexpected exception:");
			e.printStackTrace();
			return;
		}
		
		sharedData.initialize();
		
		Logger.logInfo("Core Extension initialization completed");
		initialized = true;
		
		_init();
	}

	@Override
	public final void destroy()
	{
		_destroy();
	}

	
	@Override
	public final void handleRequest(String cmd, JSONObject data, User fromUser, int fromRoom)
	{
		if (initialized)
		{
			try
			{
				BaseCommand command = null;
				
				if (cmd.equals(OpenSpace.OPENSPACE_PREFIX + Requests.INIT))
				{
					command = new ClientInitCommand(this, sharedData, fromUser);
				}
				else if (cmd.equals(OpenSpace.OPENSPACE_PREFIX + Requests.LOAD_MAP))
				{
					command = new LoadMapCommand(	this, sharedData, fromUser, fromRoom,
													data.getInt("room"), data.getString("pwd")
												);
				}
				else if (cmd.equals(OpenSpace.OPENSPACE_PREFIX + Requests.LOAD_INVENTORY))
				{
					command = new LoadInventoryCommand(	this, sharedData, fromUser, fromRoom,
														data.optString(OpenSpace.INVENTORY_ID_PARAM, null), data.optJSONObject(OpenSpace.INVENTORY_FILTERS_PARAM)
													);
				}
				else if (cmd.equals(OpenSpace.OPENSPACE_PREFIX + Requests.UPDATE_MAP))
				{
					command = new UpdateMapCommand(this, sharedData, fromUser, fromRoom, data.getString(OpenSpace.MAP_CHANGES_PARAM), data.getString(OpenSpace.MAP_VERSION_PARAM));
				}
				else if (cmd.equals(OpenSpace.OPENSPACE_PREFIX + Requests.PATH))
				{
					Position3D startPos = new Position3D(data.getInt("sx"), data.getInt("sy"), data.getInt("sz"));
					Position3D targetPos = new Position3D(data.getInt("tx"), data.getInt("ty"), data.getInt("tz"));
				
					command = new CalculatePathCommand(this, sharedData, fromUser, fromRoom, startPos, targetPos, data.getInt("trim"), true);
				}
				else if (cmd.equals(OpenSpace.OPENSPACE_PREFIX + Requests.STOP_AVATAR))
				{
					Position3D targetPos = new Position3D(data.getInt("tx"), data.getInt("ty"), data.getInt("tz"));
					command = new StopAvatarCommand(this, sharedData, fromUser, fromRoom, targetPos, data.getInt("dir"), data.getInt("trim"));
				}
				else
				{
					_handleRequest(cmd, data, fromUser, fromRoom);
				}
				
				
				if (command != null)
				{
					try
					{
						command.execute();
					}
					catch (JoinMapRoomException e)
					{
						Logger.logWarning(e.getMessage());
						sendErrorToUser(fromUser, Responses.LOAD_MAP_ERROR, e.getMessage());
					}
					catch (LoadMapException e)
					{
						Logger.logWarning(e.getMessage());
						sendErrorToUser(fromUser, Responses.LOAD_MAP_FAILURE, e.getMessage());
					}
					catch (LoadInventoryException e)
					{
						Logger.logWarning(e.getMessage());
						sendErrorToUser(fromUser, Responses.LOAD_INV_ERROR, e.getMessage());
					}
					catch (UpdateMapException e)
					{
						Logger.logWarning(e.getMessage());
						sendErrorToUser(fromUser, Responses.UPDATE_MAP_ERROR, e.getMessage());
					}
					catch (PathfindingException e)
					{
						Logger.logWarning(e.getMessage());
						sendErrorToUser(fromUser, Responses.PATH_ERROR, null);
					}
				}	
			}
			catch (Exception e)
			{
				Logger.logError("An exception occurred while executing command " + cmd);
				e.printStackTrace();
			}
		}
		else
			Logger.logWarning("Core extension not initialized: command '" + cmd + "' can't be executed");
	}
	

	@Override
	public final void handleRequest(String cmd, ActionscriptObject data, User fromUser, int fromRoom)
	{
		// Method override for custom extensions to receive Actionscript commands
		_handleRequest(cmd, data, fromUser, fromRoom);
	}

	@Override
	public final void handleRequest(String cmd, String[] param, User fromUser, int fromRoom)
	{
		// Method override for custom extensions to receive XML commands
		_handleRequest(cmd, param, fromUser, fromRoom);
	}

	@Override
	public final void handleInternalEvent(InternalEventObject evt)
	{
		// Method override for custom extensions to handle internal SFS events
		_handleInternalEvent(evt);
	}
	
	
	/**
	 * Used to set a listener to handle callback notifications for map loading/updating, to deal with custom
	 * server-side application logic outside of the client environment.
	 * 
	 * @param listener			IOpenSpaceEventsListener implementation.
	 */
	public final void setEventsListener(IOpenSpaceEventsListener listener)
	{
		eventsListener = listener;
	}
	
	/**
	 * Retrieves the current IOpenSpaceEventsListener instance used to dispatch map loading/updating callbacks.
	 * 
	 * @return					Instance of IOpenSpaceEventsListener implementation
	 */
	public final IOpenSpaceEventsListener getEventsListener()
	{
		return eventsListener;
	}
	

	/********************************************************************************************************************
	 * 	PUBLIC EXTENDED API
	 ********************************************************************************************************************/
	
	/**
	 * Method used to load a map on behalf of the client. This method grants extensions the ability to create
	 * the initial link between the client and the map without input from the client.
	 * 
	 * @param user				User joining the map room
	 * @param roomId			Room ID
	 * @param roomPassword		Room password; null if none
	 * 
	 * @throws Exception
	 */
	public final void sendAvatarToMap(User user, int roomId, String roomPassword) throws Exception
	{
		if (initialized)
		{
			Logger.logInfo("'Send avatar to map' command received on behalf of user " + Utility.getRequesterString(user));
			
			BaseCommand cmd = new LoadMapCommand(this, sharedData, user, -1, roomId, roomPassword);
			cmd.execute();
		}
		else
			Logger.logWarning("Core extension not initialized: 'sendAvatarToMap' method can't be called");
	}

	
	/**
	 * Method used to move an avatar on behalf of the client. This method grants extensions the ability to move an
	 * avatar on the map from server-side controlled logic.
	 * 
	 * @param user				User who owns the avatar to move
	 * @param roomId			ID of the room to which the movement request is sent
	 * @param targetX			Target X coordinate
	 * @param targetY			Target Y coordinate
	 * @param targetZ			Target Z coordinate
	 * 
	 * @throws Exception
	 */
	public final void moveAvatar(User user, int roomId, int targetX, int targetY, int targetZ) throws Exception
	{
		if (initialized)
		{
			Logger.logInfo("'Move avatar' command received on behalf of user " + Utility.getRequesterString(user));
			
			Room room = Utility.getRoomById(getOwnerZone(), roomId);

			// Make sure the user is contained in the room
			if (room.contains(user.getName()))
			{
				int sx = Utility.getUserAvatarPosition(user, OpenSpace.OPENSPACE_PREFIX + OpenSpace.PX_USERVAR);
				int sy = Utility.getUserAvatarPosition(user, OpenSpace.OPENSPACE_PREFIX + OpenSpace.PY_USERVAR);
				int sz = Utility.getUserAvatarPosition(user, OpenSpace.OPENSPACE_PREFIX + OpenSpace.PZ_USERVAR);
				
				Position3D startPos = new Position3D(sx, sy, sz);
				Position3D targetPos = new Position3D(targetX, targetY, targetZ);
				
				BaseCommand cmd = new CalculatePathCommand(this, sharedData, user, roomId, startPos, targetPos, 0, false);
				cmd.execute();
			}
			else
				Logger.logWarning("Room '" + roomId + "' does not contain user " + Utility.getRequesterString(user) + ":  'moveAvatar' request ignored");
		}
		else
			Logger.logWarning("Core extension not initialized: 'moveAvatar' method can't be called");
	}
	
	
	/********************************************************************************************************************
	 * 	Library data loading
	 ********************************************************************************************************************/
	
	/**
	 * Checks whether the library file was modified after the passed time.
	 */
	public boolean isLibraryUpToDate(String libraryId, long lastUpdate)
	{
		// Build the filepath for the library file storage
		// Default storage path is: openSpace/data/{libraryId}.lib
		String fileName = OpenSpace.DATA_PATH + libraryId + "." + OpenSpace.LIBRARY_FILE_EXT;
		
		File file = new File(fileName);

		if(lastUpdate < file.lastModified())
		{
			Logger.logInfo("'" + fileName + "' library file was updated and needs to be reloaded");
			return false;
		}
	
		return true;
	}
	
	
	/**
	 * Reads the library file contents.
	 */
	public String loadLibraryData(String libraryId) throws LoadLibraryException
	{
		// Build the filepath for the library file storage
		// Default storage path is: openSpace/data/{libraryId}.lib
		String fileName = OpenSpace.DATA_PATH + libraryId + "." + OpenSpace.LIBRARY_FILE_EXT;

		try 
		{ 
			byte[] rawBytes = SmartFoxLib.readFile(fileName);
			Logger.logInfo("'" + fileName + "' library file loaded");
			
			// Return the JSON String
			return new String(rawBytes);
        } 
		catch (IOException e)
        { 
			throw new LoadLibraryException(e.getMessage());
        }		
	}
	
	
	
	/********************************************************************************************************************
	 * 	Map data loading
	 ********************************************************************************************************************/
	
	
	/**
	 * Checks whether the map file was modified after the passed time.
	 */
	public boolean isMapUpToDate(String mapId, long lastUpdateMs)
	{
		// Build the filepath for the map file storage
		// Default storage path is: openSpace/data/{mapId}.map
		String fileName = OpenSpace.DATA_PATH + mapId + "." + OpenSpace.MAP_FILE_EXT;
		File file = new File(fileName);

		if(lastUpdateMs < file.lastModified())
		{
			Logger.logInfo("'" + fileName + "' map file was updated and needs to be reloaded");
			return false;
		}
	
		return true;
	}

	
	/**
	 * Reads the map file contents.
	 */
	public String loadMapData(String mapId) throws LoadMapException
	{
		// Build the filepath for the map file storage
		// Default storage path is: openSpace/data/{mapId}.map
		String fileName = OpenSpace.DATA_PATH + mapId + "." + OpenSpace.MAP_FILE_EXT;

		try 
		{ 
			byte[] rawBytes = SmartFoxLib.readFile(fileName);
			Logger.logInfo("'" + fileName + "' map file loaded");
			
			// Return the JSON String
			return new String(rawBytes);
        } 
		catch (IOException e)
        { 
			throw new LoadMapException(e.getMessage());
        }
	}


	/********************************************************************************************************************
	 * 	Inventory data loading
	 ********************************************************************************************************************/
	
	/**
	 * Checks whether the inventory file was modified after the passed time.
	 */
	public boolean isInventoryUpToDate(String inventoryId, long lastUpdate)
	{
		// Build the filepath for the inventory file storage
		// Default storage path is: openSpace/data/{inventoryId}.inv
		String fileName = OpenSpace.DATA_PATH + inventoryId + "." + OpenSpace.INVENTORY_FILE_EXT;

		
		File file = new File(fileName);

		if(lastUpdate < file.lastModified())
		{
			Logger.logInfo("'" + fileName + "' inventory file was updated and needs to be reloaded");
			return false;
		}
	
		return true;
	}
	
	
	/**
	 * Reads the inventory file contents.
	 */
	public String loadInventoryData(String inventoryId) throws LoadInventoryException
	{
		// Build the filepath for the inventory file storage
		// Default storage path is: openSpace/data/{inventoryId}.inv
		String fileName = OpenSpace.DATA_PATH + inventoryId + "." + OpenSpace.INVENTORY_FILE_EXT;

		try 
		{ 
			byte[] rawBytes = SmartFoxLib.readFile(fileName);
			Logger.logInfo("'" + fileName + "' inventory file loaded");
			
			// Return the JSON String
			return new String(rawBytes);
        } 
		catch (IOException e)
        { 
			throw new LoadInventoryException(e.getMessage());
        }
	}

	
	
	/**
	 * Returns the ids of all items in the cached inventory; the filter parameters and requester are not used.
	 */
	public List<ItemProperties> getInventoryItemsList(String inventoryId, JSONObject filterParams, User requester)
	{
		Inventory inv = sharedData.inventoryManager.getInventory(inventoryId);
		ArrayList<ItemProperties> itemsList = new ArrayList<ItemProperties>();
		
		if (inv != null)
		{
			Set<String> ids = inv.getItems().keySet();
			Iterator<String> idIter = ids.iterator();
			
			while (idIter.hasNext())
				itemsList.add(new ItemProperties(idIter.next()));
				
		}
		
		return itemsList;
	}


	
	/********************************************************************************************************************
	 * 	Map data saving
	 ********************************************************************************************************************/
	
	
	/**
	 * Map updates are always allowed.
	 */
	public boolean isMapUpdateAllowed(String mapId, User requester, Room room)
	{
		return true;
	}


	/**
	 * Writes the map file and returns the save time in milliseconds.
	 */
	public long saveMapData(String mapId, String mapJsonString) throws SaveMapException
	{
		// Build the filepath for the map file storage
		// Default storage path is: openSpace/data/{mapId}.map
		String fileName = OpenSpace.DATA_PATH + mapId + "." + OpenSpace.MAP_FILE_EXT;
		BufferedWriter out = null;
		long result;
		
		try
		{
			FileWriter file = new FileWriter(fileName);
			out = new BufferedWriter(file);
			out.write(mapJsonString);
			
			Logger.logInfo("'" + fileName + "' map file saved");
			result = System.currentTimeMillis();
		}
		catch(IOException e)
		{
			throw new SaveMapException(e.getMessage());
		}
		finally
		{
			try
			{
				if(out != null)
					out.close();
			}
			catch(IOException e)
			{
				throw new SaveMapException(e.getMessage());
			}
		}

		return result;
	}
	

	/********************************************************************************************************************
	 * 	Custom extensions methods
	 ********************************************************************************************************************/	
	
	/**
	 * This can be overridden in a subclass to implement custom initialization logic.
	 */
	public void _init() {}

	/**
	 * This can be overridden in a subclass to implement custom destruction logic (if any).
	 */
	public void _destroy() {}
	
	/**
	 * This can be overridden in a subclass to receive custom JSON commands
	 * 
	 * @param cmd			JSON command
	 * @param data			Optional data object (a JSONObject instance).
	 * @param fromUser		User who sent the command
	 * @param fromRoom		Room ID where the command was sent (can be -1 where not applicable or necessary).
	 */
	public void _handleRequest(String cmd, JSONObject data, User fromUser, int fromRoom) {}
	
	/**
	 * This can be overridden in a subclass to receive custom Actionscript commands
	 * 
	 * @param cmd			Command
	 * @param data			Optional data object (typically a ActionscriptObject instance).
	 * @param fromUser		User who sent the command
	 * @param fromRoom		Room ID where the command was sent (can be -1 where not applicable or necessary).
	 */
	public void _handleRequest(String cmd, ActionscriptObject data, User fromUser, int fromRoom) {}
	
	/**
	 * This can be overridden in a subclass to receive custom XML commands
	 * 
	 * @param cmd			Command
	 * @param param			Optional data (can be null)
	 * @param fromUser		User who sent the command
	 * @param fromRoom		Room ID where the command was sent (can be -1 where not applicable or necessary).
	 */
	public void _handleRequest(String cmd, String[] param, User fromUser, int fromRoom) {}
	
	/**
	 * This can be overridden in a subclass to receive custom internal SFS events
	 * 
	 * @param evt			InternalEventObject that wraps all required objects/parameters for each internal event
	 */
	public void _handleInternalEvent(InternalEventObject evt) {}
	
	
	
	/********************************************************************************************************************
	 * 	Utility methods
	 ********************************************************************************************************************/
	
	public final void sendResponseToClient(LinkedList<SocketChannel> recipients, String responseKey, net.sf.json.JSONObject params)
	{
		if (params == null)
			params = new net.sf.json.JSONObject();
				
		String res = OpenSpace.OPENSPACE_PREFIX + responseKey;
		params.put("_cmd", res);
		
		// Send the response to the broadcasting list
		sendResponse(params, -1, null, recipients);
	}
	
	public final void sendResponseToClient(LinkedList<SocketChannel> recipients, String responseKey, ActionscriptObject params)
	{
		if (params == null)
			params = new ActionscriptObject();
				
		String res = OpenSpace.OPENSPACE_PREFIX + responseKey;
		params.put("_cmd", res);
		
		// Send the response to the broadcasting list
		sendResponse(params, -1, null, recipients);
	}
	
	
	/********************************************************************************************************************
	 * 	Private methods section
	 ********************************************************************************************************************/	
	
	private void sendErrorToUser(User recipient, String responseCode, String message)
	{
        LinkedList<SocketChannel> recipients = new LinkedList<SocketChannel>();
		recipients.add(recipient.getChannel());
		
		net.sf.json.JSONObject params = new net.sf.json.JSONObject();
		if (message != null)
			params.put("err", message);
		
		sendResponseToClient(recipients, responseCode, params);
	}
}
