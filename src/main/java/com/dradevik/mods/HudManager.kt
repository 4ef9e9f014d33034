/*
 * Keeps a sidebar scoreboard for each player and redraws it once a second from GameManager state.
 * start schedules render on the server thread, and stop cancels that timer. clearAll and remove
 * put players back on the main scoreboard and drop their cached boards. render builds one list of
 * lines for each active player and one for each eliminated player. applyLines writes those lines
 * into fixed rows, where each row is backed by a team whose prefix holds the visible text.
 * boardFor creates the boards lazily and caches them by UUID in one shared map.
 */
package com.dradevik.mods

import java.util.UUID

import org.bukkit.Bukkit
import org.bukkit.scheduler.BukkitTask
import org.bukkit.scoreboard.Criteria
import org.bukkit.scoreboard.DisplaySlot
import org.bukkit.scoreboard.Scoreboard

object HudManager {

    private val boards = HashMap<UUID, Scoreboard>()
    private var task: BukkitTask? = null
    /**
     * These are fifteen distinct row entries, one per sidebar row, so a line list longer than
     * fifteen has no row for its extra lines.
     */
    private val entryKeys: List<String> = List(15) { i -> "\u00A7${"0123456789abcde"[i]}\u00A7r" }

    fun start() {
        // Cancelling first means that a second call to start replaces the timer rather than
        // leaving two timers rendering in parallel.
        stop()
        // With a delay of 0 and a period of 20 ticks, the first render runs at once and then
        // repeats about once per second.
        task = Bukkit.getScheduler().runTaskTimer(BlockShuffle.instance, Runnable { render() }, 0L, 20L)
    }

    fun stop() {
        task?.cancel()
        task = null
    }

    fun clearAll() {
        stop()
        for (uuid in boards.keys) {
            val p = Bukkit.getPlayer(uuid) ?: continue
            // If no scoreboard manager is available, the player keeps their old board, but it is
            // still removed from the map below.
            p.scoreboard = Bukkit.getScoreboardManager()?.mainScoreboard ?: continue
        }
        boards.clear()
    }

    fun remove(uuid: UUID) {
        boards.remove(uuid)
        val p = Bukkit.getPlayer(uuid) ?: return
        p.scoreboard = Bukkit.getScoreboardManager()?.mainScoreboard ?: return
    }

    private fun boardFor(uuid: UUID): Scoreboard? {
        val mgr = Bukkit.getScoreboardManager() ?: return null
        // The objective name "bs" must match the one applyLines looks up, otherwise nothing is
        // drawn.
        return boards.getOrPut(uuid) {
            val sb = mgr.newScoreboard
            val obj = sb.registerNewObjective("bs", Criteria.DUMMY, mc("§6§lBLOCK SHUFFLE"))
            obj.displaySlot = DisplaySlot.SIDEBAR
            sb
        }
    }

    private fun render() {
        if (!GameManager.hudEnabled) return
        val serverLine = BlockShuffle.instance.config.getString("hud.server-line", "§ePlay Block Shuffle") ?: ""
        val diff = GameManager.difficulty.display
        val alive = GameManager.players.size
        // Alive is the size of the players map, so "Done 2/5" means two of the five players still
        // in the game have found their block.
        val done = GameManager.players.values.count { it.completed }
        val timeStr = GameManager.formatTime(GameManager.timeLeft)

        for ((uuid, data) in GameManager.players) {
            val player = Bukkit.getPlayer(uuid) ?: continue
            val sb = boardFor(uuid) ?: continue

            val targetColored = if (data.completed) "§a✔ Found!" else "§6${prettyName(data.targetBlock)}"

            applyLines(sb, listOf(
                "§7§m                    ",
                "§fRound §a${GameManager.round}  §8• $diff",
                "§fTime §e$timeStr",
                "§fTarget §7» $targetColored",
                "§7 ",
                "§fAlive §a$alive   §fDone §a$done§7/§a$alive",
                "§7§m                    ",
                serverLine
            ))

            // The board is only assigned when it differs, which avoids re-sending the scoreboard
            // to the client every second.
            if (player.scoreboard != sb) player.scoreboard = sb
        }

        // Eliminated players spectate — show simplified HUD
        for (uuid in GameManager.eliminated) {
            val player = Bukkit.getPlayer(uuid) ?: continue
            val sb = boardFor(uuid) ?: continue
            applyLines(sb, listOf(
                "§7§m                    ",
                "§c§lELIMINATED",
                "§7Spectating…",
                "§7 ",
                "§fRound §a${GameManager.round}",
                "§fAlive §a$alive",
                "§7§m                    ",
                serverLine
            ))
            if (player.scoreboard != sb) player.scoreboard = sb
        }
    }

    private fun applyLines(sb: Scoreboard, lines: List<String>) {
        val obj = sb.getObjective("bs") ?: return
        // Each row is a fixed, unique color-code entry whose text is set through its team prefix.
        // Rows beyond the given lines have their scores reset so they are not shown.
        for (i in entryKeys.indices) {
            val key = entryKeys[i]
            val team = sb.getTeam("l$i") ?: sb.registerNewTeam("l$i")
            if (!team.hasEntry(key)) team.addEntry(key)
            if (i < lines.size) {
                team.prefix(mc(lines[i]))
                obj.getScore(key).score = lines.size - i
            } else {
                sb.resetScores(key)
            }
        }
    }
}
