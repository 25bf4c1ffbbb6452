// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
  private static final Map<Class<?>, JavaPlugin> PLUGINS = new HashMap<>();
  private final Map<String, PluginCommand> commands = new HashMap<>();
  private Server server;
  private PluginDescriptionFile description;
  private File dataFolder;
  private FileConfiguration config;

  /** Called by the server that loads the plug-in, before onEnable. */
  public final void init (Server server, PluginDescriptionFile description, File dataFolder) {
    this.server = server;
    this.description = description;
    this.dataFolder = dataFolder;
    PLUGINS.put(getClass(), this);
  }

  public static <T extends JavaPlugin> T getPlugin (Class<T> type) {
    return type.cast(PLUGINS.get(type));
  }

  public Server getServer () {
    return server;
  }

  /**
   * Bukkit also sets the config.yml bundled in the plug-in as defaults; this stub reads only the
   * file in the data folder.
   */
  public FileConfiguration getConfig () {
    if (config == null) {
      config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
    return config;
  }

  public void saveConfig () {
    try {
      getConfig().save(new File(dataFolder, "config.yml"));
    } catch (IOException e) {
      getLogger().log(Level.SEVERE, "Could not save config.yml", e);
    }
  }

  public Logger getLogger () {
    return Logger.getLogger(description.getName());
  }

  public PluginCommand getCommand (String name) {
    return description.getCommands().containsKey(name) ? commands.computeIfAbsent(name, PluginCommand::new) : null;
  }

  public PluginDescriptionFile getDescription () {
    return description;
  }

  public File getDataFolder () {
    return dataFolder;
  }

  public void onEnable () {
  }

  public void onDisable () {
  }
}
