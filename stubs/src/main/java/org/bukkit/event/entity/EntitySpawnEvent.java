// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntitySpawnEvent extends EntityEvent {
  public EntitySpawnEvent (Entity entity) {
    super(entity);
  }
}
