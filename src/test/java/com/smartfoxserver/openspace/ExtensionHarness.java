package com.smartfoxserver.openspace;

import it.gotoandplay.smartfoxserver.data.Room;
import it.gotoandplay.smartfoxserver.data.User;
import it.gotoandplay.smartfoxserver.data.Zone;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.BeforeEach;

/**
 * Lays out a fresh copy of the shipped openSpace/ folder in the test working folder and joins a
 * real extension to the host stand-in's zone: room 1 is a lobby, room 2 holds the map demo#garden.
 */
public abstract class ExtensionHarness
{
	protected static final Path FOLDER = Paths.get("openSpace");
	
	protected Zone zone = new Zone();
	protected OpenSpaceExtension extension;
	
	@BeforeEach
	public void layOut() throws IOException
	{
		if (Files.exists(FOLDER))
		{
			try (Stream<Path> files = Files.walk(FOLDER))
			{
				files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		}
		
		Path shipped = Paths.get(System.getProperty("basedir", "../.."), "openSpace");
		
		try (Stream<Path> files = Files.walk(shipped))
		{
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, FOLDER.resolve(shipped.relativize(file).toString()));
		}
		
		zone.addRoom(new Room(1, "Lobby", null));
		addMapRoom(2, "demo#garden", null);
	}
	
	protected void addMapRoom(int id, String mapId, String password)
	{
		Room room = new Room(id, "Room" + id, password);
		room.setVariable("_os_mapId", mapId);
		zone.addRoom(room);
	}
	
	protected void write(String file, String text) throws IOException
	{
		Files.writeString(FOLDER.resolve(file), text);
	}
	
	/**
	 * Rewrites the shipped configuration with one value replaced.
	 */
	protected void configure(String from, String to) throws IOException
	{
		write("OpenSpace_server.xml", Files.readString(FOLDER.resolve("OpenSpace_server.xml")).replace(from, to));
	}
	
	protected <T extends OpenSpaceExtension> T start(T ext)
	{
		ext.setOwnerZone(zone);
		ext.init();
		extension = ext;
		return ext;
	}
	
	protected User user(String name, String avatarType)
	{
		User user = zone.getUser(name);
		
		if (avatarType != null)
			user.setVariable("_os_type", avatarType);
		
		return user;
	}
	
	protected void send(User user, int fromRoom, String cmd, String json)
	{
		extension.handleRequest(cmd, new org.json.JSONObject(json), user, fromRoom);
	}
	
	/**
	 * Joins the users to the map room of room 2 and drops the map replies.
	 */
	protected void joinGarden(User... users)
	{
		for (User user : users)
		{
			send(user, 1, "_os_map", "{room:2,pwd:''}");
			user.received.clear();
		}
	}
	
	/**
	 * Takes the one message the user received since the last call; null when there is none.
	 */
	protected JSONObject reply(User user)
	{
		if (user.received.isEmpty())
			return null;
		
		if (user.received.size() > 1)
			throw new AssertionError(user.getName() + " received more than one message: " + user.received);
		
		return JSONObject.fromObject(user.received.remove(0));
	}
	
	protected int position(User user, String var)
	{
		return user.getVariable("_os_" + var).getIntValue();
	}
}
