/*
 * Checked exception whose only state is the message passed to its constructor.
 */
package com.smartfoxserver.openspace.exceptions;

public class InitializationFailedException extends Exception
{
	public InitializationFailedException(String msg)
	{
		super(msg);
	}
}
