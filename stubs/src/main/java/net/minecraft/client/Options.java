// Stand-in for Minecraft 26.2's Options (plain working replacement, not the game's code).
package net.minecraft.client;

public class Options {
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(8);   // chunks

    public OptionInstance<Integer> renderDistance() { return renderDistance; }

    // No server-side view distance limit here, so the effective distance is the option itself.
    public int getEffectiveRenderDistance() { return renderDistance.get(); }
}
