// Stand-in for Minecraft's Animal: only what this project calls; a passive mob.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * Every animal defaults to max health 10 and speed 0.2, which in Minecraft each animal kind sets
 * for itself.
 */
public abstract class Animal extends PathfinderMob {
    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    @Override protected double getDefaultAttributeValue(Attribute a) {
        if (a == Attributes.MAX_HEALTH) return 10.0;
        if (a == Attributes.MOVEMENT_SPEED) return 0.2;
        return super.getDefaultAttributeValue(a);
    }
}
