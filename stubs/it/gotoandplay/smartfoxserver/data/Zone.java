package it.gotoandplay.smartfoxserver.data;

import java.nio.channels.SocketChannel;
import java.util.LinkedHashMap;

/**
 * Host server stand-in: a zone holding rooms by id and users by name.
 */
public class Zone
{
	private final LinkedHashMap<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
	private final LinkedHashMap<String, User> users = new LinkedHashMap<String, User>();
	
	public Room getRoom(int roomId)
	{
		return rooms.get(roomId);
	}
	
	public void addRoom(Room room)
	{
		rooms.put(room.getId(), room);
	}
	
	/**
	 * Returns the named user, logging it in first if it isn't yet.
	 */
	public User getUser(String name)
	{
		return users.computeIfAbsent(name, n -> new User(this, users.size() + 1, n));
	}
	
	public Iterable<User> getUsers()
	{
		return users.values();
	}
	
	public User getUserByChannel(SocketChannel channel)
	{
		for (User user : users.values())
		{
			if (user.getChannel() == channel)
				return user;
		}
		
		return null;
	}
}
