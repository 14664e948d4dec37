/*
 * Supplies an egg item that, when used on a block face on the server, builds a strengthened zombie
 * in the adjacent block space and uses up one egg. It also holds a Forge listener that drops a
 * lifesaver and announces it when such a zombie dies. useOn calls the static spawnCustomZombie,
 * which sets up the entity fully before adding it to the world. The death listener finds these
 * zombies only by the "Hero Zombie" text in their custom name, so the name set at spawn is what
 * links the two halves. The listener is active only after register has been called.
 */
package ac.grimforge.anticheat.helden;

import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class CustomZombieSpawnEggItem extends Item {

    /**
     * Shared by all eggs; it is only used to pick a random facing for each spawned zombie.
     */
    private static final Random RANDOM = new Random();

    public CustomZombieSpawnEggItem() {
        // Stacks of up to 16, shown with rare rarity colouring.
        super(new Properties().stacksTo(16).rarity(Rarity.RARE));
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.literal("Custom Zombie Spawn Egg");
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // The client reports success without spawning so the hand swing plays; the spawn and the
        // item use happen only in the server-side call.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        // Spawns in the block next to the clicked face; for example, clicking the top face of a
        // block at y 64 targets y 65.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        ServerLevel serverLevel = (ServerLevel) level;

        Zombie zombie = spawnCustomZombie(serverLevel, pos);
        // If creation returned null, the egg stays in hand and FAIL is returned.
        if (zombie != null) {
            context.getItemInHand().shrink(1);

            if (context.getPlayer() instanceof ServerPlayer sp) {
                sp.sendSystemMessage(Component.literal("§c[Hero Attack] §fEin §c§lHero Zombie §fwurde beschworen!"));
            }

            return InteractionResult.CONSUME;
        }
        return InteractionResult.FAIL;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Using the egg in the air does nothing; spawning needs a clicked block.
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public static Zombie spawnCustomZombie(ServerLevel level, BlockPos pos) {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        if (zombie == null) return null;

        // The 0.5 offsets centre the zombie in the block; yaw is random between 0 and 360 degrees
        // and pitch is level.
        zombie.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                RANDOM.nextFloat() * 360.0F, 0.0F);

        zombie.setCustomName(Component.literal("§c§lHero Zombie"));
        zombie.setCustomNameVisible(true);

        // Max health is raised before setHealth because setHealth clamps to the current maximum;
        // in the other order the zombie would start at the default 20.
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(40.0);
        zombie.setHealth(40.0f);
        zombie.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(8.0);
        zombie.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.30);

        // Amplifier 1 is level II and amplifier 0 is level I; the Integer.MAX_VALUE duration keeps
        // both effects for the entity's life, and the false flags make them non-ambient and hide
        // their particles.
        zombie.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, Integer.MAX_VALUE, 1, false, false));
        zombie.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, Integer.MAX_VALUE, 0, false, false));

        ItemStack helm = new ItemStack(Items.IRON_HELMET);
        // The Unbreakable tag keeps each armour piece from losing durability.
        helm.getOrCreateTag().putBoolean("Unbreakable", true);

        ItemStack chest = new ItemStack(Items.IRON_CHESTPLATE);
        chest.getOrCreateTag().putBoolean("Unbreakable", true);

        ItemStack legs = new ItemStack(Items.IRON_LEGGINGS);
        legs.getOrCreateTag().putBoolean("Unbreakable", true);

        ItemStack boots = new ItemStack(Items.IRON_BOOTS);
        boots.getOrCreateTag().putBoolean("Unbreakable", true);

        zombie.setItemSlot(EquipmentSlot.HEAD, helm);
        zombie.setItemSlot(EquipmentSlot.CHEST, chest);
        zombie.setItemSlot(EquipmentSlot.LEGS, legs);
        zombie.setItemSlot(EquipmentSlot.FEET, boots);

        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.enchant(Enchantments.SHARPNESS, 2);
        zombie.setItemSlot(EquipmentSlot.MAINHAND, sword);

        // Zero chances keep all gear from dropping on death, and persistence stops the zombie from
        // despawning when players move away.
        zombie.setDropChance(EquipmentSlot.HEAD, 0.0f);
        zombie.setDropChance(EquipmentSlot.CHEST, 0.0f);
        zombie.setDropChance(EquipmentSlot.LEGS, 0.0f);
        zombie.setDropChance(EquipmentSlot.FEET, 0.0f);
        zombie.setDropChance(EquipmentSlot.MAINHAND, 0.0f);
        zombie.setPersistenceRequired();

        // Added last so the zombie enters the world already equipped and at full health.
        level.addFreshEntity(zombie);
        return zombie;
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new DeathListener());
    }

    public static class DeathListener {
        @SubscribeEvent
        public void onLivingDeath(LivingDeathEvent event) {
            // Any zombie whose name text contains "Hero Zombie" qualifies; getString keeps the
            // formatting codes of the spawned name, but contains still finds the plain words.
            if (!(event.getEntity() instanceof Zombie zombie)) return;

            Component customName = zombie.getCustomName();
            if (customName == null || !customName.getString().contains("Hero Zombie")) return;

            // The registry object must be filled by then, which holds once items have been
            // registered.
            ItemStack lifesaver = new ItemStack(HeldenModItems.LIFESAVER.get());
            zombie.spawnAtLocation(lifesaver);

            // The announcement goes out only from a server level; false sends it to chat rather
            // than the action bar.
            if (zombie.level() instanceof ServerLevel serverLevel) {
                serverLevel.getServer().getPlayerList().broadcastSystemMessage(
                    Component.literal("§6[HELDEN] §cEin §c§lHero Zombie §fwurde besiegt und hat ein §bSeelenamulett (Lifesaver) §fgedroppt!"),
                    false);
            }
        }
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The enchantment glint is drawn on every stack.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("§7Spawnt einen §c§lHero Zombie"));
        tooltip.add(Component.literal("§7❤ 40 HP §8| §7⚔ Stärke II §8| §7⚡ Speed I"));
        tooltip.add(Component.literal("§7Volle Eisenrüstung + Schwert"));
        tooltip.add(Component.literal("§b✦ Droppt garantiert 1 Seelenamulett beim Tod!"));
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("§eRechtsklick auf Block zum Spawnen"));
    }
}
