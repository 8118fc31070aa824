/*
 * Checked exception that carries nothing beyond the message passed in.
 */
package com.smartfoxserver.openspace.exceptions;

public class LoadInventoryException extends Exception
{
	public LoadInventoryException(String message)
	{
		super(message);
	}
}
