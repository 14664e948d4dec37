/*
 * Registers operator-only commands that let a player view and edit another player's inventory or
 * ender chest, whether that player is online or known only from the world's playerdata files. For
 * an online target, the chest menu is backed by a container that maps its slots straight onto the
 * target's inventory, armor and offhand. For an offline target, the .dat file is read once and
 * loaded into an offline container, and each change rewrites just the inventory or ender chest
 * list in the file as it is at that moment. The /inv subcommands remove, clear and add act
 * directly on the live inventory or on the file, without opening a menu. Every offline path turns
 * the typed name into a UUID through resolveUuid and then looks for that UUID's .dat file in the
 * player data directory.
 */
package ac.grimforge.anticheat.command;

import ac.grimforge.anticheat.data.PlayerDataStore;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.UsernameCache;

/**
 * Has only static members; none of the commands exist until register has been called with the
 * server's dispatcher.
 */
public class InvseeCommand {

    /**
     * Tab completion for the player argument: it merges the names of online players with the names
     * held in PlayerDataStore, so offline targets can be completed too.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_PLAYERS = (ctx, builder) -> {
        // A HashSet, so a player who is both online and stored is suggested once, as long as both
        // names have the same case.
        Set<String> names = new HashSet<>();
        try {
            MinecraftServer server = ctx.getSource().getServer();
            // Any exception in the lookup is swallowed by the catch below, and the names gathered
            // up to that point are still suggested.
            if (server != null) {
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    names.add(player.getGameProfile().getName());
                }
                for (PlayerDataStore.PlayerRecord record : PlayerDataStore.getAll()) {
                    // Records with a null or empty name are skipped so they never show up as blank
                    // suggestions.
                    if (record.name != null && !record.name.isEmpty()) {
                        names.add(record.name);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // suggest filters the collected names against what has been typed so far in the argument.
        return SharedSuggestionProvider.suggest(names, builder);
    };

    /**
     * Suggests the path of every registered item without its namespace, for example
     * "diamond_sword" for minecraft:diamond_sword. The set is rebuilt on each request.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_ALL_ITEMS = (ctx, builder) -> {
        var allItems = BuiltInRegistries.ITEM.keySet()
                .stream()
                .map(ResourceLocation::getPath)
                .collect(Collectors.toSet());
        return SharedSuggestionProvider.suggest(allItems, builder);
    };

    /**
     * Builds five root literals, each requiring permission level 4. invsee and inv open the
     * inventory view, while ecsee, enderchest and ec open the ender chest view. Only inv has the
     * remove, clear and add subcommands. The add amount is limited to 1..64 by the argument type
     * and defaults to 1 when omitted. Each executor reads the player argument as one word.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // invsee command
        dispatcher.register(Commands.literal("invsee")
                .requires(source -> source.hasPermission(4))
                .then(Commands.argument("player", StringArgumentType.word())
                        .suggests(SUGGEST_PLAYERS)
                        .executes(ctx -> executeInvsee(ctx, StringArgumentType.getString(ctx, "player")))
                )
        );

        // ecsee command
        dispatcher.register(Commands.literal("ecsee")
                .requires(source -> source.hasPermission(4))
                .then(Commands.argument("player", StringArgumentType.word())
                        .suggests(SUGGEST_PLAYERS)
                        .executes(ctx -> executeEnderchestSee(ctx, StringArgumentType.getString(ctx, "player")))
                )
        );

        // enderchest command (alias for ecsee)
        dispatcher.register(Commands.literal("enderchest")
                .requires(source -> source.hasPermission(4))
                .then(Commands.argument("player", StringArgumentType.word())
                        .suggests(SUGGEST_PLAYERS)
                        .executes(ctx -> executeEnderchestSee(ctx, StringArgumentType.getString(ctx, "player")))
                )
        );

        // ec command (short alias for enderchest)
        dispatcher.register(Commands.literal("ec")
                .requires(source -> source.hasPermission(4))
                .then(Commands.argument("player", StringArgumentType.word())
                        .suggests(SUGGEST_PLAYERS)
                        .executes(ctx -> executeEnderchestSee(ctx, StringArgumentType.getString(ctx, "player")))
                )
        );

        // inv command (advanced item manager)
        dispatcher.register(Commands.literal("inv")
                .requires(source -> source.hasPermission(4))
                .then(Commands.argument("player", StringArgumentType.word())
                        .suggests(SUGGEST_PLAYERS)
                        .executes(ctx -> executeInvsee(ctx, StringArgumentType.getString(ctx, "player")))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("item", StringArgumentType.word())
                                        .executes(ctx -> executeRemoveItem(ctx, 
                                                StringArgumentType.getString(ctx, "player"), 
                                                StringArgumentType.getString(ctx, "item")
                                        ))
                                )
                        )
                        .then(Commands.literal("clear")
                                .executes(ctx -> executeClearInv(ctx, StringArgumentType.getString(ctx, "player")))
                        )
                        .then(Commands.literal("add")
                                .then(Commands.argument("item", StringArgumentType.word())
                                        .suggests(SUGGEST_ALL_ITEMS)
                                        .executes(ctx -> executeAddItem(ctx, 
                                                StringArgumentType.getString(ctx, "player"), 
                                                StringArgumentType.getString(ctx, "item"),
                                                1
                                        ))
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1, 64))
                                                .executes(ctx -> executeAddItem(ctx, 
                                                        StringArgumentType.getString(ctx, "player"), 
                                                        StringArgumentType.getString(ctx, "item"),
                                                        IntegerArgumentType.getInteger(ctx, "amount")
                                                ))
                                        )
                                )
                        )
                )
        );
    }

    // -----------------------------------------------------------------------
    // Offline / Live Inventory Container
    // -----------------------------------------------------------------------

    /**
     * The six-row chest over either inventory view. The separator, info and the two empty slots of
     * rows 5 and 6 store nothing, so a click there is refused and the cursor keeps its stack.
     */
    private static class InventoryViewMenu extends ChestMenu {
        InventoryViewMenu(int containerId, Inventory playerInventory, Container container) {
            // Six rows give 54 menu slots backed by the container, indices 0..53. The opener's own
            // inventory follows from menu index 54 on.
            super(MenuType.GENERIC_9x6, containerId, playerInventory, container, 6);
        }

        @Override
        public void clicked(int slotId, int dragType, ClickType clickType, Player player) {
            // Refuses clicks on 36..44 (separator), 49, and 51..53 (ender chest info, empty slot,
            // player head). Worked through: slot 40 is refused; 45..48 pass because they lie
            // between 45 and 48; 49 is refused because it is above 48 and not 50; 50 passes.
            // Indices of 54 or more, and negative click indices, reach super unchanged.
            if (slotId >= 36 && slotId < 54 && (slotId < 45 || slotId > 48) && slotId != 50) return;
            super.clicked(slotId, dragType, clickType, player);
        }
    }

    /**
     * Holds no item state of its own. Every read and write goes to the target's inventory at the
     * moment of the call, and the decorative slots are rebuilt on each getItem, so their counts
     * and health are current.
     */
    private static class LivePlayerInventoryContainer implements Container {
        private final ServerPlayer target;
        /**
         * 54 matches the GENERIC_9x6 menu that InventoryViewMenu opens over this container.
         */
        private final int SIZE = 54; // 6 rows

        public LivePlayerInventoryContainer(ServerPlayer target) {
            this.target = target;
        }

        @Override
        public int getContainerSize() {
            return SIZE;
        }

        @Override
        public boolean isEmpty() {
            // Always false, because the separator and info slots always hold an item.
            return false;
        }

        /**
         * The view layout is: 0..35 main inventory, 36..44 separator, 45..48 armor from helmet
         * down to boots, 50 offhand, 51 ender chest info, 53 status head. Slots 49, 52 and
         * anything out of range are empty.
         */
        @Override
        public ItemStack getItem(int slot) {
            // Slots 0-35: Main inventory (slots 0-8 are hotbar)
            if (slot >= 0 && slot < 36) {
                return target.getInventory().getItem(slot);
            }
            // Slots 36-44: Separator Row (Gray Glass Panes)
            if (slot >= 36 && slot < 45) {
                // A new pane is built on every call and is not stored anywhere, so nothing done to
                // the returned stack persists.
                ItemStack sep = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
                sep.setHoverName(Component.literal("§8---"));
                return sep;
            }
            // Slot 45: Helmet (Head)
            if (slot == 45) {
                // The armor list runs from feet at index 0 to head at index 3, so the view
                // reverses it: view slot 45 reads index 3 and view slot 48 reads index 0.
                return target.getInventory().armor.get(3);
            }
            // Slot 46: Chestplate (Chest)
            if (slot == 46) {
                return target.getInventory().armor.get(2);
            }
            // Slot 47: Leggings (Legs)
            if (slot == 47) {
                return target.getInventory().armor.get(1);
            }
            // Slot 48: Boots (Feet)
            if (slot == 48) {
                return target.getInventory().armor.get(0);
            }
            // Slot 50: Offhand
            if (slot == 50) {
                return target.getOffhandItem();
            }
            // Slot 51: Enderchest Info Button
            if (slot == 51) {
                ItemStack ec = new ItemStack(Items.ENDER_CHEST);
                int ecCount = 0;
                // Counts the non-empty ender chest slots at call time. With five filled slots, for
                // example, the lore reads 5/27; the 27 is fixed text.
                for (int i = 0; i < target.getEnderChestInventory().getContainerSize(); i++) {
                    if (!target.getEnderChestInventory().getItem(i).isEmpty()) {
                        ecCount++;
                    }
                }
                ec.setHoverName(Component.literal("§5§lEnderchest von §e" + target.getGameProfile().getName()));
                CompoundTag tag = ec.getOrCreateTag();
                CompoundTag display = tag.getCompound("display");
                ListTag lore = new ListTag();
                // Lore entries are JSON text strings, as item display lore is stored in NBT; the
                // count and the player's name are spliced into them.
                lore.add(StringTag.valueOf("{\"text\":\"§7Gefüllte Slots: §e" + ecCount + "/27\"}"));
                lore.add(StringTag.valueOf("{\"text\":\"§aTippe /ecsee " + target.getGameProfile().getName() + " zum Öffnen!\"}"));
                display.put("Lore", lore);
                tag.put("display", display);
                return ec;
            }
            // Slot 53: Player Status Head Info
            if (slot == 53) {
                ItemStack info = new ItemStack(Items.PLAYER_HEAD);
                // The int casts drop the fraction of the health, so 17.5 of 20.0 shows as 17/20.
                info.setHoverName(Component.literal("§e§l" + target.getGameProfile().getName() + " §7(Leben: §c" + (int)target.getHealth() + "§7/§c" + (int)target.getMaxHealth() + "§7 - §aONLINE§7)"));
                return info;
            }
            return ItemStack.EMPTY;
        }

        /**
         * Uses the same slot mapping as getItem. Decorative and unmapped slots return EMPTY, so
         * nothing can be taken from them.
         */
        @Override
        public ItemStack removeItem(int slot, int amount) {
            if (slot >= 0 && slot < 36) {
                // Inventory.removeItem splits up to amount off the stored stack; setChanged then
                // marks the inventory as modified.
                ItemStack result = target.getInventory().removeItem(slot, amount);
                target.getInventory().setChanged();
                return result;
            }
            if (slot == 45) {
                return removeArmorSlot(3, amount);
            }
            if (slot == 46) {
                return removeArmorSlot(2, amount);
            }
            if (slot == 47) {
                return removeArmorSlot(1, amount);
            }
            if (slot == 48) {
                return removeArmorSlot(0, amount);
            }
            if (slot == 50) {
                ItemStack offhand = target.getOffhandItem();
                // split takes up to amount from the offhand stack itself. If that empties it, the
                // hand is reset to EMPTY explicitly.
                ItemStack result = offhand.split(amount);
                if (offhand.isEmpty()) {
                    target.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
                }
                return result;
            }
            return ItemStack.EMPTY;
        }

        /**
         * Shared by the four armor slots. For example, a helmet stack of 1 split by 1 returns that
         * helmet, leaves the source empty, and the slot is then set to EMPTY.
         */
        private ItemStack removeArmorSlot(int index, int amount) {
            ItemStack s = target.getInventory().armor.get(index);
            ItemStack result = s.split(amount);
            if (s.isEmpty()) {
                target.getInventory().armor.set(index, ItemStack.EMPTY);
            }
            target.getInventory().setChanged();
            return result;
        }

        /**
         * Takes the whole stack out without splitting. Unlike removeItem, the main-inventory and
         * armor branches here do not call setChanged.
         */
        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            if (slot >= 0 && slot < 36) {
                ItemStack stack = target.getInventory().getItem(slot);
                target.getInventory().setItem(slot, ItemStack.EMPTY);
                return stack;
            }
            if (slot == 45) {
                return removeArmorNoUpdate(3);
            }
            if (slot == 46) {
                return removeArmorNoUpdate(2);
            }
            if (slot == 47) {
                return removeArmorNoUpdate(1);
            }
            if (slot == 48) {
                return removeArmorNoUpdate(0);
            }
            if (slot == 50) {
                ItemStack offhand = target.getOffhandItem();
                target.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
                return offhand;
            }
            return ItemStack.EMPTY;
        }

        /**
         * Returns the stored armor stack as it was and leaves EMPTY at that index.
         */
        private ItemStack removeArmorNoUpdate(int index) {
            ItemStack s = target.getInventory().armor.get(index);
            target.getInventory().armor.set(index, ItemStack.EMPTY);
            return s;
        }

        /**
         * Writes to decorative or unmapped slots are ignored without notice. The offhand goes
         * through setItemInHand, the other slots through the inventory followed by setChanged.
         */
        @Override
        public void setItem(int slot, ItemStack stack) {
            if (slot >= 0 && slot < 36) {
                target.getInventory().setItem(slot, stack);
                target.getInventory().setChanged();
            } else if (slot == 45) {
                target.getInventory().armor.set(3, stack);
                target.getInventory().setChanged();
            } else if (slot == 46) {
                target.getInventory().armor.set(2, stack);
                target.getInventory().setChanged();
            } else if (slot == 47) {
                target.getInventory().armor.set(1, stack);
                target.getInventory().setChanged();
            } else if (slot == 48) {
                target.getInventory().armor.set(0, stack);
                target.getInventory().setChanged();
            } else if (slot == 50) {
                target.setItemInHand(InteractionHand.OFF_HAND, stack);
            }
        }

        @Override
        public void setChanged() {
            target.getInventory().setChanged();
        }

        @Override
        public boolean stillValid(Player player) {
            // Once the target disconnects this turns false, and the chest menu, which checks its
            // container's validity, is closed for the viewer.
            return !target.hasDisconnected();
        }

        @Override
        public void clearContent() {
            // Clears the target's whole Inventory, not just the 54 shown slots.
            target.getInventory().clearContent();
        }
    }

    /**
     * Shows the player's .dat file as loaded once at open; each change writes the inventory into
     * that file as it is then.
     */
    private static class OfflinePlayerInventoryContainer implements Container {
        /**
         * playerName is used only for the display texts; the file is addressed through dataFile.
         */
        private final String playerName;
        private final File dataFile;
        private final CompoundTag rootTag;
        private final NonNullList<ItemStack> items;
        /**
         * Four armor entries, indexed from boots (0) to helmet (3), the same order the live view
         * reads.
         */
        private final NonNullList<ItemStack> armor;
        private ItemStack offhand;
        /**
         * Number of EnderItems entries at load time. It stays 0 when the file has no such list and
         * is never refreshed while the menu is open.
         */
        private int enderChestItemCount = 0;

        public OfflinePlayerInventoryContainer(String playerName, File dataFile, CompoundTag rootTag) {
            this.playerName = playerName;
            this.dataFile = dataFile;
            this.rootTag = rootTag;
            this.items = NonNullList.withSize(36, ItemStack.EMPTY);
            this.armor = NonNullList.withSize(4, ItemStack.EMPTY);
            this.offhand = ItemStack.EMPTY;
            loadFromNbt();
        }

        /**
         * Tag type 9 is a list and 10 a compound in NBT. Slot bytes 0..35 go to the main
         * inventory, 100..103 to armor index 0..3, and 150 to the offhand; any other slot number
         * is ignored.
         */
        private void loadFromNbt() {
            if (rootTag.contains("Inventory", 9)) {
                ListTag list = rootTag.getList("Inventory", 10);
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag slotTag = list.getCompound(i);
                    // Masking with 255 turns the signed byte into 0..255. The stored byte -106
                    // becomes 150, which is the offhand.
                    int slot = slotTag.getByte("Slot") & 255;
                    // ItemStack.of reads the item fields from the same compound that carries the
                    // Slot byte.
                    ItemStack stack = ItemStack.of(slotTag);

                    if (slot >= 0 && slot < 36) {
                        items.set(slot, stack);
                    } else if (slot >= 100 && slot <= 103) {
                        armor.set(slot - 100, stack);
                    } else if (slot == 150) {
                        offhand = stack;
                    }
                }
            }
            if (rootTag.contains("EnderItems", 9)) {
                // Counts list entries; the save methods shown write only non-empty stacks, so for
                // such a list this equals the filled slots.
                enderChestItemCount = rootTag.getList("EnderItems", 10).size();
            }
        }

        /**
         * Rebuilds the whole Inventory list from memory, writing only non-empty stacks. Entries
         * the load ignored, because of their slot number, are not carried over.
         */
        private void saveToNbt() {
            ListTag list = new ListTag();
            // Save main items
            for (int i = 0; i < 36; i++) {
                ItemStack stack = items.get(i);
                if (!stack.isEmpty()) {
                    CompoundTag slotTag = new CompoundTag();
                    slotTag.putByte("Slot", (byte) i);
                    stack.save(slotTag);
                    list.add(slotTag);
                }
            }
            // Save armor items
            for (int i = 0; i < 4; i++) {
                ItemStack stack = armor.get(i);
                if (!stack.isEmpty()) {
                    CompoundTag slotTag = new CompoundTag();
                    // Armor index 0..3 is written as slot 100..103, the inverse of the subtraction
                    // in loadFromNbt.
                    slotTag.putByte("Slot", (byte) (100 + i));
                    stack.save(slotTag);
                    list.add(slotTag);
                }
            }
            // Save offhand
            if (!offhand.isEmpty()) {
                CompoundTag slotTag = new CompoundTag();
                slotTag.putByte("Slot", (byte) -106); // -106 in byte is 150
                offhand.save(slotTag);
                list.add(slotTag);
            }
            // Only "Inventory" is replaced, in the file as it is now, so what the game saved there
            // since the menu opened (position, health, ender chest) stays.
            try {
                CompoundTag current = NbtIo.readCompressed(dataFile);
                current.put("Inventory", list);
                NbtIo.writeCompressed(current, dataFile);
            } catch (Exception e) {
                // A read or write failure is only printed; the in-memory change stays and the caller
                // is not told.
                e.printStackTrace();
            }
        }

        @Override
        public int getContainerSize() { return 54; }
        @Override
        public boolean isEmpty() { return false; }

        @Override
        public ItemStack getItem(int slot) {
            // Uses the same view mapping as the live container, but reads the in-memory copy
            // loaded from the file.
            if (slot >= 0 && slot < 36) return items.get(slot);
            if (slot >= 36 && slot < 45) {
                ItemStack sep = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
                sep.setHoverName(Component.literal("§8---"));
                return sep;
            }
            if (slot == 45) return armor.get(3); // Helmet
            if (slot == 46) return armor.get(2); // Chestplate
            if (slot == 47) return armor.get(1); // Leggings
            if (slot == 48) return armor.get(0); // Boots
            if (slot == 50) return offhand; // Offhand
            if (slot == 51) {
                ItemStack ec = new ItemStack(Items.ENDER_CHEST);
                // The filled-slot count comes from the load time and not from the ender chest as
                // it is now.
                ec.setHoverName(Component.literal("§5§lEnderchest von §e" + playerName + " §7[OFFLINE]"));
                CompoundTag tag = ec.getOrCreateTag();
                CompoundTag display = tag.getCompound("display");
                ListTag lore = new ListTag();
                lore.add(StringTag.valueOf("{\"text\":\"§7Gefüllte Slots: §e" + enderChestItemCount + "/27\"}"));
                lore.add(StringTag.valueOf("{\"text\":\"§aTippe /ecsee " + playerName + " zum Öffnen!\"}"));
                display.put("Lore", lore);
                tag.put("display", display);
                return ec;
            }
            if (slot == 53) {
                ItemStack info = new ItemStack(Items.PLAYER_HEAD);
                info.setHoverName(Component.literal("§e§l" + playerName + " §7(Status: §cOFFLINE§7)"));
                return info;
            }
            return ItemStack.EMPTY;
        }

        /**
         * Writes the file only when something was actually taken; splitting an empty stack yields
         * an empty result and causes no write. For example, 32 arrows in slot 10 with amount 16
         * return 16, leave 16, and rewrite the file.
         */
        @Override
        public ItemStack removeItem(int slot, int amount) {
            ItemStack res = ItemStack.EMPTY;
            if (slot >= 0 && slot < 36) {
                ItemStack st = items.get(slot);
                res = st.split(amount);
                if (st.isEmpty()) items.set(slot, ItemStack.EMPTY);
            } else if (slot == 45) {
                res = splitArmor(3, amount);
            } else if (slot == 46) {
                res = splitArmor(2, amount);
            } else if (slot == 47) {
                res = splitArmor(1, amount);
            } else if (slot == 48) {
                res = splitArmor(0, amount);
            } else if (slot == 50) {
                res = offhand.split(amount);
                // split leaves the source stack at count 0, and it is replaced by EMPTY, the same
                // as in the main and armor branches.
                if (offhand.isEmpty()) offhand = ItemStack.EMPTY;
            }
            if (!res.isEmpty()) saveToNbt();
            return res;
        }

        private ItemStack splitArmor(int index, int amount) {
            ItemStack st = armor.get(index);
            ItemStack res = st.split(amount);
            if (st.isEmpty()) armor.set(index, ItemStack.EMPTY);
            return res;
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            // Takes up to 64 items through removeItem, so a file write follows whenever something
            // was taken.
            return removeItem(slot, 64);
        }

        /**
         * Every call rewrites the file, including calls for decorative slots, where nothing in
         * memory changes.
         */
        @Override
        public void setItem(int slot, ItemStack stack) {
            if (slot >= 0 && slot < 36) {
                items.set(slot, stack);
            } else if (slot == 45) {
                armor.set(3, stack);
            } else if (slot == 46) {
                armor.set(2, stack);
            } else if (slot == 47) {
                armor.set(1, stack);
            } else if (slot == 48) {
                armor.set(0, stack);
            } else if (slot == 50) {
                offhand = stack;
            }
            saveToNbt();
        }

        /**
         * Also writes the file, so one click can lead to several writes through setItem,
         * removeItem and setChanged.
         */
        @Override
        public void setChanged() { saveToNbt(); }

        /**
         * Always valid: the menu stays open whatever happens to the player or the file in the
         * meantime.
         */
        @Override
        public boolean stillValid(Player player) { return true; }

        @Override
        public void clearContent() {
            // NonNullList.clear resets each entry to its default EMPTY, keeping 36 and 4 slots, so
            // later index access stays within bounds.
            items.clear();
            armor.clear();
            offhand = ItemStack.EMPTY;
            saveToNbt();
        }
    }

    /**
     * Mirrors the player's 27 ender chest slots from the EnderItems list of the .dat file. View
     * index equals the stored Slot byte, and each change writes the list back.
     */
    private static class OfflinePlayerEnderChestContainer implements Container {
        private final File dataFile;
        private final CompoundTag rootTag;
        private final NonNullList<ItemStack> items;
        private final int SIZE = 27;

        public OfflinePlayerEnderChestContainer(File dataFile, CompoundTag rootTag) {
            this.dataFile = dataFile;
            this.rootTag = rootTag;
            this.items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
            loadFromNbt();
        }

        private void loadFromNbt() {
            // With no EnderItems list, all 27 slots stay empty.
            if (!rootTag.contains("EnderItems", 9)) return;
            ListTag list = rootTag.getList("EnderItems", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag slotTag = list.getCompound(i);
                int slot = slotTag.getByte("Slot") & 255;
                ItemStack stack = ItemStack.of(slotTag);
                // Entries whose slot is 27 or more are skipped.
                if (slot >= 0 && slot < SIZE) {
                    items.set(slot, stack);
                }
            }
        }

        /**
         * Only non-empty stacks are written, each tagged with its index as the Slot byte.
         */
        private void saveToNbt() {
            ListTag list = new ListTag();
            for (int i = 0; i < SIZE; i++) {
                ItemStack stack = items.get(i);
                if (!stack.isEmpty()) {
                    CompoundTag slotTag = new CompoundTag();
                    slotTag.putByte("Slot", (byte) i);
                    stack.save(slotTag);
                    list.add(slotTag);
                }
            }
            // Only "EnderItems" is replaced, in the file as it is now, so what the game saved there
            // since the menu opened stays.
            try {
                CompoundTag current = NbtIo.readCompressed(dataFile);
                current.put("EnderItems", list);
                NbtIo.writeCompressed(current, dataFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getContainerSize() { return SIZE; }
        @Override
        public boolean isEmpty() { return false; }

        @Override
        public ItemStack getItem(int slot) {
            return slot >= 0 && slot < SIZE ? items.get(slot) : ItemStack.EMPTY;
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            if (slot >= 0 && slot < SIZE) {
                ItemStack st = items.get(slot);
                // Same split-then-write rule as the offline inventory: an empty result leaves the
                // file untouched.
                ItemStack res = st.split(amount);
                if (st.isEmpty()) items.set(slot, ItemStack.EMPTY);
                if (!res.isEmpty()) saveToNbt();
                return res;
            }
            return ItemStack.EMPTY;
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            return removeItem(slot, 64);
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            // Out-of-range writes are ignored and do not touch the file.
            if (slot >= 0 && slot < SIZE) {
                items.set(slot, stack);
                saveToNbt();
            }
        }

        @Override
        public void setChanged() { saveToNbt(); }

        @Override
        public boolean stillValid(Player player) { return true; }

        /**
         * The slots are reset to EMPTY, and an empty EnderItems list is written.
         */
        @Override
        public void clearContent() {
            items.clear();
            saveToNbt();
        }
    }

    // -----------------------------------------------------------------------
    // Command Handlers
    // -----------------------------------------------------------------------

    private static int executeInvsee(CommandContext<CommandSourceStack> ctx, String targetName) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        // Needs a player to open a menu for; from the console or a command block this throws, and
        // Brigadier reports the error.
        ServerPlayer admin = source.getPlayerOrException();
        MinecraftServer server = source.getServer();

        // 1. Try to find the live player
        ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);
        // The container is created once and captured by the menu factory, so the opened menu reads
        // and writes this target's live inventory.
        if (target != null) {
            LivePlayerInventoryContainer liveContainer = new LivePlayerInventoryContainer(target);
            admin.openMenu(new SimpleMenuProvider(
                    (containerId, playerInventory, player) -> new InventoryViewMenu(containerId, playerInventory, liveContainer),
                    Component.literal("§8Inventar von: §e" + target.getGameProfile().getName() + " §a[ONLINE]")
            ));
            admin.sendSystemMessage(Component.literal("§a[GrimForge] §fLive-Inventar von §e" + target.getGameProfile().getName() + " §fgeöffnet."));
            return 1;
        }

        // 2. Try to find the offline player
        UUID targetUuid = resolveUuid(server, targetName);
        // resolveUuid returns null only for an empty name and otherwise always yields some UUID,
        // so the file check below is what usually reports an unknown player.
        if (targetUuid == null) {
            source.sendFailure(Component.literal("§c[GrimForge] Spieler '§e" + targetName + "§c' wurde weder online noch in den gespeicherten Daten gefunden."));
            return 0;
        }

        File playerDir = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).toFile();
        // The file is named after the UUID's string form inside the world's player data directory.
        File datFile = new File(playerDir, targetUuid.toString() + ".dat");
        if (!datFile.exists()) {
            source.sendFailure(Component.literal("§c[GrimForge] Keine Spieldateien für §e" + targetName + " §cgefunden (" + targetUuid + ".dat existiert nicht)."));
            return 0;
        }

        try {
            // The file is read once here for the view; each change writes the inventory back into
            // the file as it is then.
            CompoundTag rootTag = NbtIo.readCompressed(datFile);
            OfflinePlayerInventoryContainer offlineContainer = new OfflinePlayerInventoryContainer(targetName, datFile, rootTag);
            admin.openMenu(new SimpleMenuProvider(
                    (containerId, playerInventory, player) -> new InventoryViewMenu(containerId, playerInventory, offlineContainer),
                    Component.literal("§8Inventar von: §e" + targetName + " §c[OFFLINE]")
            ));
            admin.sendSystemMessage(Component.literal("§a[GrimForge] §fOffline-Inventar von §e" + targetName + " §fgeöffnet. §7(Änderungen werden direkt gespeichert!)"));
            return 1;
        } catch (Exception e) {
            // Read or parse failures are reported with the exception's message, and no menu opens.
            source.sendFailure(Component.literal("§c[GrimForge] Fehler beim Lesen der Playerdata: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Follows the same order as executeInvsee: an online player by name first, then the UUID and
     * its .dat file. An online target's own ender chest container is shown in a plain three-row
     * chest, without the slot rules of InventoryViewMenu.
     */
    private static int executeEnderchestSee(CommandContext<CommandSourceStack> ctx, String targetName) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer admin = source.getPlayerOrException();
        MinecraftServer server = source.getServer();

        ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);
        if (target != null) {
            // The menu works directly on the target's ender chest, so changes apply to it
            // immediately.
            admin.openMenu(new SimpleMenuProvider(
                    (containerId, playerInventory, player) -> ChestMenu.threeRows(containerId, playerInventory, target.getEnderChestInventory()),
                    Component.literal("§5§lEnderchest: §e" + target.getGameProfile().getName() + " §a[ONLINE]")
            ));
            admin.sendSystemMessage(Component.literal("§a[GrimForge] §fLive-Enderchest von §e" + target.getGameProfile().getName() + " §fgeöffnet."));
            return 1;
        }

        UUID targetUuid = resolveUuid(server, targetName);
        if (targetUuid == null) {
            source.sendFailure(Component.literal("§c[GrimForge] Spieler '§e" + targetName + "§c' nicht gefunden."));
            return 0;
        }
        File playerDir = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).toFile();
        File datFile = new File(playerDir, targetUuid.toString() + ".dat");
        if (!datFile.exists()) {
            source.sendFailure(Component.literal("§c[GrimForge] Keine Spieldateien für §e" + targetName + " §cgefunden."));
            return 0;
        }

        try {
            CompoundTag rootTag = NbtIo.readCompressed(datFile);
            // The offline view is built from a single read. Each later change re-reads the file
            // and replaces only EnderItems.
            OfflinePlayerEnderChestContainer ecContainer = new OfflinePlayerEnderChestContainer(datFile, rootTag);
            admin.openMenu(new SimpleMenuProvider(
                    (containerId, playerInventory, player) -> ChestMenu.threeRows(containerId, playerInventory, ecContainer),
                    Component.literal("§5§lEnderchest: §e" + targetName + " §c[OFFLINE]")
            ));
            admin.sendSystemMessage(Component.literal("§a[GrimForge] §fOffline-Enderchest von §e" + targetName + " §fgeöffnet. §7(Änderungen werden live in der Datei gespeichert!)"));
            return 1;
        } catch (Exception e) {
            source.sendFailure(Component.literal("§c[GrimForge] Fehler beim Lesen der Enderchest: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Never calls getPlayerOrException, so it also runs from the console. An online target is
     * edited in memory; otherwise the Inventory list in the .dat file is filtered and written
     * back.
     */
    private static int executeRemoveItem(CommandContext<CommandSourceStack> ctx, String targetName, String itemName) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.getServer();
        ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);
        // Lowercased once, so both branches compare against lowercase text.
        final String finalItemName = itemName.toLowerCase();

        if (target != null) {
            int removedCount = 0;
            // Walks every slot index the target's inventory reports.
            for (int i = 0; i < target.getInventory().getContainerSize(); i++) {
                ItemStack stack = target.getInventory().getItem(i);
                if (!stack.isEmpty()) {
                    String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
                    // A substring match, which already covers the exact case. For example, "arrow"
                    // clears stacks of 64 and 10 arrows (74 counted) and also any spectral_arrow,
                    // each matched stack removed in full.
                    if (id.equalsIgnoreCase(finalItemName) || id.toLowerCase().contains(finalItemName)) {
                        removedCount += stack.getCount();
                        target.getInventory().setItem(i, ItemStack.EMPTY);
                    }
                }
            }
            target.getInventory().setChanged();
            final int finalRemoved = removedCount;
            // The true flag lets the success message be logged and shown to other operators.
            source.sendSuccess(() -> Component.literal("§a[GrimForge] §fErfolgreich §e" + finalRemoved + "x §6" + finalItemName + " §faus dem Inventar von §e" + target.getGameProfile().getName() + " §fentfernt!"), true);
            return 1;
        } else {
            UUID uuid = resolveUuid(server, targetName);
            if (uuid == null) {
                source.sendFailure(Component.literal("§cSpieler nicht gefunden."));
                return 0;
            }
            File playerDir = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).toFile();
            File datFile = new File(playerDir, uuid.toString() + ".dat");
            if (!datFile.exists()) {
                source.sendFailure(Component.literal("§cKeine Playerdata-Datei gefunden."));
                return 0;
            }
            try {
                CompoundTag tag = NbtIo.readCompressed(datFile);
                // Without an Inventory list the command returns 0 and sends no message.
                if (!tag.contains("Inventory", 9)) return 0;
                ListTag list = tag.getList("Inventory", 10);
                ListTag newList = new ListTag();
                int removedCount = 0;
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag slotTag = list.getCompound(i);
                    String itemId = slotTag.getString("id");
                    // Matches against the full stored id such as "minecraft:diamond_sword", so the
                    // namespace is part of the searched text, unlike the live branch, which uses
                    // only the path. Armor and offhand entries are in the same list and are
                    // checked too.
                    if (itemId.toLowerCase().contains(finalItemName)) {
                        // Count is read as a byte and summed for the report.
                        removedCount += slotTag.getByte("Count");
                    } else {
                        newList.add(slotTag);
                    }
                }
                // The rest of the tag read just above is written back unchanged; only Inventory is
                // replaced.
                tag.put("Inventory", newList);
                NbtIo.writeCompressed(tag, datFile);
                final int finalCount = removedCount;
                source.sendSuccess(() -> Component.literal("§a[GrimForge] §fErfolgreich §e" + finalCount + "x §6" + finalItemName + " §faus dem OFFLINE-Inventar von §e" + targetName + " §fentfernt!"), true);
                return 1;
            } catch (Exception e) {
                source.sendFailure(Component.literal("§cFehler: " + e.getMessage()));
                return 0;
            }
        }
    }

    /**
     * The item is resolved before the target is looked up, so an unknown name fails the same way
     * for online and offline players.
     */
    private static int executeAddItem(CommandContext<CommandSourceStack> ctx, String targetName, String itemName, int amount) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.getServer();
        ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);
        final String finalItemName = itemName.toLowerCase();
        // The id is always built in the minecraft namespace from the lowercased word.
        ResourceLocation itemId = new ResourceLocation("minecraft", finalItemName);
        Item item = BuiltInRegistries.ITEM.get(itemId);
        // The item registry returns air for an unknown key, which is taken here as "no such item".
        if (item == Items.AIR) {
            source.sendFailure(Component.literal("§cUnbekanntes Item: §e" + finalItemName));
            return 0;
        }

        if (target != null) {
            ItemStack stack = new ItemStack(item, amount);
            // add places what fits and returns false when not all of it did; the amount is bounded
            // to 1..64 by the argument type.
            boolean added = target.getInventory().add(stack);
            target.getInventory().setChanged();
            if (!added) {
                // add leaves in stack whatever did not fit, so the given amount is amount minus
                // the remainder. For example, 64 requested with 24 left over reports 40 given.
                source.sendFailure(Component.literal("§cInventar von §e" + target.getGameProfile().getName() + " §cist voll: nur §e" + (amount - stack.getCount()) + "x §6" + finalItemName + " §cgegeben."));
                return 0;
            }
            source.sendSuccess(() -> Component.literal("§a[GrimForge] §fErfolgreich §e" + amount + "x §6" + finalItemName + " §fdem Spieler §e" + target.getGameProfile().getName() + " §fgegeben!"), true);
            return 1;
        } else {
            UUID uuid = resolveUuid(server, targetName);
            if (uuid == null) {
                source.sendFailure(Component.literal("§cSpieler nicht gefunden."));
                return 0;
            }
            File playerDir = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).toFile();
            File datFile = new File(playerDir, uuid.toString() + ".dat");
            if (!datFile.exists()) {
                source.sendFailure(Component.literal("§cKeine Playerdata-Datei gefunden."));
                return 0;
            }
            try {
                CompoundTag tag = NbtIo.readCompressed(datFile);
                // The offline container is used only to find a free slot and write it; its setItem
                // rewrites the Inventory list in the file.
                OfflinePlayerInventoryContainer container = new OfflinePlayerInventoryContainer(targetName, datFile, tag);
                ItemStack stack = new ItemStack(item, amount);
                // Try to put in first free slot
                boolean placed = false;
                // Only main slots 0..35 are searched, and the first empty one wins. With 0..8
                // filled, for example, the stack goes to slot 9, the whole amount in that one
                // slot.
                for (int i = 0; i < 36; i++) {
                    if (container.getItem(i).isEmpty()) {
                        container.setItem(i, stack);
                        placed = true;
                        break;
                    }
                }
                if (!placed) {
                    source.sendFailure(Component.literal("§cOFFLINE-Inventar von §e" + targetName + " §cist voll."));
                    return 0;
                }
                source.sendSuccess(() -> Component.literal("§a[GrimForge] §fErfolgreich §e" + amount + "x §6" + finalItemName + " §fins OFFLINE-Inventar von §e" + targetName + " §fgelegt!"), true);
                return 1;
            } catch (Exception e) {
                source.sendFailure(Component.literal("§cFehler: " + e.getMessage()));
                return 0;
            }
        }
    }

    /**
     * An online target is cleared in memory. For an offline one, the Inventory list in the file is
     * replaced with an empty list.
     */
    private static int executeClearInv(CommandContext<CommandSourceStack> ctx, String targetName) {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.getServer();
        ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);
        if (target != null) {
            // Inventory.clearContent empties the target's whole inventory; the ender chest is a
            // separate container and stays as it is.
            target.getInventory().clearContent();
            target.getInventory().setChanged();
            source.sendSuccess(() -> Component.literal("§a[GrimForge] §fInventar von §e" + target.getGameProfile().getName() + " §fgeleert!"), true);
            return 1;
        } else {
            UUID uuid = resolveUuid(server, targetName);
            if (uuid == null) {
                source.sendFailure(Component.literal("§cSpieler nicht gefunden."));
                return 0;
            }
            File playerDir = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).toFile();
            File datFile = new File(playerDir, uuid.toString() + ".dat");
            if (!datFile.exists()) {
                source.sendFailure(Component.literal("§cKeine Playerdata-Datei gefunden."));
                return 0;
            }
            try {
                CompoundTag tag = NbtIo.readCompressed(datFile);
                // Armor and offhand entries are stored in the same Inventory list, so they are
                // removed too; EnderItems is not touched.
                tag.put("Inventory", new ListTag());
                NbtIo.writeCompressed(tag, datFile);
                source.sendSuccess(() -> Component.literal("§a[GrimForge] §fOFFLINE-Inventar von §e" + targetName + " §fgeleert!"), true);
                return 1;
            } catch (Exception e) {
                source.sendFailure(Component.literal("§cFehler: " + e.getMessage()));
                return 0;
            }
        }
    }

    /**
     * Tries the sources in order and returns the first hit: PlayerDataStore, Forge's username
     * cache, the server's profile cache, an existing file for the offline UUID, then a
     * lastKnownName scan of every .dat file. It returns null only for a null or empty name;
     * otherwise, if nothing matches, it returns the offline UUID.
     */
    private static UUID resolveUuid(MinecraftServer server, String name) {
        if (name == null || name.isEmpty()) return null;

        // 1. Lookup in our PlayerDataStore
        UUID fromStore = PlayerDataStore.getUuidByName(name);
        // Whatever UUID the store maps this name to is taken without checking that a file exists.
        if (fromStore != null) return fromStore;

        // 2. Lookup in Minecraft Forge's built-in Username Cache
        try {
            Map<UUID, String> forgeCache = UsernameCache.getMap();
            if (forgeCache != null) {
                for (Map.Entry<UUID, String> entry : forgeCache.entrySet()) {
                    // Compared without regard to case; if several UUIDs carry the name, the first
                    // in the map's iteration order wins.
                    if (entry.getValue() != null && entry.getValue().equalsIgnoreCase(name)) {
                        return entry.getKey();
                    }
                }
            }
        } catch (Throwable ignored) {}

        // 3. Look up in the server's GameProfile cache
        try {
            if (server != null && server.getProfileCache() != null) {
                // get returns an Optional, which is empty when the cache has no profile for the
                // name.
                Optional<GameProfile> profile = server.getProfileCache().get(name);
                if (profile.isPresent()) {
                    return profile.get().getId();
                }
            }
        } catch (Throwable ignored) {}

        // 4. Calculate an OfflinePlayer UUID as last-ditch fall back
        UUID offlineUuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));

        // 5. Scan the stored playerdata files as a final fallback
        File playerDir = (server != null) ? server.getWorldPath(LevelResource.PLAYER_DATA_DIR).toFile() : null;
        if (playerDir != null && playerDir.exists()) {
            // A) Fast check for their standard offline UUID
            File datFile = new File(playerDir, offlineUuid.toString() + ".dat");
            if (datFile.exists()) return offlineUuid;

            // B) Scan every dat file in the directory for a saved "lastKnownName" tag
            File[] files = playerDir.listFiles((dir, fName) -> fName.endsWith(".dat"));
            if (files != null) {
                for (File f : files) {
                    try {
                        // Each candidate file is read and decompressed, so this step grows with
                        // the number of stored players.
                        CompoundTag tag = NbtIo.readCompressed(f);
                        // a) check Bukkit playerdata metadata "bukkit.lastKnownName"
                        if (tag.contains("bukkit") && tag.getCompound("bukkit").contains("lastKnownName")) {
                            String lastKnownName = tag.getCompound("bukkit").getString("lastKnownName");
                            if (lastKnownName.equalsIgnoreCase(name)) {
                                // The file name minus ".dat" is parsed as the UUID. A name that is
                                // not a UUID throws, and the catch skips that file.
                                return UUID.fromString(f.getName().replace(".dat", ""));
                            }
                        }
                    } catch (Throwable ignored) {}
                }
            }
        }

        // Returned even when no file for it exists, so each caller checks for the .dat file before
        // reading.
        return offlineUuid;
    }
}
