// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Values by dotted path; get falls back to the default added for the path. */
public abstract class FileConfiguration {
  protected final Map<String, Object> values = new LinkedHashMap<>();
  protected final Map<String, Object> defaults = new LinkedHashMap<>();
  private final FileConfigurationOptions options = new FileConfigurationOptions();

  public FileConfigurationOptions options () {
    return options;
  }

  public void addDefault (String path, Object value) {
    defaults.put(path, value);
  }

  public Object get (String path) {
    return values.containsKey(path) ? values.get(path) : defaults.get(path);
  }

  public String getString (String path) {
    Object value = get(path);
    return value == null ? null : value.toString();
  }

  public boolean getBoolean (String path) {
    return Boolean.TRUE.equals(get(path));
  }

  /** With copyDefaults on, the defaults that are not set are written too. */
  public abstract void save (File file) throws IOException;
}
