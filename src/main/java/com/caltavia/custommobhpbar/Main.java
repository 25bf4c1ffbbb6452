/*
 * Plugin entry point and shared helper hub. onEnable runs setupConfiguration, registers the HPBar
 * feature, processes every living entity already loaded, then saves the config and logs.
 * setupConfiguration must run first, because it assigns the static CONFIG, LOG, CURR_CONFIG_PATH
 * and configMap used by every static helper. Feature and command classes share CURR_CONFIG_PATH as
 * a stack: each register or ignore pops one entry through exitConfigFor. Nested command bases take
 * their command name from their class name. The asynchronous variant hands each call to a shared
 * thread pool.
 */
package com.caltavia.custommobhpbar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.World;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

  public static abstract class Command {
    protected String commandName;
    protected final PluginCommand command;
    protected int index;
    
    public enum CompleterType {
	STRING, STRINGLIST, COLORS, POTIONS, ENTITIES, MATERIALS, WORLDS, PLAYERS, XPOS, YPOS, ZPOS, VOID, SOUNDTYPES, ITERATIVE;
    }

    protected boolean opOnly;
    
    protected Command () {
	this.opOnly = false;
	commandName = this.getClass().getSimpleName();
	// Drops the "Command" suffix, e.g. "ReloadCommand" (13 chars) becomes
	// "reloadcommand".substring(0, 6) = "reload". Subclass names must end with the suffix; a name
	// shorter than it makes substring throw.
	commandName = commandName.toLowerCase().substring(0, commandName.length() - Command.class.getSimpleName().length());
	// The derived name must match a command the plugin declares, since register calls methods on
	// this lookup.
	command = plugin().getCommand(commandName);
	index = 0;
    }
    
    public void register () {
      command.setExecutor(getExecutor());
      Main.exitConfigFor();
    }

    public void ignore () {
      Main.exitConfigFor();
    }

    private CommandExecutor getExecutor () {
      return new CommandExecutor() {
	@Override
	public boolean onCommand (CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
	  myOnCommand(sender, command, label, args);
	  // Always reports success, so Bukkit never prints the command's usage text.
	  return true;
	}
      };
    }

    protected abstract void myOnCommand (CommandSender sender, org.bukkit.command.Command command, String label, String[] args);
    
    public class DisabledCommand implements CommandExecutor {
      public boolean onCommand (CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
	return true;
      }
    }
  }
  
  public static abstract class AsynchronousCommand {
    protected String commandName;
    protected final PluginCommand command;
    protected int index;

    protected AsynchronousCommand () {
      commandName = this.getClass().getSimpleName();
      // Same suffix stripping with "AsynchronousCommand" (19 chars), e.g.
      // "StatsAsynchronousCommand" gives "stats".
      commandName = commandName.toLowerCase().substring(0, commandName.length() - AsynchronousCommand.class.getSimpleName().length());
      command = plugin().getCommand(commandName);
      index = 0;
    }

    public void register () {
      command.setExecutor(getExecutor());
      command.setTabCompleter(getTabCompleter());
      Main.exitConfigFor();
    }

    public void ignore () {
      Main.exitConfigFor();
    }

    private CommandExecutor getExecutor () {
      return new CommandExecutor() {
	@Override
	public boolean onCommand (CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
	  // The runnable copies the current index before it is incremented, so each queued call keeps
	  // its own number for its start and end log lines.
	  Main.AsynchronousCommandThreadPoolExecutor.THREADPOOLEXECUTOR.execute(new CommandRunnable(sender, command, label, args, index));
	  index++;
	  return true;
	}
      };
    }

    class CommandRunnable implements Runnable {
      CommandSender sender;
      org.bukkit.command.Command command;
      String label;
      String[] args;
      int index;

      CommandRunnable (CommandSender sender, org.bukkit.command.Command command, String label, String[] args, int index) {
	this.sender = sender;
	this.command = command;
	this.label = label;
	this.args = args;
	this.index = index;
      }

      @Override
      public void run () {
	Main.log(Level.INFO, "ASYNCHRONOUS COMMAND : start of command " + command.getName() + ":" + index);
	// Runs on a pool thread, not the server thread.
	myOnCommand(sender, command, label, args);
	Main.log(Level.INFO, "ASYNCHRONOUS COMMAND : end of command " + command.getName() + ":" + index);
      }
    }
 
   private TabCompleter getTabCompleter () {
     return new TabCompleter() {
       @Override
       public List<String> onTabComplete (CommandSender sender, org.bukkit.command.Command command, String alias, String[] args) {
         return myOnTabComplete(sender, command, alias, args);
       }
     };
   }

   /**
    * Case-insensitive prefix match, e.g. target "Zombie" with arg "zo" is added; an empty arg
    * matches every target.
    */
   protected void complete (List<String> completion, String target, String arg) {
     if(target.toLowerCase().startsWith(arg.toLowerCase()))
       completion.add(target);
   }

   protected abstract void myOnCommand (CommandSender sender, org.bukkit.command.Command command, String label, String[] args);
   protected abstract List<String> myOnTabComplete (CommandSender sender, org.bukkit.command.Command command, String label, String[] args);
  }

  static class AsynchronousCommandThreadPoolExecutor {
    /**
     * With an unbounded queue the pool never grows past its 4 core threads, and further tasks wait
     * in the queue.
     */
    protected static final ThreadPoolExecutor THREADPOOLEXECUTOR = new ThreadPoolExecutor(4, Integer.MAX_VALUE, 10L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory());
    static {
	// Lets idle core threads exit after the 10 ms keep-alive, so an idle pool holds no threads.
	THREADPOOLEXECUTOR.allowCoreThreadTimeOut(true);
    }
  }
  
  public static Logger LOG;
  public static FileConfiguration CONFIG;
  /**
   * Stack of config keys; it starts as ["features"] and is popped by exitConfigFor.
   */
  public static List<String> CURR_CONFIG_PATH;
  public static int CURR_CONFIG_DEPTH;
  /**
   * Cache of effective values filled by addConfig and read by getConfig(String, String).
   */
  private static HashMap<String, Object> configMap;
  public static String language;

  
  public static Main plugin () {
    return getPlugin(Main.class);
  }

  @Override
  public void onDisable () {
      if(isInitConfig() == true) {
      }
  }

  @Override
  public void onEnable () {
    this.setupConfiguration();
    if(this.isInitConfig() == false) {
      this.onDisable();
      return;
    }
    this.registerFeatures();
    this.setHealthMob();
    this.notifyEnd();
  }

  public void setupConfiguration () {
    CONFIG = getConfig();
    LOG = this.getLogger();
    // Defaults added later through addDefault are written to the file by saveConfig in notifyEnd.
    CONFIG.options().copyDefaults(true);
    CURR_CONFIG_PATH = new ArrayList<String>();
    CURR_CONFIG_PATH.add("features");
    configMap = new HashMap<String, Object>();
    CONFIG.addDefault("language", "english");
    // Falls back to the "english" default when the file has no language key.
    language = this.getConfig().getString("language");
  }

  public boolean isInitConfig () {
    return true;
  }
  
  /**
   * Runs once at enable over every living entity in each loaded world, so mobs that already exist
   * get processed, not only those handled later by events.
   */
  public void setHealthMob () {
        Iterator<World> worlds = plugin().getServer().getWorlds().iterator();
        while(worlds.hasNext()) {
          World world = worlds.next();
	  Iterator<LivingEntity> entities = world.getLivingEntities().iterator();
	  while(entities.hasNext()) {
	        LivingEntity  entity = entities.next();
		HPBar bar = new HPBar();
		HPBar.EntityStorage e = bar.new EntityStorage(entity);
		e.setCustomNameMob();
	  }
        }
	LOG.log(Level.INFO, "Mobs health set !");
  }

  private void registerFeatures () {
	new HPBar().register();
  }
  
  public void notifyEnd () {
      this.saveConfig();
      PluginDescriptionFile pdfFile = this.getDescription();
      LOG.log(Level.INFO, "CustomMobHPBar (v{0}) successfully loaded.", pdfFile.getVersion());
  }

  /**
   * Appends a dot after every element, e.g. ["features", "HPBar"] gives "features.HPBar.", ready
   * to prefix a key in addConfig.
   */
  public static String buildConfigCurrentPath () {
    StringBuilder b = new StringBuilder();
    Iterator<String> i = CURR_CONFIG_PATH.iterator();
    while(i.hasNext()) {
	b.append(i.next()).append('.');
    }
    return b.toString();
  }

  public static boolean isActivated (String path) {
    // Takes a path without a trailing dot; a missing key reads as false.
    return CONFIG.getBoolean(path+".activated");
  }

  public static void exitConfigFor () {
    // Removing from an empty list throws, so each call must match an entry already on the stack.
    CURR_CONFIG_PATH.remove(CURR_CONFIG_PATH.size()-1);
    CURR_CONFIG_DEPTH--;
  }

  public static void addConfig (String s, Object value, String path) {
    // Registers the default first, so CONFIG.get returns the file's value if present, else the
    // default. With path "features.HPBar." and s "color" the key is "features.HPBar.color".
    CONFIG.addDefault(path + s, value);
    configMap.put(path + s, CONFIG.get(path + s));
  }

  public static Object getConfig (String s, String path) {
    // Reads only the cache, so keys never passed to addConfig give null.
    return configMap.get(path + s);
  }
  
  public static void log (Level level, String log) {
    StringBuilder b = new StringBuilder();
    // Indents by CURR_CONFIG_DEPTH - 1 pairs of spaces, e.g. depth 3 gives four spaces before "-
    // "; depth 1 or less gives none.
    for(int i=0;i<CURR_CONFIG_DEPTH-1;++i)
      b.append("  ");
    b.append("- ").append(log);
    LOG.log(level, b.toString());
  }

  public static void log (Level level, String log, int margin) {
    StringBuilder b = new StringBuilder();
    // The margin adds extra indent levels on top of the depth.
    for(int i=0;i<CURR_CONFIG_DEPTH-1+margin;++i)
      b.append("  ");
    b.append("- ").append(log);
    LOG.log(level, b.toString());
  }
  
  public static File getFile (String name) {
    name += ".yml";
    File file = new File(Main.plugin().getDataFolder(), name);
    if(!file.exists()) {
      try {
        // Fails with IOException if the data folder does not exist yet.
        file.createNewFile();
      }
      catch(IOException ex) {
        Main.log(Level.SEVERE, "Could not create file "+name);
      }
    }
    // Returned even when creation failed.
    return file;
  }

  public static FileConfiguration getFileConfig (File file) {
    return YamlConfiguration.loadConfiguration(file);
  }

  public static void saveFileConfig (FileConfiguration fileConfiguration, File file) {
    try {
      fileConfiguration.save(file);
    }
    catch(Exception e) {
      Main.log(Level.SEVERE, "Could not save file " + file.getName());
    }
  }


}
