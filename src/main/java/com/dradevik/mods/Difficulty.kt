package com.dradevik.mods

/**
 * Game difficulty presets.
 *
 * EASY    -> longer times, hints on, gentle weight drops
 * NORMAL  -> standard settings
 * HARDCORE -> shorter times, hints off, aggressive weight drops
 */
enum class Difficulty(
    val display: String,
    val roundTimeMod: Double,      // multiplier on the round duration
    val weightReduction: Double,   // how much the weight drops (higher = faster elimination)
    val hints: Boolean             // whether to send hints mid-round
) {
    /**
     * A round scales by roundTimeMod: 1.5 on EASY, 0.6 on HARDCORE.
     */
    EASY("§aEasy", 1.5, 0.05, true),
    NORMAL("§eNormal", 1.0, 0.15, true),
    HARDCORE("§cHardcore", 0.6, 0.30, false);

    companion object {
        /**
         * Matches the constant name, not the display text; null or unknown input gives null.
         */
        fun fromString(value: String?): Difficulty? =
            entries.find { it.name.equals(value, ignoreCase = true) }
    }
}
