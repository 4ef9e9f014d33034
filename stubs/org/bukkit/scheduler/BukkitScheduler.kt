// Stand-in for Paper's API and server, not the real thing: tasks run as the host advances ticks.
package org.bukkit.scheduler

import org.bukkit.plugin.Plugin

class BukkitTask(val period: Long, var next: Long, val task: Runnable) {
    var cancelled = false

    fun cancel() { cancelled = true }
}

class BukkitScheduler {
    var tick = 0L
    val tasks = ArrayList<BukkitTask>()

    fun runTaskTimer(plugin: Plugin, task: Runnable, delay: Long, period: Long) =
        BukkitTask(period, tick + delay, task).also { tasks += it }

    fun advance(ticks: Int) = repeat(ticks) {
        tick++
        // A copy, since a task may cancel or schedule others.
        for (t in ArrayList(tasks)) if (!t.cancelled && t.next <= tick) { t.next += t.period; t.task.run() }
        tasks.removeIf { it.cancelled }
    }
}
