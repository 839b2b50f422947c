// A stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/**
 * A player on the stand-in server. Chat that starts with / runs as a command.
 */
public class Player implements CommandSender
{
	private final Server server;
	private final String name;
	private boolean op;

	public Player(Server server, String name)
	{
		this.server = server;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setOp(boolean op)
	{
		this.op = op;
	}

	public void chat(String text)
	{
		if (text.startsWith("/"))
		{
			server.dispatch(this, text.substring(1));
		}
		else
		{
			server.print("<" + name + "> " + text);
		}
	}

	@Override
	public void sendMessage(String message)
	{
		server.print("[to " + name + "] " + message);
	}

	/**
	 * As plugin.yml's default for the permission says: true everyone, op operators only, false
	 * nobody; a permission no plug-in declares is for operators only.
	 */
	@Override
	public boolean hasPermission(String permission)
	{
		String value = server.permissionDefault(permission);
		return value.equals("true") || value.equals("op") && op;
	}
}
