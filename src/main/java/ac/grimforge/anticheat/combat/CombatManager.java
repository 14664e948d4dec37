/*
 * Tracks per-player combat tags keyed by UUID, extends them with each further player-versus-player
 * hit, and ends them on the server tick. All state lives in static concurrent maps shared by the
 * static helpers and by the event handlers of the one instance that register puts on the Forge
 * bus, so register must be called for anything to fire. While a player is tagged and wears boots
 * matched by isFlyingFishBoots, motion is captured before other tick handlers run and checked
 * after them. After that check, gliding is cancelled, boost tags are zeroed and velocity is
 * clamped. Expired tags are cleared and announced by onServerTick, and logout drops all of a
 * player's state.
 */
package ac.grimforge.anticheat.combat;

import ac.grimforge.anticheat.config.GrimConfig;
import ac.grimforge.anticheat.vanish.VanishManager;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class CombatManager {
    /**
     * Values are absolute expiry times in epoch milliseconds; an entry alone does not mean the
     * player is in combat, since expired entries stay until the next server tick removes them.
     */
    private static final Map<UUID, Long> COMBAT_TAGS = new ConcurrentHashMap<>();
    /**
     * Counts hits after the one that opened the current tag; tagCombat resets it to 0 on a fresh
     * tag, and the count selects the step from getAddedDurationForHit.
     */
    private static final Map<UUID, Integer> COMBAT_EXTRA_HITS = new ConcurrentHashMap<>();
    /**
     * Victim to most recent attacker; each hit overwrites it, so only the last attacker is kept.
     */
    private static final Map<UUID, UUID> LAST_ATTACKERS = new ConcurrentHashMap<>();
    /**
     * Marks players who should get the end-of-combat message; onServerTick reads it before
     * removeCombat deletes it.
     */
    private static final Map<UUID, Boolean> WAS_IN_COMBAT = new ConcurrentHashMap<>();
    /**
     * Written by the pre-tick handler and read by the post-tick handler; each tick overwrites the
     * value rather than clearing it, and only removeCombat drops it.
     */
    private static final Map<UUID, Vec3> PRE_TICK_MOTION = new ConcurrentHashMap<>();
    /**
     * Per-tick velocity ceilings used by the clamp; 0.42 is the initial upward speed of a vanilla
     * jump.
     */
    private static final double MAX_NORMAL_Y = 0.42D;
    private static final double MAX_NORMAL_XZ = 0.35D;
    
    // Combat settings
    public static final long INITIAL_COMBAT_DURATION_MS = 30_000L; // 30 seconds
    /**
     * The cap limits the remaining time after a hit, so at tagging time the expiry is never more
     * than now plus 320 s.
     */
    public static final long MAX_COMBAT_DURATION_MS = 320_000L; // 5 mins 20 secs

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new CombatManager());
    }

    /**
     * The index is 1-based because tagCombat increments the counter before calling this; for
     * example, the 6th extra hit adds 10 s.
     */
    private static long getAddedDurationForHit(int extraHitIndex) {
        if (extraHitIndex <= 5) return 5_000L;
        if (extraHitIndex <= 10) return 10_000L;
        return 20_000L;
    }

    public static boolean isInCombat(UUID uuid) {
        Long expireTime = COMBAT_TAGS.get(uuid);
        if (expireTime == null) {
            return false;
        }
        
        // An expired tag counts as over at once, even between ticks; the server tick clears it and
        // sends the end message (clearing it here, before the tick, lost that message).
        if (System.currentTimeMillis() > expireTime) {
            return false;
        }
        
        return true;
    }

    /**
     * Rounds up, so 4001 ms left reports 5 and 1 ms reports 1; an expired tag reports 0 even
     * before the tick removes it.
     */
    public static int getRemainingCombatSeconds(UUID uuid) {
        Long expireTime = COMBAT_TAGS.get(uuid);
        if (expireTime == null) return 0;
        
        long remainingMs = expireTime - System.currentTimeMillis();
        return remainingMs > 0 ? (int) Math.ceil(remainingMs / 1000.0) : 0;
    }

    /**
     * Returns the UUID of the last attacker recorded for the given victim.
     * Returns null if the player is not in combat or if no attacker is known.
     */
    public static UUID getLastAttackerUuid(UUID victimUuid) {
        // Goes through isInCombat so an expired tag returns null.
        if (!isInCombat(victimUuid)) return null;
        return LAST_ATTACKERS.get(victimUuid);
    }

    /**
     * Both players are tagged with the same stacking rule, each on their own counter. Example: a
     * fresh victim gets now + 30 s; a second hit 10 s later adds extra hit 1, so 20 s remaining +
     * 5 s = 25 s; with 310 s left, a 20 s step is capped at 320 s.
     */
    public static void tagCombat(ServerPlayer attacker, ServerPlayer victim) {
        if (!GrimConfig.get().isCombatEnabled()) return;
        // Self-damage never creates a tag.
        if (attacker == null || victim == null || attacker.getUUID().equals(victim.getUUID())) {
            return;
        }

        long now = System.currentTimeMillis();

        // Calculate stacking combat expire times for the victim:
        // First hit: 30 seconds base.
        // Subsequent hits: current remaining time + 5 seconds (if 1-5 extra hits),
        // + 10 seconds (if 6-10 extra hits), + 20 seconds (if 11+ extra hits)
        // Capped at 5 minutes 20 seconds.
        boolean victimWasInCombat = isInCombat(victim.getUUID());
        long victimExpire;
        if (!victimWasInCombat) {
            // Resetting here restarts stacking at index 1, so a count left from an earlier,
            // expired tag does not carry over.
            COMBAT_EXTRA_HITS.put(victim.getUUID(), 0);
            victimExpire = now + INITIAL_COMBAT_DURATION_MS;
        } else {
            int extraHits = COMBAT_EXTRA_HITS.getOrDefault(victim.getUUID(), 0) + 1;
            COMBAT_EXTRA_HITS.put(victim.getUUID(), extraHits);
            long step = getAddedDurationForHit(extraHits);
            // The tag entry is non-null here because isInCombat has just returned true for this
            // UUID.
            long currentVictimRemaining = Math.max(0L, COMBAT_TAGS.get(victim.getUUID()) - now);
            victimExpire = now + Math.min(MAX_COMBAT_DURATION_MS, currentVictimRemaining + step);
        }

        // Calculate stacking combat expire times for the attacker (same logic)
        boolean attackerWasInCombat = isInCombat(attacker.getUUID());
        long attackerExpire;
        if (!attackerWasInCombat) {
            COMBAT_EXTRA_HITS.put(attacker.getUUID(), 0);
            attackerExpire = now + INITIAL_COMBAT_DURATION_MS;
        } else {
            int extraHits = COMBAT_EXTRA_HITS.getOrDefault(attacker.getUUID(), 0) + 1;
            COMBAT_EXTRA_HITS.put(attacker.getUUID(), extraHits);
            long step = getAddedDurationForHit(extraHits);
            long currentAttackerRemaining = Math.max(0L, COMBAT_TAGS.get(attacker.getUUID()) - now);
            attackerExpire = now + Math.min(MAX_COMBAT_DURATION_MS, currentAttackerRemaining + step);
        }

        // Store combat tags
        COMBAT_TAGS.put(victim.getUUID(), victimExpire);
        COMBAT_TAGS.put(attacker.getUUID(), attackerExpire);

        // Remember the last attacker of the victim
        LAST_ATTACKERS.put(victim.getUUID(), attacker.getUUID());

        // Update combat state status
        WAS_IN_COMBAT.put(victim.getUUID(), true);
        WAS_IN_COMBAT.put(attacker.getUUID(), true);

        // Calculate remaining seconds for display
        int victimSecs = (int) Math.ceil((victimExpire - now) / 1000.0);
        int attackerSecs = (int) Math.ceil((attackerExpire - now) / 1000.0);

        // Send HUD messages (Action Bar)
        victim.displayClientMessage(Component.literal("§cIm Kampf! §7(" + victimSecs + " s übrig)"), true);
        attacker.displayClientMessage(Component.literal("§cIm Kampf! §7(" + attackerSecs + " s übrig)"), true);

        // Send chat notifications / sounds if not already in combat
        if (!victimWasInCombat) {
            // An attacker hidden by VanishManager is shown to the victim as "Unknown"; the
            // attacker's own message below always uses the victim's real name.
            String attackerDisplayName = VanishManager.isHidden(attacker) ? "Unknown" : attacker.getGameProfile().getName();
            victim.sendSystemMessage(Component.literal("§c[Hero Attack] Angriff von §e" + attackerDisplayName + "§c! Überlebe §e" + victimSecs + "§c Sekunden!"));
            victim.playNotifySound(SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 0.8f, 1.0f);
        }
        if (!attackerWasInCombat) {
            attacker.sendSystemMessage(Component.literal("§c[Hero Attack] Du hast §e" + victim.getGameProfile().getName() + "§c angegriffen! Du bist für §e" + attackerSecs + "§c Sekunden im Kampf!"));
        }
    }

    /**
     * Tags a single player in combat for a custom duration.
     */
    public static void tagCombatCustom(ServerPlayer player, long durationMs) {
        if (player == null) return;

        long now = System.currentTimeMillis();
        long expire = now + durationMs;

        // Store combat tag
        COMBAT_TAGS.put(player.getUUID(), expire);
        WAS_IN_COMBAT.put(player.getUUID(), true);

        // Truncates rather than rounding up, so 1500 ms is shown as 1 s.
        int secs = (int) (durationMs / 1000L);
        player.sendSystemMessage(Component.literal("§c§l[Combat] §fDu wurdest für §e" + secs + " Sekunden §fim Kampf markiert!"));
        player.displayClientMessage(Component.literal("§cIm Kampf! §7(" + secs + " s übrig)"), true);
        player.playNotifySound(SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    /**
     * Clears every per-player map, including the pre-tick motion; onServerTick calls this and then
     * writes the WAS_IN_COMBAT flag back as false.
     */
    public static void removeCombat(UUID uuid) {
        COMBAT_TAGS.remove(uuid);
        COMBAT_EXTRA_HITS.remove(uuid);
        LAST_ATTACKERS.remove(uuid);
        WAS_IN_COMBAT.remove(uuid);
        PRE_TICK_MOTION.remove(uuid);
    }

    /**
     * Matches on a substring of the registry id in any namespace, so any item whose id contains
     * "flying_fish" counts. Otherwise it falls back to the hover name, in English or German, which
     * includes custom names.
     */
    public static boolean isFlyingFishBoots(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        
        // Check item resource location
        ResourceLocation loc = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (loc != null) {
            String fullId = loc.toString().toLowerCase(Locale.ROOT);
            if (fullId.contains("flying_fish_boots") || fullId.contains("flying_fish")) {
                return true;
            }
        }
        
        // Check display name as fallback
        String name = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
        return name.contains("flying fish") || name.contains("fliegender fisch");
    }

    /**
     * HIGHEST priority runs this before normal-priority handlers of the same tick event, so the
     * stored motion predates any boost they apply.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingTickPre(LivingEvent.LivingTickEvent event) {
        // Only server-side players are handled; the check is the same as in the post-tick handler,
        // so the two run for the same players.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isInCombat(player.getUUID())) return;

        ItemStack feet = player.getItemBySlot(EquipmentSlot.FEET);
        if (isFlyingFishBoots(feet)) {
            // Capture player motion before lower-priority tick handlers (such as the boots' boost) run.
            PRE_TICK_MOTION.put(player.getUUID(), player.getDeltaMovement());
        }
    }

    /**
     * LOWEST priority runs after the other handlers have had the chance to change this tick's
     * motion.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingTickPost(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isInCombat(player.getUUID())) return;

        ItemStack feet = player.getItemBySlot(EquipmentSlot.FEET);
        if (!isFlyingFishBoots(feet)) return;

        // Correct gliding flight pose & fall-flying state in combat
        if (player.isFallFlying() || player.getPose() == Pose.FALL_FLYING) {
            player.stopFallFlying();
            player.setPose(Pose.STANDING);
        }

        // Reset the Flying Fish boost tags in the root persistent data and in its direct compound children
        try {
            CompoundTag persistentData = player.getPersistentData();
            killBoostTag(persistentData);
            // Only the root and its direct compound children are searched, plus a CitadelData
            // child of each through killBoostTag; children are edited in place, and the root's
            // keys are not changed during the loop.
            for (String key : persistentData.getAllKeys()) {
                if (persistentData.getTagType(key) == net.minecraft.nbt.Tag.TAG_COMPOUND) {
                    killBoostTag(persistentData.getCompound(key));
                }
            }
        } catch (Throwable ignored) {}

        // Prevent excessive launch speeds if the boot ability ran anyway
        Vec3 preMotion = PRE_TICK_MOTION.get(player.getUUID());
        Vec3 currentMotion = player.getDeltaMovement();

        if (preMotion != null) {
            double safeX = currentMotion.x;
            double safeY = currentMotion.y;
            double safeZ = currentMotion.z;
            boolean changed = false;

            // If Y velocity increased significantly and exceeds normal jump speed, cap it to the lower of the pre-tick Y speed and the normal maximum
            if (safeY > preMotion.y + 0.1 && safeY > MAX_NORMAL_Y) {
                safeY = Math.min(preMotion.y, MAX_NORMAL_Y);
                changed = true;
            }

            // Cap horizontal speeds relative to what you were moving
            if (Math.abs(safeX) > Math.abs(preMotion.x) + 0.15 && Math.abs(safeX) > MAX_NORMAL_XZ) {
                safeX = preMotion.x;
                changed = true;
            }
            if (Math.abs(safeZ) > Math.abs(preMotion.z) + 0.15 && Math.abs(safeZ) > MAX_NORMAL_XZ) {
                safeZ = preMotion.z;
                changed = true;
            }

            if (changed) {
                player.setDeltaMovement(safeX, safeY, safeZ);
                // Flags the player so the server sends the changed velocity to the client; without
                // it, the client could keep the boosted motion.
                player.hurtMarked = true;
            }
        } else {
            // Fallback cap if PRE_TICK_MOTION was missed
            boolean capped = false;
            double newX = currentMotion.x;
            double newY = currentMotion.y;
            double newZ = currentMotion.z;

            if (newY > MAX_NORMAL_Y) {
                newY = MAX_NORMAL_Y;
                capped = true;
            }
            if (Math.abs(newX) > MAX_NORMAL_XZ) {
                // Signum keeps the direction, so -0.8 becomes -0.35.
                newX = Math.signum(newX) * MAX_NORMAL_XZ;
                capped = true;
            }
            if (Math.abs(newZ) > MAX_NORMAL_XZ) {
                newZ = Math.signum(newZ) * MAX_NORMAL_XZ;
                capped = true;
            }

            if (capped) {
                player.setDeltaMovement(newX, newY, newZ);
                player.hurtMarked = true;
            }
        }
    }

    /**
     * Zeroes the counter only where it already exists, so no new keys are created, checking both
     * the given tag and its CitadelData child.
     */
    private static void killBoostTag(CompoundTag tag) {
        if (tag == null) return;
        if (tag.contains("FlyingFishBoostAlexsMobs")) {
            tag.putInt("FlyingFishBoostAlexsMobs", 0);
        }
        if (tag.contains("CitadelData")) {
            CompoundTag citadel = tag.getCompound("CitadelData");
            if (citadel.contains("FlyingFishBoostAlexsMobs")) {
                citadel.putInt("FlyingFishBoostAlexsMobs", 0);
            }
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            removeCombat(player.getUUID());
        }
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (!GrimConfig.get().isCombatEnabled()) return;
        if (event.getEntity() instanceof ServerPlayer victim && event.getSource().getEntity() instanceof ServerPlayer attacker) {
            tagCombat(attacker, victim);
        }
    }

    @SubscribeEvent
    public void onServerTick(net.minecraftforge.event.TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so the work runs once per server tick rather than twice.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;

        long now = System.currentTimeMillis();
        // Removing entries while iterating is allowed because ConcurrentHashMap iterators are
        // weakly consistent.
        for (Map.Entry<UUID, Long> entry : COMBAT_TAGS.entrySet()) {
            UUID uuid = entry.getKey();
            long expireTime = entry.getValue();
            
            if (now > expireTime) {
                // The flag is read first because removeCombat deletes it.
                boolean wasInCombat = WAS_IN_COMBAT.getOrDefault(uuid, false);
                removeCombat(uuid);
                if (wasInCombat) {
                    WAS_IN_COMBAT.put(uuid, false);
                    
                    // An offline player gets no message, but the tag is still cleared.
                    if (event.getServer() != null) {
                        ServerPlayer player = event.getServer().getPlayerList().getPlayer(uuid);
                        if (player != null) {
                            player.sendSystemMessage(Component.literal("§a[Hero Attack] Du bist wieder sicher. Der Kampf ist vorbei!"));
                            player.displayClientMessage(Component.literal("§a✔ Kampf beendet ✔"), true);
                            player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.8f, 1.2f);
                        }
                    }
                }
                continue;
            }

            // The action bar is refreshed every tick with the rounded-up seconds, so the countdown
            // stays visible.
            long remainingMs = expireTime - now;
            int remainingSeconds = (int) Math.ceil(remainingMs / 1000.0);

            if (event.getServer() != null) {
                ServerPlayer player = event.getServer().getPlayerList().getPlayer(uuid);
                if (player != null && !player.hasDisconnected()) {
                    player.displayClientMessage(Component.literal("§cIm Kampf! §7(" + remainingSeconds + " s übrig)"), true);
                }
            }
        }
    }
}
