// Stand-in for Minecraft 26.2's Blocks (plain working replacement, not the game's code).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The stand-in's blocks, each registered as minecraft:<lower-case field name>, e.g. GOLD_ORE → minecraft:gold_ore. */
public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block CAVE_AIR = register("cave_air");
    public static final Block VOID_AIR = register("void_air");
    public static final Block STRUCTURE_VOID = register("structure_void");
    public static final Block JIGSAW = register("jigsaw");
    // the flat world's layers
    public static final Block BEDROCK = register("bedrock");
    public static final Block STONE = register("stone");
    public static final Block DIRT = register("dirt");
    public static final Block GRASS_BLOCK = register("grass_block");
    // terrain and ores
    public static final Block WATER = register("water");
    public static final Block SAND = register("sand");
    public static final Block GRAVEL = register("gravel");
    public static final Block DIAMOND_ORE = register("diamond_ore");
    public static final Block GOLD_ORE = register("gold_ore");
    public static final Block IRON_ORE = register("iron_ore");
    public static final Block COAL_ORE = register("coal_ore");
    // the desert pyramid's core
    public static final Block TNT = register("tnt");
    public static final Block SANDSTONE = register("sandstone");
    public static final Block CUT_SANDSTONE = register("cut_sandstone");
    public static final Block CHISELED_SANDSTONE = register("chiseled_sandstone");
    public static final Block STONE_PRESSURE_PLATE = register("stone_pressure_plate");
    public static final Block CHEST = register("chest");
    // structure building blocks (villages, ruins, dungeons)
    public static final Block TERRACOTTA = register("terracotta");
    public static final Block BLUE_TERRACOTTA = register("blue_terracotta");
    public static final Block ORANGE_TERRACOTTA = register("orange_terracotta");
    public static final Block COBBLESTONE = register("cobblestone");
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone");
    public static final Block STONE_BRICKS = register("stone_bricks");
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks");
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks");
    public static final Block BRICKS = register("bricks");
    public static final Block MUD_BRICKS = register("mud_bricks");
    public static final Block OAK_PLANKS = register("oak_planks");
    public static final Block OAK_LOG = register("oak_log");
    public static final Block SPRUCE_PLANKS = register("spruce_planks");
    public static final Block SPRUCE_LOG = register("spruce_log");
    public static final Block GLASS = register("glass");
    public static final Block GLASS_PANE = register("glass_pane");
    public static final Block OAK_DOOR = register("oak_door");
    public static final Block HAY_BLOCK = register("hay_block");
    public static final Block SUSPICIOUS_SAND = register("suspicious_sand");
    public static final Block SUSPICIOUS_GRAVEL = register("suspicious_gravel");
    // ground cover and plants
    public static final Block DIRT_PATH = register("dirt_path");
    public static final Block SHORT_GRASS = register("short_grass");
    public static final Block POPPY = register("poppy");
    public static final Block OAK_LEAVES = register("oak_leaves");

    /** The dyed terracottas by colour: DYED_TERRACOTTA.blue() is BLUE_TERRACOTTA. */
    public static final Dyed DYED_TERRACOTTA = new Dyed(BLUE_TERRACOTTA, ORANGE_TERRACOTTA);

    public record Dyed(Block blue, Block orange) {}

    private Blocks() {}

    /** Called by BuiltInRegistries' start: loading this class registers the blocks above. */
    public static void bootstrap() {}

    /**
     * Each block here is a plain new Block() made without arguments, so all of them share one kind
     * of behaviour, unlike Minecraft, where each block is built from its own properties (strength,
     * sound and so on) and some use their own classes, such as chests, doors and TNT.
     */
    private static Block register(String name) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), new Block());
    }
}
