// Stand-in for Paper's API, not the real thing: the plug-in's base class.
package org.bukkit.plugin.java

import java.io.File
import java.util.logging.Logger
import org.bukkit.Bukkit
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.plugin.Plugin

abstract class JavaPlugin : Plugin {
    lateinit var dataFolder: File
    val logger: Logger get() = Logger.getLogger(dataFolder.name)
    /**
     * Loaded from disk only, without Bukkit's defaults from the jar's config.yml.
     */
    val config by lazy { YamlConfiguration.loadConfiguration(File(dataFolder, "config.yml")) }

    open fun onEnable() {}
    open fun onDisable() {}

    fun getCommand(name: String) = Bukkit.commands[name]

    fun saveDefaultConfig() {
        val file = File(dataFolder, "config.yml")
        if (file.exists()) return
        dataFolder.mkdirs()
        javaClass.getResourceAsStream("/config.yml")!!.use { file.writeBytes(it.readBytes()) }
    }
}
