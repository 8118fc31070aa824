/*
 * Holds one avatar type's definition in public fields that are filled in after construction.
 * toString joins them with "|", e.g. type "hero" with only stature 0 set gives
 * "hero|null|null|0|null".
 */
package com.smartfoxserver.openspace.data;

import java.util.Set;

public class Avatar
{
	public String type;
	public String clientMainClass;
	public String clientGhostClass;
	public int stature;
	
	// Terrains and Speed modifiers
	public Set<String> terrains;

	public Avatar(String type)
	{
		this.type = type;
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder(String.valueOf(type)).append("|").append(clientMainClass).append("|").append(clientGhostClass).append("|").append(stature).append("|").append(terrains).toString();
	}
}
