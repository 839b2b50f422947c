// A stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.event;

/**
 * An object whose @EventHandler methods get the events they take.
 */
public interface Listener
{
}
