// Stand-in for Minecraft's ItemStack: only what this project calls; an item, a count, a damage value and an NBT tag.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }
    public ItemStack(net.minecraft.world.level.ItemLike like) { this(like == null ? null : like.asItem(), 1); }
    public ItemStack(net.minecraft.world.level.ItemLike like, int count) { this(like == null ? null : like.asItem(), count); }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int c) { if (this != EMPTY) count = c; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }
    public int getMaxStackSize() { return getItem().getMaxStackSize(); }
    public boolean isStackable() { return getMaxStackSize() > 1; }

    /** Takes up to n items off this stack into a new stack. */
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        if (taken <= 0) return EMPTY;
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        if (tag != null) c.tag = tag.copy();
        return c;
    }
    public ItemStack copyWithCount(int n) {
        ItemStack c = copy();
        if (!c.isEmpty()) c.setCount(n);
        return c;
    }

    // --- use ---
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext ctx) { return getItem().useOn(ctx); }
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    // --- NBT ---
    public boolean hasTag() { return !isEmpty() && tag != null && !tag.isEmpty(); }
    public CompoundTag getTag() { return tag; }
    public void setTag(CompoundTag t) { if (this != EMPTY) tag = t; }
    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }
    public CompoundTag getOrCreateTagElement(String key) {
        CompoundTag root = getOrCreateTag();
        if (root.contains(key, Tag.TAG_COMPOUND)) return root.getCompound(key);
        CompoundTag child = new CompoundTag();
        root.put(key, child);
        return child;
    }
    public CompoundTag getTagElement(String key) {
        return tag != null && tag.contains(key, Tag.TAG_COMPOUND) ? tag.getCompound(key) : null;
    }
    public void removeTagKey(String key) {
        if (tag != null) { tag.remove(key); if (tag.isEmpty()) tag = null; }
    }

    // --- damage ---
    public int getDamageValue() { return tag == null ? 0 : Math.max(0, tag.getInt("Damage")); }
    public void setDamageValue(int d) { getOrCreateTag().putInt("Damage", Math.max(0, d)); }
    public boolean isDamaged() { return getDamageValue() > 0; }
    public int getMaxDamage() { return getItem().getMaxDamage(); }
    public boolean isDamageableItem() { return getMaxDamage() > 0 && (tag == null || !tag.getBoolean("Unbreakable")); }

    // --- names ---
    public Component getHoverName() {
        CompoundTag display = getTagElement("display");
        if (display != null && display.contains("Name", Tag.TAG_STRING)) {
            try {
                // A Name that fails to parse or parses to null stays in the tag here; Minecraft's
                // removes it from the display tag.
                Component c = Component.Serializer.fromJson(display.getString("Name"));
                if (c != null) return c;
            } catch (RuntimeException ignored) {
                // a broken name falls back to the item's name
            }
        }
        return getItem().getName(this);
    }
    public ItemStack setHoverName(Component name) {
        CompoundTag display = getOrCreateTagElement("display");
        if (name != null) display.putString("Name", Component.Serializer.toJson(name));
        else display.remove("Name");
        return this;
    }
    /**
     * Unlike Minecraft's, an emptied display tag and an emptied root tag are left in place rather
     * than removed.
     */
    public void resetHoverName() {
        CompoundTag display = getTagElement("display");
        if (display != null) display.remove("Name");
    }
    public boolean hasCustomHoverName() {
        CompoundTag display = getTagElement("display");
        return display != null && display.contains("Name", Tag.TAG_STRING);
    }
    /**
     * Minecraft's wraps the hover name in square brackets, styled by rarity with an item hover
     * event; this stub returns the plain hover name.
     */
    public Component getDisplayName() { return getHoverName(); }
    public Rarity getRarity() { return getItem().getRarity(this); }
    public boolean hasFoil() { return getItem().isFoil(this); }

    // --- enchantments ---
    public void enchant(Enchantment ench, int level) {
        CompoundTag root = getOrCreateTag();
        if (!root.contains("Enchantments", Tag.TAG_LIST)) root.put("Enchantments", new ListTag());
        ListTag list = root.getList("Enchantments", Tag.TAG_COMPOUND);
        CompoundTag e = new CompoundTag();
        e.putString("id", String.valueOf(ench.getId()));
        e.putShort("lvl", (short) level);
        list.add(e);
        root.put("Enchantments", list);
    }
    public boolean isEnchanted() { return tag != null && !tag.getList("Enchantments", Tag.TAG_COMPOUND).isEmpty(); }
    public ListTag getEnchantmentTags() { return tag != null ? tag.getList("Enchantments", Tag.TAG_COMPOUND) : new ListTag(); }

    // --- save / load ---
    public CompoundTag save(CompoundTag out) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(getItem());
        out.putString("id", id == null ? "minecraft:air" : id.toString());
        out.putByte("Count", (byte) getCount());
        if (tag != null) out.put("tag", tag.copy());
        return out;
    }
    public static ItemStack of(CompoundTag in) {
        if (in == null || !in.contains("id", Tag.TAG_STRING)) return EMPTY;
        ResourceLocation id = ResourceLocation.tryParse(in.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) return EMPTY;
        ItemStack s = new ItemStack(item, in.getByte("Count"));
        if (in.contains("tag", Tag.TAG_COMPOUND)) s.tag = in.getCompound("tag").copy();
        return s;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) return false;
        CompoundTag ta = a.isEmpty() ? null : a.tag, tb = b.isEmpty() ? null : b.tag;
        // Here a missing tag matches an empty one; Minecraft's compares the tags with
        // Objects.equals, so those two differ there.
        return ta == null ? (tb == null || tb.isEmpty()) : ta.equals(tb) || (tb == null && ta.isEmpty());
    }
    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameTags(a, b);
    }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(getItem());
        return getCount() + " " + (id == null ? "?" : id.toString());
    }
}
