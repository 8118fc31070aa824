/*
 * Checked exception whose only state is the message given to its constructor.
 */
package com.smartfoxserver.openspace.exceptions;

public class JoinMapRoomException extends Exception 
{
	public JoinMapRoomException(String msg)
	{
		super(msg);
	}

}
