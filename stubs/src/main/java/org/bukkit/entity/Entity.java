// Stand-in for Bukkit's Entity: a plain entity with a position, a custom name and health.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    protected final EntityType type;
    protected Location location;
    protected final UUID uuid;
    private String customName;
    private boolean customNameVisible, glowing, dead;
    protected double health = 20.0;

    public Entity(EntityType type, Location location) {
        this(type, location, UUID.randomUUID());
    }

    protected Entity(EntityType type, Location location, UUID uuid) {
        this.type = type;
        this.location = location;
        this.uuid = uuid;
    }

    public EntityType getType() { return type; }
    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public boolean isGlowing() { return glowing; }
    public void setGlowing(boolean glowing) { this.glowing = glowing; }
    public double getHealth() { return health; }
    public boolean isDead() { return dead; }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public void remove() {
        dead = true;
    }

    public String getName() {
        // Without a custom name, this gives the lower-case type constant, such as armor_stand,
        // where Bukkit gives a display name such as Armor Stand.
        return customName != null ? customName : type.name().toLowerCase();
    }
}
