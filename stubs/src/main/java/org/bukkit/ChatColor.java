// A stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit;

/**
 * Colours put in front of a text as Minecraft's section-sign codes.
 */
public enum ChatColor
{
	DARK_AQUA('3'), RED('c'), AQUA('b');

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return "\u00A7" + code;
	}
}
