// Stand-in for Minecraft's Player: only what this project calls; a living entity with a profile, inventory,
// ender chest, game mode and open menu. ServerPlayer (the server stand-in) extends it and gives messages,
// sounds and menus their output.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;

import javax.annotation.Nullable;
import java.util.OptionalInt;

/**
 * Keeps equipment inside the player's Inventory, swaps the open menu between the built-in
 * InventoryMenu and provider menus, and turns drops into item entities with a pickup delay.
 */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    protected PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    /** The current game mode; ServerPlayer's setGameMode changes it. */
    protected GameType gameType = GameType.SURVIVAL;
    private int containerCounter;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        if (profile != null && profile.getId() != null) this.uuid = profile.getId();
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    @Override protected double getDefaultAttributeValue(Attribute a) {
        if (a == Attributes.ATTACK_DAMAGE) return 1.0;
        if (a == Attributes.MOVEMENT_SPEED) return 0.1;
        return super.getDefaultAttributeValue(a);
    }

    /**
     * Vanilla also lowers the eyes for swimming and fall-flying poses; this stub only tells
     * crouching from standing.
     */
    @Override public float getEyeHeight() { return isCrouching() ? 1.27F : 1.62F; }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    @Override public String getScoreboardName() { return gameProfile.getName(); }

    public Inventory getInventory() { return inventory; }
    public PlayerEnderChestContainer getEnderChestInventory() { return enderChestInventory; }

    // --- game mode ---
    public boolean isCreative() { return gameType == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameType == GameType.SPECTATOR; }
    @Override public boolean isInvulnerableTo(DamageSource source) {
        if (super.isInvulnerableTo(source)) return true;
        // Vanilla grants this immunity from the player's abilities and damage type tags; this stub
        // reads game mode and the damage message id instead.
        return (isCreative() || isSpectator()) && !"outOfWorld".equals(source.getMsgId()) && !"genericKill".equals(source.getMsgId());
    }

    // --- output (ServerPlayer prints these) ---
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message); }
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    // --- equipment lives in the inventory ---
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (stack == null) stack = ItemStack.EMPTY;
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
        inventory.setChanged();
    }

    // --- menus ---
    /** Closes the current menu and opens the provider's menu; its id, or empty if none was made. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        // Vanilla's own Player.openMenu opens nothing and returns empty, leaving menus to the
        // server player; this base class builds the menu itself.
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }
    public void closeContainer() { doCloseContainer(); }
    protected void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
    public boolean hasContainerOpen() { return containerMenu != inventoryMenu; }

    // --- dropping ---
    /** A player tosses a stack: ItemTossEvent (cancel keeps it out of the level), then the item enters the level. */
    @Nullable public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        if (capturedDrops != null) return drop(stack, false, includeThrowerName);
        ItemEntity e = makeDrop(stack);
        ItemTossEvent event = new ItemTossEvent(e, this);
        if (MinecraftForge.EVENT_BUS.post(event)) return null;
        if (!event.getEntity().isRemoved()) level().addFreshEntity(event.getEntity());
        return event.getEntity();
    }
    /** Drops without the toss event (e.g. on death): into the captured death drops, else into the level. */
    @Nullable public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // Unlike vanilla, the item gets no throw or scatter motion and no thrower; dropAround and
        // includeThrowerName are ignored.
        ItemEntity e = makeDrop(stack);
        if (capturedDrops != null) capturedDrops.add(e);
        else level().addFreshEntity(e);
        return e;
    }
    private ItemEntity makeDrop(ItemStack stack) {
        ItemEntity e = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        e.setPickUpDelay(40);
        return e;
    }

    // --- death ---
    @Override protected void dropEquipment() { inventory.dropAll(); }
    /** A dead player stays in the level until the server respawns it. */
    @Override protected void onDied() {}

    public void stopFallFlying() { setSharedFlag(7, false); }
    public void startFallFlying() { setSharedFlag(7, true); }

    @Override public void tick() {
        super.tick();
        inventory.tick();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
    }
}
