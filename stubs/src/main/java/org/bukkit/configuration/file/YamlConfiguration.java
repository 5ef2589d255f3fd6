// Stand-in for org.bukkit.configuration.file.YamlConfiguration: only what ZalraLor calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

/** Read with snakeyaml; written back as block YAML with the comments set on keys. */
public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        Object root = new Yaml().load(reader);
        if (root instanceof Map<?, ?> map) ((Map<String, Object>) map).forEach(config::set);
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        StringBuilder out = new StringBuilder();
        write(out, this, "", "");
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        Files.writeString(file.toPath(), out, StandardCharsets.UTF_8);
    }

    private void write(StringBuilder out, ConfigurationSection section, String prefix, String indent) {
        for (String key : section.getKeys(false)) {
            for (String comment : getComments(prefix + key)) out.append(indent).append("# ").append(comment).append('\n');
            Object value = section.get(key);
            String name = key.matches("[A-Za-z0-9_-]+") ? key : quote(key);
            if (value instanceof ConfigurationSection child) {
                out.append(indent).append(name).append(":\n");
                write(out, child, prefix + key + ".", indent + "  ");
            } else if (value instanceof List<?> list) {
                out.append(indent).append(name).append(":").append(list.isEmpty() ? " []" : "").append('\n');
                for (Object item : list) out.append(indent).append("- ").append(scalar(item)).append('\n');
            } else {
                out.append(indent).append(name).append(": ").append(scalar(value)).append('\n');
            }
        }
    }

    private static String scalar(Object value) {
        return value instanceof String text ? quote(text) : String.valueOf(value);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
