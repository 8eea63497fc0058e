// Stand-in for Minecraft 26.2's BuiltInRegistries (plain working replacement, not the game's code).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The game's fixed registries; blocks and entity types register when this class loads. */
public final class BuiltInRegistries {
    /**
     * Plain registries here: an unknown id gives null and an unregistered value gives a null key,
     * while the game's block and entity type registries are defaulted and answer air or pig.
     */
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    static {
        // Loading each class runs its registrations (a class already loading just returns).
        Blocks.bootstrap();
        EntityType.bootstrap();
    }

    private BuiltInRegistries() {}
}
