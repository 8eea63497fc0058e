/*
 * Keeps the list of highlighted block marks and draws them as outlines on top of the world each
 * frame. highlight() adds marks and uses a set of packed positions to skip duplicates. cleanup()
 * drops marks whose block has changed, and render() turns the marks into gizmo cuboids that fade,
 * widen and thin out with distance. MARKS and KEYS hold the same positions, so each add or removal
 * updates both, and revision counts every change for pollers. A mark's interior flag is computed
 * once when it is added and is not refreshed later.
 */
package com.zalsanex.blocksearch.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/** Renders axis-aligned outlines in world space for highlighted blocks,
 *  drawn on top of the world so they show through walls. */
public final class HighlightRenderer {

    /**
     * RGB components in 0..1; render() supplies alpha each frame from distance.
     */
    public static final float[] GREEN = {0f, 1f, 0.2f};
    public static final float[] RED = {1f, 0.2f, 0.1f};
    private static float[] boxColor = GREEN;

    private static final class Mark {
        final BlockPos pos;
        final float[] color;
        final Block block;
        boolean interior; // fully enclosed — drawn faint at distance, skipped up close
        Mark(BlockPos pos, float[] color, Block block) {
            this.pos = pos; this.color = color; this.block = block;
        }
        BlockPos pos() { return pos; }
    }

    private static final List<Mark> MARKS = new ArrayList<>();
    private static final Set<Long> KEYS = new HashSet<>();
    private static long revision = 0L;

    /** Outline color of search marks. Setting it also recolors the active
     *  marks in place. */
    public static float[] boxColor() { return boxColor; }
    /**
     * Copies the components into each mark's existing color array, so marks already placed show
     * the new color on the next frame.
     */
    public static void setBoxColor(float[] c) {
        for (Mark m : MARKS) {
            m.color[0] = c[0];
            m.color[1] = c[1];
            m.color[2] = c[2];
        }
        boxColor = c;
    }

    private HighlightRenderer() {}

    public static void clear() {
        MARKS.clear();
        KEYS.clear();
        revision++;
    }

    public static List<BlockPos> positions() {
        List<BlockPos> out = new ArrayList<>(MARKS.size());
        for (Mark m : MARKS) out.add(m.pos());
        return out;
    }

    public static long revision() {
        return revision;
    }

    public static void highlight(List<BlockPos> positions, Block block, float[] color) {
        boolean changed = false;
        ClientLevel level = Minecraft.getInstance().level;
        for (BlockPos pos : positions) {
            // Once 100,000 marks exist, the remaining positions are dropped, and the revision
            // changes only if some earlier position in this call was added.
            if (MARKS.size() >= 100_000) break; // hard memory cap
            // A position that is already marked keeps its first block and color; later duplicates
            // are skipped.
            if (KEYS.add(pos.asLong())) {
                Mark mark = new Mark(pos, color, block);
                mark.interior = isInterior(level, pos, block);
                MARKS.add(mark);
                changed = true;
            }
        }
        if (changed) revision++;
    }

    /** A block fully enclosed by six same-block neighbours has no visible face.
     *  Only decidable for loaded chunks; an unloaded neighbour counts as open. */
    private static boolean isInterior(ClientLevel level, BlockPos pos, Block block) {
        if (level == null) return false;
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            // Any neighbour in an unloaded chunk, or of a different block, leaves this block with
            // a visible face.
            if (!level.isLoaded(n) || level.getBlockState(n).getBlock() != block) return false;
        }
        return true;
    }

    /** Drop highlights of blocks that were broken or changed. Unloaded chunks
     *  are left untouched. */
    public static void cleanup(ClientLevel level) {
        if (MARKS.isEmpty()) return;
        if (level == null) return;
        Iterator<Mark> it = MARKS.iterator();
        while (it.hasNext()) {
            Mark mark = it.next();
            // Marks in unloaded chunks can't be checked, so they stay until their chunk loads
            // again.
            if (!level.isLoaded(mark.pos())) continue;
            if (level.getBlockState(mark.pos()).getBlock() != mark.block) {
                // The key is removed along with the mark so the position can be highlighted again
                // later.
                KEYS.remove(mark.pos().asLong());
                it.remove();
                revision++;
            }
        }
    }

    public static void render() {
        if (MARKS.isEmpty()) return;
        ClientLevel level = Minecraft.getInstance().level;
        LocalPlayer player = Minecraft.getInstance().player;
        if (level == null || player == null) return;

        Vec3 eye = player.getEyePosition();
        boolean bulk = MARKS.size() > 6000; // many marks: distant ones get a single outline
        int interiorLines = 0;
        int maxInterior = 6000;

        for (Mark mark : MARKS) {
            if (!level.isLoaded(mark.pos)) continue;
            double distance = Math.sqrt(mark.pos.distToCenterSqr(eye));
            // Marks more than 512 blocks away are not drawn.
            if (distance > 512.0D) continue;
            // Alpha stays 1 up to 128 blocks, then falls linearly to 0.80 at 512; at 320 blocks it
            // is 1 - (192/384)*0.20 = 0.90.
            float alpha = distance <= 128.0D
                    ? 1.0F
                    : (float) Math.max(0.80D, 1.0D - ((distance - 128.0D) / 384.0D) * 0.20D);
            int primary = rgbaToArgb(mark.color[0], mark.color[1], mark.color[2], alpha);
            int secondary = rgbaToArgb(mark.color[0], mark.color[1], mark.color[2],
                    alpha * 0.55F);
            // Width grows from 2.5 at 96 blocks to the 4.2 cap at 396; at 246 blocks it is 2.5 +
            // (150/300)*1.7 = 3.35.
            float width = distance <= 96.0D
                    ? 2.5F
                    : (float) Math.min(4.2D, 2.5D + ((distance - 96.0D) / 300.0D) * 1.7D);
            if (mark.interior) {
                // Enclosed blocks: a faint outline on every other block beyond
                // 64 blocks, capped per frame.
                if (distance <= 64.0D || ((mark.pos.getX() + mark.pos.getY() + mark.pos.getZ()) & 1) != 0) {
                    continue;
                }
                // The counter increments before the check, so at most 6000 interior outlines are
                // drawn per frame and later ones in list order are skipped.
                if (++interiorLines > maxInterior) continue;
                Gizmos.cuboid(mark.pos, GizmoStyle.stroke(secondary, 1.6F)).setAlwaysOnTop();
                continue;
            }
            // In bulk mode, marks beyond 128 blocks get only the fainter outline; otherwise each
            // mark gets a bright outline plus a fainter, thinner one.
            boolean primary3d = !bulk || distance <= 128.0D;
            if (primary3d) {
                Gizmos.cuboid(mark.pos, GizmoStyle.stroke(primary, width)).setAlwaysOnTop();
                Gizmos.cuboid(mark.pos, GizmoStyle.stroke(secondary, width * 0.8F)).setAlwaysOnTop();
            } else {
                Gizmos.cuboid(mark.pos, GizmoStyle.stroke(secondary, width * 0.8F)).setAlwaysOnTop();
            }
        }
    }

    /**
     * Packs 0..1 components into 0xAARRGGBB by truncation; an alpha of 0.55 becomes 140, or 0x8C.
     */
    private static int rgbaToArgb(float r, float g, float b, float a) {
        return (((int) (a * 255.0F) & 0xFF) << 24)
                | (((int) (r * 255.0F) & 0xFF) << 16)
                | (((int) (g * 255.0F) & 0xFF) << 8)
                | ((int) (b * 255.0F) & 0xFF);
    }
}
