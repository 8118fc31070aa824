package com.smartfoxserver.openspace.commands;

import com.smartfoxserver.openspace.OpenSpaceExtension;
import com.smartfoxserver.openspace.OpenSpaceSharedData;
import com.smartfoxserver.openspace.constants.Responses;
import com.smartfoxserver.openspace.data.Avatar;

import it.gotoandplay.smartfoxserver.data.User;

import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;

import net.sf.json.JSONObject;

/**
 * This command provides the Client with all the information that it needs to initialize properly.<br/>
 * All the Terrains and Avatar types definitions are sent to the Client all together.
 */
public class ClientInitCommand extends BaseCommand
{
	private User requester;
	
	public ClientInitCommand(OpenSpaceExtension main, OpenSpaceSharedData data, User requester)
	{
		super(main, data);
		this.requester = requester;
	}

	@SuppressWarnings("unchecked")
	public void execute() throws Exception
	{
		// Converted on every request so clients get the current terrain definitions.
		JSONObject terrains = JSONObject.fromObject(this.data.terrains);
		JSONObject avatarTypes = new JSONObject();
		
		Iterator<String> it = this.data.avatarTypes.keySet().iterator();
		
		while (it.hasNext())
		{
			String type = it.next();
			Avatar avatar = this.data.avatarTypes.get(type);
			
			JSONObject avatarJO = new JSONObject();
			
			avatarJO.put("mainClass", avatar.clientMainClass);
			avatarJO.put("ghostClass", avatar.clientGhostClass);
			avatarJO.put("stature", avatar.stature);
			avatarJO.put("terrains", avatar.terrains);
			
			avatarTypes.put(type, avatarJO);
		}
		
		// Init the recipients ensemble- in this case only the requester
		LinkedList<SocketChannel> recipients = new LinkedList<SocketChannel>();
		recipients.add(requester.getChannel());
		
		// Send response to client
		JSONObject params = new JSONObject();
		
		// A null terrain map converts to a JSON null object, so the key is left out rather than
		// sent.
		if (!terrains.isNullObject())
			params.put("terrains", terrains);
	    
	    params.put("avatarTypes", avatarTypes);
	    params.put("use8Dirs", this.data.use8Directions);
	    
	    // Check if OPS must be used
	    if (!((Boolean)this.data.getOpsService().execute(2)))
	    {
	    	params.put("ops", true);
	    }
	    
	    this.main.sendResponseToClient(recipients, Responses.INIT, params);
	}
}
