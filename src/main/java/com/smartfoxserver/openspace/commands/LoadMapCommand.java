/*
 * Handles a user's request to load the map of a room: it checks that the room exists and has a
 * map, joins the requester to it when not already inside, then makes sure the library and map data
 * are cached and sends the map back. Before joining, the avatar position variables are saved and
 * reset to -1, and they are restored if the join fails. The previously joined map room, kept in a
 * user property, is passed to the join. The join runs under data.lock and the loading under the
 * main extension monitor shared with the other loaders. Room problems raise JoinMapRoomException
 * and loading problems raise LoadMapException.
 */
package com.smartfoxserver.openspace.commands;

import com.smartfoxserver.openspace.OpenSpaceExtension;
import com.smartfoxserver.openspace.OpenSpaceSharedData;
import com.smartfoxserver.openspace.constants.OpenSpace;
import com.smartfoxserver.openspace.constants.Responses;
import com.smartfoxserver.openspace.data.MapDataContainer;
import com.smartfoxserver.openspace.exceptions.JoinMapRoomException;
import com.smartfoxserver.openspace.exceptions.LoadLibraryException;
import com.smartfoxserver.openspace.exceptions.LoadMapException;
import com.smartfoxserver.openspace.exceptions.MissingLibraryAssetException;
import com.smartfoxserver.openspace.utils.Logger;
import com.smartfoxserver.openspace.utils.Utility;

import it.gotoandplay.smartfoxserver.data.Room;
import it.gotoandplay.smartfoxserver.data.User;
import it.gotoandplay.smartfoxserver.data.UserVariable;
import it.gotoandplay.smartfoxserver.exceptions.ExtensionHelperException;
import it.gotoandplay.smartfoxserver.extensions.ExtensionHelper;

import java.nio.channels.SocketChannel;
import java.util.LinkedList;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

public class LoadMapCommand extends BaseCommand
{
    /**
     * mapRoomId is both the room joined and the "rId" sent back to the client, and password is
     * passed to the join.
     */
    private final User requester;
    private final int fromRoom;
    private final int mapRoomId;
    private final String password;

    public LoadMapCommand(OpenSpaceExtension main, OpenSpaceSharedData data, User requester, int fromRoom, int mapRoomId, String password)
    {
        super(main, data);
        this.requester = requester;
        this.fromRoom = fromRoom;
        this.mapRoomId = mapRoomId;
        this.password = password;
    }

    @Override
    public void execute() throws Exception
    {
        Logger.logInfo("Map load request received from user " + Utility.getRequesterString(requester));
        
        // join user to specified room
        Room room = Utility.getRoomById(main.getOwnerZone(), mapRoomId);
        if (room != null)
        {
            String mapId = Utility.getMapIdByRoomId(main.getOwnerZone(), mapRoomId);
            if (mapId != null)
            {
                // Membership is tested by user name; a user already in the room skips the join and
                // goes straight to loading the map.
                if (room.getUserByName(requester.getName()) == null) // requester not in room
                {
                    Logger.logInfo("Joining user " + Utility.getRequesterString(requester) + " to Room " + Utility.getRoomString(room));
                    // Save current position variables, so they can be restored in case we fail to join the requested room
                    UserVariable px = requester.getVariable(OpenSpace.OPENSPACE_PREFIX + OpenSpace.PX_USERVAR);
                    UserVariable py = requester.getVariable(OpenSpace.OPENSPACE_PREFIX + OpenSpace.PY_USERVAR);
                    UserVariable pz = requester.getVariable(OpenSpace.OPENSPACE_PREFIX + OpenSpace.PZ_USERVAR);
                    // Reset the avatar position before joining
                    Utility.setUserAvatarPosition(requester, -1, -1, -1, -1, true);
                    // The previously joined map room is left when joining the new one
                    Integer prevMapRoomId = (Integer) requester.properties.get(OpenSpace.OPENSPACE_PREFIX + OpenSpace.PREVROOMID_USERPROP);
                    if (prevMapRoomId == null)
                        prevMapRoomId = -1;
                    
                    // Join to room
                    boolean joinOk;
                    try
                    {
                        // Joins are serialized on the shared data lock, and an
                        // ExtensionHelperException is treated the same as a false return.
                        synchronized (data.lock)
                        {
                            joinOk = ExtensionHelper.instance().joinRoom(requester, prevMapRoomId, mapRoomId, true, password, false, true);
                        }
                    }
                    catch (ExtensionHelperException e)
                    {
                        joinOk = false;
                    }
                    if (!joinOk)
                    {
                        // Only x, y and z are restored, and only when all three existed; otherwise
                        // the position stays at the -1 values set before the join.
                        if (px != null && py != null && pz != null)
                            Utility.setUserAvatarPosition(requester, px.getIntValue(), py.getIntValue(), pz.getIntValue(), -1, true);
                        throw new JoinMapRoomException("Unable to join requested Room (id:" + mapRoomId + ")");
                    }
                    
                    Logger.logInfo("Room " + Utility.getRoomString(room) + " joined; now loading associated map '" + mapId);
                    // Recorded after the join so that the next map load leaves this room when
                    // joining another.
                    requester.properties.put(OpenSpace.OPENSPACE_PREFIX + OpenSpace.PREVROOMID_USERPROP, mapRoomId);
                    loadMap(mapId);
                }
                else
                {
                    Logger.logInfo("Room " + Utility.getRoomString(room) + " already joined; now loading associated map '" + mapId);
                    // No join is needed, but the map is still loaded and sent, so repeated
                    // requests re-deliver it.
                    loadMap(mapId);
                }
            }
            else
            {
                throw new JoinMapRoomException("No map associated with Room " + Utility.getRoomString(room));
            }
        }
        else
        {
            throw new JoinMapRoomException("Room with id " + mapRoomId + " doesn't exist");
        }
    }

    /**
     * The library id is the project id taken from the map id. The library is loaded before the map
     * lookup because a library reload clears the map cache, which forces the map to be rebuilt
     * against the new library. A cached map is reused only when main.isMapUpToDate accepts its
     * lastUpdateOn. Library, JSON and missing-asset failures become LoadMapException.
     */
    private void loadMap(String mapId) throws Exception
    {
        synchronized (main)
        {
            String libraryId = Utility.getProjetIdFromMapId(mapId);
            if (libraryId == null)
                throw new LoadMapException("Unable to retrieve library id for map '" + mapId + "'");
            
            Logger.logInfo("Loading assets library for map '" + mapId + "'");
            try
            {
                // load library if necessary
                LoadLibraryCommand cmd = new LoadLibraryCommand(main, data, libraryId);
                cmd.execute();

                // load map data if necessary
                boolean doLoad = true;
                MapDataContainer map = data.mapManager.getMapDataContainer(mapId);
                if (map != null)
                {
                    if (main.isMapUpToDate(mapId, map.getLastUpdateOn()))
                        doLoad = false;
                }
                if (doLoad)
                {
                    // The object from main.loadMapData is run through the shared ops service, and
                    // the result is cast to JSONObject before the container is built.
                    JSONObject mapData = (JSONObject) data.getOpsService().execute(main.loadMapData(mapId));
                    // The container is built from the library currently in the cache, which the
                    // library load just above has made current.
                    map = new MapDataContainer(mapId, mapData, data.libraryManager.getAssetsLibrary(libraryId), data);
                    data.mapManager.addMapDataContainer(map);
                }
                else
                {
                    Logger.logInfo("Map '" + mapId + "' already available in cache");
                }

                // dispatch data
                sendMapToRequester(mapId);
            }
            catch (LoadLibraryException e)
            {
                throw new LoadMapException(e.getMessage());
            }
            catch (JSONException e)
            {
                throw new LoadMapException("Map '" + mapId + "' JSON parsing error. " + e.getMessage());
            }
            catch (MissingLibraryAssetException e)
            {
                throw new LoadMapException(e.getMessage());
            }
        }
    }

    /**
     * Reads the map from the cache filled by loadMap and sends it to the requester only. The
     * response holds the extended map data as a string, its version, the project id and the room
     * id.
     */
    private void sendMapToRequester(String mapId)
    {
        MapDataContainer map = data.mapManager.getMapDataContainer(mapId);
        
        LinkedList<SocketChannel> recipients = new LinkedList<SocketChannel>();
        recipients.add(requester.getChannel());
        JSONObject params = new JSONObject();
        params.put("map", map.getExtendedData().toString());
        params.put("ver", map.getVersion());
        params.put("pId", Utility.getProjetIdFromMapId(mapId));
        params.put("rId", mapRoomId);
        main.sendResponseToClient(recipients, Responses.LOAD_MAP, params);
        Logger.logInfo("Map '" + mapId + "' sent to user " + Utility.getRequesterString(requester));
    }
}
