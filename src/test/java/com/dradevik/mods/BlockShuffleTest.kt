/*
 * Exercises the plug-in end to end through the stub host. Before each test it starts a fresh
 * plug-in in a temporary folder, stops any game the singleton GameManager kept from the previous
 * test, and joins an operator and a non-operator. Tests then send /bs commands, advance time in
 * ticks and check replies, game modes, game state and the sidebar. Helpers return a command's
 * reply and make a player find their target by placing it and walking onto it.
 */
package com.dradevik.mods

import com.dradevik.mods.GameManager.GameState.*
import host.Host
import java.io.File
import org.bukkit.*
import org.bukkit.GameMode.*
import org.bukkit.entity.Player
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.io.TempDir

class BlockShuffleTest {
    @TempDir lateinit var dir: File
    lateinit var ann: Player
    lateinit var bob: Player
    /**
     * A new x for each find, so the blocks placed by earlier finds stay apart.
     */
    private var spot = 0

    @BeforeEach fun load() {
        Host.start(dir)
        Host.dispatch(Bukkit.console, "bs stop") // the game outlives a reload: clear the last test's
        ann = Host.join("Ann").apply { op = true }
        bob = Host.join("Bob")
    }

    private fun Player.said(line: String): String {
        Host.dispatch(this, "bs $line")
        // The sender's last message, which is the reply only when the command answers its sender.
        return messages.last()
    }
    private fun target(p: Player) = GameManager.players.getValue(p.uniqueId).targetBlock
    private fun seconds(n: Int) = Host.tick(n * 20)
    private fun find(p: Player) {
        // The surface is at y 63 in the flat stub world, so moving to y 64 stands the player on
        // the placed block, and the move is reported through a move event.
        Host.block(++spot, 63, 0, target(p))
        Host.move(p, spot + 0.5, 64.0, 0.5)
    }

    @Test fun `start spreads the players and gives each a block, list shows them, stop ends it`() {
        val told = ann.said("start easy")
        assertEquals("§6Round §e1§6: stand on §e${prettyName(target(ann))} §6within §e7:30§6!", told)
        // y 64 is just above the flat world's grass; the x range is a 200-block spread plus the
        // 0.5 centring.
        assertTrue(ann.location.blockY == 64 && ann.location.x in -200.0..201.0)
        assertEquals(" §7- §fBob  §e… searching", bob.said("list"))
        assertEquals("§cBlock Shuffle was stopped by §eAnn§c." to IDLE, ann.said("stop") to GameManager.state)
    }

    @Test fun `each command's error replies`() {
        assertEquals(listOf("§cYou don't have permission to start a game.", "§cNo game is running.", "§cNo game is running.",
            "§7No game is running.", "§cUnknown difficulty 'hard'. Try: §eeasy§c, §enormal§c, §ehardcore"),
            listOf(bob to "start", ann to "stop", ann to "quit", ann to "list", ann to "start hard").map { (who, line) -> who.said(line) })
        ann.said("start")
        assertEquals(listOf("§cA game is already running. Use §e/bs stop §cfirst.", "§cYou're not in the game."),
            listOf(ann.said("start"), Host.join("Cid").said("quit")))
    }

    @Test fun `who walks onto the block goes on, who runs out of time is out, the winner's stats outlast a reload`() {
        ann.said("start")
        find(ann)
        // Only one player found the target, so when the 300-second round runs out the other is
        // eliminated and one of two starters remains: a win.
        seconds(300)
        assertEquals(listOf(SPECTATOR, ENDED, "§6§lAnn §6wins Block Shuffle!"), listOf(bob.gameMode, GameManager.state, bob.messages.last()))
        // Reloads from the same folder, so the stats written by that game are read back.
        load()
        ann.said("stats")
        assertEquals(listOf("§6Your stats: §7wins §a1 §7• games §e1", "§6Top players:", " §71. §fAnn §7— §a1 wins"), ann.messages.takeLast(3))
        assertEquals("§6Bob: §7wins §a0 §7• games §e1", ann.said("stats Bob"))
    }

    @Test fun `quitting leaves a winner, nobody wins when all fail`() {
        ann.said("start")
        assertEquals("§6§lAnn §6wins Block Shuffle!" to ENDED, bob.said("quit") to GameManager.state)
        ann.said("stop")
        ann.said("start")
        // Nobody finds anything, so both are eliminated and checkEnd sees no one left.
        seconds(300)
        assertEquals("§7Nobody is left: no winner this time.", ann.messages.last())
    }

    @Test fun `the dead are out and respawn to spectate, a rejoining player is told the round, a disconnect leaves`() {
        val cid = Host.join("Cid")
        ann.said("start")
        // With three starters, one death leaves two, so the game goes on.
        Host.call(PlayerDeathEvent(cid))
        cid.gameMode = SURVIVAL
        Host.call(PlayerRespawnEvent(cid))
        assertEquals(SPECTATOR, cid.gameMode)
        Host.quit(cid)
        cid.gameMode = SURVIVAL
        // join gives back the known Player object, so cid shows the mode that handleJoin set.
        assertEquals("§6A Block Shuffle game is on: round §e1§6." to SPECTATOR, Host.join("Cid").messages.last() to cid.gameMode)
        Host.quit(bob)
        assertEquals(ENDED, GameManager.state)
    }

    @Test fun `hints give the distance at half time, the spot at a quarter, or that none is near`() {
        ann.said("start")
        bob.teleport(Location(bob.world, 1000.0, 64.0, 0.0))
        val at = ann.location
        Host.block(at.blockX + 3, at.blockY, at.blockZ, target(ann))
        // After 150 of 300 seconds it is half time and the distance hint is due; 75 more seconds
        // reach the quarter mark and the coordinates hint.
        seconds(150)
        assertTrue(ann.messages.last().contains("§7is §e3 §7blocks away") && bob.messages.last().contains("within 16 blocks"))
        seconds(75)
        assertTrue(ann.messages.last().endsWith("at §e${at.blockX + 3}, ${at.blockY}, ${at.blockZ}§7."))
    }

    @Test fun `start without a difficulty is normal, and the sidebar shows round, time and target`() {
        ann.said("start")
        seconds(1)
        // Keeps the lines with text and the single-space spacer line.
        assertEquals(listOf("Round 1  • Normal", "Time 4:59", "Target » ${prettyName(target(ann))}", " ", "Alive 2   Done 0/2",
            "Play Block Shuffle"), Host.hud(ann).filter { it.isNotBlank() || it == " " })
    }

    @Test fun `a solo game goes on, its common blocks giving way to rare ones`() {
        Host.quit(bob)
        ann.said("start hardcore")
        val blocks = BlockShuffle.instance.config
        assertTrue(target(ann).name in blocks.getStringList("blocks.common"))
        // Each find ends a round early, so after four the target is round 5's, which this test
        // expects to come from the rare list on hardcore.
        repeat(4) { find(ann) }
        assertTrue(target(ann).name in blocks.getStringList("blocks.rare"))
    }

    @Test fun `tab completion, about and help`() {
        assertEquals(listOf(listOf("start", "stop", "stats"), listOf("hardcore"), listOf("Bob")),
            listOf("bs st", "bs start h", "bs stats b").map { Host.tab(ann, it) })
        bob.said("about")
        bob.said("help")
        assertTrue(bob.messages.containsAll(listOf("§eBlock Shuffle §6v1.1 §eby §9§nSam Builder", "§6/bs quit §7- leave the game you're in")))
    }
}
