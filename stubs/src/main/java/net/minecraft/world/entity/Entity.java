// Stand-in for Minecraft 26.2's Entity (plain working replacement, not the game's code).
package net.minecraft.world.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class Entity {
    private static int nextId = 1;   // ids count up in creation order: 1, 2, 3, ...

    private final EntityType<?> type;
    private final int id = nextId++;
    // Fixed per id so that runs repeat, e.g. id 2 always has the same UUID.
    private final UUID uuid = UUID.nameUUIDFromBytes(("entity/" + id).getBytes(StandardCharsets.UTF_8));
    protected Level level;
    private double x, y, z;          // feet position
    private boolean removed;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    // Moves the entity and its passengers, who sit on top, e.g. a baby zombie on a chicken.
    public void setPos(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        // Minecraft's setPos moves only this entity; its passengers catch up when they tick.
        for (Entity p : passengers) p.setPos(x, y + type.height(), z);
    }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    // The box around the feet position: width across, height up (zombie: 0.6 x 1.95).
    public AABB getBoundingBox() {
        double w = type.width() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + type.height(), z + w);
    }

    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }

    // Removes the entity from the world; passengers get off, and it gets off its vehicle.
    public void discard() {
        removed = true;
        for (Entity p : new ArrayList<>(passengers)) p.stopRiding();
        stopRiding();
    }

    // What /kill does: entities without health are simply removed.
    public void kill() { discard(); }

    public List<Entity> getPassengers() { return Collections.unmodifiableList(passengers); }
    public Entity getVehicle() { return vehicle; }

    // Seats this entity on vehicle; false for itself or when already riding it.
    public boolean startRiding(Entity vehicle) {
        if (vehicle == this || this.vehicle == vehicle) return false;
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.setPos(vehicle.x, vehicle.y, vehicle.z);   // places the new passenger on top
        return true;
    }

    public void stopRiding() {
        if (vehicle == null) return;
        vehicle.passengers.remove(this);
        vehicle = null;
    }

    // Whether the renderer outlines this entity. The stand-in has no glowing effect or spectral
    // arrows, so on its own nothing glows (the mod's mixin overrides this).
    public boolean isCurrentlyGlowing() {
        return false;
    }

    // The outline colour as RGB: the team's colour; with no teams here, always white.
    public int getTeamColor() {
        return 0xFFFFFF;
    }
}
