/*
 * Stores each player's games played, wins and last known name in stats.yml under players.<uuid>,
 * and writes the file after every update. init must run before any other call because file and
 * yaml are lateinit.
 */
package com.dradevik.mods

import java.io.File
import java.util.UUID

import org.bukkit.configuration.file.YamlConfiguration

object StatsManager {

    private lateinit var file: File
    private lateinit var yaml: YamlConfiguration

    fun init(plugin: BlockShuffle) {
        if (!plugin.dataFolder.exists()) plugin.dataFolder.mkdirs()
        file = File(plugin.dataFolder, "stats.yml")
        // An empty file is created so that loading always has something to read on the first run.
        if (!file.exists()) file.createNewFile()
        yaml = YamlConfiguration.loadConfiguration(file)
    }

    private fun base(uuid: UUID): String = "players.$uuid"

    fun recordGame(participants: Collection<UUID>, names: Map<UUID, String>) {
        for (uuid in participants) {
            // A missing key reads as 0, so a player's first recorded game stores 1.
            yaml.set("${base(uuid)}.games", games(uuid) + 1)
            names[uuid]?.let { yaml.set("${base(uuid)}.name", it) }
        }
        save()
    }

    fun recordWin(uuid: UUID, name: String) {
        yaml.set("${base(uuid)}.wins", wins(uuid) + 1)
        yaml.set("${base(uuid)}.name", name)
        save()
    }

    fun wins(uuid: UUID): Int = yaml.getInt("${base(uuid)}.wins", 0)
    fun games(uuid: UUID): Int = yaml.getInt("${base(uuid)}.games", 0)

    fun top(limit: Int): List<Pair<String, Int>> {
        val sec = yaml.getConfigurationSection("players") ?: return emptyList()
        return sec.getKeys(false)
            .map { uuidStr ->
                val name = sec.getString("$uuidStr.name") ?: uuidStr
                name to sec.getInt("$uuidStr.wins", 0)
            }
            .filter { it.second > 0 }
            .sortedByDescending { it.second }
            .take(limit)
    }

    private fun save() {
        try {
            yaml.save(file)
        } catch (e: Exception) {
            BlockShuffle.instance.logger.warning("Failed to save stats.yml: ${e.message}")
        }
    }
}
