// Stand-in for Bukkit's ProjectileSource: what can shoot a projectile (every living entity, players too).
package org.bukkit.projectiles;

public interface ProjectileSource {
}
