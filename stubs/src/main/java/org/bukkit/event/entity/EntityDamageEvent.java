// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent extends EntityEvent {
  private final double damage;
  private boolean cancelled;

  public EntityDamageEvent (Entity entity, double damage) {
    super(entity);
    this.damage = damage;
  }

  public double getDamage () {
    return damage;
  }

  public boolean isCancelled () {
    return cancelled;
  }

  public void setCancelled (boolean cancelled) {
    this.cancelled = cancelled;
  }
}
