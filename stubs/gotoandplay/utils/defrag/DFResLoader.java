package gotoandplay.utils.defrag;

import java.io.InputStream;

/**
 * Stand-in for an outside class loader that can't be had here. The real one decodes a hidden class
 * bundle; this one decodes nothing: init reads nothing from the stream it is given (null included)
 * and classes resolve through the parent loader.
 */
public class DFResLoader extends ClassLoader
{
	public DFResLoader(ClassLoader parent)
	{
		super(parent);
	}
	
	public void init(InputStream bundle)
	{
	}
}
