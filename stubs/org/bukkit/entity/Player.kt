// Stand-in for Paper's API, not the real thing: a player of the stand-in server.
package org.bukkit.entity

import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.OfflinePlayer
import org.bukkit.command.CommandSender

class Player(private val playerName: String, private val id: UUID) : CommandSender, OfflinePlayer {
    var online = false
    var op = false
    val messages = ArrayList<String>()
    var scoreboard = Bukkit.getScoreboardManager().mainScoreboard
    var gameMode = GameMode.SURVIVAL
    var location = Bukkit.world.spawnLocation
    val world get() = location.world

    override fun getName() = playerName
    override fun getUniqueId() = id
    /**
     * Any permission is just the op flag here; Bukkit also applies permission defaults and
     * attachments.
     */
    override fun hasPermission(name: String) = op
    override fun sendMessage(message: String) {
        messages += message
        println("[$playerName] $message")
    }

    fun teleport(location: Location) = true.also { this.location = location.clone() }
}
