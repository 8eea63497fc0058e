// Stand-in for Fabric API's ClientCommandRegistrationCallback (plain working replacement, not Fabric's code).
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandBuildContext;

/** Fired once after the client entrypoints ran, e.g. {@code EVENT.register((d, c) -> d.register(literal("hunt")))}. */
@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = new Event<>();

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, CommandBuildContext context);
}
