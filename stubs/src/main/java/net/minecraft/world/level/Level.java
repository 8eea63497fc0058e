// Stand-in for Minecraft 26.2's Level (plain working replacement, not the game's code).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * A world: blocks in chunks (y −64..319, 24 sections of 16) and a plain list of entities.
 * ServerLevel owns them; ClientLevel views a ServerLevel's chunks and shares its entity list.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final List<Entity> entities;   // live; removed entities are dropped on the next access

    protected Level(ResourceKey<Level> dimension, List<Entity> entities) {
        this.dimension = dimension;
        this.entities = entities;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public int getMinY() {
        // Fixed for every dimension here; the game's Level takes min y and height from the
        // dimension type, so its Nether and End start at y 0 with 256 blocks.
        return -64;
    }

    /** Blocks from getMinY() up: 384, so the top block is at y 319. */
    public int getHeight() {
        return 384;
    }

    /** Whether y lies in the world: −64 and 319 do, −65 and 320 do not. */
    public boolean isInHeight(int y) {
        return y >= getMinY() && y < getMinY() + getHeight();
    }

    public abstract BlockState getBlockState(BlockPos pos);

    /** Sets the block; false when nothing changed (same state, or outside the world). */
    public abstract boolean setBlock(BlockPos pos, BlockState state);

    public abstract boolean isLoaded(BlockPos pos);

    // --- entities ---

    /** The live list (shared by a ClientLevel and its ServerLevel), without removed entities. */
    public List<Entity> entityList() {
        entities.removeIf(Entity::isRemoved);
        return entities;
    }

    public void addFreshEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
    }

    /** The entity with that id, or null (also once it is removed). */
    public Entity getEntity(int id) {
        for (Entity e : entityList()) if (e.getId() == id) return e;
        return null;
    }

    /** Entities other than except whose box overlaps box and that pass filter, in list order. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entityList()) {
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }
}
