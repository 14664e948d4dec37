// Stand-in for Bukkit's EntityDamageEvent: damage about to be dealt; cancelled, none is.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;

public class EntityDamageEvent extends CancellableEvent {
    public enum DamageCause { ENTITY_ATTACK, PROJECTILE, FALL }

    private final Entity entity;
    private final DamageCause cause;
    private double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        this.entity = entity;
        this.cause = cause;
        this.damage = damage;
    }

    public Entity getEntity() { return entity; }
    public DamageCause getCause() { return cause; }
    public double getDamage() { return damage; }
    public void setDamage(double damage) { this.damage = damage; }
    /**
     * The raw damage is returned here, while Bukkit's getFinalDamage applies armour and the other
     * modifiers.
     */
    public double getFinalDamage() { return damage; }
}
