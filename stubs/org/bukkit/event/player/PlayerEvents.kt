// Stand-in for Paper's API, not the real thing: only the members the plug-in calls.
package org.bukkit.event.player

import org.bukkit.Location
import org.bukkit.entity.Player

class PlayerMoveEvent(val player: Player, val from: Location, val to: Location)

class PlayerQuitEvent(val player: Player)

class PlayerJoinEvent(val player: Player)

class PlayerRespawnEvent(val player: Player)
