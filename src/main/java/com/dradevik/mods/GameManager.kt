/*
 * Runs one game as a singleton state machine. startGame fills players, spreads them and starts a
 * once-a-second timer whose tick counts timeLeft down, may send hints and ends each round at zero.
 * Each round gives every player a random target; onPlayerCompleted marks finders, and endRound
 * eliminates the rest before checkEnd either declares the end or lets the next round start.
 * players holds those still in, eliminated those knocked out, and names every starter for the
 * stats and the solo rule. The handle methods keep this state in step with deaths, respawns, joins
 * and disconnects.
 */
package com.dradevik.mods

import java.util.UUID
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.random.Random

import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitTask

data class PlayerData(val uuid: UUID, var targetBlock: Material, var completed: Boolean)

object GameManager {

    enum class GameState { IDLE, RUNNING, ENDED }

    var state = GameState.IDLE
    val isActive get() = state == GameState.RUNNING
    val players = LinkedHashMap<UUID, PlayerData>()
    val eliminated = LinkedHashSet<UUID>()
    var round = 0
    var difficulty = Difficulty.NORMAL
    var timeLeft = 0
    val hudEnabled get() = config.getBoolean("hud.enabled", true)

    private val config get() = BlockShuffle.instance.config
    private var roundTime = 0
    private var task: BukkitTask? = null
    // Everyone who took part, for the stats, including those who left.
    private val names = HashMap<UUID, String>()

    fun formatTime(seconds: Int) = "%d:%02d".format(seconds / 60, seconds % 60)

    fun startGame(diff: Difficulty?) {
        val online = Bukkit.getOnlinePlayers()
        if (online.isEmpty()) {
            Bukkit.broadcastMessage("§cNo players online to start Block Shuffle."); return
        }
        // An explicit difficulty wins; otherwise the config's default-difficulty is used, and
        // NORMAL when fromString gives null for it.
        difficulty = diff ?: Difficulty.fromString(config.getString("default-difficulty")) ?: Difficulty.NORMAL
        players.clear(); eliminated.clear(); names.clear()
        round = 0
        val radius = config.getInt("spread-radius", 200)
        for (p in online) {
            players[p.uniqueId] = PlayerData(p.uniqueId, Material.AIR, false)
            names[p.uniqueId] = p.name
            // Player spread: a random spot on the surface around the world's spawn.
            val spawn = p.world.spawnLocation
            // nextInt's upper bound is exclusive, so radius + 1 makes each offset run from -radius
            // to radius; 200 gives -200..200.
            val x = spawn.blockX + Random.nextInt(-radius, radius + 1)
            val z = spawn.blockZ + Random.nextInt(-radius, radius + 1)
            p.teleport(Location(p.world, x + 0.5, p.world.getHighestBlockYAt(x, z) + 1.0, z + 0.5))
        }
        state = GameState.RUNNING
        Bukkit.broadcastMessage("§6Block Shuffle §astarted §7(${difficulty.display}§7)!")
        nextRound()
        // nextRound runs before the timer so timeLeft is set when the first tick comes; a 20-tick
        // delay and period make tick run once a second.
        task = Bukkit.getScheduler().runTaskTimer(BlockShuffle.instance, Runnable { tick() }, 20L, 20L)
        HudManager.start()
    }

    private fun nextRound() {
        round++
        // The common blocks lose weight each round, faster on harder difficulties.
        val commonChance = (1 - difficulty.weightReduction * (round - 1)).coerceAtLeast(0.0)
        // Recomputed every round; toInt truncates, so 300 seconds with a mod of 1.5 gives 450,
        // shown as 7:30.
        roundTime = (config.getInt("round-seconds", 300) * difficulty.roundTimeMod).toInt()
        timeLeft = roundTime
        for (data in players.values) {
            val pool = if (Random.nextDouble() < commonChance) "blocks.common" else "blocks.rare"
            // Names that matchMaterial doesn't know are dropped; if none is left, random() throws
            // NoSuchElementException.
            data.targetBlock = config.getStringList(pool).mapNotNull(Material::matchMaterial).random()
            data.completed = false
            Bukkit.getPlayer(data.uuid)?.sendMessage(
                "§6Round §e$round§6: stand on §e${prettyName(data.targetBlock)} §6within §e${formatTime(timeLeft)}§6!")
        }
    }

    private fun tick() {
        // Decremented before the hint check, so with roundTime 300 the hints come at 150 and 75
        // seconds left, from integer division of roundTime.
        timeLeft--
        if (difficulty.hints && (timeLeft == roundTime / 2 || timeLeft == roundTime / 4)) sendHints()
        if (timeLeft <= 0) endRound()
    }

    // Offsets within 16 blocks, nearest first, for the hints.
    private val around = (-16..16).flatMap { x -> (-16..16).flatMap { y -> (-16..16).map { z -> Triple(x, y, z) } } }
        .filter { it.squared() <= 256 }.sortedBy { it.squared() }

    private fun Triple<Int, Int, Int>.squared() = first * first + second * second + third * third

    private fun sendHints() {
        for (data in players.values.filter { !it.completed }) {
            val player = Bukkit.getPlayer(data.uuid) ?: continue
            val at = player.location
            val name = prettyName(data.targetBlock)
            val near = around.firstOrNull { (x, y, z) -> player.world.getBlockAt(at.blockX + x, at.blockY + y, at.blockZ + z).type == data.targetBlock }
            player.sendMessage(when {
                near == null -> "§7Hint: no §e$name §7within 16 blocks."
                // At half time the hint gives the rounded straight-line distance, e.g. offset (3,
                // 0, 0) gives sqrt(9) = 3; at the quarter mark it gives the block's coordinates.
                timeLeft == roundTime / 2 -> "§7Hint: the nearest §e$name §7is §e${sqrt(near.squared() + 0.0).roundToInt()} §7blocks away."
                else -> "§7Hint: there is §e$name §7at §e${at.blockX + near.first}, ${at.blockY + near.second}, ${at.blockZ + near.third}§7."
            })
        }
    }

    fun onPlayerCompleted(player: Player) {
        // Ignored for anyone not in players, such as the eliminated; a repeat call for a player
        // who has already finished broadcasts again.
        val data = players[player.uniqueId] ?: return
        data.completed = true
        Bukkit.broadcastMessage("§a✔ ${player.name} §7found their §e${prettyName(data.targetBlock)}§7!")
        if (players.values.all { it.completed }) endRound()
    }

    private fun endRound() {
        players.values.filter { !it.completed }.forEach { eliminate(it.uuid) }
        if (!checkEnd()) nextRound()
    }

    private fun eliminate(uuid: UUID) {
        players.remove(uuid)
        eliminated += uuid
        Bukkit.getPlayer(uuid)?.gameMode = GameMode.SPECTATOR
        Bukkit.broadcastMessage("§c☠ ${names[uuid]} §7is out!")
    }

    /** Ends the game when one player is left of several, or none; a solo game goes on. */
    private fun checkEnd(): Boolean {
        // The game goes on while two or more are left, or while one remains of a game started
        // alone; 1 left of 3 starters gives a winner, and 0 left ends with none.
        if (players.size > 1 || (players.size == 1 && names.size == 1)) return false
        task?.cancel(); task = null
        HudManager.stop()
        StatsManager.recordGame(names.keys, names)
        val winner = players.keys.firstOrNull()
        if (winner != null) {
            StatsManager.recordWin(winner, names.getValue(winner))
            Bukkit.broadcastMessage("§6§l${names[winner]} §6wins Block Shuffle!")
        } else {
            Bukkit.broadcastMessage("§7Nobody is left: no winner this time.")
        }
        state = GameState.ENDED
        return true
    }

    fun hardStop(byName: String) {
        task?.cancel(); task = null
        HudManager.clearAll()
        // Only online eliminated players are returned to survival, and no stats are recorded for a
        // stopped game.
        eliminated.forEach { Bukkit.getPlayer(it)?.gameMode = GameMode.SURVIVAL }
        players.clear(); eliminated.clear()
        round = 0
        state = GameState.IDLE
        Bukkit.broadcastMessage("§cBlock Shuffle was stopped by §e$byName§c.")
    }

    fun quitGame(uuid: UUID) {
        players.remove(uuid) ?: return
        HudManager.remove(uuid)
        Bukkit.broadcastMessage("§e${names[uuid]} §7left Block Shuffle.")
        // A quitter isn't added to eliminated, so they aren't made a spectator when they rejoin.
        checkEnd()
    }

    fun handlePlayerDisconnect(uuid: UUID) {
        if (isActive) quitGame(uuid)
    }

    fun handleDeath(uuid: UUID) {
        if (!isActive || uuid !in players) return
        eliminate(uuid)
        checkEnd()
    }

    fun handleRespawn(player: Player) {
        if (player.uniqueId in eliminated) player.gameMode = GameMode.SPECTATOR
    }

    fun handleJoin(player: Player) {
        if (!isActive) return
        player.sendMessage("§6A Block Shuffle game is on: round §e$round§6.")
        if (player.uniqueId in eliminated) player.gameMode = GameMode.SPECTATOR
    }
}
