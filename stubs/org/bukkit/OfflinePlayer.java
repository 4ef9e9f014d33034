// Stand-in for Paper's API, not the real thing: only the members the plug-in calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();
}
