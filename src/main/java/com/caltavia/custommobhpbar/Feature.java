/*
 * Base event listener for plugin features. register subscribes the instance to server events, then
 * runs the subclass hook doRegister, then pops one entry off Main's shared config path; ignore
 * only logs and pops.
 */
package com.caltavia.custommobhpbar;

import java.util.logging.Level;

import org.bukkit.event.Listener;

public class Feature implements Listener {
  protected final String featureName;

  public Feature () {
    this.featureName = this.getClass().getSimpleName();
  }

  public void register () {
    Main.plugin().getServer().getPluginManager().registerEvents(this, Main.plugin());
    this.doRegister();
    Main.exitConfigFor();
  }

  /**
   * Empty by default; subclasses override it to add their own setup, which runs after event
   * registration.
   */
  protected void doRegister () {
  
  }
 
  public void ignore () {
    Main.log(Level.INFO, "Feature "+this.featureName+" was ignored.");
    Main.exitConfigFor();
  }
}
