// Stand-in for Minecraft 26.2's Raids (plain working replacement, not the game's code): the raids of one server level.
package net.minecraft.world.entity.raid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class Raids {
    // A raid covers the blocks within this distance of its centre (horizontally).
    private static final int RAID_AREA = 96;

    private final ServerLevel level;
    private final List<Raid> raids = new ArrayList<>();   // active raids, oldest first
    private int nextId = 1;

    public Raids(ServerLevel level) { this.level = level; }

    // The raid whose area holds pos, or null.
    public Raid getRaidAt(BlockPos pos) { return getNearbyRaid(pos, RAID_AREA); }

    // The nearest raid whose centre is within distance blocks of pos (horizontally), or null.
    public Raid getNearbyRaid(BlockPos pos, int distance) {
        Raid best = null;
        double bestSq = (double) distance * distance;
        for (Raid r : raids) {
            double dx = r.getCenter().getX() - pos.getX(), dz = r.getCenter().getZ() - pos.getZ();
            // Measures horizontal distance and does not check isActive; the game's Raids skips
            // inactive raids, so a stopped raid still matches here until tick drops it.
            if (dx * dx + dz * dz <= bestSq) { best = r; bestSq = dx * dx + dz * dz; }
        }
        return best;
    }

    // Host side (/raid start): a new raid centred at pos with its waves spawned at once.
    public Raid startRaid(BlockPos pos, int waves) {
        Raid raid = new Raid(nextId++, level, pos, waves);
        raid.spawnAllGroups();
        raids.add(raid);
        return raid;
    }

    public List<Raid> getRaids() { return raids; }

    // One server tick of every raid; stopped raids are dropped.
    public void tick() {
        for (Raid r : raids) r.tick();
        raids.removeIf(r -> !r.isActive());
    }
}
