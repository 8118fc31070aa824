/*
 * Reads whole files into memory.
 */
package it.gotoandplay.smartfoxserver.lib;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Host server stand-in: file helpers.
 */
public class SmartFoxLib
{
	public static byte[] readFile(String fileName) throws IOException
	{
		return Files.readAllBytes(Paths.get(fileName));
	}
}
