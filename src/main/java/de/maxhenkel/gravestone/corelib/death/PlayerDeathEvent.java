package de.maxhenkel.gravestone.corelib.death;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.eventbus.api.Event;

/**
 * Posted on the Forge bus once a player's items are stored in a gravestone, so other mods can read
 * the death.
 */
public class PlayerDeathEvent extends Event {

    private final Death death;
    private final ServerPlayer player;
    private final DamageSource source;

    /**
     * No null checks: the getters return exactly what the poster passed.
     */
    public PlayerDeathEvent(Death death, ServerPlayer player, DamageSource source) {
        this.death = death;
        this.player = player;
        this.source = source;
    }

    public Death getDeath() {
        return death;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public DamageSource getSource() {
        return source;
    }
}
