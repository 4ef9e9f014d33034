// Stand-in for Paper's API, not the real thing: only the members the plug-in calls.
package org.bukkit.plugin

import org.bukkit.event.Listener

interface Plugin

class PluginManager {
    val listeners = ArrayList<Listener>()

    fun registerEvents(listener: Listener, plugin: Plugin) { listeners += listener }
}
