// Stand-in for Paper's API (not the real thing): scoreboards kept in memory.
package org.bukkit.scoreboard

import net.kyori.adventure.text.Component

enum class Criteria { DUMMY }

enum class DisplaySlot { SIDEBAR }

class ScoreboardManager {
    val mainScoreboard = Scoreboard()
    val newScoreboard get() = Scoreboard()
}

class Scoreboard {
    val objectives = HashMap<String, Objective>()
    val teams = HashMap<String, Team>()

    /**
     * Ignores criteria and display name and replaces an existing objective of the same name, where
     * Bukkit throws.
     */
    fun registerNewObjective(name: String, criteria: Criteria, displayName: Component) =
        Objective().also { objectives[name] = it }
    fun getObjective(name: String) = objectives[name]
    fun getTeam(name: String) = teams[name]
    fun registerNewTeam(name: String) = Team().also { teams[name] = it }
    fun resetScores(entry: String) = objectives.values.forEach { it.scores.remove(entry) }
}

class Objective {
    var displaySlot: DisplaySlot? = null
    val scores = HashMap<String, Score>()

    fun getScore(entry: String) = scores.getOrPut(entry) { Score() }
}

class Score {
    var score = 0
}

class Team {
    private val entries = HashSet<String>()
    var prefix: Component = Component.empty()

    fun hasEntry(entry: String) = entry in entries
    fun addEntry(entry: String) { entries += entry }
    fun prefix(prefix: Component) { this.prefix = prefix }
}
