/*
 * Keeps users keyed by name in join order, so getAllUsers lists them as they joined and a
 * same-named user replaces the earlier one.
 */
package it.gotoandplay.smartfoxserver.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Host server stand-in: a room with its users, an optional password and room variables.
 */
public class Room
{
	private final int id;
	private final String name;
	private final String password;
	private final HashMap<String, String> variables = new HashMap<String, String>();
	private final LinkedHashMap<String, User> users = new LinkedHashMap<String, User>();
	
	public Room(int id, String name, String password)
	{
		this.id = id;
		this.name = name;
		this.password = password;
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getPassword()
	{
		return password;
	}
	
	public String getVariable(String varName)
	{
		return variables.get(varName);
	}
	
	public void setVariable(String varName, String value)
	{
		variables.put(varName, value);
	}
	
	public boolean contains(String userName)
	{
		return users.containsKey(userName);
	}
	
	public User getUserByName(String userName)
	{
		return users.get(userName);
	}
	
	public User[] getAllUsers()
	{
		return users.values().toArray(new User[0]);
	}
	
	public User[] getAllUsersButOne(User user)
	{
		List<User> others = new ArrayList<User>(users.values());
		others.remove(user);
		
		return others.toArray(new User[0]);
	}
	
	public void addUser(User user)
	{
		users.put(user.getName(), user);
	}
	
	public void removeUser(User user)
	{
		users.remove(user.getName());
	}
}
