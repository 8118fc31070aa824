/*
 * Checked exception that carries nothing beyond the message passed in.
 */
package com.smartfoxserver.openspace.exceptions;

public class UpdateMapException extends Exception
{
	public UpdateMapException(String msg)
	{
		super(msg);
	}
}
