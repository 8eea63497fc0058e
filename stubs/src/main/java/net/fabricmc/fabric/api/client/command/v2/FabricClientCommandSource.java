// Stand-in for Fabric API's FabricClientCommandSource (plain working replacement, not Fabric's code).
package net.fabricmc.fabric.api.client.command.v2;

/** The source of client commands; the host passes {@code new FabricClientCommandSource() {}}. */
public interface FabricClientCommandSource {
}
