package com.smartfoxserver.openspace.utils;

/**
 * A service that runs on one argument and returns a result.
 */
public interface IExecutable<T>
{
	public T execute(Object arg);
}
