// Stand-in for Bukkit's World: a named world holding its entities; particles are recorded, never drawn.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final List<Entity> entities = new ArrayList<>();
    /** Each spawned particle as "NAME x y z", oldest first. */
    public final List<String> particles = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public Location getSpawnLocation() {
        // This is a fixed point, where Bukkit gives the world's configured spawn.
        return new Location(this, 0.5, 64, 0.5);
    }

    public List<Entity> getEntities() {
        entities.removeIf(Entity::isDead);
        return new ArrayList<>(entities);
    }

    public Entity spawnEntity(Location loc, EntityType type) {
        Entity e = switch (type) {
            case ARMOR_STAND -> new ArmorStand(loc.clone());
            default -> new Entity(type, loc.clone());
        };
        entities.add(e);
        return e;
    }

    public Item dropItemNaturally(Location loc, ItemStack stack) {
        Item item = new Item(loc.clone(), stack.clone());
        entities.add(item);
        return item;
    }

    public void spawnParticle(Particle particle, double x, double y, double z, int count,
                              double offX, double offY, double offZ, double extra) {
        // Count, offsets and extra are dropped, and only the name and centre are recorded.
        particles.add(particle.name() + " " + x + " " + y + " " + z);
    }
}
