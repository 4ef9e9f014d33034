// Stand-in for Paper's API, not the real thing: only the members the plug-in calls.
package org.bukkit.command

open class Command(val name: String)

class PluginCommand(name: String) : Command(name) {
    var executor: CommandExecutor? = null
    var tabCompleter: TabCompleter? = null
}

interface CommandExecutor {
    fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean
}

interface TabCompleter {
    fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<out String>): MutableList<String>?
}
