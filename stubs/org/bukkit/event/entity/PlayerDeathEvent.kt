// Stand-in for Paper's API, not the real thing: only the members the plug-in calls.
package org.bukkit.event.entity

import org.bukkit.entity.Player

class PlayerDeathEvent(val entity: Player)
