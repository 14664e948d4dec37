// Stand-in for Minecraft's Zombie: only what this project calls; a hostile mob with zombie stats.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Zombie defaults for damage, speed, armor and follow range; other attributes defer upward.
 */
public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }
    public Zombie(Level level) { this(EntityType.ZOMBIE, level); }

    @Override protected double getDefaultAttributeValue(Attribute a) {
        if (a == Attributes.ATTACK_DAMAGE) return 3.0;
        if (a == Attributes.MOVEMENT_SPEED) return 0.23;
        if (a == Attributes.ARMOR) return 2.0;
        if (a == Attributes.FOLLOW_RANGE) return 35.0;
        return super.getDefaultAttributeValue(a);
    }
}
