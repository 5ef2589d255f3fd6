// Stand-in for org.bukkit.plugin.PluginDescriptionFile: only what ZalraLor calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

/** plugin.yml as read by the server. */
public final class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream in) {
        this.yaml = new Yaml().load(in);
    }

    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
    }

    /** The command name that a typed label stands for, through the names and aliases of plugin.yml. */
    @SuppressWarnings("unchecked")
    public String commandFor(String label) {
        for (Map.Entry<String, Map<String, Object>> command : getCommands().entrySet()) {
            List<String> aliases = (List<String>) command.getValue().getOrDefault("aliases", List.of());
            if (command.getKey().equalsIgnoreCase(label) || aliases.stream().anyMatch(label::equalsIgnoreCase)) {
                return command.getKey();
            }
        }
        return null;
    }
}
