package com.smartfoxserver.openspace.commands;

/**
 * A unit of work run by the extension; execute may throw to stop it.
 */
public interface ICommand
{
	/**
	 * Executes the Command
	 * @throws Exception If command executing must be stopped
	 */
	public void execute() throws Exception;
}
