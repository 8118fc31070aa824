package it.gotoandplay.smartfoxserver.extensions;

import it.gotoandplay.smartfoxserver.data.User;
import it.gotoandplay.smartfoxserver.data.Zone;
import it.gotoandplay.smartfoxserver.events.InternalEventObject;
import it.gotoandplay.smartfoxserver.lib.ActionscriptObject;

import java.nio.channels.SocketChannel;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Host server stand-in: the base of an extension loaded into a zone. A response is delivered, as
 * the text a client would get, to the received list of each user whose channel is listed.
 */
public abstract class AbstractExtension
{
	private Zone ownerZone;
	
	public abstract void init();
	
	public abstract void destroy();
	
	public abstract void handleRequest(String cmd, JSONObject data, User fromUser, int fromRoom);
	
	public abstract void handleRequest(String cmd, ActionscriptObject data, User fromUser, int fromRoom);
	
	public abstract void handleRequest(String cmd, String[] params, User fromUser, int fromRoom);
	
	public abstract void handleInternalEvent(InternalEventObject evt);
	
	public Zone getOwnerZone()
	{
		return ownerZone;
	}
	
	public void setOwnerZone(Zone zone)
	{
		ownerZone = zone;
	}
	
	public void sendResponse(net.sf.json.JSONObject obj, int fromRoom, User sender, LinkedList<SocketChannel> recipients)
	{
		deliver(obj.toString(), recipients);
	}
	
	public void sendResponse(ActionscriptObject obj, int fromRoom, User sender, LinkedList<SocketChannel> recipients)
	{
		deliver(obj.toString(), recipients);
	}
	
	private void deliver(String message, LinkedList<SocketChannel> recipients)
	{
		for (SocketChannel channel : recipients)
		{
			User user = ownerZone.getUserByChannel(channel);
			
			if (user != null)
				user.received.add(message);
		}
	}
}
