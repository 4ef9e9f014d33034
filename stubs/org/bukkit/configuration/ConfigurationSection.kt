// Stand-in for Paper's API, not the real thing: dotted paths into nested maps.
@file:Suppress("UNCHECKED_CAST")

package org.bukkit.configuration

open class ConfigurationSection(protected val map: MutableMap<String, Any?> = LinkedHashMap()) {
    fun get(path: String): Any? = path.split('.').fold(map as Any?) { node, key -> (node as? Map<*, *>)?.get(key) }

    fun set(path: String, value: Any?) {
        val keys = path.split('.')
        var node = map
        for (key in keys.dropLast(1)) node = node.getOrPut(key) { LinkedHashMap<String, Any?>() } as MutableMap<String, Any?>
        node[keys.last()] = value
    }

    fun getInt(path: String, def: Int = 0) = (get(path) as? Number)?.toInt() ?: def
    fun getBoolean(path: String, def: Boolean = false) = get(path) as? Boolean ?: def
    fun getString(path: String, def: String? = null) = get(path)?.toString() ?: def
    fun getStringList(path: String) = (get(path) as? List<*>)?.map { it.toString() } ?: emptyList()
    /**
     * Ignores deep and gives only top-level keys, whereas Bukkit with deep true also gives nested
     * paths.
     */
    fun getKeys(deep: Boolean): Set<String> = map.keys

    fun getConfigurationSection(path: String) = (get(path) as? MutableMap<String, Any?>)?.let(::ConfigurationSection)
}
