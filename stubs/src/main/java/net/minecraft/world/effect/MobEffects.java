// Stand-in for Minecraft 26.2's MobEffects (plain working replacement, not the game's code): only the effect the mod checks.
package net.minecraft.world.effect;

public final class MobEffects {
    /**
     * A plain MobEffect here; Minecraft's BAD_OMEN is a Holder<MobEffect>.
     */
    public static final MobEffect BAD_OMEN = new MobEffect("bad_omen");

    private MobEffects() {}
}
