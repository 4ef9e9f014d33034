/*
 * Routes Bukkit player events to GameManager and detects when a player in a running game reaches
 * their target block.
 */
package com.dradevik.mods

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.player.PlayerRespawnEvent

class PlayerListener : Listener {

    @EventHandler
    fun onMove(event: PlayerMoveEvent) {
        // Moves that stay within the same block, such as turning or small steps, return here, so
        // the checks below run only on block changes.
        val from = event.from
        val to = event.to
        if (from.blockX == to.blockX && from.blockY == to.blockY && from.blockZ == to.blockZ) return
        if (GameManager.state != GameManager.GameState.RUNNING) return
        val player = event.player
        val data = GameManager.players[player.uniqueId] ?: return
        if (data.completed) return

        // A player at y=64 counts if the block at y=63 under their feet, or the block at y=64 they
        // stand in, is the target.
        val below = to.clone().subtract(0.0, 1.0, 0.0).block.type
        val body = to.block.type
        if (below == data.targetBlock || body == data.targetBlock) {
            GameManager.onPlayerCompleted(player)
        }
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        GameManager.handlePlayerDisconnect(event.player.uniqueId)
    }

    @EventHandler
    fun onDeath(event: PlayerDeathEvent) {
        GameManager.handleDeath(event.entity.uniqueId)
    }

    @EventHandler
    fun onRespawn(event: PlayerRespawnEvent) {
        GameManager.handleRespawn(event.player)
    }

    @EventHandler
    fun onJoin(event: PlayerJoinEvent) {
        GameManager.handleJoin(event.player)
    }
}
