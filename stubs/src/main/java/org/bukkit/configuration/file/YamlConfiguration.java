// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Nested YAML sections on disk, dotted paths in memory. */
public class YamlConfiguration extends FileConfiguration {

  /** A missing file loads as an empty configuration; a key with an empty value reads as missing. */
  public static YamlConfiguration loadConfiguration (File file) {
    YamlConfiguration config = new YamlConfiguration();
    if (file.exists()) {
      try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
        config.read("", new Yaml().load(in));
      } catch (IOException e) {
        // Bukkit's loadConfiguration logs a read error and returns the configuration. This stub
        // throws UncheckedIOException instead, and a YAML syntax error also escapes from the
        // parser.
        throw new UncheckedIOException(e);
      }
    }
    return config;
  }

  private void read (String path, Object node) {
    if (node instanceof Map) {
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
        read(path.isEmpty() ? String.valueOf(entry.getKey()) : path + "." + entry.getKey(), entry.getValue());
      }
    } else if (node != null && !path.isEmpty()) {
      values.put(path, node);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public void save (File file) throws IOException {
    Map<String, Object> all = new LinkedHashMap<>();
    if (options().copyDefaults()) {
      all.putAll(defaults);
    }
    all.putAll(values);
    Map<String, Object> root = new LinkedHashMap<>();
    for (Map.Entry<String, Object> entry : all.entrySet()) {
      Map<String, Object> section = root;
      String[] keys = entry.getKey().split("\\.");
      for (int i = 0; i < keys.length - 1; i++) {
        section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
      }
      section.put(keys[keys.length - 1], entry.getValue());
    }
    file.getAbsoluteFile().getParentFile().mkdirs();
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
      new Yaml(options).dump(root, out);
    }
  }
}
