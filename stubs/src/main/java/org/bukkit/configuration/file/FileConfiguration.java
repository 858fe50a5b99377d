// Stand-in for Bukkit's FileConfiguration: YAML values read by dotted paths, backed by defaults, saved with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> values;
    private FileConfiguration defaults;
    private boolean copyDefaults;

    protected FileConfiguration(Map<String, Object> values) {
        this.values = values;
    }

    /** The value in this file, else null: a getter's fallback takes the place of the defaults. */
    private Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(key) : null;
        }
        return value;
    }

    public boolean getBoolean(String path, boolean fallback) {
        return get(path) instanceof Boolean value ? value : fallback;
    }

    public int getInt(String path, int fallback) {
        return get(path) instanceof Number value ? value.intValue() : fallback;
    }

    public double getDouble(String path, double fallback) {
        return get(path) instanceof Number value ? value.doubleValue() : fallback;
    }

    /** Without a fallback, a value missing from this file comes from the defaults, else null. */
    public String getString(String path) {
        return getString(path, defaults != null ? defaults.getString(path) : null);
    }

    public String getString(String path, String fallback) {
        Object value = get(path);
        return value != null ? value.toString() : fallback;
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public FileConfiguration options() {
        return this;
    }

    /** With true, save writes the defaults' top-level keys that this file lacks, and getKeys lists them. */
    public FileConfiguration copyDefaults(boolean copyDefaults) {
        this.copyDefaults = copyDefaults;
        return this;
    }

    /** This file's top-level keys, and the defaults' with copyDefaults; messages.yml has no sections to go deep into. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>(values.keySet());
        if (copyDefaults && defaults != null) keys.addAll(defaults.values.keySet());
        return keys;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            Map<String, Object> written = new LinkedHashMap<>(copyDefaults && defaults != null ? defaults.values : Map.of());
            written.putAll(values);
            new Yaml(options).dump(written, out);
        }
    }
}
