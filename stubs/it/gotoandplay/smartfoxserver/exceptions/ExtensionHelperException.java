package it.gotoandplay.smartfoxserver.exceptions;

/**
 * Host server stand-in: raised by the stand-in ExtensionHelper.
 */
@SuppressWarnings("serial")
public class ExtensionHelperException extends Exception
{
	public ExtensionHelperException(String message)
	{
		super(message);
	}
}
