// Stand-in for Minecraft's DamageSource: only what this project calls; a damage kind with its causing entities.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import javax.annotation.Nullable;

public class DamageSource {
    private final String msgId;
    @Nullable private final Entity causingEntity;
    @Nullable private final Entity directEntity;

    public DamageSource(String msgId, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.msgId = msgId; this.directEntity = directEntity; this.causingEntity = causingEntity;
    }
    public DamageSource(String msgId, @Nullable Entity entity) { this(msgId, entity, entity); }
    public DamageSource(String msgId) { this(msgId, null, null); }

    public String getMsgId() { return msgId; }
    /** The entity that is to blame (e.g. the shooter). */
    @Nullable public Entity getEntity() { return causingEntity; }
    /** The entity that hit (e.g. the arrow). */
    @Nullable public Entity getDirectEntity() { return directEntity; }
    public boolean isIndirect() { return causingEntity != directEntity; }
    /**
     * Only the direct entity's position is used; Minecraft also keeps a separate position for
     * sources placed at a point, such as explosions.
     */
    @Nullable public Vec3 getSourcePosition() { return directEntity == null ? null : directEntity.position(); }
    public boolean isCreativePlayer() {
        return causingEntity instanceof net.minecraft.world.entity.player.Player p && p.isCreative();
    }

    /** A plain English death line, e.g. "Alice was slain by Bob" or "Alice fell from a high place". */
    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String who = victim.getDisplayName().getString();
        Entity killer = causingEntity != null ? causingEntity : victim.getKillCredit();
        // Minecraft builds a translatable death.attack component from the message id; this stub
        // returns fixed English literal text and knows only the ids listed.
        String text = switch (msgId) {
            case "fall" -> who + " fell from a high place";
            case "outOfWorld" -> who + " fell out of the world";
            case "lava" -> who + " tried to swim in lava";
            case "inFire", "onFire" -> who + " went up in flames";
            case "drown" -> who + " drowned";
            case "magic" -> who + " was killed by magic";
            case "genericKill" -> who + " was killed";
            case "arrow" -> who + " was shot by " + (killer == null ? "an arrow" : killer.getDisplayName().getString());
            case "player", "mob" -> who + " was slain by " + (killer == null ? "something" : killer.getDisplayName().getString());
            default -> killer != null ? who + " died because of " + killer.getDisplayName().getString() : who + " died";
        };
        return Component.literal(text);
    }

    @Override public String toString() { return "DamageSource (" + msgId + ")"; }
}
