// Stand-in for Paper's API (not the real thing): a configuration read from and saved to YAML.
package org.bukkit.configuration.file

import java.io.File
import org.bukkit.configuration.ConfigurationSection
import org.yaml.snakeyaml.Yaml

class YamlConfiguration : ConfigurationSection() {
    fun save(file: File) = file.writeText(Yaml().dump(map))

    companion object {
        fun loadConfiguration(file: File) =
            YamlConfiguration().apply { map.putAll(Yaml().load<Map<String, Any?>>(file.readText()) ?: emptyMap()) }
    }
}
