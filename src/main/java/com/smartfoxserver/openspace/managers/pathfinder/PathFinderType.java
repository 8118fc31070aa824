/*
 * Chooses which IPathfinder DefaultPathFinderManager builds; CONCURRENT selects
 * ConcurrentPathfinder.
 */
package com.smartfoxserver.openspace.managers.pathfinder;

public enum PathFinderType 
{
	SYNCHRONIZED, 
	
	CONCURRENT
}
