// Stand-in for Minecraft 26.2's LivingEntity (plain working replacement, not the game's code).
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20.0f;
    private final Set<MobEffect> effects = new HashSet<>();   // active effects, no durations

    public LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    public boolean isDeadOrDying() { return health <= 0.0f; }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0.0f; }

    // What /kill does: no health left, then gone from the world.
    @Override
    public void kill() {
        // Minecraft instead deals lethal damage, and the body stays for its death animation before
        // it is removed.
        health = 0.0f;
        discard();
    }

    public boolean addEffect(MobEffect effect) { return effects.add(effect); }

    public boolean hasEffect(MobEffect effect) { return effects.contains(effect); }
}
