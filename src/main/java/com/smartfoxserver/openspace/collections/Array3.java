package com.smartfoxserver.openspace.collections;

import com.smartfoxserver.openspace.data.Position3D;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

/**
 * The <code>Array3</code> class is a container to handle data in a 3D-Array.<br/>
 * Data are stored internally in a linear array, that is used by the <code>Array3</code> class to create 
 * a virtual 3D-array of any desired size.   
 */

public class Array3<T>
{
	private static final String NEW_LINE = System.getProperty("line.separator");
	
    /**
     * Cell (x, y, z) lives at z*width*height + y*width + x: layer by layer, each layer row by row.
     */
    private volatile int _width;
    private volatile int _height;
    private volatile int _depth;
    
    private Object[] _data;
    
    public Array3(int width, int height, int depth)
    {
    	// Non-positive sizes are clamped to 1, as in Array2.
    	this._width = width <= 0 ? 1 : width;
    	this._height = height <= 0 ? 1 : height;
    	this._depth = depth <= 0 ? 1 : depth;
 
    	this._data = new Object[this._width * this._height * this._depth];
    }
    
    
    /**
     * Gets the item located at the given coordinates
     * 
     * @param x The X-axis coordinate
     * @param y The Y-axis coordinate
     * @param z The Z-axis coordinate
     * 
     * @return The object at the requested coordinates
     */
    
    @SuppressWarnings("unchecked")
	public T get(int x, int y, int z)
    {
    	// Only the flat index is bounds-checked: in a 4x3x2 array, (x=5, y=0, z=0) gives index 5
    	// and returns the cell (1, 1, 0).
    	int i = (z * this._width * this._height) + (y*this._width) + x;
    	
    	if (i >= 0 && i < this._data.length)
    	{
    		return (T) this._data[i];		
    	}
    	else
    	{
    		// A flat index outside the data gives null rather than an exception, so null means
    		// either an empty cell or outside the array.
    		return null;
    	}
    }

    
    /**
     * Gets the item located at the given Position3D coordinates
     * 
     * @param pos3D The coordinates given by the <code>Position3D</code> object
     * 
     * @return The object at the requested coordinates
     */
    
    public T get(Position3D pos3D)
    {
    	return this.get(pos3D.getPx(), pos3D.getPy(), pos3D.getPz());
    }
    
    
    /**
     * Sets an item at the given coordinates
     * 
     * @param x The X-axis coordinate
     * @param y The Y-axis coordinate
     * @param z The Z-axis coordinate
     * @param item The item to be set on the <code>Array3</code>
     * 
     */
    
    public void set(int x, int y, int z, T item)
    {
    	// No bounds check: a flat index outside the data throws ArrayIndexOutOfBoundsException; an
    	// off-grid coordinate that still lands inside the data writes to another cell.
    	this._data[(z * this._width * this._height) + (y*this._width) + x] = item;
    }
    
    
    /**
     * Sets an item at the given Position3D coordinate
     * 
     * @param pos3D The coordinates given by the <code>Position3D</code> object
     * @param item The item to be set on the <code>Array3</code>
     * 
     */
    
    public void set(Position3D pos3D, T item)
    {
    	this.set(pos3D.getPx(), pos3D.getPy(), pos3D.getPz(), item);
    }
    
    
    /**
     * Gets the base width of the <code>Array3</code>
     * 
     * @return the integer width
     */
    
    public int getWidth()
    {
    	return this._width;
    }
    
    
    /**
     * Sets the width of the <code>Array3</code>.
     * If the new width is smaller than the current one, the array will be truncated.
     * Otherwise <code>null</code> values will be added up to the new width.
     * 
     * @param width The new width of the array 
     */
    
    public void setWidth(int width)
    {
    	this.resize(width, this._height, this._depth);
    }

    
    /**
     * Gets the height of the <code>Array3</code>
     * 
     * @return the integer height
     */
    
    public int getHeight()
    {
    	return this._height;
    }
    
    /**
     * Sets the height of the <code>Array3</code>.
     * If the new height is smaller than the current one, the array will be truncated.
     * Otherwise <code>null</code> values will be added up to the new height.
     * 
     * @param height The new height of the array 
     */
    
    public void setHeight(int height)
    {
    	this.resize(this._width, height, this._depth);
    }
    
    
    /**
     * Gets the depth of the <code>Array3</code>
     * 
     * @return the integer depth
     */
    
    public int getDepth()
    {
    	return this._depth;
    }
    
    /**
     * Sets the depth of the <code>Array3</code>.
     * If the new depth is smaller than the current one, the array will be truncated.
     * Otherwise <code>null</code> values will be added up to the new depth.
     * 
     * @param depth The new depth of the array 
     */
    
    public void setDepth(int depth)
    {
    	this.resize(this._width, this._height, depth);
    }
    
    
    /**
     * Sets the dimensions of the array. If the new dimensions are smaller than the current ones 
     * the array will be truncated.
     * Otherwise <code>null</code> values will be added up to the new dimensions.
     * 
     * @param w The new width
     * @param h The new height
     * @param d The new depth
     */
    
    public void resize(int w, int h, int d)
    {
    	w = w<=0 ? 1 : w;
    	h = h<=0 ? 1 : h;
    	d = d<=0 ? 1 : d;
    	
    	Object[] newData = new Object[w*h*d];
    	int minx = Math.min(w, this._width);
    	int miny = Math.min(h, this._height);
    	int minz = Math.min(d, this._depth);
    	
    	for (int z =0; z < minz; z++)
    	{
    	    // Layer offsets differ between old and new sizes, so each layer and row is re-based
    	    // separately.
    	    int t1 = z * w * h;
    	    int t2 = z * this._width * this._height;
    	    
    	    for (int y =0; y < miny; y++)
    	    {
    		    int t3 = y * w;
    		    int t4 = y * this._width;
    		
    		    for (int x = 0; x < minx; x++)
    		    {
    			    // Only the overlap of old and new sizes is copied; the rest stays null.
    			    newData[t1+t3+x] = this._data[t2+t4+x];
    		    }
    	    }	
    	}
    	
    	this._width = w;
    	this._height = h;
    	this._depth = d;
    	
    	this._data = newData;
    }

    
    /**
     * Clears the <code>Array3</code> cells
     */
    
    public void clear()
    {
    	Arrays.fill(this._data, null);
    }
    
    
    /**
     * Checks if the <code>Array3</code> contains a specific object
     * 
     * @param obj The object to be searched in the 3D-array
     * @return <code>true</code> if the object in contained in the <code>Array3</code>, <code>false</code> otherwise
     */
    
    public boolean contains(T obj)
    {
    	for (int j = 0; j < this._data.length; j++)
    	{
    		if (Objects.equals(this._data[j], obj)) 
    		{
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    
    /**
     * Gets a specific layer (2D-array) out of the <code>Array3</code>
     * 
     * @param z The layer index (z coordinate)
     * 
     * @return The requested <code>Array2</code> layer
     */
    
    @SuppressWarnings("unchecked")
    public Array2<T> getLayer(int z)
    {
    	Array2<T> arr2 = new Array2<T>(this._width, this._height);
    	// Layer z starts at z*width*height; with a 4x3 layer, z=2 starts at 24.
    	int offset = z * this._width * this._height;
    	
    	for (int x = 0; x < this._width; x++)
    	{
    		for (int y = 0; y < this._height; y++)
    		{
    			// No check on z: a layer index out of range throws ArrayIndexOutOfBoundsException
    			// here.
    			arr2.set(x, y, (T) this._data[offset + (y*this._width)+x]);
    		}
    	}
    	
    	return arr2;
    }
 
    
    public Iterator<T> getIterator()
    {
    	throw new UnsupportedOperationException("This method is not currently implmented in this version.");
    }
    
    
    /**
     * Gets the size of the <code>Array3</code>
     * 
     * @return The integer size of the <code>Array3</code>
     */
    
    public int getSize()
    {
    	return this._data.length;
    }
    
    
    /**
     * If <code>true</code> the <code>Array3</code> is empty
     * 
     * @return A boolean value
     */
    
    public boolean isEmpty()
    {
    	// Always false, as in Array2: at least one cell always exists.
    	return false;
    }
    
    
    /**
     * Gets the internal linear array of <code>Array3</code>
     * 
     * @return The linear array containing all <code>Array3</code> data
     */
    
    public Object[] toArray()
    {
    	// Returns the backing array itself, not a copy.
    	return this._data;
    }
    
    
    @Override
	public String toString()
	{
		return String.format("Array3: width:%s, height: %s, depth: %s", this._width, this._height, this._depth);
	}
    
    
    /**
	 * Returns a textual representation of the 3D <code>Array3</code>
	 * 
	 * @return The string representation
	 */
    
	public String getDump()
	{
		StringBuilder buf = new StringBuilder(toString());
		buf.append(NEW_LINE);
		
		for (int d = 0; d < this._depth; d++)
		{
			buf.append("<<< Depth: "+d + " >>>").append(NEW_LINE).append(get2DDump(d)).append(NEW_LINE);
		}
		
		return buf.toString();
	}
	
	
	/**
	 * Returns the textual representation of a layer (<code>Array2</code>) of the <code>Array3</code>
	 * @param depth the layer index (depth)
	 * 
	 * @return The string representation
	 */
	
	private String get2DDump(int depth)
	{
		StringBuilder buf = new StringBuilder();

		for (int y =0; y < this._height; y++)
		{
			for (int x =0; x < this._width; x++)
			{
				T item = this.get(x, y, depth);
				// Empty cells print as "?" to keep the columns aligned.
				buf.append(item == null ? "?" : item);
			}
			
			buf.append(NEW_LINE);
		}
		
		return buf.toString();
	}
}
