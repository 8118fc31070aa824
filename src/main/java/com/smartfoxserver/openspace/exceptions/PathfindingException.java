/*
 * Unchecked exception that DefaultPathFinderManager throws for positions without a node and
 * DefaultPathFinder throws when its quit time runs out.
 */
package com.smartfoxserver.openspace.exceptions;

@SuppressWarnings("serial")
public class PathfindingException extends RuntimeException
{

	public PathfindingException(String message) 
	{
		super(message);
	}

}
