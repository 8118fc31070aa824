package com.smartfoxserver.openspace.utils;

import it.gotoandplay.smartfoxserver.data.Room;

/**
 * Receives the extension's map notifications for server-side application logic.
 */
public interface IOpenSpaceEventsListener
{
	/**
	 * Called after a map was updated at runtime and its users were told to reload it.
	 * 
	 * @param room			The room the map belongs to
	 */
	public void onMapUpdated(Room room);
}
