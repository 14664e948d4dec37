// Stand-in for Minecraft's Blocks: the vanilla blocks this project names (plus a few common ones), registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air()));
    /**
     * Each solid block here has strength 1.5F, unlike Minecraft, where hardness differs by block,
     * such as 0.5 for dirt, 50 for obsidian and -1, unbreakable, for bedrock, so code reading
     * hardness sees one value for all of them.
     */
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block GRANITE = register("granite", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block DIORITE = register("diorite", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block ANDESITE = register("andesite", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block DEEPSLATE = register("deepslate", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block TUFF = register("tuff", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block NETHERRACK = register("netherrack", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block OBSIDIAN = register("obsidian", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block GLOWSTONE = register("glowstone", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block SPAWNER = register("spawner", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block TNT = register("tnt", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block GOLD_ORE = register("gold_ore", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block IRON_ORE = register("iron_ore", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block COAL_ORE = register("coal_ore", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block COPPER_ORE = register("copper_ore", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block LAPIS_ORE = register("lapis_ore", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block REDSTONE_ORE = register("redstone_ore", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    /**
     * These are plain Block instances with no state properties and the default use, which passes,
     * unlike Minecraft, where the furnace, anvil, hopper, shulker box and others have their own
     * classes, a facing property and a menu that opens on right-click.
     */
    public static final Block FURNACE = register("furnace", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block BLAST_FURNACE = register("blast_furnace", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block SMITHING_TABLE = register("smithing_table", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block ANVIL = register("anvil", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block GRINDSTONE = register("grindstone", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block BEACON = register("beacon", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block RESPAWN_ANCHOR = register("respawn_anchor", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block LODESTONE = register("lodestone", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block ENDER_CHEST = register("ender_chest", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block SHULKER_BOX = register("shulker_box", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block HOPPER = register("hopper", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block BARRIER = register("barrier", new Block(BlockBehaviour.Properties.of().strength(-1F).noOcclusion()));
    public static final Block GLASS = register("glass", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block GRAY_STAINED_GLASS_PANE = register("gray_stained_glass_pane", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block SCAFFOLDING = register("scaffolding", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    /**
     * Water and lava are plain blocks with no state properties in this stub, unlike Minecraft's
     * liquid blocks, which carry a level property and a fluid state.
     */
    public static final Block WATER = register("water", new Block(BlockBehaviour.Properties.of().liquid()));
    public static final Block LAVA = register("lava", new Block(BlockBehaviour.Properties.of().liquid()));
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of().strength(2.5F).noOcclusion()));

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, new ResourceLocation("minecraft", name), block);
    }
}
