// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit;

import java.util.List;

import org.bukkit.plugin.PluginManager;

public interface Server {
  List<World> getWorlds ();

  PluginManager getPluginManager ();
}
