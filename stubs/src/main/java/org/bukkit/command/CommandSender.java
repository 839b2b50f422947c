// A stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.command;

/**
 * Whoever types a command.
 */
public interface CommandSender
{
	void sendMessage(String message);

	boolean hasPermission(String permission);
}
