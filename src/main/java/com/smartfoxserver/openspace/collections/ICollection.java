/*
 * Shared contract for generic containers; Array2 implements it, and its toArray hands back the
 * backing cell array itself.
 */
package com.smartfoxserver.openspace.collections;

import java.util.Iterator;

public interface ICollection<T>
{
	public boolean contains(T obj);
	public void clear();
	public Iterator<T> getIterator();
	public int getSize();
	public boolean isEmpty();
	public T[] toArray();
}
