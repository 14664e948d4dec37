/*
 * Holds the anti-xray settings, read from and written to a pretty-printed JSON file with Gson, and
 * turns the block ID lists into lookup caches. load replaces the shared instance with the parsed
 * file, or writes the defaults when no file exists, and then rebuilds the caches from the string
 * lists. isHiddenBlock and getReplacement answer only from those caches, so edits to the lists
 * take effect after rebuildCache runs.
 */
package ac.grimforge.anticheat.xray;

import ac.grimforge.anticheat.util.GrimForgePaths;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class AntiXrayConfig {

    private static final File FILE = GrimForgePaths.getFile("grimforge_antixray.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // ==== Allgemeine Engine Einstellungen ====
    public boolean enabled = true;
    public int engineMode = 1;
    public int updateRadius = 2;
    public boolean lavaObscures = true;
    public int maxBlockHeight = 128;
    public boolean debugLogging = false;

    // ==== Geschützte Blöcke (Erze, Truhen & Spawner) ====
    public List<String> hiddenBlocks = new ArrayList<>(Arrays.asList(
            "minecraft:diamond_ore", "minecraft:deepslate_diamond_ore",
            "minecraft:ancient_debris",
            "minecraft:emerald_ore", "minecraft:deepslate_emerald_ore",
            "minecraft:gold_ore", "minecraft:deepslate_gold_ore",
            "minecraft:iron_ore", "minecraft:deepslate_iron_ore",
            "minecraft:lapis_ore", "minecraft:deepslate_lapis_ore",
            "minecraft:copper_ore", "minecraft:deepslate_copper_ore",
            "minecraft:redstone_ore", "minecraft:deepslate_redstone_ore",
            "minecraft:chest", // Optional: Truhen verstecken
            "minecraft:spawner"));

    // ==== Ersatzblöcke nach Dimension ====
    public List<String> replacementBlocksOverworld = new ArrayList<>(Arrays.asList(
            "minecraft:stone", "minecraft:andesite", "minecraft:diorite", "minecraft:granite", "minecraft:tuff"));
    /**
     * Used for y below zero outside the Nether; y zero and above use the overworld list.
     */
    public List<String> replacementBlocksDeepslate = new ArrayList<>(Arrays.asList(
            "minecraft:deepslate", "minecraft:tuff"));
    /**
     * Used at every height when isNether is true.
     */
    public List<String> replacementBlocksNether = new ArrayList<>(Arrays.asList(
            "minecraft:netherrack"));

    // ==== Cache-Sets (nicht serialisiert) ====
    private final transient Set<Block> hiddenBlockSet = new HashSet<>();
    /**
     * Transient, so Gson neither writes nor reads these caches. They stay empty until rebuildCache
     * fills them, and calling getReplacement before then would divide by zero.
     */
    private final transient List<BlockState> overworldReplacements = new ArrayList<>();
    private final transient List<BlockState> deepslateReplacements = new ArrayList<>();
    private final transient List<BlockState> netherReplacements = new ArrayList<>();

    /**
     * Starts as the defaults with empty caches until load runs.
     */
    private static AntiXrayConfig instance = new AntiXrayConfig();

    public static AntiXrayConfig get() {
        return instance;
    }

    public static void load() {
        if (FILE.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
                // Gson builds the object through the no-argument constructor, so keys missing from
                // the file keep their field defaults and the transient caches exist.
                AntiXrayConfig loaded = GSON.fromJson(reader, AntiXrayConfig.class);
                // An empty file parses to null, and the current instance is then kept.
                if (loaded != null)
                    instance = loaded;
            } catch (Exception e) {
                e.printStackTrace();
                // On a read or parse error the previous instance stays in use and the file is
                // handed to GrimForgePaths.keepUnreadable.
                GrimForgePaths.keepUnreadable(FILE);
            }
        } else {
            // A missing file gets the current default instance written out.
            save();
        }
        // Runs on every path, including after a failed read, so the caches always match whichever
        // instance is active.
        instance.rebuildCache();
    }

    public static void save() {
        try {
            // Creates the folder first, since FileOutputStream does not create missing
            // directories.
            if (!FILE.getParentFile().exists()) {
                FILE.getParentFile().mkdirs();
            }
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
                // Writes the shared instance, not necessarily this object. Errors are only
                // printed.
                GSON.toJson(instance, writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Wandelt String-Listen in schnelle HashSets und BlockState-Listen um
    public void rebuildCache() {
        // Clears before refilling, so repeated calls do not pile up entries.
        hiddenBlockSet.clear();
        for (String id : hiddenBlocks) {
            ResourceLocation loc = ResourceLocation.tryParse(id);
            // Invalid IDs and IDs not found in the block registry are skipped without any message.
            if (loc != null && BuiltInRegistries.BLOCK.containsKey(loc)) {
                // Stores the Block rather than a state, so every state of a listed block counts as
                // hidden.
                hiddenBlockSet.add(BuiltInRegistries.BLOCK.get(loc));
            }
        }

        overworldReplacements.clear();
        for (String id : replacementBlocksOverworld) {
            ResourceLocation loc = ResourceLocation.tryParse(id);
            if (loc != null && BuiltInRegistries.BLOCK.containsKey(loc)) {
                // Only the default state of each replacement block is used.
                overworldReplacements.add(BuiltInRegistries.BLOCK.get(loc).defaultBlockState());
            }
        }
        // Each replacement list falls back to a single default block. This keeps its size above
        // zero, so the modulo in getReplacement never divides by zero.
        if (overworldReplacements.isEmpty())
            overworldReplacements.add(Blocks.STONE.defaultBlockState());

        deepslateReplacements.clear();
        for (String id : replacementBlocksDeepslate) {
            ResourceLocation loc = ResourceLocation.tryParse(id);
            if (loc != null && BuiltInRegistries.BLOCK.containsKey(loc)) {
                deepslateReplacements.add(BuiltInRegistries.BLOCK.get(loc).defaultBlockState());
            }
        }
        if (deepslateReplacements.isEmpty())
            deepslateReplacements.add(Blocks.DEEPSLATE.defaultBlockState());

        netherReplacements.clear();
        for (String id : replacementBlocksNether) {
            ResourceLocation loc = ResourceLocation.tryParse(id);
            if (loc != null && BuiltInRegistries.BLOCK.containsKey(loc)) {
                netherReplacements.add(BuiltInRegistries.BLOCK.get(loc).defaultBlockState());
            }
        }
        if (netherReplacements.isEmpty())
            netherReplacements.add(Blocks.NETHERRACK.defaultBlockState());
    }

    public boolean isHiddenBlock(Block block) {
        return hiddenBlockSet.contains(block);
    }

    /**
     * Picks by height, so the same y always gives the same block, cycling through the list. With
     * the five default overworld entries, y 12 gives index 2, diorite. Below zero, y -7 with the
     * two deepslate entries gives 7 % 2 = 1, tuff.
     */
    public BlockState getReplacement(int y, boolean isNether) {
        if (isNether) {
            return netherReplacements.get(Math.abs(y) % netherReplacements.size());
        }
        if (y < 0) {
            return deepslateReplacements.get(Math.abs(y) % deepslateReplacements.size());
        }
        return overworldReplacements.get(Math.abs(y) % overworldReplacements.size());
    }
}
