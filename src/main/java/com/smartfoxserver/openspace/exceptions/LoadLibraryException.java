/*
 * Checked exception that carries nothing beyond the message passed in.
 */
package com.smartfoxserver.openspace.exceptions;

public class LoadLibraryException extends Exception
{
	public LoadLibraryException(String message)
	{
		super(message);
	}
}
