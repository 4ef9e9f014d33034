// Stand-in for the Paper server, not the real thing: loads and runs the plug-in; main() is its console.
package host

import java.io.File
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.command.CommandSender
import org.bukkit.command.PluginCommand
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scoreboard.DisplaySlot
import org.yaml.snakeyaml.Yaml

object Host {
    private var plugin: JavaPlugin? = null

    @Suppress("UNCHECKED_CAST")
    fun start(pluginsFolder: File) {
        stop()
        listOf(Bukkit.known, Bukkit.world.blocks, Bukkit.commands).forEach { it.clear() }
        Bukkit.getPluginManager().listeners.clear()
        Bukkit.getScheduler().tasks.clear()
        val yml = Yaml().load<Map<String, Any?>>(javaClass.getResourceAsStream("/plugin.yml"))
        for ((name, spec) in yml["commands"] as Map<String, Map<String, Any?>?>) {
            val command = PluginCommand(name)
            for (label in (spec?.get("aliases") as? List<String>).orEmpty() + name) Bukkit.commands[label] = command
        }
        // Unlike Paper, which loads a plug-in through its own class loader, this builds the main
        // class named in plugin.yml with its no-argument constructor and calls onEnable directly.
        plugin = (Class.forName(yml["main"] as String).getDeclaredConstructor().newInstance() as JavaPlugin).apply {
            dataFolder = File(pluginsFolder, yml["name"] as String)
            onEnable()
        }
    }

    fun stop() = plugin?.onDisable().also { plugin = null }

    private fun <T> run(line: String, action: (PluginCommand, String, Array<String>) -> T): T? {
        val words = line.split(' ')
        return Bukkit.commands[words[0].lowercase()]?.let { action(it, words[0], words.drop(1).toTypedArray()) }
    }

    /**
     * No permission from plugin.yml is checked before the executor runs, and a false return prints
     * no usage line, unlike a Bukkit server.
     */
    fun dispatch(sender: CommandSender, line: String) =
        run(line) { command, label, args -> command.executor!!.onCommand(sender, command, label, args) }

    fun tab(sender: CommandSender, line: String) =
        run(line) { command, label, args -> command.tabCompleter!!.onTabComplete(sender, command, label, args) }.orEmpty()

    fun call(event: Any) = Bukkit.getPluginManager().listeners.forEach { listener ->
        listener.javaClass.methods.filter { it.isAnnotationPresent(EventHandler::class.java) && it.parameterTypes[0].isInstance(event) }
            .forEach { it.invoke(listener, event) }
    }

    /** A known player, or a new one with the UUID that Bukkit gives the name. */
    fun player(name: String) = Bukkit.getOfflinePlayer(name) as? Player
        ?: Player(name, Bukkit.getOfflinePlayer(name).uniqueId).also { Bukkit.known[it.uniqueId] = it }

    fun join(name: String) = player(name).also { it.online = true; call(PlayerJoinEvent(it)) }

    fun quit(player: Player) {
        call(PlayerQuitEvent(player))
        player.online = false
    }

    fun move(player: Player, x: Double, y: Double, z: Double) {
        val to = Location(player.world, x, y, z)
        call(PlayerMoveEvent(player, player.location, to))
        player.location = to
    }

    fun tick(ticks: Int) = Bukkit.getScheduler().advance(ticks)
    fun block(x: Int, y: Int, z: Int, type: Material) = Bukkit.world.blocks.put(Triple(x, y, z), type)

    fun hud(player: Player): List<String> {
        val board = player.scoreboard
        val sidebar = board.objectives.values.find { it.displaySlot == DisplaySlot.SIDEBAR } ?: return emptyList()
        return sidebar.scores.entries.sortedByDescending { it.value.score }.map { (entry, _) ->
            val prefix = board.teams.values.first { it.hasEntry(entry) }.prefix
            LegacyComponentSerializer.legacySection().serialize(prefix).replace(Regex("§."), "")
        }
    }
}

fun main() {
    Host.start(File("run/plugins"))
    while (true) {
        val line = readLine() ?: break
        val words = line.trim().split(' ')
        val rest = line.split(' ', limit = 3).getOrNull(2).orEmpty()
        fun player() = Host.player(words[1])
        fun sender() = if (words[1] == "console") Bukkit.console else player()
        fun number(i: Int) = words[i].toInt()
        try {
            when (words[0]) {
                "join" -> Host.join(words[1])
                "quit" -> Host.quit(player())
                "op" -> player().op = true
                "cmd" -> Host.dispatch(sender(), rest)
                "tab" -> println(Host.tab(sender(), rest))
                "move" -> Host.move(player(), words[2].toDouble(), words[3].toDouble(), words[4].toDouble())
                "block" -> Host.block(number(1), number(2), number(3), Material.valueOf(words[4].uppercase()))
                "die" -> Host.call(PlayerDeathEvent(player()))
                "respawn" -> Host.call(PlayerRespawnEvent(player()))
                "tick" -> Host.tick(number(1))
                "hud" -> Host.hud(player()).forEach(::println)
                "where" -> player().run { println("${location.x} ${location.y} ${location.z} $gameMode") }
                else -> error("unknown")
            }
        } catch (e: RuntimeException) {
            println("Usage: join|quit|op|die|respawn|hud|where NAME · cmd|tab NAME|console LINE · move NAME X Y Z · block X Y Z MATERIAL · tick N")
        }
    }
    Host.stop()
}
