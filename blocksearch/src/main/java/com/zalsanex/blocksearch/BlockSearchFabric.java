/*
 * Hooks the client's features into Fabric lifecycle events when the client starts. The
 * configuration is loaded and Servux structure handling is registered before any event hook, so
 * settings are in place before commands or render callbacks run. On each frame the four renderers
 * queue their outlines and entity glow is updated. On each client level tick, stale marks are
 * pruned and the keep-search, structure locator and scanner advance. Chunk loads and unloads feed
 * the scanner, and a disconnect clears the highlight, region, glow, locator, scanner, Servux and
 * keep-search state so nothing from one world carries into the next.
 */
package com.zalsanex.blocksearch;

import com.zalsanex.blocksearch.client.BlockSearchConfig;
import com.zalsanex.blocksearch.client.EntityGlow;
import com.zalsanex.blocksearch.client.HighlightRenderer;
import com.zalsanex.blocksearch.client.RegionHighlight;
import com.zalsanex.blocksearch.client.ServuxStructures;
import com.zalsanex.blocksearch.client.StructureLocator;
import com.zalsanex.blocksearch.client.StructureScannerMP;
import com.zalsanex.blocksearch.command.BlockSearchCommands;
import com.zalsanex.blocksearch.search.BlockSearchSearch;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric 26.2 client entry point. Commands, gizmos and tick/chunk handling use
 * Fabric API.
 */
public class BlockSearchFabric implements ClientModInitializer {

    public static final String MODID = "blocksearch";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    @Override
    public void onInitializeClient() {
        LOGGER.info("[blocksearch] Fabric 26.2 port initializing");
        BlockSearchConfig.load();
        ServuxStructures.register();

        // Fabric passes a dispatcher and a build context; registering the commands only needs the
        // dispatcher.
        ClientCommandRegistrationCallback.EVENT.register((d, c) -> BlockSearchCommands.register(d));

        // Runs every rendered frame at the BEFORE_GIZMOS stage, which is where the renderers issue
        // their Gizmos cuboid calls.
        LevelRenderEvents.BEFORE_GIZMOS.register((LevelRenderContext context) -> {
            HighlightRenderer.render();
            RegionHighlight.render();
            StructureLocator.render();
            StructureScannerMP.render();
            // Glow is updated from the render callback, so it follows the frame rate rather than
            // the tick rate.
            EntityGlow.tick(Minecraft.getInstance().level);
        });
        // Raids are server-side state; poll them each server tick.
        ServerTickEvents.END_SERVER_TICK.register(EntityGlow::serverTickRaids);
        // The level given here is the client level that cleanup and keep-search read block states
        // from.
        ClientTickEvents.END_LEVEL_TICK.register(level -> {
            HighlightRenderer.cleanup(level);
            BlockSearchSearch.tickKeep(level);
            StructureLocator.tick();
            StructureScannerMP.tick();
        });
        // Chunk loads and unloads mark the chunk as changed for the structure scanner.
        ClientChunkEvents.CHUNK_LOAD.register((level, chunk) ->
                StructureScannerMP.chunkChanged(chunk.getPos().pack()));
        ClientChunkEvents.CHUNK_UNLOAD.register((level, chunk) ->
                StructureScannerMP.chunkChanged(chunk.getPos().pack()));
        // Each listed component drops its per-world state, so marks, regions and scans from this
        // connection aren't shown after joining another.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            HighlightRenderer.clear();
            RegionHighlight.clear();
            EntityGlow.clear();
            StructureLocator.stop();
            StructureScannerMP.stop();
            ServuxStructures.clear();
            BlockSearchSearch.stopKeep();
        });
    }
}
