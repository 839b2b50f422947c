// A stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Fired when a player joins the server.
 */
public class PlayerJoinEvent
{
	private final Player player;

	public PlayerJoinEvent(Player player)
	{
		this.player = player;
	}

	public Player getPlayer()
	{
		return player;
	}
}
