package it.gotoandplay.smartfoxserver.data;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Host server stand-in: a connected user. Its channel is an unconnected socket channel that only
 * identifies the user as a recipient; what the extension sends it is kept in received.
 */
public class User
{
	public final HashMap<String, Object> properties = new HashMap<String, Object>();
	public final List<String> received = new ArrayList<String>();
	
	private final Zone zone;
	private final int userId;
	private final String name;
	private final SocketChannel channel;
	private final HashMap<String, UserVariable> variables = new HashMap<String, UserVariable>();
	
	User(Zone zone, int userId, String name)
	{
		this.zone = zone;
		this.userId = userId;
		this.name = name;
		
		try
		{
			channel = SocketChannel.open();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
	
	public Zone getZone()
	{
		return zone;
	}
	
	public int getUserId()
	{
		return userId;
	}
	
	public String getName()
	{
		return name;
	}
	
	public SocketChannel getChannel()
	{
		return channel;
	}
	
	public UserVariable getVariable(String varName)
	{
		return variables.get(varName);
	}
	
	public void setVariable(String varName, Object value)
	{
		variables.put(varName, new UserVariable(value));
	}
}
