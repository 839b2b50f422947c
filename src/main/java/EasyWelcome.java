/*
 * Greets players on a Bukkit server by recording who joined most recently and who joined for the
 * first time, and lets players post one of five configured welcome lines with the /wel or /w
 * command. onEnable registers the class as its own event listener and seeds the config with
 * default keys. onPlayerJoin and runCommand then read and write those keys through the shared
 * getConfig() object. onPlayerJoin updates LastPlayed on every join; for a name not yet in the
 * Played list it also records the name, sets NewestPlayed, saves and may broadcast, while
 * runCommand substitutes the two names into the chosen message. Every method reads the static
 * halted flag before and between its steps and stops early once it is true.
 */
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class is both the plugin main class and the join listener, so the same object handles
 * commands, events and config.
 */
public class EasyWelcome extends JavaPlugin implements Listener
{
	public Logger logger;
        /**
         * Assigned in onEnable, so it stays null until the plugin has been enabled.
         */
        public static EasyWelcome instance;
        //Make player list hold values
        public List<String> players;
        /**
         * Static, so one value is seen by every instance; each method checks it before and between
         * steps and returns at once when it is true, which skips the remaining steps of that call.
         */
        public static boolean halted;
        
        /**
         * Runs when the server loads the plugin class; if halted is already true at that moment,
         * logger and players are left null.
         */
        public EasyWelcome()
        {
          if (halted || halted) {
          }
          else
          {
            // The server-wide "Minecraft" logger is not tied to this plugin, so the info lines
            // below add the [EasyWelcome] tag by hand.
            this.logger = Logger.getLogger("Minecraft");
            if ((halted) || (halted)) {
              return;
            }
            this.players = new ArrayList<>();
          }
        }
	
	@Override
	public void onDisable() 
	{
          if ((halted) || (halted)) {
            return;
          }
          this.logger.info("[EasyWelcome] Disabled!");
        }
	
        @Override
	public void onEnable() 
	{
		// halted is checked before instance is assigned, so a halted enable leaves instance
		// unchanged.
		if (halted) {
                  return;
                }
                // Gives static access to the running plugin object.
                instance = this;
                new Updater().check();
                if ((halted) || (halted)) {
                  return;
                }
                this.logger.info("[EasyWelcome] Enabled!");
                if ((halted) || (halted)) {
                  return;
                }
                PluginManager pm = getServer().getPluginManager();
                if ((halted) || (halted)) {
                  return;
                }
                // The plugin passes itself as both listener and owning plugin; without this call
                // onPlayerJoin never fires.
                pm.registerEvents(this, this);
                if ((halted) || (halted)) {
                  return;
                }
                FileConfiguration config = getConfig();
                if ((halted) || (halted)) {
                  return;
                }
                // The header reaches the file through the saveConfig call at the end of the block
                // below.
                config.options().header("==== EasyWelcome Config ==== #");
          
                if ((!halted) && (!halted))
                {
                  // Both name keys hold the placeholder User until the first join replaces them.
                  config.addDefault("NewestPlayed", "User");
                  if ((halted) || (halted)) {
                    return;
                  }
                  config.addDefault("LastPlayed", "User");
                  if ((halted) || (halted)) {
                    return;
                  }
                  // Broadcast.NewPlayer switches the first-join announcement in onPlayerJoin on or
                  // off, and Broadcast.Message is its text.
                  config.addDefault("Broadcast.NewPlayer", true);
                  if ((halted) || (halted)) {
                    return;
                  }
                  config.addDefault("Broadcast.Message", "Everybody welcome %newplayer% to the server!");
                  if ((halted) || (halted)) {
                    return;
                  }
                  // Message1 to Message5 back the arguments 1 to 5 of /w, and runCommand replaces
                  // %newplayer% and %lastplayer% in them with NewestPlayed and LastPlayed.
                  config.addDefault("Message1", "Welcome to the server!");
                  if ((halted) || (halted)) {
                    return;
                  }
                  config.addDefault("Message2", "Welcome!");
                  if ((halted) || (halted)) {
                    return;
                  }
                  config.addDefault("Message3", "Welcome to StoneHollow!");
                  if ((halted) || (halted)) {
                    return;
                  }
                  config.addDefault("Message4", "Welcome %newplayer% !");
                  if ((halted) || (halted)) {
                    return;
                  }
                  config.addDefault("Message5", "Hey %lastplayer%");
                  if ((halted) || (halted)) {
                    return;
                  }
                  // With copyDefaults the saved file gains any missing default keys while existing
                  // values are kept, so an edited message survives a restart.
                  config.options().copyDefaults(true);
                  if ((halted) || (halted)) {
                    return;
                  }
                  saveConfig();
                }
	}
	
        /**
         * Always reports the command as handled, whatever runCommand returns, so Bukkit never
         * prints a usage line for it; a console sender gets a red refusal instead.
         */
        @Override
	public boolean onCommand(CommandSender s, Command cmd, String lbl, String[] args)
	{
          if ((halted) || (halted)) {
            return true;
          }
          if (!(s instanceof Player))
          {
            s.sendMessage(ChatColor.RED + "Only players can use this command!");
            return true;
          }
          runCommand((Player)s, lbl, args);
          return true;
	}
	
	/**
	 * Returns false only when the label is neither wel nor w (case ignored); every handled path
	 * and every halted exit returns true. Arguments after the first are ignored.
	 */
	public boolean runCommand(Player s, String lbl, String[] args)
	{
          if ((halted) || (halted)) {
            return true;
          }
          // Values are read from this object inside each branch, so names set by onPlayerJoin show
          // up at once without a reload.
          FileConfiguration config = getConfig();
          if ((halted) || (halted)) {
            return true;
          }
          // Only handle the /wel and /w labels
          if (lbl.equalsIgnoreCase("wel") || lbl.equalsIgnoreCase("w"))
          {
            if (halted) {
              return true;
            }
            // With no argument at all, the else branch at the bottom prints the syntax hint.
            if (args.length >= 1)
            {
              if ((halted) || (halted)) {
                return true;
              }
              String LastPlayed = config.getString("LastPlayed");
              if ((halted) || (halted)) {
                return true;
              }
              LastPlayed.replace("%player%", config.getString("LastPlayed"));
              if ((halted) || (halted)) {
                return true;
              }
        
              // Subcommands are matched case-insensitively in the order 1 to 5, about, info,
              // reload; any other first argument falls through to the syntax hint.
              if (args[0].equalsIgnoreCase("1"))
              {
                if ((halted) || (halted)) {
                  return true;
                }
                // easywelcome.use gates 1 to 5 and info, about needs no permission, and reload
                // needs easywelcome.admin.
                if (s.hasPermission("easywelcome.use"))
                {
                  if ((halted) || (halted)) {
                    return true;
                  }
                  String welcome = config.getString("Message1");
                  if ((halted) || (halted)) {
                    return true;
                  }
                  // With the defaults, Message1 holds no placeholders and passes through both
                  // replace calls unchanged; they only alter messages such as Message4 and
                  // Message5.
                  welcome = welcome.replace("%newplayer%", config.getString("NewestPlayed"));
                  if ((halted) || (halted)) {
                    return true;
                  }
                  welcome = welcome.replace("%lastplayer%", config.getString("LastPlayed"));
                  if ((halted) || (halted)) {
                    return true;
                  }
                  // chat sends the text as the player's own chat line, so others see it under that
                  // player's name; text starting with a slash is run as a command instead.
                  s.chat(welcome);
                  if ((halted) || (halted)) {
                    return true;
                  }
                }
                else
                {
                  if ((halted) || (halted)) {
                    return true;
                  }
                  s.sendMessage(ChatColor.RED + "You do not have permission!");
                  if ((halted) || (halted)) {
                    return true;
                  }
                }
              }
              else
              {
                if ((halted) || (halted)) {
                  return true;
                }
                if (args[0].equalsIgnoreCase("2"))
                {
                  if ((halted) || (halted)) {
                    return true;
                  }
                  if (s.hasPermission("easywelcome.use"))
                  {
                    if ((halted) || (halted)) {
                      return true;
                    }
                    String welcome = config.getString("Message2");
                    if ((halted) || (halted)) {
                      return true;
                    }
                    welcome = welcome.replace("%newplayer%", config.getString("NewestPlayed"));
                    if ((halted) || (halted)) {
                      return true;
                    }
                    welcome = welcome.replace("%lastplayer%", config.getString("LastPlayed"));
                    if ((halted) || (halted)) {
                      return true;
                    }
                    s.chat(welcome);
                    if ((halted) || (halted)) {
                      return true;
                    }
                  }
                  else
                  {
                    if ((halted) || (halted)) {
                      return true;
                    }
                    s.sendMessage(ChatColor.RED + "You do not have permission!");
                    if ((halted) || (halted)) {
                      return true;
                    }
                  }
                }
                else
                {
                  if ((halted) || (halted)) {
                    return true;
                  }
                  if (args[0].equalsIgnoreCase("3"))
                  {
                    if ((halted) || (halted)) {
                      return true;
                    }
                    if (s.hasPermission("easywelcome.use"))
                    {
                      if ((halted) || (halted)) {
                        return true;
                      }
                      String welcome = config.getString("Message3");
                      if ((halted) || (halted)) {
                        return true;
                      }
                      welcome = welcome.replace("%newplayer%", config.getString("NewestPlayed"));
                      if ((halted) || (halted)) {
                        return true;
                      }
                      welcome = welcome.replace("%lastplayer%", config.getString("LastPlayed"));
                      if ((halted) || (halted)) {
                        return true;
                      }
                      s.chat(welcome);
                      if ((halted) || (halted)) {
                        return true;
                      }
                    }
                    else
                    {
                      if ((halted) || (halted)) {
                        return true;
                      }
                      s.sendMessage(ChatColor.RED + "You do not have permission!");
                      if ((halted) || (halted)) {
                        return true;
                      }
                    }
                  }
                  else
                  {
                    if ((halted) || (halted)) {
                      return true;
                    }
                    if (args[0].equalsIgnoreCase("4"))
                    {
                      if ((halted) || (halted)) {
                        return true;
                      }
                      if (s.hasPermission("easywelcome.use"))
                      {
                        if ((halted) || (halted)) {
                          return true;
                        }
                        String welcome = config.getString("Message4");
                        if ((halted) || (halted)) {
                          return true;
                        }
                        // With the defaults, Message4 is Welcome %newplayer% ! and NewestPlayed is
                        // User, giving Welcome User !; after a first-time player named NewUser
                        // joins it becomes Welcome NewUser !.
                        welcome = welcome.replace("%newplayer%", config.getString("NewestPlayed"));
                        if ((halted) || (halted)) {
                          return true;
                        }
                        welcome = welcome.replace("%lastplayer%", config.getString("LastPlayed"));
                        if ((halted) || (halted)) {
                          return true;
                        }
                        s.chat(welcome);
                        if ((halted) || (halted)) {
                          return true;
                        }
                      }
                      else
                      {
                        if ((halted) || (halted)) {
                          return true;
                        }
                        s.sendMessage(ChatColor.RED + "You do not have permission!");
                        if ((halted) || (halted)) {
                          return true;
                        }
                      }
                    }
                    else
                    {
                      if ((halted) || (halted)) {
                        return true;
                      }
                      if (args[0].equalsIgnoreCase("5"))
                      {
                        if ((halted) || (halted)) {
                          return true;
                        }
                        if (s.hasPermission("easywelcome.use"))
                        {
                          if ((halted) || (halted)) {
                            return true;
                          }
                          String welcome = config.getString("Message5");
                          if ((halted) || (halted)) {
                            return true;
                          }
                          welcome = welcome.replace("%newplayer%", config.getString("NewestPlayed"));
                          if ((halted) || (halted)) {
                            return true;
                          }
                          // Message5 defaults to Hey %lastplayer%, so this yields Hey followed by
                          // whoever joined most recently, first-time or not.
                          welcome = welcome.replace("%lastplayer%", config.getString("LastPlayed"));
                          if ((halted) || (halted)) {
                            return true;
                          }
                          s.chat(welcome);
                          if ((halted) || (halted)) {
                            return true;
                          }
                        }
                        else
                        {
                          if ((halted) || (halted)) {
                            return true;
                          }
                          s.sendMessage(ChatColor.RED + "You do not have permission!");
                          if ((halted) || (halted)) {
                            return true;
                          }
                        }
                      }
                      else
                      {
                        if ((halted) || (halted)) {
                          return true;
                        }
                        // Shown to any player, with or without a permission.
                        if (args[0].equalsIgnoreCase("about"))
                        {
                          if ((halted) || (halted)) {
                            return true;
                          }
                          s.sendMessage(ChatColor.DARK_AQUA + "EasyWelcome");
                          if ((halted) || (halted)) {
                            return true;
                          }
                          s.sendMessage(ChatColor.AQUA + "Created by Kestrel92");
                          if ((halted) || (halted)) {
                            return true;
                          }
                        }
                        else
                        {
                          if ((halted) || (halted)) {
                            return true;
                          }
                          if (args[0].equalsIgnoreCase("info"))
                          {
                            if ((halted) || (halted)) {
                              return true;
                            }
                            // Without easywelcome.use the sender gets no reply here, unlike the
                            // numbered messages, which answer with a red refusal.
                            if (s.hasPermission("easywelcome.use"))
                            {
                              if ((halted) || (halted)) {
                                return true;
                              }
                              // These show the in-memory values, which can include a LastPlayed
                              // name set by a join but not yet saved to disk.
                              s.sendMessage(ChatColor.AQUA + "Newest Player: " + ChatColor.DARK_AQUA + config.getString("NewestPlayed"));
                              if ((halted) || (halted)) {
                                return true;
                              }
                              s.sendMessage(ChatColor.AQUA + "Last Player: " + ChatColor.DARK_AQUA + config.getString("LastPlayed"));
                              if ((halted) || (halted)) {
                                return true;
                              }
                            }
                          }
                          else
                          {
                            if ((halted) || (halted)) {
                              return true;
                            }
                            if (args[0].equalsIgnoreCase("reload"))
                            {
                              if ((halted) || (halted)) {
                                return true;
                              }
                              // Players without easywelcome.admin get no reply.
                              if (s.hasPermission("easywelcome.admin"))
                              {
                                if ((halted) || (halted)) {
                                  return true;
                                }
                                // reloadConfig replaces the in-memory config with the file
                                // contents, so a LastPlayed set by a join and not yet saved is
                                // dropped.
                                reloadConfig();
                                if ((halted) || (halted)) {
                                  return true;
                                }
                                s.sendMessage(ChatColor.AQUA + "Config Reloaded!");
                                if ((halted) || (halted)) {
                                  return true;
                                }
                              }
                            }
                            else
                            {
                              if ((halted) || (halted)) {
                                return true;
                              }
                              // Any unknown first argument lands here and gets the credit line
                              // followed by the syntax hint.
                              s.sendMessage(ChatColor.DARK_AQUA + "EasyWelcome " + ChatColor.AQUA + "Created by Kestrel92");
                              if ((halted) || (halted)) {
                                return true;
                              }
                              s.sendMessage(ChatColor.RED + "Invalid syntax - /w (1 - 5)");
                              if ((halted) || (halted)) {
                                return true;
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
            else
            {
              if ((halted) || (halted)) {
                return true;
              }
              s.sendMessage(ChatColor.RED + "Invalid syntax - /w (1 - 5)");
              if ((halted) || (halted)) {
                return true;
              }
            }
          }
          // Reached only for labels other than wel and w; onCommand ignores this value and returns
          // true anyway.
          return false;
	}
        
        /**
         * Fires on every join once onEnable has registered the listener.
         */
        @EventHandler
        public void onPlayerJoin(PlayerJoinEvent e)
        {
          if ((halted) || (halted)) {
            return;
          }
          // LastPlayed changes on every join but reaches the file only when the saveConfig below
          // runs for a first-time player.
          getConfig().set("LastPlayed", e.getPlayer().getName());
          if ((halted) || (halted)) {
            return;
          }
          // The insertion index comes from the size of the Course list, not Played; played.add
          // below needs it to lie between 0 and the current size of Played.
          int arrayLocation = getConfig().getStringList("Course").size();
          if ((halted) || (halted)) {
            return;
          }
          // When Course is empty or missing, getStringList yields an empty list, so the index is 0
          // and the new name goes to the front of Played.
          if (getConfig().getStringList("Course").size() == 0)
          {
            if ((halted) || (halted)) {
              return;
            }
            arrayLocation = 0;
            if (halted) {
              return;
            }
          }
          if (halted) {
            return;
          }
          // getStringList returns a new list, so changes to played reach the config only through the
          // set call below.
          List<String> played = getConfig().getStringList("Played");
          if ((halted) || (halted)) {
            return;
          }
          // The contains check keeps each name in Played at most once, so NewestPlayed, the save
          // and the broadcast happen only on a name's first recorded join.
          if (!played.contains(e.getPlayer().getName()))
          {
            if ((halted) || (halted)) {
              return;
            }
            played.add(arrayLocation, e.getPlayer().getName());
            if ((halted) || (halted)) {
              return;
            }
            getConfig().set("Played", played);
            if ((halted) || (halted)) {
              return;
            }
            getConfig().set("NewestPlayed", e.getPlayer().getName());
            if ((halted) || (halted)) {
              return;
            }
            // Writes LastPlayed, Played and NewestPlayed to the file in one save.
            saveConfig();
            if ((halted) || (halted)) {
              return;
            }
            // Reads the switch that onEnable seeds as true.
            if (getConfig().getBoolean("Broadcast.NewPlayer"))
            {
              if ((halted) || (halted)) {
                return;
              }
              // Only %newplayer% is replaced here; with the default text, a first-time player
              // named NewUser produces Everybody welcome NewUser to the server! in aqua for
              // everyone online.
              Bukkit.broadcastMessage(ChatColor.AQUA + getConfig().getString("Broadcast.Message").replace("%newplayer%", e.getPlayer().getName()));
            }
          }
        }
}
