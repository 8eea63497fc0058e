/*
 * A client mod used only by the tests. It registers /apiread, reads all public
 * BlockSearchHighlights getters in one go and prints them as one line on standard output, so a
 * test can check the API's view against what the search did. Targets print as registry ids and
 * positions as "x y z", in the order the API returns them.
 */
package com.zalsanex.blocksearch;

import com.zalsanex.blocksearch.api.BlockSearchHighlights;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

/**
 * A second mod, for the tests only: reads BlockSearchHighlights as another mod would. Its {@code /apiread}
 * prints one line, e.g. "api count=2 revision=64 search=true region=false targets=[minecraft:stone]
 * contains(1 70 1)=false positions=[2 64 1, 0 70 0]".
 */
public final class ApiReaderMod implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientCommandRegistrationCallback.EVENT.register((d, c) -> d.register(ClientCommands.literal("apiread")
                .executes(ctx -> {
                    List<String> targets = new ArrayList<>();
                    for (Block b : BlockSearchHighlights.targetBlocks()) targets.add(String.valueOf(BuiltInRegistries.BLOCK.getKey(b)));
                    List<String> positions = new ArrayList<>();
                    for (BlockPos p : BlockSearchHighlights.positions()) positions.add(p.getX() + " " + p.getY() + " " + p.getZ());
                    // Printed to standard output rather than chat, so the tests can pick it out by
                    // its "api " prefix.
                    System.out.println("api count=" + BlockSearchHighlights.count()
                            + " revision=" + BlockSearchHighlights.revision()
                            + " search=" + BlockSearchHighlights.isSearchActive()
                            + " region=" + BlockSearchHighlights.isRegionActive()
                            + " targets=" + targets
                            + " contains(1 70 1)=" + BlockSearchHighlights.regionContains(new BlockPos(1, 70, 1))
                            + " positions=" + positions);
                    // Returns 1 as the command's success count.
                    return 1;
                })));
    }
}
