// Stand-in for Bukkit's HumanEntity: the kind of entity that clicks in menus and, as a living entity, shoots.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public abstract class HumanEntity extends Entity implements ProjectileSource {
    protected HumanEntity(EntityType type, Location location, UUID uuid) {
        super(type, location, uuid);
    }
}
