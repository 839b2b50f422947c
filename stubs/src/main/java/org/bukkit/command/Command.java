// A stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.command;

/**
 * A command that a plug-in declares in its plugin.yml.
 */
public class Command
{
	private final String name;

	public Command(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
