// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.LivingEntity;

public interface World {
  List<LivingEntity> getLivingEntities ();
}
