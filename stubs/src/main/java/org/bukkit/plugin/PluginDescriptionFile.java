// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What plugin.yml says: name, version, main class and commands. */
public class PluginDescriptionFile {
  private final Map<String, Object> yaml;

  public PluginDescriptionFile (InputStream stream) {
    this.yaml = new Yaml().load(stream);
  }

  public String getName () {
    return String.valueOf(yaml.get("name"));
  }

  public String getVersion () {
    return String.valueOf(yaml.get("version"));
  }

  public String getMain () {
    return String.valueOf(yaml.get("main"));
  }

  public Map<?, ?> getCommands () {
    Object commands = yaml.get("commands");
    return commands instanceof Map ? (Map<?, ?>) commands : Collections.emptyMap();
  }
}
