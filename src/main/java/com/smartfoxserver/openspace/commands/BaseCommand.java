/*
 * Abstract base that stores the extension and shared server data passed to each command's
 * constructor, so subclasses can read both from execute.
 */
package com.smartfoxserver.openspace.commands;

import com.smartfoxserver.openspace.OpenSpaceExtension;
import com.smartfoxserver.openspace.OpenSpaceSharedData;

public abstract class BaseCommand implements ICommand
{
	protected OpenSpaceExtension main;
	protected OpenSpaceSharedData data;
	
	public BaseCommand(OpenSpaceExtension main, OpenSpaceSharedData data)
	{
		this.main = main;
		this.data = data;
	}
}
