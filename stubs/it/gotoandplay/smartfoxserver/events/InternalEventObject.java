package it.gotoandplay.smartfoxserver.events;

/**
 * Host server stand-in: an internal server event handed to an extension. The stand-in raises no
 * events of its own and the extension reads nothing from it.
 */
public class InternalEventObject
{
}
