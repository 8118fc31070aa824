/*
 * Serves a user's request for an inventory: it resolves the inventory id, makes sure the matching
 * assets library and inventory data are in the shared caches, then sends the requester a
 * LOAD_INVENTORY response. The id is either given by the client or derived from the map of the
 * room the request came from; the same id is used as the library id. All loading runs while
 * synchronized on the main extension object, the same monitor LoadLibraryCommand and
 * LoadMapCommand's map loading take, so cache reloads do not interleave. Library, JSON and
 * missing-asset failures are rethrown as LoadInventoryException.
 */
package com.smartfoxserver.openspace.commands;

import com.smartfoxserver.openspace.OpenSpaceExtension;
import com.smartfoxserver.openspace.OpenSpaceSharedData;
import com.smartfoxserver.openspace.constants.Responses;
import com.smartfoxserver.openspace.data.AssetsLibrary;
import com.smartfoxserver.openspace.data.Inventory;
import com.smartfoxserver.openspace.data.ItemProperties;
import com.smartfoxserver.openspace.exceptions.LoadInventoryException;
import com.smartfoxserver.openspace.exceptions.LoadLibraryException;
import com.smartfoxserver.openspace.exceptions.MissingLibraryAssetException;
import com.smartfoxserver.openspace.utils.Logger;
import com.smartfoxserver.openspace.utils.Utility;

import it.gotoandplay.smartfoxserver.data.User;

import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;

import org.json.JSONObject;

public class LoadInventoryCommand extends BaseCommand
{
    /**
     * fromRoom is only consulted when inventoryId is null, and filterParams is handed to
     * main.getInventoryItemsList to choose which items are sent.
     */
    private User requester;
    private int fromRoom;
    private String inventoryId;
    private JSONObject filterParams;
    
    public LoadInventoryCommand(OpenSpaceExtension main, OpenSpaceSharedData data, User requester, int fromRoom, String inventoryId, JSONObject filterParams)
    {
        super(main, data);
        this.requester = requester;
        this.fromRoom = fromRoom;
        this.inventoryId = inventoryId;
        this.filterParams = filterParams;
    }

    @Override
    public void execute() throws Exception
    {
        // The nested LoadLibraryCommand locks the same monitor again; Java monitors are reentrant,
        // so this thread does not block itself.
        synchronized (main)
        {
            // With no explicit id, the inventory id is derived as room id to map id to project id;
            // either lookup returning null aborts with LoadInventoryException.
            if (inventoryId == null)
            {
                String mapId = Utility.getMapIdByRoomId(main.getOwnerZone(), fromRoom);
                if (mapId == null)
                    throw new LoadInventoryException("Unable to retrieve inventory id: map id is null");
                
                inventoryId = Utility.getProjetIdFromMapId(mapId);
                if (inventoryId == null)
                    throw new LoadInventoryException("Unable to retrieve inventory id from map id '" + mapId + "'");
            }
            else
            {
                Logger.logInfo("Inventory '" + inventoryId + "' requested by user " + Utility.getRequesterString(requester));
            }
            
            Logger.logInfo("Loading assets library for inventory '" + inventoryId + "'");
            try
            {
                // load library if necessary
                LoadLibraryCommand cmd = new LoadLibraryCommand(main, data, inventoryId);
                // The library is loaded first, under the same id as the inventory, because the
                // response also carries the library assets referenced by the items.
                cmd.execute();

                // load inventory data if necessary
                boolean doLoad = true;
                // A cached inventory is reused only when main reports it up to date for its
                // lastUpdateOn; otherwise it is rebuilt from main.loadInventoryData and added to
                // the inventory manager.
                Inventory inventory = data.inventoryManager.getInventory(inventoryId);
                if (inventory != null)
                {
                    if (main.isInventoryUpToDate(inventoryId, inventory.getLastUpdateOn()))
                        doLoad = false;
                }
                if (doLoad)
                {
                    String invJson = main.loadInventoryData(inventoryId);
                    // A malformed JSON string makes fromObject throw JSONException, which is
                    // caught below and reported with the inventory id.
                    net.sf.json.JSONObject invData = net.sf.json.JSONObject.fromObject(invJson);
                    inventory = new Inventory(inventoryId, invData);
                    data.inventoryManager.addInventory(inventory);
                }
                else
                {
                    Logger.logInfo("Inventory '" + inventoryId + "' already available in cache");
                }

                // dispatch data
                sendInventoryToRequester(inventoryId);
            }
            catch (LoadLibraryException e)
            {
                throw new LoadInventoryException(e.getMessage());
            }
            catch (JSONException e)
            {
                throw new LoadInventoryException("Inventory '" + inventoryId + "' JSON parsing error. " + e.getMessage());
            }
            catch (MissingLibraryAssetException e)
            {
                throw new LoadInventoryException(e.getMessage());
            }
        }
    }

    /**
     * Builds and sends the response from the caches filled by execute, so it must only run after
     * both the library and the inventory are loaded. The item list comes from
     * main.getInventoryItemsList, and each entry's raw JSON is taken from the inventory by id.
     * Items with non-empty server-side properties also add those properties under their id in a
     * separate "params" object.
     */
    private void sendInventoryToRequester(String inventoryId) throws Exception
    {
        Inventory inventory = data.inventoryManager.getInventory(inventoryId);
        AssetsLibrary library = data.libraryManager.getAssetsLibrary(inventoryId);
        
        // Get the (filtered) assets data
        List<ItemProperties> itemsList = main.getInventoryItemsList(inventoryId, filterParams, requester);
        net.sf.json.JSONObject inventoryData = new net.sf.json.JSONObject();
        net.sf.json.JSONObject serverPropertiesData = new net.sf.json.JSONObject();
        
        if (inventory.customPropsNames != null)
        {
            // The custom property names are sent under "cpk" only when the inventory has them.
            inventoryData.put("cpk", inventory.customPropsNames);
        }
        inventoryData.put("items", new JSONArray());
        Iterator<ItemProperties> iter = itemsList.iterator();
        while (iter.hasNext())
        {
            ItemProperties i = iter.next();
            net.sf.json.JSONObject item = inventory.getItems().get(i.getId());
            inventoryData.getJSONArray("items").add(item);
            
            // Additional properties
            if (i.getProperties() != null && i.getProperties().size() > 0)
            {
                serverPropertiesData.put(i.getId(), i.getProperties());
            }
        }
        // The library selects the assets needed by the collected items array, so only assets for
        // the filtered items are sent.
        net.sf.json.JSONObject libraryData = library.getInventoryAssets(inventoryData.getJSONArray("items"));
        
        // Only the requester's channel receives the response.
        LinkedList<SocketChannel> recipients = new LinkedList<SocketChannel>();
        recipients.add(requester.getChannel());
        net.sf.json.JSONObject params = new net.sf.json.JSONObject();
        params.put("id", inventoryId);
        params.put("inv", inventoryData);
        params.put("lib", libraryData);
        // "params" is only included when at least one item had server-side properties.
        if (serverPropertiesData.size() > 0)
        {
            params.put("params", serverPropertiesData);
        }
        main.sendResponseToClient(recipients, Responses.LOAD_INVENTORY, params);
        Logger.logInfo("Inventory sent to user " + Utility.getRequesterString(requester));
    }
}
