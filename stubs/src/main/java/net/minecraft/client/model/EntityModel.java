// Stand-in for Minecraft's EntityModel: the model of an entity type (no geometry).
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/**
 * Empty here, while Minecraft's EntityModel has animation and rendering methods.
 */
public abstract class EntityModel<T extends Entity> {
}
