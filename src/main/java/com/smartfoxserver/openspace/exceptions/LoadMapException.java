/*
 * Checked exception with serialization warnings suppressed, carrying only a message.
 */
package com.smartfoxserver.openspace.exceptions;

@SuppressWarnings("serial")
public class LoadMapException extends Exception
{
	public LoadMapException(String msg)
	{
		super(msg);
	}
}
