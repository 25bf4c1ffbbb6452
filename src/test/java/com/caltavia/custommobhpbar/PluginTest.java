/*
 * Drives the CustomMobHPBar plug-in end to end. Each test builds a StandInServer on a fresh
 * temporary plugins folder and loads the compiled classes from target/classes. It then sends
 * console lines such as spawn, damage and heal, which fire the events the plug-in listens to.
 * Assertions read back the custom names the plug-in writes on the server's mobs, the config.yml it
 * saves and the messages caught from its logger. Some tests call Main's static helpers or write
 * its static fields directly, and those fields are shared by every test in the run.
 */
package com.caltavia.custommobhpbar;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Each test loads the plug-in from target/classes into a stand-in server, which enables Main. */
class PluginTest {
  /**
   * Text between the mob name and the current health: a dash, then dark green (§2) and an opening
   * bracket. The health figure has its own colour: these tests expect green (§a) at 20/20 and
   * 15/20, gold (§6) at 8, 9 and 10 out of 20, and red (§c) at 1 and 0, each followed by §2, the
   * slash, the maximum and ].
   */
  static final String BAR = " - §2[";

  @TempDir
  File plugins;
  StandInServer server;
  final List<String> logs = new ArrayList<>();

  @BeforeEach
  void logs () {
    server = new StandInServer(plugins);
    // JUnit builds a new instance for each test, so this handler fills only the current test's
    // list. formatMessage keeps the bare message, without level or time, and that is what the log
    // assertions compare.
    Logger.getLogger("CustomMobHPBar").addHandler(new Handler() {
      public void publish (LogRecord record) {
        logs.add(new SimpleFormatter().formatMessage(record));
      }

      public void flush () {
      }

      public void close () {
      }
    });
  }

  /**
   * A null config writes no file, so the plug-in saves its default. Otherwise the text is placed
   * in the data folder (plugins folder plus the name in plugin.yml) before load enables Main.
   */
  JavaPlugin start (String config) throws Exception {
    if (config != null) {
      File file = new File(plugins, "CustomMobHPBar/config.yml");
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
    }
    return server.load(new File("target/classes"));
  }

  /**
   * The index is 1-based, matching the numbers the server prints and the INDEX that damage and
   * heal take.
   */
  String name (int index) {
    return server.mobs.get(index - 1).getCustomName();
  }

  @Test
  void enableWritesConfigAndNamesMobsInTheWorld () throws Exception {
    // The pig is added without a spawn event, so only the pass over the world at enable can name
    // it.
    server.add(EntityType.PIG, 10, null);
    start(null);
    assertEquals("language: english\n", new String(Files.readAllBytes(new File(plugins, "CustomMobHPBar/config.yml").toPath()), StandardCharsets.UTF_8));
    assertEquals("Pig" + BAR + "§a10§2/10]", name(1));
    assertEquals(Arrays.asList("Mobs health set !", "CustomMobHPBar (v1.0) successfully loaded."), logs);
  }

  @Test
  void spawnNamesMobsOnly () throws Exception {
    start(null);
    server.run("spawn ZOMBIE 20");
    server.run("spawn ZOMBIE 20 Jean-Pierre");
    server.run("spawn ARMOR_STAND 20");
    assertEquals("Zombie" + BAR + "§a20§2/20]", name(1));
    assertEquals("Jean-Pierre" + BAR + "§a20§2/20]", name(2));
    assertNull(name(3));
  }

  @Test
  void damageShowsGoldRedAndZero () throws Exception {
    start(null);
    server.run("spawn ZOMBIE 20");
    server.run("damage 1 12");
    assertEquals("Zombie" + BAR + "§68§2/20]", name(1));
    server.run("damage 1 7");
    assertEquals("Zombie" + BAR + "§c1§2/20]", name(1));
    server.run("damage 1 5");
    assertEquals("Zombie" + BAR + "§c0§2/20]", name(1));
    // The cow is added without a spawn event and its damage event is cancelled, so its name must
    // stay exactly as given.
    EntityDamageEvent cancelled = new EntityDamageEvent(server.add(EntityType.COW, 10, "Daisy"), 4);
    cancelled.setCancelled(true);
    server.callEvent(cancelled);
    assertEquals("Daisy", name(2));
    server.run("spawn PLAYER 20");
    server.run("damage 3 4");
    assertNull(name(3));
    server.run("spawn ZOMBIE 20");
    // The fourth word is the final damage after armor, so the bar expects 20 - 4.5 = 15.5, shown
    // as 15, and not 20 - 10.
    server.run("damage 4 10 4.5");
    assertEquals("Zombie" + BAR + "§a15§2/20]", name(4));
  }

  @Test
  void healAddsTheAmountUpToTheMaximum () throws Exception {
    start(null);
    server.run("spawn ZOMBIE 20");
    server.run("damage 1 15");
    server.run("heal 1 4");
    assertEquals("Zombie" + BAR + "§69§2/20]", name(1));
    server.run("heal 1 0.5");
    server.run("heal 1 0.5");
    assertEquals("Zombie" + BAR + "§610§2/20]", name(1));
    // Health is 10 here, and 10 + 15 exceeds 20; the server caps it at the maximum, so the bar
    // expects 20/20.
    server.run("heal 1 15");
    assertEquals("Zombie" + BAR + "§a20§2/20]", name(1));
  }

  @Test
  void languageSelectsFrenchNames () throws Exception {
    // An armor stand present at enable gets a bar, unlike one spawned later (see
    // spawnNamesMobsOnly).
    server.add(EntityType.ARMOR_STAND, 20, null);
    start("language: french\n");
    server.run("spawn SKELETON 20");
    server.run("spawn PIG_ZOMBIE 20");
    server.run("spawn BAT 6");
    server.run("spawn ZOMBIE_VILLAGER 20");
    server.run("damage 3 3");
    server.run("heal 4 1");
    assertEquals("Armor stand" + BAR + "§a20§2/20]", name(1));
    assertEquals("Squelette" + BAR + "§a20§2/20]", name(2));
    assertEquals("Cochon-Zombie" + BAR + "§a17§2/20]", name(3));
    assertEquals("Chauve-souris" + BAR + "§a6§2/6]", name(4));
    assertEquals("Zombie Villageois" + BAR + "§a20§2/20]", name(5));
    // German and an empty value both fall back to the English names. Each pass starts a new server
    // on the same folder, so start overwrites config.yml.
    for (String language : new String[] {"german", ""}) {
      server = new StandInServer(plugins);
      start("language: " + language + "\n");
      server.run("spawn SKELETON 20");
      assertEquals("Skeleton" + BAR + "§a20§2/20]", name(1));
    }
  }

  @Test
  void ignoreLogsAndDropsTheConfigPathEntry () throws Exception {
    start(null);
    // ignore drops the last path entry, the feature's own name, and logs the skip.
    Main.CURR_CONFIG_PATH.add("features");
    Main.CURR_CONFIG_PATH.add("HPBar");
    new HPBar().ignore();
    assertEquals(Arrays.asList("features"), Main.CURR_CONFIG_PATH);
    assertTrue(logs.contains("- Feature HPBar was ignored."));
  }

  static class PingCommand extends Main.Command {
    String[] args;

    protected void myOnCommand (CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
      this.args = args;
    }
  }

  static class EchoAsynchronousCommand extends Main.AsynchronousCommand {
    final CompletableFuture<Thread> ran = new CompletableFuture<>();

    protected void myOnCommand (CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
      ran.complete(Thread.currentThread());
    }

    protected List<String> myOnTabComplete (CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
      List<String> completion = new ArrayList<>();
      for (String target : new String[] {"Hello", "help", "world"}) {
        // The expected lists show that complete adds each target that starts with the typed text,
        // ignoring case: HE gives Hello and help, and an empty word gives all three.
        complete(completion, target, args[0]);
      }
      return completion;
    }
  }

  @Test
  void commandsRunThroughTheServer () throws Exception {
    String yml = "name: CustomMobHPBar\nversion: 2\nmain: com.caltavia.custommobhpbar.Main\ncommands:\n  ping: {}\n  echo: {}\n";
    JavaPlugin plugin = server.enable(getClass().getClassLoader(), new PluginDescriptionFile(new ByteArrayInputStream(yml.getBytes(StandardCharsets.UTF_8))));
    CommandSender sender = new CommandSender() {
    };
    // The two register calls use up the ping and echo entries, leaving only commands, as the next
    // assert checks.
    Main.CURR_CONFIG_PATH.addAll(Arrays.asList("commands", "ping", "echo"));
    PingCommand ping = new PingCommand();
    ping.register();
    EchoAsynchronousCommand echo = new EchoAsynchronousCommand();
    echo.register();
    assertEquals(Arrays.asList("commands"), Main.CURR_CONFIG_PATH);
    assertTrue(plugin.getCommand("ping").execute(sender, "ping", new String[] {"a", "b"}));
    assertArrayEquals(new String[] {"a", "b"}, ping.args);
    assertTrue(plugin.getCommand("echo").execute(sender, "echo", new String[0]));
    // The asynchronous command runs its body on another thread; get waits up to five seconds for
    // it.
    assertNotSame(Thread.currentThread(), echo.ran.get(5, TimeUnit.SECONDS));
    assertEquals(Arrays.asList("Hello", "help"), plugin.getCommand("echo").tabComplete(sender, "echo", new String[] {"HE"}));
    assertEquals(3, plugin.getCommand("echo").tabComplete(sender, "echo", new String[] {""}).size());
  }

  @Test
  void configAndFileHelpers () throws Exception {
    start("features:\n  HPBar:\n    activated: true\n");
    assertTrue(Main.isActivated("features.HPBar"));
    assertFalse(Main.isActivated("features.Other"));
    // The value added through addConfig wins over the default set afterwards for the same path.
    Main.addConfig("size", 5, "features.HPBar.");
    Main.CONFIG.addDefault("features.HPBar.size", 6);
    assertEquals(5, Main.getConfig("size", "features.HPBar."));
    File file = Main.getFile("data");
    assertEquals(new File(plugins, "CustomMobHPBar/data.yml"), file);
    FileConfiguration data = Main.getFileConfig(file);
    data.addDefault("count", 3);
    // copyDefaults makes the save write count, which exists only as a default, so the reload reads
    // 3.
    data.options().copyDefaults(true);
    Main.saveFileConfig(data, file);
    assertEquals(3, Main.getFileConfig(file).get("count"));
    assertThrows(IndexOutOfBoundsException.class, Main::exitConfigFor);
    // Depth 3, and depth 2 with an extra margin of 1, both give four spaces before the dash.
    Main.CURR_CONFIG_DEPTH = 3;
    Main.log(Level.INFO, "deep");
    Main.CURR_CONFIG_DEPTH = 2;
    Main.log(Level.INFO, "margin", 1);
    assertEquals(Arrays.asList("    - deep", "    - margin"), logs.subList(logs.size() - 2, logs.size()));
  }
}
