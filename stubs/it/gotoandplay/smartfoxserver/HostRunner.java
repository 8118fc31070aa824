package it.gotoandplay.smartfoxserver;

import it.gotoandplay.smartfoxserver.data.Room;
import it.gotoandplay.smartfoxserver.data.User;
import it.gotoandplay.smartfoxserver.data.Zone;
import it.gotoandplay.smartfoxserver.extensions.AbstractExtension;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Host server stand-in: the start. It plays the host's part and no more: it creates a zone, loads
 * the extension into it, then drives it from a script, one line each ('#' starts a comment):
 *
 *   room ID NAME [MAPID|- [PASSWORD]]   declares a room; MAPID is set as its _os_mapId variable
 *   var USER NAME VALUE                 sets one of the user's own variables, as a client does
 *   USER ROOMID COMMAND [JSON]          sends a JSON request from the user in that room;
 *                                       $ver stands for the last map version the user received
 *
 * It prints each script line, the extension's log, and every response as "-> USER: JSON".
 * Usage: HostRunner [SCRIPT|-] [EXTENSION_CLASS]; run it from the folder that holds openSpace/.
 */
public class HostRunner
{
	public static void main(String[] args) throws Exception
	{
		String extensionClass = args.length > 1 ? args[1] : "com.smartfoxserver.openspace.OpenSpaceExtension";
		BufferedReader script = args.length > 0 && !args[0].equals("-")
			? new BufferedReader(new FileReader(args[0]))
			: new BufferedReader(new InputStreamReader(System.in));
		
		Zone zone = new Zone();
		AbstractExtension extension = (AbstractExtension) Class.forName(extensionClass).getDeclaredConstructor().newInstance();
		extension.setOwnerZone(zone);
		extension.init();
		
		HashMap<String, String> versions = new HashMap<String, String>();
		String line;
		
		while ((line = script.readLine()) != null)
		{
			line = line.trim();
			
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			
			System.out.println("> " + line);
			String[] words = line.split("\\s+", 4);
			
			if (words[0].equals("room"))
			{
				words = line.split("\\s+");
				Room room = new Room(Integer.parseInt(words[1]), words[2], words.length > 4 ? words[4] : null);
				
				if (words.length > 3 && !words[3].equals("-"))
					room.setVariable("_os_mapId", words[3]);
				
				zone.addRoom(room);
			}
			else if (words[0].equals("var"))
			{
				zone.getUser(words[1]).setVariable(words[2], words[3]);
			}
			else
			{
				User user = zone.getUser(words[0]);
				String json = words.length > 3 ? words[3].replace("$ver", String.valueOf(versions.get(user.getName()))) : "{}";
				extension.handleRequest(words[2], new JSONObject(json), user, Integer.parseInt(words[1]));
			}
			
			for (User user : zone.getUsers())
			{
				for (String message : user.received)
				{
					System.out.println("-> " + user.getName() + ": " + message);
					JSONObject reply = new JSONObject(message);
					
					if (reply.has("ver"))
						versions.put(user.getName(), reply.getString("ver"));
				}
				
				user.received.clear();
			}
		}
		
		extension.destroy();
	}
}
