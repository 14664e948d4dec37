package ac.grimforge.anticheat.helden;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

/**
 * The Seelenamulett (Lifesaver). It has no behaviour of its own: LivesManager spends it instead
 * of a life, and LifesaverSlotManager keeps it in the amulet slot.
 */
public class LifeSaverItem extends Item {

    public LifeSaverItem() {
        // Up to 16 amulets fit in one slot.
        super(new Properties().stacksTo(16).rarity(Rarity.EPIC));
    }

    @Override
    public Component getName(ItemStack stack) {
        // A fixed literal, so the name reads the same in every client language and needs no
        // translation key.
        return Component.literal("Seelenamulett (Lifesaver)");
    }
}
