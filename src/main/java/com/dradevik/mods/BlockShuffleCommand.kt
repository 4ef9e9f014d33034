/*
 * Routes every /blockshuffle subcommand by its first argument. It checks the admin permission for
 * start and stop and checks GameManager's isActive and state before calling startGame, hardStop or
 * quitGame. It builds the list and stats replies from GameManager's player collections and from
 * StatsManager, and it offers prefix-filtered tab suggestions. Each command call is handled on its
 * own; the only shared state is read from GameManager.
 */
package com.dradevik.mods

import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player

/**
 * /blockshuffle (alias /bs) command router.
 *
 * start/stop require the admin permission. quit, list, stats, about and help are open to
 * everyone so anyone in the game (or even lurking) can check things.
 */
class BlockShuffleCommand : CommandExecutor, TabCompleter {

    /**
     * Only the start and stop branches check this node; every other subcommand runs for any
     * sender.
     */
    private val adminPerm = "blockshuffle.admin"

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        // A bare /bs shows help, and returning true here stops Bukkit from also printing the usage
        // text.
        if (args.isEmpty()) {
            help(sender); return true
        }

        // Matching is case-insensitive, so "START" works; any unrecognised word falls through to
        // help.
        when (args[0].lowercase()) {

            // --- Start: admin only ---------------------------------------
            "start" -> {
                if (!sender.hasPermission(adminPerm)) {
                    sender.sendMessage("§cYou don't have permission to start a game."); return true
                }
                // A game in the ENDED state also blocks a new start, even when isActive is false,
                // so an admin has to stop it first.
                if (GameManager.isActive || GameManager.state == GameManager.GameState.ENDED) {
                    sender.sendMessage("§cA game is already running. Use §e/bs stop §cfirst."); return true
                }

                // With no second argument, diff is null and is passed to startGame as null. Only a
                // second word that matches no preset is rejected: "hard" fails, while "HardCore"
                // matches because fromString ignores case.
                val diff = Difficulty.fromString(args.getOrNull(1))
                if (args.size > 1 && diff == null) {
                    sender.sendMessage("§cUnknown difficulty '${args[1]}'. Try: §eeasy§c, §enormal§c, §ehardcore")
                    return true
                }
                GameManager.startGame(diff)
            }

            // --- Stop: admin only ----------------------------------------
            "stop", "cancel" -> {
                if (!sender.hasPermission(adminPerm)) {
                    sender.sendMessage("§cYou don't have permission to stop the game."); return true
                }
                // This is the mirror of the start check, so stop is accepted both while a game is
                // active and while it sits in ENDED.
                if (!GameManager.isActive && GameManager.state != GameManager.GameState.ENDED) {
                    sender.sendMessage("§cNo game is running."); return true
                }
                // The sender's name is passed even for the console, so hardStop gets a name
                // whoever stops the game.
                GameManager.hardStop(sender.name)
            }

            // --- Quit: open to anyone in the game -----------------------
            "quit", "leave" -> {
                // Quitting works by the sender's uniqueId, so a console or other non-player sender
                // is turned away.
                if (sender !is Player) {
                    sender.sendMessage("§cOnly players can quit."); return true
                }
                if (!GameManager.isActive) {
                    sender.sendMessage("§cNo game is running."); return true
                }
                // The players map is keyed by UUID, and only senders with an entry in it may quit.
                if (!GameManager.players.containsKey(sender.uniqueId)) {
                    sender.sendMessage("§cYou're not in the game."); return true
                }
                GameManager.quitGame(sender.uniqueId)
            }

            // --- List: who's in and their status ------------------------
            "list", "players" -> {
                if (!GameManager.isActive) { sender.sendMessage("§7No game is running."); return true }
                sender.sendMessage("§6Block Shuffle §7— round §e${GameManager.round} §7(${GameManager.difficulty.display}§7)")
                GameManager.players.values.forEach { p ->
                    val name = Bukkit.getOfflinePlayer(p.uuid).name ?: "?"
                    val status = if (p.completed) "§a✔ found" else "§e… searching"
                    sender.sendMessage(" §7- §f$name  $status")
                }
                // Eliminated UUIDs are listed after the active players, greyed out and marked as
                // out.
                GameManager.eliminated.forEach { uuid ->
                    val name = Bukkit.getOfflinePlayer(uuid).name ?: "?"
                    sender.sendMessage(" §7- §8$name  §c☠ out")
                }
            }

            // --- Stats: everyone can snoop -------------------------------
            "stats" -> {
                val targetName = args.getOrNull(1)
                if (targetName != null) {
                    // The name is resolved to an offline player, and the stats are then looked up
                    // by that player's UUID.
                    val other = Bukkit.getOfflinePlayer(targetName)
                    val w = StatsManager.wins(other.uniqueId)
                    val g = StatsManager.games(other.uniqueId)
                    sender.sendMessage("§6$targetName: §7wins §a$w §7• games §e$g")
                } else {
                    // A console sender gets no personal line but still sees the leaderboard below.
                    if (sender is Player) {
                        val w = StatsManager.wins(sender.uniqueId)
                        val g = StatsManager.games(sender.uniqueId)
                        sender.sendMessage("§6Your stats: §7wins §a$w §7• games §e$g")
                    }
                    val top = StatsManager.top(5)
                    if (top.isNotEmpty()) {
                        sender.sendMessage("§6Top players:")
                        // Each entry is taken apart as (name, wins), and the rank is i + 1, so the
                        // first entry prints as "1.".
                        top.forEachIndexed { i, (n, w) -> sender.sendMessage(" §7${i + 1}. §f$n §7— §a$w wins") }
                    }
                }
            }

            // --- Info / Help: open --------------------------------------
            "info", "about" -> about(sender)

            "help" -> help(sender)

            else -> help(sender)
        }

        // Every branch ends here or returns true earlier, so Bukkit never prints the command's
        // usage message.
        return true
    }

    private fun help(sender: CommandSender) {
        sender.sendMessage("§7§m                  §r §6§lBlock Shuffle §7§m                  ")
        sender.sendMessage("§6/bs start §8[easy|normal|hardcore] §7- start a game")
        sender.sendMessage("§6/bs stop §7- force-stop the current game")
        sender.sendMessage("§6/bs quit §7- leave the game you're in")
        sender.sendMessage("§6/bs list §7- show players and their status")
        sender.sendMessage("§6/bs stats §8[player] §7- show win stats")
        sender.sendMessage("§6/bs about §7- plugin info")
    }

    private fun about(sender: CommandSender) {
        sender.sendMessage(" ")
        sender.sendMessage("§e------ §6About Block Shuffle §e---------")
        sender.sendMessage("§eBlock Shuffle §6v1.1 §eby §9§nSam Builder")
        sender.sendMessage("§7Stand on your random block before time runs out.")
        sender.sendMessage("§7Difficulty presets • player spread • live HUD")
        sender.sendMessage("§7Progressive hints • spectator elimination • win stats")
        sender.sendMessage("§e-----------------------------------")
    }

    override fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<out String>): MutableList<String> {
        if (args.size == 1) {
            val typed = args[0].lowercase()
            // The suggestions are filtered by prefix: typing "st" gives start, stop and stats. The
            // aliases cancel, leave, players and info are never suggested.
            return listOf("start", "stop", "quit", "list", "stats", "about", "help")
                .filter { it.startsWith(typed) }.toMutableList()
        }
        // The subcommand word is compared ignoring case, so "/bs START e" still suggests easy.
        if (args.size == 2 && args[0].equals("start", true)) {
            val typed = args[1].lowercase()
            return listOf("easy", "normal", "hardcore").filter { it.startsWith(typed) }.toMutableList()
        }
        if (args.size == 2 && args[0].equals("stats", true)) {
            // Online player names are matched by prefix, ignoring case, against the partly typed
            // name.
            return Bukkit.getOnlinePlayers().map(Player::getName)
                .filter { it.startsWith(args[1], ignoreCase = true) }.toMutableList()
        }
        // Any other argument position gets an empty list rather than null, so no suggestions
        // appear.
        return mutableListOf()
    }
}
