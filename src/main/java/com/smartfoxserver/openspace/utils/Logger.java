package com.smartfoxserver.openspace.utils;

/**
 * The extension's log; switched off by EnableLog 0 in the configuration file.
 */
public class Logger
{
	public static boolean enableLogging = true;
	
	public static void logInfo(String message)
	{
		log("INFO", message);
	}
	
	public static void logWarning(String message)
	{
		log("WARNING", message);
	}
	
	public static void logError(String message)
	{
		log("ERROR", message);
	}
	
	private static void log(String level, String message)
	{
		if (enableLogging)
			System.out.println("[" + level + "] " + message);
	}
}
