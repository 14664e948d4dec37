/*
 * Holds a single event position, dimension and name in static fields shared by every compass
 * stack, and lets players read their distance to it. Right-clicking prints the distance and
 * coordinates to chat, and TickHandler shows a coloured distance in the action bar once a second
 * while a compass is held. setEventLocation and clearEventLocation are the only writers, and
 * hasEvent gates the glint, tooltip and tick display. Glint and tooltip read the static state of
 * whichever process renders them.
 */
package ac.grimforge.anticheat.helden;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventCompassItem extends Item {

    /**
     * Null means no event; hasEvent tests only this field.
     */
    private static BlockPos eventLocation = null;
    /**
     * Compared against the path part of the player's dimension id, such as "overworld"; null lets
     * any dimension match.
     */
    private static String eventDimension = null;
    /**
     * Kept through clearEventLocation, so a later event set without a name reuses the last one.
     */
    private static String eventName = "Lifesaver Event";

    public EventCompassItem() {
        super(new Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.literal("Event Compass");
    }

    public static void setEventLocation(BlockPos pos, String dimension, String name) {
        eventLocation = pos;
        eventDimension = dimension;
        // A null or empty name leaves the previous name in place.
        if (name != null && !name.isEmpty()) {
            eventName = name;
        }
    }

    public static void clearEventLocation() {
        eventLocation = null;
        eventDimension = null;
    }

    public static BlockPos getEventLocation() {
        return eventLocation;
    }

    public static String getEventDimension() {
        return eventDimension;
    }

    public static String getEventName() {
        return eventName;
    }

    public static boolean hasEvent() {
        return eventLocation != null;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            if (eventLocation != null) {
                // Only the path is compared, so dimensions from different namespaces with the same
                // path count as the same.
                String dim = player.level().dimension().location().getPath();
                if (eventDimension != null && !eventDimension.equals(dim)) {
                    serverPlayer.sendSystemMessage(Component.literal(
                        "§e[Hero Attack] §fDas Event §b" + eventName + " §fist in einer anderen Dimension! §7(" + eventDimension + ")"
                    ));
                } else {
                    double dx = eventLocation.getX() - player.getX();
                    double dz = eventLocation.getZ() - player.getZ();
                    // Horizontal distance only, truncated toward zero: dx 30 and dz 40 give 50
                    // whatever the height difference.
                    int distance = (int) Math.sqrt(dx * dx + dz * dz);
                    serverPlayer.sendSystemMessage(Component.literal(
                        "§e[Hero Attack] §b" + eventName + " §fist §e" + distance + " Blöcke §fentfernt! §7[" +
                        eventLocation.getX() + ", " + eventLocation.getY() + ", " + eventLocation.getZ() + "]"
                    ));
                }
            } else {
                serverPlayer.sendSystemMessage(Component.literal(
                    "§c[Hero Attack] §fKein Event aktiv! Ein Admin muss §e/setevent §fnutzen."
                ));
            }
        }
        // The stack is returned unchanged; sidedSuccess yields success on the client and consume
        // on the server.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Glints only while an event location is set.
        return hasEvent();
    }

    @Override
    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (hasEvent()) {
            tooltip.add(Component.literal("§aEvent aktiv: §e" + eventName));
            tooltip.add(Component.literal("§7Rechtsklick für Entfernung & Koordinaten"));
        } else {
            tooltip.add(Component.literal("§cKein Event aktiv"));
            tooltip.add(Component.literal("§7Wartet auf §e/setevent"));
        }
    }

    public static class TickHandler {
        public static void register() {
            MinecraftForge.EVENT_BUS.register(new TickHandler());
        }

        @SubscribeEvent
        public void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // Handles only the end phase, and only for server players.
            if (event.phase != TickEvent.Phase.END) return;
            if (!(event.player instanceof ServerPlayer player)) return;
            // Acts every 20 ticks, for example at tickCount 40 but not at 41, which is once a
            // second at the normal tick rate.
            if (player.tickCount % 20 != 0) return;
            // Must stay before the distance maths below, which reads eventLocation without its own
            // null check.
            if (!hasEvent()) return;

            ItemStack mainHand = player.getMainHandItem();
            ItemStack offHand = player.getOffhandItem();

            // A compass in either hand counts.
            boolean holdingCompass =
                (!mainHand.isEmpty() && mainHand.getItem() instanceof EventCompassItem) ||
                (!offHand.isEmpty() && offHand.getItem() instanceof EventCompassItem);

            if (holdingCompass) {
                String dim = player.level().dimension().location().getPath();
                if (eventDimension != null && !eventDimension.equals(dim)) {
                    // The true flag puts the text in the action bar, where each second's message
                    // replaces the last.
                    player.displayClientMessage(
                        Component.literal("§c✦ §7Anderes Dimension §c✦"), true);
                } else {
                    double dx = eventLocation.getX() - player.getX();
                    double dz = eventLocation.getZ() - player.getZ();
                    int distance = (int) Math.sqrt(dx * dx + dz * dz);

                    String color;
                    // Under 50 blocks shows green, 50 to 199 yellow, and 200 or more red.
                    if (distance < 50) color = "§a";
                    else if (distance < 200) color = "§e";
                    else color = "§c";

                    player.displayClientMessage(
                        Component.literal("§b✦ " + eventName + " §7| " + color + distance + " Blöcke §b✦"), true);
                }
            }
        }
    }
}
