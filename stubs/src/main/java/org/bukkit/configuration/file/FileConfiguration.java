// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationOptions;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

/**
 * Files are written and read as UTF-8 text through the subclass's string methods; unlike Bukkit,
 * options() returns a plain ConfigurationOptions rather than a FileConfigurationOptions.
 */
public abstract class FileConfiguration extends MemorySection implements Configuration {
    private Configuration defaults;
    private final ConfigurationOptions options = new ConfigurationOptions(this) { };
    public FileConfiguration() { }
    @Override public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new YamlConfiguration();
        defaults.set(path, value);
    }
    @Override public void setDefaults(Configuration defaults) { this.defaults = defaults; }
    @Override public Configuration getDefaults() { return defaults; }
    @Override public ConfigurationOptions options() { return options; }
    public abstract String saveToString();
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
    public void save(File file) throws IOException {
        if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
    public void save(String file) throws IOException { save(new File(file)); }
    public void load(File file) throws IOException, InvalidConfigurationException { loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8)); }
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringWriter w = new StringWriter();
        reader.transferTo(w);
        loadFromString(w.toString());
    }
}
