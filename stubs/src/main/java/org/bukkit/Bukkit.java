// A stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit;

/**
 * Static access to the server that is running.
 */
public final class Bukkit
{
	static Server server;

	public static void broadcastMessage(String message)
	{
		server.broadcastMessage(message);
	}
}
