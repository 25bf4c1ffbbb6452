// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit.entity;

public interface Entity {
  EntityType getType ();

  String getCustomName ();

  void setCustomName (String name);
}
