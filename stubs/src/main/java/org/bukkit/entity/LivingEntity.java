// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
  double getHealth ();

  double getMaxHealth ();
}
