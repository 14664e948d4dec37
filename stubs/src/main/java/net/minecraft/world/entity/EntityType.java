// Stand-in for Minecraft's EntityType: only what this project calls; a registered entity kind that can create
// its entities. The vanilla entries register themselves into BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

import javax.annotation.Nullable;
import java.util.Optional;

public class EntityType<T extends Entity> {
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Skeleton> SKELETON = register("skeleton", Skeleton::new, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Cow> COW = register("cow", Cow::new, MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Pig> PIG = register("pig", Pig::new, MobCategory.CREATURE, 0.9F, 0.9F);
    public static final EntityType<Boat> BOAT = register("boat", Boat::new, MobCategory.MISC, 1.375F, 0.5625F);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, MobCategory.MISC, 0.5F, 0.5F);
    /** Players are made by the server, not by the type. */
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC, 0.6F, 1.8F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;

    public EntityType(@Nullable EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory; this.category = category; this.width = width; this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, @Nullable EntityFactory<T> factory, MobCategory cat, float w, float h) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, new ResourceLocation("minecraft", name), new EntityType<>(factory, cat, w, h));
    }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }
    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation loc = ResourceLocation.tryParse(id);
        return loc == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(loc);
    }

    public MobCategory getCategory() { return category; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public String getDescriptionId() {
        ResourceLocation id = getKey(this);
        return id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath();
    }
    /** The name in words, from the id path ("zombie" -> "Zombie"). */
    public Component getDescription() {
        ResourceLocation id = getKey(this);
        if (id == null) return Component.literal("Entity");
        // Minecraft returns a translatable name; this stub spells it out from the id path.
        StringBuilder sb = new StringBuilder();
        for (String w : id.getPath().split("_")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return Component.literal(sb.toString());
    }

    /** A new entity of this type in the level (not yet added), or null if this type cannot be made so. */
    @Nullable public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    /**
     * Creates the entity at the block position, lets a mob's FinalizeSpawn listeners refuse it, and adds it to
     * the level. Null if it could not be made or was refused.
     */
    @Nullable public T spawn(Level level, BlockPos pos, MobSpawnType reason) {
        T e = create(level);
        if (e == null) return null;
        // Faces yaw 0 here, while Minecraft gives the new entity a random yaw.
        e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        if (e instanceof Mob mob && !mob.finalizeSpawn(level, reason)) return null;
        level.addFreshEntity(e);
        return e;
    }

    @Override public String toString() { ResourceLocation id = getKey(this); return id == null ? "entity" : id.toString(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
