/*
 * Any object, read back as text.
 */
package it.gotoandplay.smartfoxserver.data;

/**
 * Host server stand-in: a user variable.
 */
public class UserVariable
{
	private final Object value;
	
	public UserVariable(Object value)
	{
		this.value = value;
	}
	
	public String getValue()
	{
		return String.valueOf(value);
	}
	
	public int getIntValue()
	{
		return Integer.parseInt(getValue());
	}
}
