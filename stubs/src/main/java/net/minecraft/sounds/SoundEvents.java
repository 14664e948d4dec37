// Stand-in for Minecraft's SoundEvents: only the sounds this project plays, registered in BuiltInRegistries.SOUND_EVENT.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent ARMOR_EQUIP_DIAMOND = register("item.armor.equip_diamond");
    public static final SoundEvent ARMOR_EQUIP_GENERIC = register("item.armor.equip_generic");
    public static final SoundEvent BEACON_ACTIVATE = register("block.beacon.activate");
    public static final SoundEvent BEACON_DEACTIVATE = register("block.beacon.deactivate");
    public static final SoundEvent BELL_BLOCK = register("block.bell.use");
    public static final SoundEvent ENDERMAN_TELEPORT = register("entity.enderman.teleport");
    public static final SoundEvent ENDER_DRAGON_GROWL = register("entity.ender_dragon.growl");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("entity.experience_orb.pickup");
    public static final SoundEvent ITEM_BREAK = register("entity.item.break");
    public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
    public static final SoundEvent SHIELD_BLOCK = register("item.shield.block");
    public static final SoundEvent STONE_BREAK = register("block.stone.break");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = register("ui.toast.challenge_complete");
    public static final SoundEvent VILLAGER_NO = register("entity.villager.no");
    public static final SoundEvent WARDEN_HEARTBEAT = register("entity.warden.heartbeat");
    public static final SoundEvent WITHER_DEATH = register("entity.wither.death");

    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BELL = new Holder.Reference<>(register("block.note_block.bell"));
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_PLING = new Holder.Reference<>(register("block.note_block.pling"));

    private static SoundEvent register(String path) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        return BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.createVariableRangeEvent(id));
    }
}
