// Stand-in for Minecraft 26.2's BlockHitResult (plain working replacement, not the game's code).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** The crosshair on a block (type BLOCK), or a miss() (type MISS) at the block holding the location. */
public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, BlockPos pos) {
        this(location, pos, false);
    }

    private BlockHitResult(Vec3 location, BlockPos pos, boolean miss) {
        super(location);
        this.pos = pos;
        this.miss = miss;
    }

    public static BlockHitResult miss(Vec3 location) {
        // The game's miss is passed a direction and position; here location alone decides the
        // position.
        return new BlockHitResult(location, BlockPos.containing(location.x, location.y, location.z), true);
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    @Override
    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
