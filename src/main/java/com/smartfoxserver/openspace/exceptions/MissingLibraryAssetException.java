/*
 * Checked exception that carries nothing beyond the message passed in.
 */
package com.smartfoxserver.openspace.exceptions;

public class MissingLibraryAssetException extends Exception
{
	public MissingLibraryAssetException(String message)
	{
		super(message);
	}
}
