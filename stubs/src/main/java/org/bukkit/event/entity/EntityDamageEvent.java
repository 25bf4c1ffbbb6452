// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent extends EntityEvent {
  private final double finalDamage;
  private boolean cancelled;

  /** finalDamage is what is left of the damage after armor and resistance. */
  public EntityDamageEvent (Entity entity, double finalDamage) {
    super(entity);
    this.finalDamage = finalDamage;
  }

  public double getFinalDamage () {
    return finalDamage;
  }

  public boolean isCancelled () {
    return cancelled;
  }

  public void setCancelled (boolean cancelled) {
    this.cancelled = cancelled;
  }
}
