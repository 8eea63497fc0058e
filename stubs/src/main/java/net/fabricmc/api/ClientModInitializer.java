// Stand-in for Fabric Loader's ClientModInitializer (plain working replacement, not Fabric's code).
package net.fabricmc.api;

/** A mod's "client" entrypoint; the game calls onInitializeClient() once at start. */
public interface ClientModInitializer {
    void onInitializeClient();
}
