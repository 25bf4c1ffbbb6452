// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
  /** Keeps each @EventHandler method of the listener. */
  void registerEvents (Listener listener, Plugin plugin);

  /** Hands the event to each kept method whose parameter type it is. */
  void callEvent (Event event);
}
