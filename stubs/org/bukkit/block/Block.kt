// Stand-in for Paper's API (not the real thing): a block as the world reports it.
package org.bukkit.block

import org.bukkit.Material

class Block(val type: Material)
