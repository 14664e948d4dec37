/*
 * Toggles a vanish mode and keeps vanished players out of sight of players below permission level
 * 4. toggleVanish flips membership in VANISHED_PLAYERS, notifies level-4 players, and hands out or
 * takes back a marked compass. It then sends packets that drop or restore the player's entity and
 * tab-list entry on other clients. Right-clicking the compass opens a chest menu of player heads,
 * and a click on a head teleports the vanished viewer to that player. Event handlers reapply the
 * hiding when tracking starts or a non-op joins, stop mobs from targeting vanished players, and
 * clear the state on logout.
 */
package ac.grimforge.anticheat.vanish;

import ac.grimforge.anticheat.rank.RankManager;
import ac.grimforge.anticheat.rank.RankManager.CustomRank;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddPlayerPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class VanishManager {
    /**
     * Vanish state lives only in this set, so it is lost on restart and cleared per player at
     * logout; NametagHider reads it as well.
     */
    private static final Set<UUID> VANISHED_PLAYERS = ConcurrentHashMap.newKeySet();

    /**
     * Key of the boolean NBT marker on the vanish compass; removeVanishItem and onRightClickItem
     * match stacks by the presence of this key alone.
     */
    private static final String VANISH_ITEM_TAG = "GrimVanishTeleporter";

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new VanishManager());
    }

    public static boolean isVanished(UUID uuid) {
        return VANISHED_PLAYERS.contains(uuid);
    }

    /** Returns true if the player is hidden (vanish or invisibility effect). */
    public static boolean isHidden(ServerPlayer player) {
        if (player == null) return false;
        if (isVanished(player.getUUID())) return true;
        return player.hasEffect(MobEffects.INVISIBILITY);
    }

    /**
     * Flips the player's vanish state and returns the new one, true meaning vanished; requires
     * player.getServer() to be non-null.
     */
    public static boolean toggleVanish(ServerPlayer player) {
        UUID uuid = player.getUUID();
        MinecraftServer server = player.getServer();
        String playerName = player.getGameProfile().getName();
        
        CustomRank rank = RankManager.getPlayerRank(uuid);
        // Rank "SPIELER" and a missing rank show no prefix, and a missing rank falls back to
        // white; e.g. with no rank the notice reads "§7[Hero Attack] §fName §fvanished".
        String prefixStr = rank != null && !rank.id.equals("SPIELER") ? rank.prefix : "";
        String colorStr = rank != null ? rank.nameColor : "\u00a7f";

        // Membership in the set decides the direction, so the same call both turns vanish on and
        // turns it off.
        if (VANISHED_PLAYERS.contains(uuid)) {
            // Turn off Vanish -> Re-add to Tab list
            VANISHED_PLAYERS.remove(uuid);
            player.setInvisible(false);

            Component unvanishMsg = Component.literal(
                "\u00a77[Hero Attack] " + prefixStr + colorStr + playerName + " \u00a7funvanished"
            );
            // Every online player with permission level 4 gets the notice, the toggling player
            // included when they qualify.
            for (ServerPlayer op : server.getPlayerList().getPlayers()) {
                if (op.hasPermissions(4)) op.sendSystemMessage(unvanishMsg);
            }

            removeVanishItem(player);
            player.sendSystemMessage(Component.literal("\u00a7c[Vanish] Du bist nun nicht mehr im Vanish (wieder sichtbar)!"));
            player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0F, 0.8F);

            // Re-add player to Tab list
            ClientboundPlayerInfoUpdatePacket addTabPacket = new ClientboundPlayerInfoUpdatePacket(
                    EnumSet.of(
                            ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
                            ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED,
                            ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME
                    ),
                    List.of(player)
            );

            // The tab entry goes to every online player, level-4 players and the player included;
            // a failed send to one recipient is swallowed, so the rest still get it.
            for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                try {
                    other.connection.send(addTabPacket);
                } catch (Exception ignored) {}
            }

            respawnEntityForAll(player, server);

            // Both refreshes recompute the name shown in chat and the tab list now that the state
            // has changed.
            player.refreshDisplayName();
            player.refreshTabListName();

            return false; // returns false meaning vanish is now turned off
        } else {
            // Turn on Vanish -> Remove from Tab list
            VANISHED_PLAYERS.add(uuid);
            player.setInvisible(true);

            Component vanishMsg = Component.literal(
                "\u00a77[Hero Attack] " + prefixStr + colorStr + playerName + " \u00a7fvanished"
            );
            for (ServerPlayer op : server.getPlayerList().getPlayers()) {
                if (op.hasPermissions(4)) op.sendSystemMessage(vanishMsg);
            }

            // Hands out the marked compass that onRightClickItem turns into the teleport menu.
            giveVanishItem(player);
            player.sendSystemMessage(Component.literal("\u00a7a[Vanish] Du bist nun im Vanish (komplett unsichtbar)!\n\u00a7b\u25b6 Klicke mit dem Kompass (Rechtsklick) oder tippe \u00a7e/vtp\u00a7b, um alle Spieler zu sehen!"));
            player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0F, 1.5F);

            hideEntityFromAll(player, server);

            player.refreshDisplayName();
            player.refreshTabListName();

            return true; // returns true meaning vanish is now turned on
        }
    }

    /**
     * Sends removal packets for the vanishing player's entity and tab entry to other players
     * without permission level 4, and a display-name update to everyone else.
     */
    private static void hideEntityFromAll(ServerPlayer vanishingPlayer, MinecraftServer server) {
        UUID uuid = vanishingPlayer.getUUID();
        // Packets are built inside the runnable, so the delayed run uses the entity id and player
        // list as they are when it runs.
        Runnable sendHidePackets = () -> {
            ClientboundRemoveEntitiesPacket removeEntityPacket = new ClientboundRemoveEntitiesPacket(vanishingPlayer.getId());
            ClientboundPlayerInfoRemovePacket removeTabPacket = new ClientboundPlayerInfoRemovePacket(List.of(uuid));

            for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                // Level-4 players and the vanishing player fall into the else branch, where they
                // keep the entity and tab entry and only get the refreshed display name.
                if (!other.hasPermissions(4) && !other.getUUID().equals(uuid)) {
                    try {
                        other.connection.send(removeEntityPacket);
                        other.connection.send(removeTabPacket);
                    } catch (Exception ignored) {}
                } else {
                    try {
                        other.connection.send(new ClientboundPlayerInfoUpdatePacket(
                            ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME, 
                            vanishingPlayer
                        ));
                    } catch (Exception ignored) {}
                }
            }
        };

        sendHidePackets.run();
        // The same packets go out again two ticks later through a TickTask, covering the player
        // list as it is then.
        server.tell(new TickTask(server.getTickCount() + 2, sendHidePackets));
    }

    /**
     * Spawns the player's entity again on clients tracking its chunk: each gets a removal first,
     * then spawn, position, head rotation, entity data and equipment.
     */
    private static void respawnEntityForAll(ServerPlayer showingPlayer, MinecraftServer server) {
        UUID uuid = showingPlayer.getUUID();

        // Equipment is captured once here, so the delayed resend still carries the items held at
        // toggle time, while position and rotation are read when the runnable runs.
        List<Pair<EquipmentSlot, ItemStack>> equipment = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipment.add(new Pair<>(slot, showingPlayer.getItemBySlot(slot)));
        }

        Runnable sendShowPackets = () -> {
            ClientboundRemoveEntitiesPacket cleanupPacket = new ClientboundRemoveEntitiesPacket(showingPlayer.getId());
            ClientboundAddPlayerPacket addPlayerPacket = new ClientboundAddPlayerPacket(showingPlayer);
            ClientboundTeleportEntityPacket teleportPacket = new ClientboundTeleportEntityPacket(showingPlayer);
            // Head yaw goes from degrees to 1/256 turns: 90° gives 64, and 270° gives 192, which
            // the byte cast stores as -64, the same angle modulo 256.
            ClientboundRotateHeadPacket headRotPacket = new ClientboundRotateHeadPacket(
                    showingPlayer,
                    (byte) (showingPlayer.getYHeadRot() * 256.0F / 360.0F)
            );
            ClientboundSetEntityDataPacket dataPacket = new ClientboundSetEntityDataPacket(
                    showingPlayer.getId(),
                    showingPlayer.getEntityData().getNonDefaultValues()
            );
            ClientboundSetEquipmentPacket equipPacket = new ClientboundSetEquipmentPacket(
                    showingPlayer.getId(),
                    equipment
            );

            // Only the players whose view holds the player's chunk in its level track the entity;
            // the others would keep a frozen copy of the spawned player.
            for (ServerPlayer other : showingPlayer.serverLevel().getChunkSource().chunkMap.getPlayers(showingPlayer.chunkPosition(), false)) {
                if (!other.getUUID().equals(uuid)) {
                    try {
                        // Removing first means a client that still holds an entity with this id
                        // gets a fresh one rather than a second spawn on top of it.
                        other.connection.send(cleanupPacket);
                        other.connection.send(addPlayerPacket);
                        other.connection.send(teleportPacket);
                        other.connection.send(headRotPacket);
                        // getNonDefaultValues returns null when no tracked value differs from its
                        // default, so the data packet is only sent when it carries a list.
                        if (dataPacket.packedItems() != null) {
                            other.connection.send(dataPacket);
                        }
                        other.connection.send(equipPacket);
                    } catch (Exception ignored) {}
                }
            }
        };

        sendShowPackets.run();
        // Resent three ticks later, again to the players tracking the chunk at that moment.
        server.tell(new TickTask(server.getTickCount() + 3, sendShowPackets));
    }

    /**
     * Builds a compass named and lored as the teleporter, marks it with VANISH_ITEM_TAG, and puts
     * it into the player's inventory.
     */
    private static void giveVanishItem(ServerPlayer player) {
        ItemStack compass = new ItemStack(Items.COMPASS);
        CompoundTag tag = compass.getOrCreateTag();
        tag.putBoolean(VANISH_ITEM_TAG, true);

        compass.setHoverName(Component.literal("\u00a7b\u00a7l\u26a1 Spieler-Teleporter \u00a77(Rechtsklick)"));

        ListTag lore = new ListTag();
        lore.add(StringTag.valueOf(
                Component.Serializer.toJson(Component
                        .literal("\u00a77Rechtsklick oder Taste Q zum \u00d6ffnen des Teleporter-Men\u00fcs"))));
        // setHoverName has already written a display compound, so the lore lands beside the name;
        // the put stores the compound under display either way.
        CompoundTag display = tag.getCompound("display");
        display.put("Lore", lore);
        tag.put("display", display);

        // Place in the last hotbar slot (slot 8) if it is free
        if (player.getInventory().getItem(8).isEmpty()) {
            player.getInventory().setItem(8, compass);
        } else {
            // When slot 8 is taken, add places the compass in the first slot that accepts it.
            player.getInventory().add(compass);
        }
        player.getInventory().setChanged();
    }

    /**
     * Clears every inventory slot holding a stack with the marker key, so compasses moved to other
     * slots go too; copies outside the inventory stay.
     */
    private static void removeVanishItem(ServerPlayer player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            // hasTag is checked first because getTag returns null for untagged stacks.
            if (!stack.isEmpty() && stack.hasTag() && stack.getTag().contains(VANISH_ITEM_TAG)) {
                player.getInventory().setItem(i, ItemStack.EMPTY);
            }
        }
        player.getInventory().setChanged();
    }

    /**
     * Opens a 54-slot chest of player heads, one per other online player, and teleports the viewer
     * to whichever head they click.
     */
    public static void openTeleportMenu(ServerPlayer viewer) {
        if (viewer == null || viewer.getServer() == null)
            return;

        // The target list is a snapshot taken now; slot i shows targets.get(i), the mapping that
        // clicked relies on.
        List<ServerPlayer> targets = viewer.getServer().getPlayerList().getPlayers().stream()
                .filter(p -> !p.getUUID().equals(viewer.getUUID()))
                .toList();

        SimpleContainer container = new SimpleContainer(54); // 6 rows of 9 slots

        // Beyond 54 other players the rest get no head; e.g. with 60 targets only the first 54
        // appear.
        for (int i = 0; i < targets.size() && i < 54; i++) {
            ServerPlayer target = targets.get(i);
            ItemStack head = new ItemStack(Items.PLAYER_HEAD);
            CompoundTag tag = head.getOrCreateTag();
            // The head's texture follows the player named in SkullOwner.
            tag.putString("SkullOwner", target.getGameProfile().getName());

            head.setHoverName(Component.literal("\u00a7e\u00a7l" + target.getGameProfile().getName()));

            ListTag lore = new ListTag();
            lore.add(StringTag.valueOf(Component.Serializer
                    .toJson(Component
                            .literal("\u00a77Dimension: \u00a7b" + target.level().dimension().location().getPath()))));
            lore.add(StringTag.valueOf(Component.Serializer
                    .toJson(Component.literal(
                            "\u00a77Position: \u00a7f" + target.getBlockX() + ", " + target.getBlockY() + ", " + target.getBlockZ()))));
            // Health and max health are truncated by the int cast, e.g. 19.5 shows as 19.
            lore.add(StringTag.valueOf(Component.Serializer.toJson(Component
                    .literal("\u00a77Leben: \u00a7c" + (int) target.getHealth() + " / " + (int) target.getMaxHealth() + " \u2764"))));
            lore.add(StringTag.valueOf(Component.Serializer
                    .toJson(Component.literal("\u00a7a\u25b6 Klicke hier zum Hin-Teleportieren"))));

            CompoundTag display = tag.getCompound("display");
            display.put("Lore", lore);
            tag.put("display", display);

            container.setItem(i, head);
        }

        viewer.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new ChestMenu(
                        MenuType.GENERIC_9x6,
                        id,
                        inv,
                        container,
                        6) {

                    // clicked never calls super, so no click moves items; a click on a slot id
                    // from 0 to below targets.size() teleports to that target, and any other click
                    // ends in broadcastChanges.
                    @Override
                    public void clicked(int slotId, int dragType, ClickType clickType,
                            Player clicker) {
                        if (slotId >= 0 && slotId < targets.size()) {
                            ServerPlayer target = targets.get(slotId);
                            // Targets may have left since the menu opened, so a disconnected
                            // target is skipped and the click falls through.
                            if (target != null && !target.hasDisconnected()) {
                                viewer.closeContainer();
                                viewer.teleportTo(
                                        target.serverLevel(),
                                        target.getX(), target.getY(), target.getZ(),
                                        target.getYRot(), target.getXRot());
                                viewer.sendSystemMessage(Component.literal(
                                        "\u00a7a[Vanish] Zu \u00a7e" + target.getGameProfile().getName() + " \u00a7ateleportiert!"));
                                viewer.playNotifySound(SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
                                return;
                            }
                        }
                        // Resends the menu state so the client drops any item move it predicted
                        // for the click.
                        broadcastChanges();
                    }

                    // Returning true keeps the menu open wherever the viewer goes, as no block
                    // stands behind it.
                    @Override
                    public boolean stillValid(Player player) {
                        return true;
                    }

                    // Shift-clicks move nothing.
                    @Override
                    public ItemStack quickMoveStack(Player player, int index) {
                        return ItemStack.EMPTY;
                    }
                },
                Component.literal("\u00a70\u00a7lSpieler-Teleporter \u00a78(Vanish)")));
    }

    /**
     * Only a vanished player with permission level 4 opens the menu from a stack carrying the
     * marker; the event is canceled so the compass's normal use does not run, and the menu opens
     * in a task queued on the server.
     */
    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (isVanished(player.getUUID()) && player.hasPermissions(4)) {
                ItemStack stack = event.getItemStack();
                if (stack.hasTag() && stack.getTag().contains(VANISH_ITEM_TAG)) {
                    event.setCanceled(true);
                    player.getServer().execute(() -> openTeleportMenu(player));
                }
            }
        }
    }

    /**
     * When a non-op player starts tracking a vanished player, removal of the entity and tab entry
     * is scheduled one tick later so it follows the spawn that tracking triggers; level-4
     * observers and the vanished player are left alone.
     */
    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof ServerPlayer target && isVanished(target.getUUID())) {
            if (event.getEntity() instanceof ServerPlayer observer) {
                if (!observer.hasPermissions(4) && !observer.getUUID().equals(target.getUUID())) {
                    // Remove them after a small tick delay if the tracking started the entity
                    // packet
                    observer.getServer().tell(new TickTask(observer.getServer().getTickCount() + 1, () -> {
                        try {
                            observer.connection.send(new ClientboundRemoveEntitiesPacket(target.getId()));
                            observer.connection.send(new ClientboundPlayerInfoRemovePacket(List.of(target.getUUID())));
                        } catch (Exception ignored) {
                        }
                    }));
                }
            }
        }
    }

    /**
     * Five ticks after a non-op player joins, every vanished player is dropped from their tab
     * list, and from their entities too when that player is online; level-4 joiners get nothing.
     */
    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!player.hasPermissions(4)) {
                player.getServer().tell(new TickTask(player.getServer().getTickCount() + 5, () -> {
                    // The set is read inside the delayed task, so it reflects vanish state at that
                    // tick, not at login.
                    for (UUID vanishedUuid : VANISHED_PLAYERS) {
                        try {
                            player.connection.send(new ClientboundPlayerInfoRemovePacket(List.of(vanishedUuid)));
                            ServerPlayer vanishedPlayer = player.getServer().getPlayerList().getPlayer(vanishedUuid);
                            if (vanishedPlayer != null) {
                                player.connection.send(new ClientboundRemoveEntitiesPacket(vanishedPlayer.getId()));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }));
            }
        }
    }

    /**
     * Cancels any mob's switch of target to a vanished player; players hidden only by the
     * invisibility effect are not covered here.
     */
    @SubscribeEvent
    public void onMobTarget(LivingChangeTargetEvent event) {
        if (event.getNewTarget() instanceof ServerPlayer player) {
            if (isVanished(player.getUUID())) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Logging out ends vanish, so a returning player starts outside the set.
     */
    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            VANISHED_PLAYERS.remove(player.getUUID());
        }
    }
}
