/*
 * Ensures the assets library for one id is present and current in the shared library cache. Under
 * the main extension monitor it reuses a cached library when main reports it up to date, and
 * otherwise reloads it from main.loadLibraryData and replaces it in the library manager. A reload
 * also clears the map cache when it holds entries. Every failure during reload surfaces as
 * LoadLibraryException.
 */
package com.smartfoxserver.openspace.commands;

import com.smartfoxserver.openspace.OpenSpaceExtension;
import com.smartfoxserver.openspace.OpenSpaceSharedData;
import com.smartfoxserver.openspace.data.AssetsLibrary;
import com.smartfoxserver.openspace.exceptions.LoadLibraryException;
import com.smartfoxserver.openspace.utils.Logger;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

public class LoadLibraryCommand extends BaseCommand
{
    private String libraryId;
    
    public LoadLibraryCommand(OpenSpaceExtension main, OpenSpaceSharedData data, String libraryId)
    {
        super(main, data);
        this.libraryId = libraryId;
    }

    @Override
    public void execute() throws Exception
    {
        synchronized (main)
        {
            boolean doLoad = true;
            // A library is reloaded when it is not cached or when main.isLibraryUpToDate rejects
            // its lastUpdateOn.
            AssetsLibrary library = data.libraryManager.getAssetsLibrary(libraryId);
            if (library != null)
            {
                if (main.isLibraryUpToDate(libraryId, library.getLastUpdateOn()))
                    doLoad = false;
            }
            if (doLoad)
            {
                try
                {
                    String libraryJson = main.loadLibraryData(libraryId);
                    JSONObject libraryData = JSONObject.fromObject(libraryJson);
                    library = new AssetsLibrary(libraryId, libraryData);
                    data.libraryManager.addAssetsLibrary(library);
                    
                    // The library changed, so cached maps built on the old one are dropped
                    if (data.mapManager.cacheSize() > 0)
                    {
                        data.mapManager.clearCache();
                        Logger.logInfo("Maps' cache cleared due to library reloading");
                    }
                }
                catch (JSONException e)
                {
                    // Caught before the general handler so that parse errors keep the library id
                    // in their message.
                    throw new LoadLibraryException("Library '" + libraryId + "' JSON parsing error. " + e.getMessage());
                }
                catch (Exception e)
                {
                    // Any other failure is wrapped with only its message, not as a cause, so
                    // callers that catch LoadLibraryException see every reload failure from this
                    // step.
                    throw new LoadLibraryException(e.getMessage());
                }
            }
            else
            {
                Logger.logInfo("Library '" + libraryId + "' already available in cache");
            }
        }
    }
}
