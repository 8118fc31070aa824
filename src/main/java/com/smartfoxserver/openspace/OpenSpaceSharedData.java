package com.smartfoxserver.openspace;

import com.smartfoxserver.openspace.data.Avatar;
import com.smartfoxserver.openspace.managers.DefaultPathFinderManager;
import com.smartfoxserver.openspace.managers.IPathFinderManager;
import com.smartfoxserver.openspace.managers.InventoryManager;
import com.smartfoxserver.openspace.managers.LibraryManager;
import com.smartfoxserver.openspace.managers.MapManager;
import com.smartfoxserver.openspace.managers.pathfinder.PathFinderType;
import com.smartfoxserver.openspace.utils.IExecutable;
import com.smartfoxserver.openspace.utils.Logger;

import gotoandplay.utils.defrag.DFResLoader;

import java.util.Map;

/**
 * Extension scoped data shared between commands, handlers and commands/services threads.
 */
public class OpenSpaceSharedData
{
	public PathFinderType pathFinderType;					// Path finding algorithm
	public int maxPfTimeBeforeWarning;						// Threshold over which path calculation produces a warning being logged
	public int maxPfTimeBeforeQuit;							// Threshold over which path calculation is not executed
	public boolean logPathData;								// Defines if to log pathfinding passable-map data when no path is found
	public Map<String, Integer> terrains;
	public boolean use8Directions;							// Defines if search in the pathfinding algorithm should take place in 8 directions (default is 4)
	public Map<String, Avatar> avatarTypes;					// Avatar types
	public LibraryManager libraryManager;					// Utility class to manage map tiles and objects libraries
	public MapManager mapManager;							// Maps cache manager
	public InventoryManager inventoryManager;				// Inventories cache manager
	public IPathFinderManager pathManager;					// Pathfinder manager instance
	public Object lock;										// Global lock used to synchronize certain operations on maps
	
	private IExecutable<Object> opsService;
	
	public OpenSpaceSharedData()
	{
		ClassLoader currentCL = OpenSpaceSharedData.class.getClassLoader();
		try
		{
			DFResLoader dfResLoader = new DFResLoader(currentCL);
			
			// Load the OPS library resource
			dfResLoader.init(currentCL.getResourceAsStream("OPS"));
			
			// Load and instance the OPS Service
			Class<?> clazz = dfResLoader.loadClass("it.gotoandplay.ops.OPSService");
			opsService = (IExecutable<Object>)clazz.newInstance();
		}
		catch (Exception e)
		{
			Logger.logWarning("Initialization error: " + e);
		}
	}
	
	public void initialize()
	{
		libraryManager = new LibraryManager();
		mapManager = new MapManager();
		inventoryManager = new InventoryManager();
		pathManager = new DefaultPathFinderManager(pathFinderType, maxPfTimeBeforeWarning, maxPfTimeBeforeQuit);
		lock = new Object();
	}
	
	
	
	public IExecutable<Object> getOpsService()
	{
		return opsService;
	}
}
