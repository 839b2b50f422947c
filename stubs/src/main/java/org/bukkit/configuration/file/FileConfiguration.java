// A stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;

/**
 * A YAML config. A dotted path such as Broadcast.NewPlayer names a key in a nested section. A
 * key the file lacks is answered from the defaults, which save writes too once copyDefaults(true)
 * is set; values already in the file are kept.
 */
public class FileConfiguration
{
	private final Map<String, Object> values;
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final Options options = new Options();

	public class Options
	{
		private String header;
		private boolean copyDefaults;

		public Options header(String header)
		{
			this.header = header;
			return this;
		}

		public Options copyDefaults(boolean copyDefaults)
		{
			this.copyDefaults = copyDefaults;
			return this;
		}
	}

	private FileConfiguration(Map<String, Object> values)
	{
		this.values = values == null ? new LinkedHashMap<>() : values;
	}

	/**
	 * Reads the file, or gives an empty config when there is none.
	 */
	public static FileConfiguration load(File file) throws IOException
	{
		if (!file.exists())
		{
			return new FileConfiguration(null);
		}
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
		{
			return new FileConfiguration(new Yaml().load(reader));
		}
	}

	/**
	 * Writes the header as comment lines, then the values: sections in block style, lists of
	 * names in flow style.
	 */
	public void save(File file) throws IOException
	{
		if (options.copyDefaults)
		{
			for (Map.Entry<String, Object> entry : defaults.entrySet())
			{
				if (find(entry.getKey()) == null)
				{
					set(entry.getKey(), entry.getValue());
				}
			}
		}
		file.getParentFile().mkdirs();
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))
		{
			if (options.header != null)
			{
				for (String line : options.header.split("\n"))
				{
					writer.write("# " + line + "\n");
				}
			}
			Yaml yaml = new Yaml(new DumperOptions());
			Node node = yaml.represent(values);
			blockSections(node);
			yaml.serialize(node, writer);
		}
	}

	private static void blockSections(Node node)
	{
		if (node instanceof MappingNode)
		{
			((MappingNode) node).setFlowStyle(DumperOptions.FlowStyle.BLOCK);
			for (NodeTuple tuple : ((MappingNode) node).getValue())
			{
				blockSections(tuple.getValueNode());
			}
		}
	}

	public Options options()
	{
		return options;
	}

	public void addDefault(String path, Object value)
	{
		defaults.put(path, value);
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value)
	{
		Map<String, Object> section = values;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++)
		{
			if (!(section.get(keys[i]) instanceof Map))
			{
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		section.put(keys[keys.length - 1], value);
	}

	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path)
	{
		return Boolean.TRUE.equals(get(path));
	}

	/**
	 * A new list on every call, empty when the key is missing.
	 */
	public List<String> getStringList(String path)
	{
		List<String> list = new ArrayList<>();
		Object value = get(path);
		if (value instanceof List)
		{
			for (Object item : (List<?>) value)
			{
				list.add(String.valueOf(item));
			}
		}
		return list;
	}

	private Object get(String path)
	{
		Object value = find(path);
		return value != null ? value : defaults.get(path);
	}

	private Object find(String path)
	{
		Object node = values;
		for (String key : path.split("\\."))
		{
			if (!(node instanceof Map))
			{
				return null;
			}
			node = ((Map<?, ?>) node).get(key);
		}
		return node;
	}
}
