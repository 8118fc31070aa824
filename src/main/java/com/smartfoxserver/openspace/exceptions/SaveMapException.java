/*
 * Checked exception with serialization warnings suppressed, carrying only a message.
 */
package com.smartfoxserver.openspace.exceptions;

@SuppressWarnings("serial")
public class SaveMapException extends Exception
{
	public SaveMapException(String msg)
	{
		super(msg);
	}
}
