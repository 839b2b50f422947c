// A stand-in for the Bukkit server, not the real one: no Minecraft world, only plug-ins, players and a console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads plug-in jars from their plugin.yml, with data folders under plugins/, then takes console
 * lines: join NAME, op NAME, NAME: TEXT (a command when TEXT starts with /), /COMMAND (run by the
 * console, which has every permission) and stop. Log lines, chat, messages to a player or the
 * console and broadcasts go to out.
 */
public class Server
{
	private final File root;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, Player> players = new HashMap<>();
	private final Logger log = Logger.getLogger("Minecraft");
	private final Handler handler = new Handler()
	{
		@Override
		public void publish(LogRecord record)
		{
			print("[" + record.getLevel() + "] " + record.getMessage());
		}

		@Override
		public void flush()
		{
		}

		@Override
		public void close()
		{
		}
	};
	private final CommandSender consoleSender = new CommandSender()
	{
		@Override
		public void sendMessage(String message)
		{
			print(message);
		}

		@Override
		public boolean hasPermission(String permission)
		{
			return true;
		}
	};

	public Server(File root, PrintStream out)
	{
		this.root = root;
		this.out = out;
		Bukkit.server = this;
		log.setUseParentHandlers(false);
		log.addHandler(handler);
	}

	/**
	 * java -jar bukkit-stub.jar PLUGIN.jar, run in the server's folder; console lines on standard
	 * input until stop or its end.
	 */
	public static void main(String[] args) throws IOException, ReflectiveOperationException
	{
		Server server = new Server(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
		server.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line = in.readLine();
		while (line != null && server.console(line))
		{
			line = in.readLine();
		}
		server.stop();
	}

	/**
	 * Reads the jar's plugin.yml, creates its main class, hands it its data folder, description
	 * and this server, and enables it.
	 */
	public JavaPlugin load(File jar) throws IOException, ReflectiveOperationException
	{
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		PluginDescriptionFile description;
		try (InputStream in = loader.findResource("plugin.yml").openStream())
		{
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
		plugin.init(this, description, new File(root, "plugins/" + description.getName()));
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	/**
	 * Runs one console line; false for stop.
	 */
	public boolean console(String line)
	{
		int colon = line.indexOf(':');
		try
		{
			if (line.trim().equals("stop"))
			{
				return false;
			}
			else if (line.startsWith("join "))
			{
				Player player = player(line.substring(5).trim());
				print(player.getName() + " joined the game");
				pluginManager.callEvent(new PlayerJoinEvent(player));
			}
			else if (line.startsWith("op "))
			{
				player(line.substring(3).trim()).setOp(true);
			}
			else if (line.startsWith("/"))
			{
				dispatch(consoleSender, line.substring(1).trim());
			}
			else if (colon > 0)
			{
				player(line.substring(0, colon).trim()).chat(line.substring(colon + 1).trim());
			}
			else
			{
				print("Unknown console line: " + line);
			}
		}
		catch (InvocationTargetException e)
		{
			log.severe("Could not run '" + line + "': " + e.getCause());
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			log.severe("Could not run '" + line + "': " + e);
		}
		return true;
	}

	public void stop()
	{
		for (JavaPlugin plugin : plugins)
		{
			plugin.onDisable();
		}
		log.removeHandler(handler);
	}

	private Player player(String name)
	{
		return players.computeIfAbsent(name, n -> new Player(this, n));
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public void print(String line)
	{
		out.println(line);
	}

	public void broadcastMessage(String message)
	{
		print(message);
	}

	/**
	 * Hands a command to the plug-in whose plugin.yml declares its label as a name or an alias.
	 */
	public void dispatch(CommandSender sender, String commandLine)
	{
		String[] words = commandLine.split(" ");
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		for (JavaPlugin plugin : plugins)
		{
			for (Map.Entry<String, Object> command : plugin.getDescription().getCommands().entrySet())
			{
				Object aliases = command.getValue() instanceof Map ? ((Map<?, ?>) command.getValue()).get("aliases") : null;
				List<?> labels = aliases instanceof List ? (List<?>) aliases : aliases == null ? List.of() : List.of(aliases);
				if (command.getKey().equalsIgnoreCase(words[0]) || labels.stream().anyMatch(label -> words[0].equalsIgnoreCase(String.valueOf(label))))
				{
					plugin.onCommand(sender, new Command(command.getKey()), words[0], args);
					return;
				}
			}
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
	}

	/**
	 * The default that a plug-in's plugin.yml gives the permission, or op when none declares it.
	 */
	public String permissionDefault(String permission)
	{
		for (JavaPlugin plugin : plugins)
		{
			Object declared = plugin.getDescription().getPermissions().get(permission);
			Object value = declared instanceof Map ? ((Map<?, ?>) declared).get("default") : null;
			if (value != null)
			{
				return String.valueOf(value);
			}
		}
		return "op";
	}
}
