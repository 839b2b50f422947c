// A stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * A plug-in's plugin.yml: its name, main class, version, commands and permissions.
 */
public class PluginDescriptionFile
{
	private final Map<String, Object> values;

	public PluginDescriptionFile(InputStream in)
	{
		values = new Yaml().load(in);
	}

	public String getName()
	{
		return String.valueOf(values.get("name"));
	}

	public String getMain()
	{
		return String.valueOf(values.get("main"));
	}

	public String getVersion()
	{
		return String.valueOf(values.get("version"));
	}

	public Map<String, Object> getCommands()
	{
		return section("commands");
	}

	public Map<String, Object> getPermissions()
	{
		return section("permissions");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> section(String key)
	{
		Object section = values.get(key);
		return section instanceof Map ? (Map<String, Object>) section : Map.of();
	}
}
