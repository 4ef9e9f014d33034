// Stand-in for Paper's API and server, not the real thing: the server's state and org.bukkit.
package org.bukkit

import java.util.UUID
import org.bukkit.block.Block
import org.bukkit.command.CommandSender
import org.bukkit.command.PluginCommand
import org.bukkit.entity.Player
import org.bukkit.plugin.PluginManager
import org.bukkit.scheduler.BukkitScheduler
import org.bukkit.scoreboard.ScoreboardManager

object Bukkit {
    val world = World()
    val known = LinkedHashMap<UUID, Player>() // everyone who ever joined
    val commands = HashMap<String, PluginCommand>()
    val console = object : CommandSender {
        override fun getName() = "console"
        override fun sendMessage(message: String) = println("[console] $message")
        override fun hasPermission(name: String) = true
    }
    private val scheduler = BukkitScheduler()
    private val pluginManager = PluginManager()
    private val scoreboardManager = ScoreboardManager()

    fun getOnlinePlayers(): Collection<Player> = known.values.filter { it.online }
    fun getPlayer(uuid: UUID): Player? = known[uuid]?.takeIf { it.online }
    fun getOfflinePlayer(uuid: UUID): OfflinePlayer = known[uuid] ?: offline(null, uuid)
    fun getOfflinePlayer(name: String): OfflinePlayer = known.values.find { it.name == name }
        ?: offline(name, UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray()))
    fun getScheduler() = scheduler
    fun getScoreboardManager() = scoreboardManager
    fun getPluginManager() = pluginManager

    fun broadcastMessage(message: String) = (getOnlinePlayers() + console).onEach { it.sendMessage(message) }.size

    private fun offline(name: String?, uuid: UUID) = object : OfflinePlayer {
        override fun getName() = name
        override fun getUniqueId() = uuid
    }
}

/**
 * Only two of Bukkit's four game modes are defined here; Bukkit also has CREATIVE and ADVENTURE.
 */
enum class GameMode { SURVIVAL, SPECTATOR }

enum class Material {
    AIR, GRASS_BLOCK, OAK_LOG, OAK_PLANKS, SAND, DIRT, STONE, COBBLESTONE, GRAVEL, OAK_LEAVES,
    DIAMOND_BLOCK, OBSIDIAN, GOLD_BLOCK, EMERALD_BLOCK, LAPIS_BLOCK, AMETHYST_BLOCK;

    companion object {
        /**
         * Matches only the exact enum name, ignoring case, whereas Bukkit also strips a minecraft:
         * prefix and turns spaces into underscores.
         */
        fun matchMaterial(name: String): Material? = entries.find { it.name == name.uppercase() }
    }
}

/** A flat world: grass at y 63 and below, air above, except the blocks that were set. */
class World {
    val blocks = HashMap<Triple<Int, Int, Int>, Material>()
    val spawnLocation get() = Location(this, 0.0, 64.0, 0.0)

    fun getBlockAt(x: Int, y: Int, z: Int) =
        Block(blocks[Triple(x, y, z)] ?: if (y <= 63) Material.GRASS_BLOCK else Material.AIR)
    fun getHighestBlockYAt(x: Int, z: Int) = (319 downTo -64).first { getBlockAt(x, it, z).type != Material.AIR }
}

class Location(val world: World, var x: Double, var y: Double, var z: Double) {
    val blockX get() = Math.floor(x).toInt()
    val blockY get() = Math.floor(y).toInt()
    val blockZ get() = Math.floor(z).toInt()
    val block get() = world.getBlockAt(blockX, blockY, blockZ)

    fun clone() = Location(world, x, y, z)
    fun subtract(x: Double, y: Double, z: Double) = apply { this.x -= x; this.y -= y; this.z -= z }
}
