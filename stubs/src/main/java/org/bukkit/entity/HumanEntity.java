// Stand-in for Bukkit's HumanEntity: the kind of entity that clicks in menus.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public abstract class HumanEntity extends Entity {
    protected HumanEntity(EntityType type, Location location, UUID uuid) {
        super(type, location, uuid);
    }
}
