/*
 * Generates a getter for a raid's private numGroups field so mod code can read it without
 * reflection.
 */
package com.zalsanex.blocksearch.mixin;

import net.minecraft.world.entity.raid.Raid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * 暴露 {@link Raid} 的私有字段 {@code numGroups}（波次总数）。
 */
@Mixin(Raid.class)
public interface RaidAccessor {
    @Accessor("numGroups")
    int blocksearch_getNumGroups();
}
