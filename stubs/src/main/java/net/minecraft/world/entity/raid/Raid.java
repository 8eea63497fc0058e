// Stand-in for Minecraft 26.2's Raid (plain working replacement, not the game's code).
package net.minecraft.world.entity.raid;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;

public class Raid {
    private enum Status { ONGOING, VICTORY, LOSS }

    // How long a won or lost raid stays active before it stops (the celebration), in ticks.
    static final int POST_RAID_TICKS = 100;

    private final int id;
    private final ServerLevel level;
    private final BlockPos center;
    private int numGroups;            // waves in this raid; private, as the mod's accessor mixin reads it by name
    private int groupsSpawned;        // waves spawned so far
    private Status status = Status.ONGOING;
    private boolean active = true;    // false once stopped; Raids then forgets it
    private int postRaidTicks;
    private final Set<Raider> raiders = new LinkedHashSet<>();

    public Raid(int id, ServerLevel level, BlockPos center, int numGroups) {
        this.id = id;
        this.level = level;
        this.center = center;
        this.numGroups = numGroups;
    }

    public int getId() { return id; }
    public BlockPos getCenter() { return center; }
    public boolean isActive() { return active; }
    public boolean isVictory() { return status == Status.VICTORY; }
    public boolean isLoss() { return status == Status.LOSS; }
    public int getGroupsSpawned() { return groupsSpawned; }
    public Set<Raider> getAllRaiders() { return raiders; }

    // Spawns every wave at once: 2 pillagers and 1 vindicator each, on a ring 8 blocks round the centre.
    // E.g. 1 wave at 0 64 0: at 8 64 0, -4 64 7 and -4 64 -7.
    public void spawnAllGroups() {
        // Minecraft has no such call: its raid spawns one wave at a time, with a pause before
        // each.
        int count = (numGroups - groupsSpawned) * 3, k = 0;
        for (; groupsSpawned < numGroups; groupsSpawned++) {
            for (EntityType<Raider> type : List.of(EntityType.PILLAGER, EntityType.PILLAGER, EntityType.VINDICATOR)) {
                double angle = 2 * Math.PI * k++ / count;
                Raider r = type.create(level);
                r.setPos(center.getX() + Math.round(8 * Math.cos(angle)), center.getY(), center.getZ() + Math.round(8 * Math.sin(angle)));
                level.addFreshEntity(r);
                raiders.add(r);
            }
        }
    }

    // Host side (/raid victory): the raiders are gone and the raid is won.
    public void victory() {
        for (Raider r : raiders) r.discard();
        raiders.clear();
        status = Status.VICTORY;
    }

    // Host side (/raid loss): the village is lost; the raiders stay.
    public void loss() { status = Status.LOSS; }

    // One server tick: dead raiders leave; all waves spawned and none left = won; a finished raid
    // stops POST_RAID_TICKS later.
    public void tick() {
        if (!active) return;
        raiders.removeIf(r -> r.isRemoved() || r.isDeadOrDying());
        if (status == Status.ONGOING && groupsSpawned >= numGroups && raiders.isEmpty()) status = Status.VICTORY;
        if (status != Status.ONGOING && ++postRaidTicks >= POST_RAID_TICKS) active = false;
    }
}
