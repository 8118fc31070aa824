package com.smartfoxserver.openspace.collections;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

/**
* The <code>Array2</code> class is a handy tool to hold 2D values in a linear array.
* 
*/
public class Array2<T> implements ICollection<T>
{
    /**
     * Cells are stored row by row: cell (x, y) lives at index y*width+x, so width must match the
     * row length of _data.
     */
    private volatile int _width;
    private volatile int _height;
    private T[] _data;

    
    /**
     * Creates a new <code>Array2</code> instance
     * 
     * @param width The base width of the <code>Array2</code>
     * @param height The base height of the <code>Array2</code> 
     */
    
    @SuppressWarnings("unchecked")
	public Array2(int width, int height)
    {
    	// Non-positive sizes are clamped to 1 so the backing array always has at least one cell.
    	this._width = width <=0 ? 1 : width;
    	this._height = height <=0 ? 1 : height;
        this._data = (T[]) new Object[this._width*this._height];
    }
    
    // used for direct instancing and copy
    public Array2(int width, int height, T[] data)
    {
    	this._width = width;
    	this._height = height;
        this._data = data;
    }
    
    /**
     * The base width of the array
     * 
     * @return The integer width value
     */
    
    public int getWidth()
    {
    	return this._width;
    }
    
    /**
     * Sets the width of the array. If the new width is smaller than the current one the array will be truncated, 
     * it will be extended with <code>null</code> cells otherwise.
     * 
     * @param width The new width of the <code>Array2</code>
     */
    
    public void setWidth(int width)
    {
    	// Goes through resize, so a non-positive width becomes 1 and existing cells are re-laid
    	// out for the new row length.
    	this.resize(width, this._height);
    }
    
    /**
     * The base height of the array
     * 
     * @return The integer height value
     */
    public int getHeight()
    {
    	return this._height;
    }
    
    /**
     * Sets the height of the array. If the new height is smaller than the current one the array will be truncated, 
     * it will be extended with <code>null</code> cells otherwise.
     * 
     * @param height The new height of the <code>Array2</code>
     */
    
    public void setHeight(int height) 
    {
        this.resize(this._width, height);
    }
    
    /**
     * Fills the array with a given value.<br/>
     * <br/>
     * - Example<br/>
     * 	<code>
	 * 		...<br/>
	 * 		String filler = "0";<br/>
	 * 		foo.fill(filler);<br/>
	 *		...<br/>
	 * </code><br/>
     * 
     * @param item The item that will fill the <code>Array2</code>
     */
    
    public void fill(T item)
    {
    	Arrays.fill(this._data, item);
    }
    
    
    /**
     * Get the item at given coordinates
     * 
     * @param x The column number
     * @param y The row number
     *
     * @return The value at the given coordinates
     */
    
    public T get(int x, int y)
    {
    	if (x >= 0 && x < this._width && y >= 0 && y < this._height)
    	{
    		// Row-major index: in a 4-wide array, (x=1, y=2) maps to 2*4+1 = 9.
    		return this._data[y*this._width+x]; 
    	}
    	
    	// The bounds check above is inclusive of 0 and exclusive of width and height, whatever the
    	// message text says.
    	throw new ArrayIndexOutOfBoundsException(String.format("Current range is 0 < X < %s, 0 < Y < %s. Requested: %s, %s", this._width, this._height, x, y));
    }
    
    
    /**
     * Set the value of the item at given coordinates
     * 
     * @param x The column number
     * @param y The row number
     * @param item The item
     *
     */
    
    public void set(int x, int y, T item)
    {
    	if (x >= 0 && x < this._width && y >= 0  && y < this._height)
    	{
    		this._data[y*this._width+x] = item;
    	}
    	else
    	{
    		throw new ArrayIndexOutOfBoundsException(String.format("Current range is 0 < X < %s, 0 < Y < %s. Requested: %s, %s", this._width, this._height, x, y));
    	}
    }
    
    
    /**
     * Resize the <code>Array2</code>.
     * If new dimensions are smaller than the current size the array will be truncated. 
     * @param w The new width
     * @param h The new height
     */
    
    @SuppressWarnings("unchecked")
	public void resize(int w, int h)
    {
    	// Same clamping as the constructor, so resizing to 0 or less yields a 1-cell dimension
    	// rather than an empty array.
    	w = w<=0 ? 1 : w;
    	h = h<=0 ? 1 : h;
    	
    	Object[] newData = new Object[w*h];
    	int minx = Math.min(w, this._width);
    	int miny = Math.min(h, this._height);
    	
    	for (int y =0; y < miny; y++)
    	{
    		// Rows start at different offsets in the old and new arrays when the width changes, so
    		// each row is copied separately.
    		int t1 = y*w;
    		int t2 = y*this._width;
    		
    		for (int x = 0; x < minx; x++)
    		{
    			// Only the overlapping block of min(w,width) by min(h,height) cells survives; new
    			// cells stay null.
    			newData[t1+x] = this._data[t2+x];
    		}
    	}
    	
    	// Sizes are written before _data, so a concurrent reader can briefly see the new sizes
    	// with the old array.
    	this._width = w;
    	this._height = h;
    	this._data= (T[]) newData;
    }
    
    /**
     * Get an entire row
     * 
     * @param y the row index to retrieve
     *
     * @return The row
     */
    
    @SuppressWarnings("unchecked")
	public T[] getRow(int y)
    {
    	if (y < 0 || y >= this._height)
    	{
    		throw new ArrayIndexOutOfBoundsException(String.format("Row range: 0 - %s. Requested: %s", this._height, y));
    	}
    	else
    	{
    		int offset = y * this._width;
    		Object[] row = new Object[this._width];
    		
    		// Returns a copy of the row; writing into it does not change the Array2.
    		System.arraycopy(this._data, offset, row, 0, this._width);
    		
    		return (T[]) row;
    	}
    }
    
    /**
     * Get an entire column
     * 
     * @param x The column index to retrieve
     *
     * @return The set of cells in the requested column
     */
    
    @SuppressWarnings("unchecked")
	public T[] getCol(int x)
    {
    	if (x < 0 || x >= this._width)
    	{
    		throw new ArrayIndexOutOfBoundsException(String.format("Column range: 0 - %s. Requested: %s", this._width, x));
    	}
    	else
    	{
    		Object[] column = new Object[this._height];
    		
    		for (int j = 0; j < this._height; j++)
    		{
    			column[j] = this._data[j*this._width+x];
    		}
    		
    		return (T[]) column;
    	}
    }
    
    public void shiftLeft()
    {
    	throw new UnsupportedOperationException("This method is not implmented in this version.");
    }
    
    public void shiftRight()
    {
    	throw new UnsupportedOperationException("This method is not implmented in this version.");
    }
    
    public void shiftUp()
    {
    	throw new UnsupportedOperationException("This method is not implmented in this version.");
    }
    
    public void shiftDown()
    {
    	throw new UnsupportedOperationException("This method is not implmented in this version.");
    }
    
    
    /**
     * Appends a new row at the bottom of the <code>Array2</code>
     * 
     * @param row the row to be appended
     */
    
    @SuppressWarnings("unchecked")
	public void appendRow(T[] row)
    {
    	if (row.length != this._width)
    	{
    		throw new IllegalArgumentException(String.format("Row length doesn't match Array2 width! Expected: %s, Found: %s", this._width, row.length));
    	}
    	
    	// Rows are contiguous, so a new bottom row is just the old data followed by the row.
    	Object[] newData = new Object[this._data.length + row.length];
    	
    	System.arraycopy(this._data, 0, newData, 0, this._data.length);
    	System.arraycopy(row, 0, newData, this._data.length, row.length);
    	
    	this._data = (T[]) newData;
    	this._height++;
    }
    
    
    /**
     * Appends a new row at the top of the <code>Array2</code>
     * 
     * @param row the row to be prepended
     */
    
    @SuppressWarnings("unchecked")
	public void prependRow(T[] row)
    {
    	if (row.length != this._width)
    	{
    		throw new IllegalArgumentException(String.format("Row lenght doesn't match Array2 width! Expected: %s, Found: %s", this._width, row.length));
    	}
    	
    	// The prepended row goes first and every old cell moves down by one full width.
    	Object[] newData  = new Object[this._data.length + this._width];
    	
    	System.arraycopy(row, 0, newData, 0, row.length);
    	System.arraycopy(this._data, 0, newData, row.length, this._data.length);
    	
    	this._data = (T[]) newData;
    	this._height++;
    }
    
    /**
     * Inserts a new column at the left-most side of the <code>Array2</code>
     * 
     * @param col The column array
     */
    
    public void prependCol(T[] col)
    {
    	if (col.length != this._height)
    	{
    		throw new IllegalArgumentException(String.format("Col lenght doesn't match Array2 height! Expected: %s, Found: %s", this._height, col.length));
    	}
    	
    	// Columns are not contiguous, so a wider temporary grid is filled cell by cell and its
    	// array adopted.
    	Array2<T> newData = new Array2<T>(_width + 1, _height);
    	
    	for (int y = 0; y < this._height; y++)
    	{
    		newData.set(0, y, col[y]);
    		
    		// Bound uses <= because getWidth() is still the old width here; the new grid has one
    		// more column.
    		for (int x = 1; x <= getWidth(); x++)
    		{
    			newData.set(x, y, this.get(x-1, y));
    		}
    	}
    	
    	// _data is swapped before _width is increased, so the two are briefly out of step.
    	this._data = newData.toArray();
    	this._width++;
    }
    
    /**
     * Inserts a new column at the right-most side of the <code>Array2</code>
     * 
     * @param col The column array
     */
    
    public void appendCol(T[] col)
    {
    	if (col.length != this._height)
    	{
    		throw new IllegalArgumentException(String.format("Col lenght doesn't match Array2 height! Expected: %s, Found: %s", this._height, col.length));
    	}
    	
    	Array2<T> newData = new Array2<T>(_width + 1, _height);
    	
    	for (int y = 0; y < this._height; y++)
    	{
    		int x = 0;
    		
    		for (x = 0; x < this._width; x++)
    		{
    			newData.set(x, y, this.get(x, y));
    		}
    		
    		newData.set(x, y, col[y]);
    	}
    	
    	this._data = newData.toArray();
    	this._width++;
    }
    
    
    /**
     * Reverses the order of all the cells in the linear array.
     * Width and height are left unchanged.
     */
    
    @SuppressWarnings("unchecked")
	public void transpose()
    {
    	// Reverses the linear order: in a 2x2 grid index 0 swaps with 3 and 1 with 2, turning the
    	// grid 180 degrees.
    	Object[] newData = new Object[this._data.length];
    	int count = this._data.length - 1;
    	
    	for (int i = 0; i < this._data.length; i++)
    	{
    		newData[i] = this._data[count--];
    	}
    	
    	this._data = (T[]) newData;
    }
    
    /**
     * Clears the <code>Array2</code> cells
     */
    
    public void clear()
    {
    	Arrays.fill(this._data, null);
    }
    
    /**
     * Checks is an object is present in the <code>Array2</code>
     * 
     * @param obj The object to be searched
     * 
     * @return <code>true</code> if the object is present, <code>false</code> otherwise
     */
    
    public boolean contains(T obj)
    {
    	for (int j = 0; j < this._data.length; j++)
    	{
    		// Objects.equals lets a null argument match empty cells.
    		if (Objects.equals(this._data[j], obj))
    		{
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    public Iterator<T> getIterator()
    {
    	throw new UnsupportedOperationException("This method is not currently implmented in this version.");
    }

    /**
     * Gets the size of the <code>Array2</code>
     * 
     * @return The integer size of the <code>Array2</code>
     */
    
    public int getSize()
    {
    	// Counts every cell, including null ones, so it is always width*height for arrays built by
    	// this class.
    	return this._data.length;
    }
    
    /**
     * If <code>true</code> the <code>Array2</code> is empty
     * 
     * @return A boolean value
     */
    
    public boolean isEmpty()
    {
    	// Always false: the backing array has at least one cell, even if every cell is null.
    	return false;
    }
    
    /**
     * Gets the internal linear array of <code>Array2</code>
     * 
     * @return The linear array containing all <code>Array2</code> data
     */
    
    public T[] toArray()
    {
    	// Returns the backing array itself, so writes through it change this Array2.
    	return this._data;
    }

	@Override
	public String toString()
	{
		return String.format("Array2: width:%s, height: %s", this._width, this._height);
	}
	
	/**
	 * Returns a textual representation of the 2D <code>Array2</code>
	 * 
	 * @return The string representation
	 */
	
	public String getDump()
	{
		String newLine = System.getProperty("line.separator");
		StringBuilder buf = new StringBuilder(toString());
		buf.append(newLine);
		
		for (int y =0; y < this._height; y++)
		{
			for (int x =0; x < this._width; x++)
			{
				T item = this.get(x, y);
				// Null cells print as "?" so every row in the dump keeps its width.
				buf.append(item == null ? "?" : item);
			}
			
			buf.append(newLine);
		}
		
		return buf.toString();
	}
	
	/**
	 * Creates a copy of the <code>Array2</code> object (the cells are not cloned)
	 * 
	 * @return The copy of the <code>Array2</code>
	 */
	@SuppressWarnings("unchecked")
	public Array2<T> copy()
	{
		// Shallow copy: the new Array2 has its own backing array but shares the cell objects.
		Object[] newData = new Object[this._data.length];
		
		System.arraycopy(this._data, 0, newData, 0, this._data.length);
		
		return new Array2<T>(this.getWidth(), this.getHeight(), (T[]) newData);
	}
}
