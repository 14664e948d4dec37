// Stand-in for Minecraft's ServerPlayer: only what this project calls; a plain player with no network client.
// What it receives (chat, action bar, titles, sounds, menus, other packets) goes through its connection's
// channel and is printed as `[Name] text`, `[Name actionbar] text`, `[Name sound] id` ... and recorded.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

/**
 * A server player with no client, where every packet sent to it comes back through
 * onPacketReceived and is turned into a recorded, printed line. A subtitle is held until its title
 * arrives. While sendChunkBatch runs, chunk packets are only counted and then printed as one line.
 * Death, menus, the tab-list name and the data file follow simplified paths.
 */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private final MinecraftServer server;
    private final List<String> received = new ArrayList<>();
    private Component tabListDisplayName;
    private boolean tabListNameKnown;
    private Component menuTitle;
    private int containerCounter;
    private Component pendingSubtitle;
    private boolean disconnected;
    private final java.util.Set<net.minecraft.world.level.ChunkPos> sentChunks = new java.util.HashSet<>();
    private int batchCount = -1;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0f, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    @Override public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public boolean hasDisconnected() { return disconnected; }

    /** Host hook: set when the player has left. */
    public void markDisconnected() { disconnected = true; }

    // ---- what the player receives ----

    @Override public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) {
        connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    @Override public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    @Override public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        connection.send(new ClientboundSoundPacket(sound, source, getX(), getY(), getZ(), volume, pitch));
    }

    /** Host hook: a packet came out of the connection's pipeline to this player's (absent) client. */
    public void onPacketReceived(Packet<?> packet) {
        if (packet instanceof ClientboundSystemChatPacket chat) {
            record(chat.overlay() ? "actionbar" : null, chat.content().getString());
        } else if (packet instanceof ClientboundSoundPacket sound) {
            record("sound", sound.sound().getLocation().toString());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket sub) {
            pendingSubtitle = sub.text();
        } else if (packet instanceof ClientboundSetTitleTextPacket title) {
            record("title", title.text().getString() + " | " + (pendingSubtitle == null ? "" : pendingSubtitle.getString()));
            pendingSubtitle = null;
        } else if (batchCount >= 0 && packet instanceof net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket) {
            batchCount++;
        } else if (packet instanceof net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket b) {
            record("packet", "ClientboundBlockUpdatePacket " + b.getPos().toShortString() + " "
                    + net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(b.getBlockState().getBlock()));
        } else if (packet instanceof net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket d) {
            // entity id and the values sent, e.g. `ClientboundSetEntityDataPacket 7 0=64`
            StringBuilder b = new StringBuilder("ClientboundSetEntityDataPacket " + d.id());
            for (var v : d.packedItems()) b.append(' ').append(v.id()).append('=').append(v.value());
            record("packet", b.toString());
        } else {
            record("packet", packet.getClass().getSimpleName());
        }
    }

    /** The chunks of the current level this player's client has been sent (ChunkMap keeps it). */
    public java.util.Set<net.minecraft.world.level.ChunkPos> getSentChunks() { return sentChunks; }

    /** Sends chunk packets; printed as one line `[Name packet] ClientboundLevelChunkWithLightPacket x<n>` (n = those that came through). */
    public void sendChunkBatch(List<? extends Packet<?>> packets) {
        batchCount = 0;
        try {
            for (Packet<?> p : packets) connection.send(p);
        } finally {
            int n = batchCount;
            batchCount = -1;
            if (n > 0) record("packet", packets.get(0).getClass().getSimpleName() + " x" + n);
        }
    }

    /** A mod message for this player's client (from SimpleChannel). */
    public void receivePacketRecord(String packetName) { record("packet", packetName); }

    private void record(String kind, String text) {
        String line = "[" + getGameProfile().getName() + (kind == null ? "" : " " + kind) + "] " + MinecraftServer.oneLine(text);
        received.add(line);
        server.print(line);
    }

    /** Every line printed for this player so far. */
    public List<String> getReceived() { return received; }

    // ---- death ----

    /** After death: the death message goes to everyone, and the player respawns at the start of the next tick. */
    @Override protected void onDied() {
        Component message = deathMessage(getLastDamageSourceOrGeneric());
        // The death message goes to every player here, whereas vanilla first checks the
        // showDeathMessages game rule and, for team members, the team's death message visibility.
        server.getPlayerList().broadcastSystemMessage(message, false);
        if (!server.isDedicatedServer()) net.minecraft.client.Minecraft.playerDied(this, message);
        // The respawn is scheduled for the next tick automatically, whereas vanilla waits until
        // the client asks to respawn.
        server.execute(() -> server.getPlayerList().respawnIfDead(this));
    }

    private net.minecraft.world.damagesource.DamageSource getLastDamageSourceOrGeneric() {
        net.minecraft.world.damagesource.DamageSource s = getLastDamageSource();
        return s != null ? s : damageSources().generic();
    }

    /** Vanilla's English death messages for the causes the stand-in knows. */
    public Component deathMessage(net.minecraft.world.damagesource.DamageSource source) {
        String name = getGameProfile().getName();
        net.minecraft.world.entity.Entity killer = source.getEntity();
        String by = killer == null ? null : killer instanceof Player p ? p.getGameProfile().getName() : killer.getDisplayName().getString();
        String text = switch (source.getMsgId()) {
            case "player", "mob" -> by != null ? name + " was slain by " + by : name + " died";
            case "arrow" -> by != null ? name + " was shot by " + by : name + " was shot";
            case "fall" -> by != null ? name + " was doomed to fall by " + by : name + " hit the ground too hard";
            case "lava" -> name + " tried to swim in lava";
            case "inFire" -> name + " went up in flames";
            case "drown" -> name + " drowned";
            case "magic" -> name + " was killed by magic";
            case "outOfWorld" -> name + " fell out of the world";
            case "genericKill" -> name + " was killed";
            default -> name + " died";
        };
        // This is a literal English text, whereas vanilla builds a translatable death message
        // component that each client renders in its own language.
        return Component.literal(text);
    }

    // ---- permissions and game mode ----

    public int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }

    @Override public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    public boolean setGameMode(GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) return false;
        this.gameType = type;
        return true;
    }

    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    // ---- movement ----

    /** Moves the player, into another level if given one. */
    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (target != from) {
            sentChunks.clear();
            from.removePlayerImmediately(this);
            setLevel(target);
            moveTo(x, y, z, yRot, xRot);
            target.addNewPlayer(this);
        } else {
            moveTo(x, y, z, yRot, xRot);
        }
        setYHeadRot(yRot);
    }

    // ---- tab list ----

    /** The name shown in the tab list: what the TabListNameFormat listeners set, or null for the plain name. */
    public Component getTabListDisplayName() {
        if (!tabListNameKnown) {
            tabListDisplayName = askTabListName();
            tabListNameKnown = true;
        }
        return tabListDisplayName;
    }

    public void refreshTabListName() {
        Component old = tabListDisplayName;
        tabListDisplayName = askTabListName();
        tabListNameKnown = true;
        if (old == null ? tabListDisplayName != null : !old.equals(tabListDisplayName))
            server.getPlayerList().broadcastAll(new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME, this));
    }

    private Component askTabListName() {
        PlayerEvent.TabListNameFormat event = new PlayerEvent.TabListNameFormat(this);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getDisplayName();
    }

    /** The display name is computed on every read here, so there is nothing to refresh. */
    public void refreshDisplayName() {}

    // ---- menus ----

    @Override public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        menuTitle = provider.getDisplayName();
        // The menu is only printed here, whereas vanilla sends the client an open-screen packet
        // and the menu's contents.
        printMenu();
        return OptionalInt.of(containerCounter);
    }

    /** The title of the open menu, or null when none is open. */
    public Component getMenuTitle() { return containerMenu == inventoryMenu ? null : menuTitle; }

    /** Prints the open menu: `[Name menu] title`, then one line per filled slot (the player's own inventory slots left out). */
    public void printMenu() {
        if (containerMenu == inventoryMenu) return;
        record("menu", menuTitle == null ? "" : menuTitle.getString());
        for (String line : menuSlotLines()) record("menu", line);
    }

    /** One line per filled menu slot outside the player's inventory: `<slot>: <item id> x<count> "<name>"`. */
    public List<String> menuSlotLines() {
        List<String> out = new ArrayList<>();
        int n = containerMenu.getItems().size();
        for (int i = 0; i < n; i++) {
            Slot slot = containerMenu.getSlot(i);
            Container c = slot.container;
            if (c instanceof Inventory) continue;
            ItemStack stack = slot.getItem();
            if (!stack.isEmpty()) out.add(i + ": " + describe(stack));
        }
        return out;
    }

    public static String describe(ItemStack stack) {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount()
                + " \"" + stack.getHoverName().getString() + "\"";
    }

    @Override public void closeContainer() { doCloseContainer(); }

    public void doCloseContainer() {
        if (containerMenu != inventoryMenu) containerMenu.removed(this);
        containerMenu = inventoryMenu;
        menuTitle = null;
    }

    // ---- the player's data file ----

    /** Writes position, health, game mode, inventory, ender chest and persistent data into the tag. */
    public void savePlayerData(CompoundTag root) {
        // Only position, rotation, dimension, health, game mode, UUID, inventory, ender chest and
        // Forge data are written, whereas vanilla also saves motion, food, experience, effects,
        // attributes and more.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(getX()));
        pos.add(DoubleTag.valueOf(getY()));
        pos.add(DoubleTag.valueOf(getZ()));
        root.put("Pos", pos);
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(getYRot()));
        rot.add(FloatTag.valueOf(getXRot()));
        root.put("Rotation", rot);
        root.putString("Dimension", level().dimension().location().toString());
        root.putFloat("Health", getHealth());
        root.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
        root.putUUID("UUID", getUUID());

        Inventory inv = getInventory();
        ListTag items = new ListTag();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty()) continue;
            int slot = i < 36 ? i : i < 40 ? 100 + (i - 36) : 150;
            CompoundTag t = new CompoundTag();
            t.putByte("Slot", (byte) slot);
            s.save(t);
            items.add(t);
        }
        root.put("Inventory", items);
        root.putInt("SelectedItemSlot", inv.selected);

        Container ender = getEnderChestInventory();
        ListTag enderItems = new ListTag();
        for (int i = 0; i < ender.getContainerSize(); i++) {
            ItemStack s = ender.getItem(i);
            if (s.isEmpty()) continue;
            CompoundTag t = new CompoundTag();
            t.putByte("Slot", (byte) i);
            s.save(t);
            enderItems.add(t);
        }
        root.put("EnderItems", enderItems);
        root.put("ForgeData", getPersistentData().copy());
    }

    /** Reads what savePlayerData wrote (missing keys keep their defaults). */
    public void loadPlayerData(CompoundTag root) {
        // Only the keys written by savePlayerData are read, whereas vanilla restores the full
        // entity and player state from the tag.
        ListTag pos = root.getList("Pos", net.minecraft.nbt.Tag.TAG_DOUBLE);
        ListTag rot = root.getList("Rotation", net.minecraft.nbt.Tag.TAG_FLOAT);
        if (pos.size() == 3) {
            moveTo(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2),
                    rot.size() == 2 ? rot.getFloat(0) : 0f, rot.size() == 2 ? rot.getFloat(1) : 0f);
        } else {
            BlockPos spawn = serverLevel().getSharedSpawnPos();
            moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0f, 0f);
        }
        if (root.contains("Health", net.minecraft.nbt.Tag.TAG_ANY_NUMERIC)) setHealth(root.getFloat("Health"));
        if (root.contains("playerGameType", net.minecraft.nbt.Tag.TAG_ANY_NUMERIC)) setGameMode(GameType.byId(root.getInt("playerGameType")));

        Inventory inv = getInventory();
        ListTag items = root.getList("Inventory", net.minecraft.nbt.Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag t = items.getCompound(i);
            int slot = t.getByte("Slot") & 255;
            ItemStack s = ItemStack.of(t);
            if (slot < 36) inv.setItem(slot, s);
            else if (slot >= 100 && slot <= 103) inv.setItem(36 + slot - 100, s);
            else if (slot == 150) inv.setItem(40, s);
        }
        inv.selected = root.getInt("SelectedItemSlot");

        Container ender = getEnderChestInventory();
        ListTag enderItems = root.getList("EnderItems", net.minecraft.nbt.Tag.TAG_COMPOUND);
        for (int i = 0; i < enderItems.size(); i++) {
            CompoundTag t = enderItems.getCompound(i);
            int slot = t.getByte("Slot") & 255;
            if (slot < ender.getContainerSize()) ender.setItem(slot, ItemStack.of(t));
        }
        CompoundTag forge = root.getCompound("ForgeData");
        CompoundTag pd = getPersistentData();
        for (String key : forge.getAllKeys()) pd.put(key, forge.get(key).copy());
    }
}
