/*
 * Declares the mod's four items and its own creative tab through deferred registers under the
 * "grimforge" namespace, and also places items into several vanilla creative tabs. Nothing is
 * registered until register is called with the mod event bus. Before that, the RegistryObject
 * fields cannot be resolved with get(), so every get() call sits inside a supplier or listener
 * that runs later.
 */
package ac.grimforge.anticheat.helden;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class HeldenModItems {
    /**
     * Entries added here get ids in the "grimforge" namespace, such as grimforge:lifesaver.
     */
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "grimforge");

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "grimforge");

    // Items
    public static final RegistryObject<Item> LIFESAVER =
        ITEMS.register("lifesaver", LifeSaverItem::new);

    /**
     * An anonymous Item subclass used only to give a fixed display name; it is a plain Item, not a
     * LifeSaverItem.
     */
    public static final RegistryObject<Item> BROKEN_LIFESAVER =
        ITEMS.register("broken_lifesaver", () -> new Item(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)) {
            @Override
            public Component getName(ItemStack stack) {
                return Component.literal("Broken Lifesaver");
            }
        });

    public static final RegistryObject<Item> EVENT_COMPASS =
        ITEMS.register("event_compass", EventCompassItem::new);

    public static final RegistryObject<Item> CUSTOM_ZOMBIE_SPAWN_EGG =
        ITEMS.register("custom_zombie_spawn_egg", CustomZombieSpawnEggItem::new);

    // Creative Tab
    public static final RegistryObject<CreativeModeTab> HERO_TAB = CREATIVE_MODE_TABS.register("hero_attack_tab",
        () -> CreativeModeTab.builder()
            .title(Component.literal("§6§lHero Attack"))
            .icon(() -> new ItemStack(LIFESAVER.get()))
            .displayItems((params, output) -> {
                // Runs when the tab contents are built, after registration, so get() resolves
                // here; these four items are the tab's whole content.
                output.accept(LIFESAVER.get());
                output.accept(BROKEN_LIFESAVER.get());
                output.accept(EVENT_COMPASS.get());
                output.accept(CUSTOM_ZOMBIE_SPAWN_EGG.get());
            })
            .build()
    );

    /**
     * Must receive the mod event bus, because deferred registers and the creative tab contents
     * event both live on it.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        CREATIVE_MODE_TABS.register(bus);

        bus.addListener(HeldenModItems::addCreativeTabContents);
    }

    private static void addCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        // Tab keys are compared by reference; the spawn egg is added to both the spawn eggs tab
        // and the operator tab, and the lifesaver to both the combat and operator tabs.
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            event.accept(CUSTOM_ZOMBIE_SPAWN_EGG.get());
        }
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(LIFESAVER.get());
            event.accept(BROKEN_LIFESAVER.get());
        }
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(EVENT_COMPASS.get());
        }
        if (event.getTabKey() == CreativeModeTabs.OP_BLOCKS) {
            event.accept(CUSTOM_ZOMBIE_SPAWN_EGG.get());
            event.accept(LIFESAVER.get());
        }
    }
}
