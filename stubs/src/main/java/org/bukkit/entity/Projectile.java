// Stand-in for Bukkit's Projectile: an arrow or other projectile; as a damager it is the entity that hit, its shooter apart.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {
    private final ProjectileSource shooter;

    public Projectile(EntityType type, Location location, ProjectileSource shooter) {
        super(type, location);
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() { return shooter; }
}
