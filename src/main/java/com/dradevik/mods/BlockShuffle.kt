/*
 * Plug-in entry point: onEnable stores the instance that other code reads through the companion,
 * writes the default config if none exists, starts the stats, binds one command object as both
 * executor and tab completer, and registers the player listener; onDisable clears the HUDs. Two
 * top-level helpers format text.
 */
package com.dradevik.mods

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.plugin.java.JavaPlugin

class BlockShuffle : JavaPlugin() {

    companion object {
        lateinit var instance: BlockShuffle
    }

    override fun onEnable() {
        instance = this
        saveDefaultConfig()
        StatsManager.init(this)
        val command = BlockShuffleCommand()
        getCommand("blockshuffle")?.let { it.executor = command; it.tabCompleter = command }
        Bukkit.getPluginManager().registerEvents(PlayerListener(), this)
    }

    override fun onDisable() {
        HudManager.clearAll()
    }
}

/** § colour codes to an Adventure component. */
fun mc(text: String): Component = LegacyComponentSerializer.legacySection().deserialize(text)

/** OAK_LOG -> Oak Log */
fun prettyName(material: Material): String =
    material.name.split('_').joinToString(" ") { it.lowercase().replaceFirstChar(Char::uppercase) }
