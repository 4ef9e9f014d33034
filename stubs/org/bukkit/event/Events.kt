// Stand-in for Paper's API, not the real thing: only the members the plug-in calls.
package org.bukkit.event

annotation class EventHandler

interface Listener
