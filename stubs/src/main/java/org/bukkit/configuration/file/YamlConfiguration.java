// Stand-in for org.bukkit.configuration.file.YamlConfiguration: only what ZalraLor calls.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** Read with snakeyaml (a malformed file is logged and read as empty); written back as block YAML with the comments of keys. */
public class YamlConfiguration extends FileConfiguration {
    private static final Pattern KEY = Pattern.compile("^( *)(?:\"([^\"]*)\"|([^\\s#\"'-][^:#]*?)) *:(?: |$)");

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException | YAMLException e) {
            if (file.exists()) Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    /** Reads the reader to its end and closes it. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try (BufferedReader input = new BufferedReader(reader)) {
            config.load(input.lines().collect(Collectors.joining("\n")));
        } catch (IOException e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }

    /** The values, then the # lines (and blank lines) right above each key as that key's comments. */
    @SuppressWarnings("unchecked")
    private void load(String text) {
        Object root = new Yaml().load(text);
        // A top level that is not a map is ignored, giving an empty config, where Bukkit's load
        // throws InvalidConfigurationException.
        if (root instanceof Map<?, ?> map) ((Map<String, Object>) map).forEach(this::set);
        List<String> pending = new ArrayList<>();
        List<String> path = new ArrayList<>();
        List<Integer> indents = new ArrayList<>();
        // Only # lines above a key become comments; inline comments after a value are dropped,
        // though Bukkit keeps them too.
        for (String line : text.split("\n")) {
            String trimmed = line.strip();
            Matcher key = KEY.matcher(line);
            if (trimmed.startsWith("#")) {
                pending.add(trimmed.startsWith("# ") ? trimmed.substring(2) : trimmed.substring(1));
            } else if (trimmed.isEmpty()) {
                pending.add(null);
            } else if (key.find()) {
                while (!indents.isEmpty() && indents.get(indents.size() - 1) >= key.group(1).length()) {
                    indents.remove(indents.size() - 1);
                    path.remove(path.size() - 1);
                }
                indents.add(key.group(1).length());
                path.add(key.group(2) != null ? key.group(2) : key.group(3));
                if (!pending.isEmpty()) setComments(String.join(".", path), pending);
                pending = new ArrayList<>();
            } else {
                pending = new ArrayList<>();
            }
        }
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
            for (String comment : getComments(prefix + key)) out.append(comment == null ? "" : indent + "# " + comment).append('\n');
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
        // Every string is written double-quoted, where Bukkit writes plain strings unquoted; a map
        // inside a list comes out through String.valueOf, not as nested YAML.
        return value instanceof String text ? quote(text) : String.valueOf(value);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
