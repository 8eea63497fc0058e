// Stand-in for Minecraft 26.2's Gui (plain working replacement, not the game's code).
package net.minecraft.client.gui;

public class Gui {
    public final Hud hud = new Hud();
}
