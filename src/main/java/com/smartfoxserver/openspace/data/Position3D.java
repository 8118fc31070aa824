package com.smartfoxserver.openspace.data;

/**
 * A position on a map grid: x and y on the level, z the level.
 */
public class Position3D
{
	private final int px;
	private final int py;
	private final int pz;
	
	public Position3D(int px, int py, int pz)
	{
		this.px = px;
		this.py = py;
		this.pz = pz;
	}
	
	public int getPx()
	{
		return px;
	}
	
	public int getPy()
	{
		return py;
	}
	
	public int getPz()
	{
		return pz;
	}
	
	@Override
	public String toString()
	{
		return "(" + px + "," + py + "," + pz + ")";
	}
}
