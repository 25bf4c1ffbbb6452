// Stand-in for a Minecraft server: loads a plug-in jar, holds one world of mobs and fires the
// events that the plug-in listens to, driven by console lines. It plays the host's part only.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server, PluginManager {
  public final List<LivingEntity> mobs = new ArrayList<>();
  private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
  private final File pluginsFolder;

  public StandInServer (File pluginsFolder) {
    this.pluginsFolder = pluginsFolder;
  }

  /** Usage: java -jar stand-in.jar PLUGIN_JAR [TYPE:MAX_HEALTH ...], then console lines. */
  public static void main (String[] args) throws Exception {
    System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
    StandInServer server = new StandInServer(new File("plugins"));
    for (int i = 1; i < args.length; i++) {
      String[] mob = args[i].split(":");
      server.add(EntityType.valueOf(mob[0]), Double.parseDouble(mob[1]), null);
    }
    JavaPlugin plugin = server.load(new File(args[0]));
    server.run("list");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
      try {
        server.run(line.trim());
      } catch (RuntimeException e) {
        System.out.println("Error: " + e.getMessage()
            + "\nUsage: spawn TYPE MAX_HEALTH [NAME] | damage INDEX AMOUNT [AFTER_ARMOR] | heal INDEX AMOUNT | list | stop");
      }
    }
    plugin.onDisable();
  }

  /** Loads the plug-in from a jar or class folder, as its plugin.yml describes it, and enables it. */
  public JavaPlugin load (File source) throws Exception {
    ClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
    return enable(loader, new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml")));
  }

  public JavaPlugin enable (ClassLoader loader, PluginDescriptionFile description) throws Exception {
    JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
    plugin.init(this, description, new File(pluginsFolder, description.getName()));
    plugin.onEnable();
    return plugin;
  }

  /** A mob put in the world without an event, as one that was there before the plug-in. */
  public LivingEntity add (EntityType type, double maxHealth, String name) {
    Mob mob = type == EntityType.PLAYER ? new Human() : new Mob();
    mob.type = type;
    mob.health = mob.maxHealth = maxHealth;
    mob.name = name;
    mobs.add(mob);
    return mob;
  }

  /** Runs one console line, then prints the world's mobs. */
  public void run (String line) {
    String[] words = line.split("\\s+", 4);
    if (words[0].equals("spawn")) {
      callEvent(new EntitySpawnEvent(add(EntityType.valueOf(words[1]), Double.parseDouble(words[2]), words.length > 3 ? words[3] : null)));
    } else if (words[0].equals("damage") || words[0].equals("heal")) {
      Mob mob = (Mob) mobs.get(Integer.parseInt(words[1]) - 1);
      double amount = Double.parseDouble(words[2]);
      if (words[0].equals("heal")) {
        callEvent(new EntityRegainHealthEvent(mob, amount));
        mob.health = Math.min(mob.maxHealth, mob.health + amount);
      } else {
        EntityDamageEvent event = new EntityDamageEvent(mob, words.length > 3 ? Double.parseDouble(words[3]) : amount);
        callEvent(event);
        mob.health = event.isCancelled() ? mob.health : Math.max(0, mob.health - event.getFinalDamage());
      }
    } else if (!words[0].equals("list")) {
      throw new IllegalArgumentException("unknown command " + words[0]);
    }
    for (int i = 0; i < mobs.size(); i++) {
      LivingEntity mob = mobs.get(i);
      System.out.printf("%d %s %s/%s %s%n", i + 1, mob.getType(), mob.getHealth(), mob.getMaxHealth(), mob.getCustomName());
    }
  }

  @Override
  public List<World> getWorlds () {
    return Collections.singletonList(() -> mobs);
  }

  @Override
  public PluginManager getPluginManager () {
    return this;
  }

  @Override
  public void registerEvents (Listener listener, Plugin plugin) {
    // Bukkit also collects declared non-public methods and checks that each handler takes a single
    // Event parameter; this stub keeps only public annotated methods.
    for (Method method : listener.getClass().getMethods()) {
      if (method.isAnnotationPresent(EventHandler.class)) {
        handlers.add(new SimpleEntry<>(listener, method));
      }
    }
  }

  @Override
  public void callEvent (Event event) {
    // Handlers run in registration order, with no EventPriority ordering as in Bukkit. An
    // exception from a handler is rethrown here as IllegalStateException, whereas Bukkit logs it
    // and goes on to the next handler.
    for (Map.Entry<Listener, Method> handler : handlers) {
      if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
        try {
          handler.getValue().invoke(handler.getKey(), event);
        } catch (InvocationTargetException e) {
          throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
  }

  static class Mob implements LivingEntity {
    EntityType type;
    double health, maxHealth;
    String name;

    @Override
    public EntityType getType () {
      return type;
    }

    @Override
    public String getCustomName () {
      return name;
    }

    @Override
    public void setCustomName (String name) {
      this.name = name;
    }

    @Override
    public double getHealth () {
      return health;
    }

    @Override
    public double getMaxHealth () {
      return maxHealth;
    }
  }

  static class Human extends Mob implements Player {
  }
}
