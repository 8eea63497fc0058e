/*
 * Highlights entities around the local player by setting a glow flag and colour on each one
 * through the EntityGlowable cast, and tracks raid mobs. The enable methods pick a mode by setting
 * shared static state, and `tick(ClientLevel)` applies it once per client tick. In normal mode
 * `tick` filters nearby entities through `matches`, sorts them by horizontal distance, keeps at
 * most `cap`, and records the ids it lit in GLOWING so that `clearGlow` can undo them. In raid
 * mode, the integrated server thread (`serverTickRaids`/`collectRaidTargets`) or the client's
 * boss-bar check (`collectRaidMultiplayer`) fills `raidTargetUuids` under RAID_LOCK. `tickRaid`
 * then lights the loaded entities whose UUIDs are in that set. A change of client level resets
 * every mode, so a mode must be enabled again after a world or dimension switch.
 */
package com.zalsanex.blocksearch.client;

import com.zalsanex.blocksearch.mixin.BossHealthOverlayAccessor;
import com.zalsanex.blocksearch.mixin.RaidAccessor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 实体发光：按种类与范围筛选附近实体并设置发光，另含袭击目标追踪。 */
public final class EntityGlow {
    /** 共享 logger；袭击相关日志带 [raid] 前缀。 */
    private static final Logger LOGGER = LoggerFactory.getLogger("blocksearch");

    /**
     * Fallback scan radius in chunks, also the starting raid radius; 8 chunks is a 128-block
     * half-width.
     */
    public static final int DEFAULT_RADIUS_CHUNKS = 8;
    /**
     * Default maximum number of entities lit in one pass of the normal or raid scan.
     */
    public static final int DEFAULT_CAP = 4096;
    /** 播报时每个种类最多列出的坐标数 */
    private static final int BROADCAST_MAX_LINES = 5;

    /**
     * Gate for `tick`: while false, `tick` still watches level changes and the multiplayer raid
     * bar but lights nothing.
     */
    private static boolean enabled = false;
    /**
     * Normal-mode half-width in chunks; `tick` multiplies it by 16 to get blocks.
     */
    private static int radiusChunks = DEFAULT_RADIUS_CHUNKS;
    /**
     * Limit on entities lit per tick in normal mode; every setter clamps it to at least 1.
     */
    private static int cap = DEFAULT_CAP;
    /**
     * Default RGB colour for any type that has no entry in TYPE_COLORS; 0xFFFFFF is white.
     */
    private static int glowColor = 0xFFFFFF;
    /**
     * Single-type filter; when non-null it takes precedence over targetTypes and KEEP_TYPES in
     * `matches`.
     */
    private static EntityType<?> filterType = null;
    /** 多类型模式下的目标集合（null = 非多类型） */
    private static Set<EntityType<?>> targetTypes = null;
    /** 多类型各自颜色 */
    private static final Map<EntityType<?>, Integer> TYPE_COLORS = new HashMap<>();
    /** 持续保留模式：已标记的目标种类 + 已见过的实体 id（只报新出现的） */
    private static final Set<EntityType<?>> KEEP_TYPES = new HashSet<>();
    /**
     * Holds entity network ids from `getId()`, not UUIDs, so an entity is announced only the first
     * time continuous mode sees it.
     */
    private static final Set<Integer> KEEP_SEEN = new HashSet<>();
    /**
     * Ids of entities this class has lit; `clearGlow` walks it to switch them off, and `tick` and
     * `tickRaid` prune it.
     */
    private static final Set<Integer> GLOWING = new HashSet<>();
    /** 上次 tick 是否处于超上限状态（只在变化时提示玩家，避免刷屏） */
    private static boolean wasOverLimit = false;
    /** 鸡骑手模式：额外让鸡骑手及其幼年僵尸发光；可与普通目标共存 */
    private static boolean jockeyEnabled = false;
    /** 鸡骑手专用颜色（独立于 glowColor）；需 jockeyEnabled */
    private static int jockeyColor = 0xFFFFFF;
    /** 鸡骑手保留模式：未开启广播时，新发现的鸡骑手逐条推送坐标 */
    private static boolean keepJockey = false;
    /** 保留模式广播开关：开=播推送，关=保留发光但不播 */
    private static boolean keepBroadcast = false;

    // ---- 袭击广播：独立模式，借用现有发光/查找管线 ----
    // raidMode 在客户端设、在服务端 tick 线程读，故用 volatile
    private static volatile boolean raidMode = false;
    private static volatile boolean raidKeep = false; // 袭击：true = 持续刷新目标，false = 首次找到后保留
    private static volatile boolean raidOnce = false; // true = 一次性袭击（首次找到实体后停止再找，发光永驻）
    private static boolean onceMode = false;       // true = 单次式发光（首次找完后停止再找）
    private static boolean onceSeeded = false;     // 单次式：首次扫描已完成（ONCE_UUIDS 已固定）
    private static boolean onceAnnounced = false;  // 单次式：是否已播报初始目标（一次性）
    private static final Set<UUID> ONCE_UUIDS = new HashSet<>(); // 单次式：锁定的目标 UUID
    private static volatile boolean raidBroadcast = false; // 播报开关（独立于发光保留）
    private static boolean raidHadGlow = false; // 是否已找到过袭击实体并发光
    private static volatile int raidColor = 0xFFFFFF;
    private static volatile int raidRadius = DEFAULT_RADIUS_CHUNKS;     // 袭击扫描半径（区块）
    private static volatile int raidCap = DEFAULT_CAP;
    /**
     * Millisecond timestamp of the last raid broadcast; zero makes the next check pass at once,
     * because `now - 0` is always at least 15000.
     */
    private static long lastRaidBroadcast = 0L;
    private static int raidLogTicks = 0;            // 袭击开启时限流日志计数（约 1s 输出一次）

    private static int serverRaidLogTicks = 0;      // [调试] 服务端 raid 诊断日志计数

    // ---- 袭击目标 ----
    // raidTargetUuids 由服务端线程（单机）或客户端（多人）填充；tickRaid 按 UUID 跟随目标。
    private static final Object RAID_LOCK = new Object();
    /**
     * Guarded by RAID_LOCK because the integrated server thread writes it while the client thread
     * copies it in `tickRaid`.
     */
    private static final Set<UUID> raidTargetUuids = new HashSet<>();
    /**
     * Set true by the server scan or the multiplayer bar check while a raid is running; `tickRaid`
     * skips lighting while it is false.
     */
    private static volatile boolean raidActiveServer = false;
    private static volatile boolean raidVictory = false; // 服务端检测到袭击胜利，由客户端 tick 处理
    private static volatile boolean raidLoss = false;    // 服务端检测到袭击失败，由客户端 tick 处理

    // ---- 多人模式袭击检测（BossHealthOverlay 名称匹配）----
    private static final Component RAID_BAR_NAME = Component.translatable("event.minecraft.raid");
    private static final Component RAID_BAR_VICTORY_NAME = Component.translatable("event.minecraft.raid.victory.full");
    /**
     * Written only in multiplayer, on every `tick`, and read by `raidInProgress`.
     */
    private static volatile boolean raidBarVisible = false;
    /**
     * Zero means no active raid bar has been seen since `enableRaid`, and the loss timer in
     * `collectRaidMultiplayer` only runs once this is positive.
     */
    private static long raidBarLastActiveMs = 0L;         // 上次见到进行中袭击条的时间戳
    private static UUID raidBarUuid = null; // 袭击 Boss 条 UUID 缓存

    // ---- 波次数 ----
    private static volatile int raidTotalWaves = 0;   // 总波数
    /**
     * Together with raidTotalWaves, this gives the remaining-wave figure in the raid broadcast.
     */
    private static volatile int raidSpawnedWaves = 0; // 已触发刷出的波数

    // ---- 已见过的袭击目标 UUID，新目标出现时立即播报 ----
    private static final Set<UUID> raidSeenTargets = new HashSet<>();

    /** 跟踪客户端世界：切换服务器/维度时 level 会换 → 重置袭击状态 + 清 Boss 条缓存 */
    private static ClientLevel lastLevel = null;

    /** raidMode 多人模式：连续多久未见袭击 Boss 条才判定袭击失败（3分钟）。 */
    private static final long RAID_MP_GRACE_MS = 180_000L;

    // ---- Boss 条状态 ----
    private static final int RAID_BAR_ABSENT = 0;
    /**
     * Returned by `raidBarState` when a raid bar is present and not yet named as a victory.
     */
    private static final int RAID_BAR_ACTIVE = 1;
    /**
     * Returned only for a cached bar whose name equals the victory component.
     */
    private static final int RAID_BAR_VICTORY = 2;

    /**
     * Holds only static state, so it is never instantiated.
     */
    private EntityGlow() {}

    public static int radiusChunks() { return radiusChunks; }
    /**
     * Returns the effective render distance, raised to at least 4. If that call throws, it tries
     * the raw option value, and if that also throws it returns 8; e.g. a render distance of 2
     * gives 4.
     */
    public static int defaultRadiusChunks() {
        Minecraft mc = Minecraft.getInstance();
        try {
            return Math.max(4, mc.options.getEffectiveRenderDistance());
        } catch (Throwable ignored) {
            try {
                return Math.max(4, mc.options.renderDistance().get());
            } catch (Throwable ignored2) {
                return DEFAULT_RADIUS_CHUNKS;
            }
        }
    }
    /**
     * Clamps both values to at least 1, so 0 or -5 becomes 1; it does not switch the search on.
     */
    public static void setRange(int radiusChunks, int cap) {
        EntityGlow.radiusChunks = Math.max(1, radiusChunks);
        EntityGlow.cap = Math.max(1, cap);
    }
    public static int glowColor() { return glowColor; }
    /**
     * Stored as given; it is the fallback colour for types without an entry in TYPE_COLORS.
     */
    public static void setGlowColor(int rgb) { glowColor = rgb; }
    /** @return 切换后是否开启 */
    public static boolean toggle() {
        // Switching off clears KEEP_TYPES and then calls `clear()`, which also resets raid state,
        // unlights everything and disables.
        if (enabled) { KEEP_TYPES.clear(); clear(); return false; }
        enabled = true;
        // Switching on restores defaults with no filter at all, so `matches` accepts every entity
        // type until another enable method narrows it.
        radiusChunks = defaultRadiusChunks(); cap = DEFAULT_CAP; glowColor = 0xFFFFFF; filterType = null;
        targetTypes = null; TYPE_COLORS.clear(); KEEP_TYPES.clear(); KEEP_SEEN.clear(); wasOverLimit = false;
        jockeyEnabled = false; keepJockey = false; keepBroadcast = false; onceMode = false; resetRaid();
        return true;
    }

    /** 指令入口：指定渲染半径、目标种类（null=全部）、上限；保留 glowColor 不变 */
    public static void enable(int radiusChunks, EntityType<?> type, int maxEntities) {
        // Besides setting the filter, this resets multi-type, keep, jockey, single-pass and raid
        // state, and unlights whatever was lit before.
        enabled = true;
        EntityGlow.radiusChunks = Math.max(1, radiusChunks);
        EntityGlow.cap = Math.max(1, maxEntities);
        EntityGlow.filterType = type;
        targetTypes = null; TYPE_COLORS.clear(); KEEP_TYPES.clear(); KEEP_SEEN.clear(); wasOverLimit = false;
        // Also ends an earlier `glow <id> once` lock, a raid watch and old outlines, e.g. `发光 全部` then `发光 zombie`.
        jockeyEnabled = false; keepJockey = false; keepBroadcast = false; onceMode = false; clearGlow(); resetRaid();
    }

    /** 鸡骑手模式：仅让鸡骑手及其幼年僵尸发光；jockeyColor ≥ 0 时同时设为发光色 */
    public static void enableJockey(int radiusChunks, int maxEntities, int jockeyColor) {
        // Calls `enable` first so that every other mode is reset. With no ordinary targets left,
        // `matches` then accepts only chicken jockeys. A negative colour leaves both glowColor and
        // jockeyColor unchanged.
        enable(radiusChunks, null, maxEntities);
        jockeyEnabled = true;
        keepJockey = false;
        if (jockeyColor >= 0) { EntityGlow.glowColor = jockeyColor; EntityGlow.jockeyColor = jockeyColor; }
    }

    /** 有色指令：单类型 + 指定颜色 */
    public static void enableWithColor(EntityType<?> type, int color, int radiusChunks, int maxEntities) {
        // The colour is stored after `enable`, because `enable` clears TYPE_COLORS.
        enable(radiusChunks, type, maxEntities);
        TYPE_COLORS.put(type, color);
    }

    /** 多类型：两个类型各自颜色，只扫这两种 */
    public static void enableMulti(EntityType<?> a, int colorA, EntityType<?> b, int colorB,
                                   int radiusChunks, int maxEntities) {
        // Only the two given types will match, through targetTypes. If `a` and `b` are the same
        // type, the set holds one entry and `colorB` wins in TYPE_COLORS.
        enabled = true;
        EntityGlow.radiusChunks = Math.max(1, radiusChunks);
        EntityGlow.cap = Math.max(1, maxEntities);
        EntityGlow.filterType = null;
        targetTypes = new HashSet<>(); targetTypes.add(a); targetTypes.add(b);
        TYPE_COLORS.clear(); TYPE_COLORS.put(a, colorA); TYPE_COLORS.put(b, colorB);
        KEEP_TYPES.clear(); KEEP_SEEN.clear(); wasOverLimit = false;
        jockeyEnabled = false; keepJockey = false; keepBroadcast = false; onceMode = false; clearGlow(); resetRaid();
    }

    /** 持续保留模式：标记该种类常驻发光 */
    public static void enableKeep(EntityType<?> type) {
        // filterType and targetTypes are left null, so `matches` falls through to KEEP_TYPES. With
        // KEEP_SEEN emptied, every matching entity counts as new on the next tick, but nothing is
        // announced because keepBroadcast is reset to false here.
        enabled = true;
        filterType = null; targetTypes = null; TYPE_COLORS.clear();
        KEEP_TYPES.clear(); KEEP_TYPES.add(type); KEEP_SEEN.clear(); wasOverLimit = false;
        jockeyEnabled = false; keepJockey = false; keepBroadcast = false; onceMode = false; clearGlow(); resetRaid();
    }

    /** 鸡骑手保留模式：只搜鸡骑手，新发现的逐条推送坐标 */
    public static void enableJockeyKeep(int jockeyColor) {
        // keepJockey is on while keepBroadcast is off, so `tick` sends one coordinate message per
        // newly seen jockey. KEEP_TYPES is emptied, so only jockeys match.
        enabled = true;
        filterType = null; targetTypes = null;
        jockeyEnabled = true; keepJockey = true;
        KEEP_TYPES.clear(); KEEP_SEEN.clear(); wasOverLimit = false; keepBroadcast = false; onceMode = false; clearGlow(); resetRaid();
        if (jockeyColor >= 0) { EntityGlow.glowColor = jockeyColor; EntityGlow.jockeyColor = jockeyColor; }
    }

    /** 多类型持续保留：两种 + 各自颜色 */
    public static void enableMultiKeep(EntityType<?> a, int colorA, EntityType<?> b, int colorB) {
        // targetTypes stays null, so both `matches` and `hasOrdinaryTargets` read KEEP_TYPES,
        // which holds exactly these two types.
        enabled = true;
        filterType = null; targetTypes = null;
        TYPE_COLORS.clear(); TYPE_COLORS.put(a, colorA); TYPE_COLORS.put(b, colorB);
        KEEP_TYPES.clear(); KEEP_TYPES.add(a); KEEP_TYPES.add(b); KEEP_SEEN.clear(); wasOverLimit = false;
        jockeyEnabled = false; keepJockey = false; keepBroadcast = false; onceMode = false; clearGlow(); resetRaid();
    }

    /** 重置袭击广播状态（模式切入/关闭时调） */
    private static void resetRaid() {
        // Leaves raidOnce, raidColor, raidRadius, raidCap, raidBarLastActiveMs and raidBarVisible
        // untouched, and does not unlight anything; callers pair it with `clearGlow` where needed.
        raidMode = false; raidKeep = false; raidBroadcast = false; lastRaidBroadcast = 0L; raidHadGlow = false;
        raidSeenTargets.clear(); raidBarUuid = null; raidTotalWaves = 0; raidSpawnedWaves = 0;
        raidEmptyTicks = 0; raidVictory = false; raidLoss = false;
        // The target set and active flag are reset under the lock because the server thread may be
        // writing them at the same moment.
        synchronized (RAID_LOCK) { raidTargetUuids.clear(); raidActiveServer = false; }
    }

    /** 袭击广播模式：袭击实体发光 + 袭击目标扫描。 */
    public static void enableRaid(int radiusChunks, int maxEntities, int glowColor) {
        // Does not touch raidOnce; `enableRaidKeep` and `enableRaidOnce` set their own flags after
        // calling this.
        enabled = true;
        raidMode = true; raidKeep = false;
        raidRadius = Math.max(1, radiusChunks);
        raidCap = Math.max(1, maxEntities);
        // A negative colour selects white.
        raidColor = glowColor >= 0 ? glowColor : 0xFFFFFF;
        // Zeroing raidBarLastActiveMs keeps the multiplayer loss timer idle until a raid bar has
        // been seen again.
        lastRaidBroadcast = 0L; raidHadGlow = false; raidEmptyTicks = 0; raidBarLastActiveMs = 0L;
        synchronized (RAID_LOCK) { raidTargetUuids.clear(); raidActiveServer = false; }
        // 单机：开启时立即在服务端线程解析袭击目标
        MinecraftServer s = Minecraft.getInstance().getSingleplayerServer();
        // In single player, target collection is queued on the server thread through `execute`, so
        // targets can appear before the next `serverTickRaids` call.
        if (s != null) {
            LocalPlayer lp = Minecraft.getInstance().player;
            if (lp != null) {
                ServerPlayer sp = s.getPlayerList().getPlayer(lp.getUUID());
                if (sp != null) {
                    ServerLevel sl = sp.level();
                    if (sl != null) s.execute(() -> collectRaidTargets(sp, sl));
                }
            }
        }
        // Clears normal-mode filters so that nothing from an earlier search is mixed in, but
        // GLOWING is left as it is.
        filterType = null; targetTypes = null; TYPE_COLORS.clear(); KEEP_TYPES.clear(); KEEP_SEEN.clear();
        wasOverLimit = false; jockeyEnabled = false; keepJockey = false; keepBroadcast = false;
    }

    /** 持续袭击：袭击目标持续刷新。 */
    public static void enableRaidKeep(int glowColor) {
        // Reuses the current raidRadius and raidCap. raidKeep is set after the call, because
        // `enableRaid` resets it to false.
        enableRaid(raidRadius, raidCap, glowColor);
        raidKeep = true;
        raidOnce = false;
    }

    /** 一次性袭击：首次找到实体后停止扫描（发光永驻，不再刷新）。 */
    public static void enableRaidOnce(int glowColor) {
        // Once raidHadGlow turns true, `tickRaid` stops scanning and only prunes GLOWING.
        enableRaid(raidRadius, raidCap, glowColor);
        raidKeep = false;
        raidOnce = true;
    }

    /** 设置袭击播报开关（独立于发光） */
    public static void setRaidBroadcast(boolean v) { raidBroadcast = v; }

    /** 多类型发光：先清当前发光，再按类型列表与各自颜色设置目标。
     *  continuous=true: 持续扫描；false: 首次扫描后锁定目标，之后只让这些目标发光。 */
    public static void enableTypes(List<EntityType<?>> types, List<Integer> colors,
                                   int radiusChunks, int cap, boolean continuous,
                                   boolean broadcast, boolean jockeyExtra, boolean jockeyEnabled, int jockeyColor) {
        // Clamps the radius to 1..256 and the cap to 1..10000; e.g. a radius of 300 becomes 256
        // and a cap of 0 becomes 1.
        clearGlow(); resetRaid();
        enabled = true;
        // 硬封顶：防 radius/cap 过大
        EntityGlow.radiusChunks = Math.max(1, Math.min(radiusChunks, 256));
        EntityGlow.cap = Math.max(1, Math.min(cap, 10000));
        filterType = null;
        // When jockeyExtra is true, neither targetTypes nor KEEP_TYPES is filled. The type list
        // then only supplies colours, and with jockeyEnabled set, `matches` accepts only chicken
        // jockeys.
        targetTypes = jockeyExtra ? null : new HashSet<>(types);
        KEEP_TYPES.clear(); KEEP_SEEN.clear(); TYPE_COLORS.clear();
        if (!jockeyExtra) KEEP_TYPES.addAll(types);
        for (int i = 0; i < types.size(); i++) {
            // Missing colours repeat the last one given: for types [a,b,c] with colours
            // [red,blue], c gets blue. An empty colour list gives every type glowColor.
            int c = colors.isEmpty() ? glowColor : colors.get(Math.min(i, colors.size() - 1));
            TYPE_COLORS.put(types.get(i), c);
        }
        EntityGlow.jockeyEnabled = jockeyEnabled; EntityGlow.jockeyColor = jockeyColor;
        keepJockey = false;
        EntityGlow.keepBroadcast = broadcast;
        // Clearing onceSeeded and ONCE_UUIDS makes the next `tick` lock a fresh set of targets.
        onceMode = !continuous; onceSeeded = false; ONCE_UUIDS.clear(); onceAnnounced = false;
        wasOverLimit = false;
    }

    /** 关闭普通发光搜索并清空其状态。 */
    public static void stopGlow() {
        // Unlights and stops normal search without touching raid state; `stopRaid` covers that
        // side.
        clearGlow(); enabled = false;
        targetTypes = null; filterType = null; KEEP_TYPES.clear(); KEEP_SEEN.clear(); TYPE_COLORS.clear();
        jockeyEnabled = false; keepJockey = false; keepBroadcast = false;
        onceMode = false; onceSeeded = false; ONCE_UUIDS.clear(); onceAnnounced = false;
    }

    /** 关闭袭击模式并清除发光。 */
    public static void stopRaid() { resetRaid(); clearGlow(); enabled = false; }

    /** 服务端 tick：
     *  - raidMode：从 Raid 收集所有 Raider UUID。
     *  - 普通模式：仅检测玩家附近是否有进行中的袭击，不收集 UUID。 */
    public static void serverTickRaids(MinecraftServer server) {
        // Reads the volatile flag once, so that a toggle from the client thread cannot split this
        // tick between the two branches.
        boolean rm = raidMode;
        LocalPlayer lp = Minecraft.getInstance().player;
        // Finds the server-side twin of the client player by UUID; this only resolves when the
        // server runs in the same process, and any missing link leaves sp or sl null.
        ServerPlayer sp = lp == null ? null : server.getPlayerList().getPlayer(lp.getUUID());
        ServerLevel sl = sp == null ? null : sp.level();
        if (rm) {
            if (lp != null && sp != null && sl != null) collectRaidTargets(sp, sl);
        } else if (lp != null && sp != null && sl != null) {
            // 普通模式：仅检测袭击是否进行中，不收集实体
            boolean active = false;
            BlockPos pos = sp.blockPosition();
            Raid direct = sl.getRaidAt(pos);
            if (direct != null && direct.isActive()) active = true;
            else {
                // Search distance in blocks, with at least 4 chunks: a radius of 2 gives 64
                // blocks, and 8 gives 128.
                int nearRadius = (int) (Math.max(raidRadius, 4) * 16.0);
                Raid nearby = sl.getRaids().getNearbyRaid(pos, nearRadius);
                if (nearby != null && nearby.isActive()) active = true;
            }
            synchronized (RAID_LOCK) { raidActiveServer = active; }
        }
        // [调试] 限流 ~2s 诊断输出（仅袭击开启时）
        if (rm && ++serverRaidLogTicks >= 40) {
            serverRaidLogTicks = 0;
            synchronized (RAID_LOCK) {
                LOGGER.info("[raid][srv] raidMode={} player={} active={} targets={}", rm, (lp != null && sp != null), raidActiveServer, raidTargetUuids.size());
            }
        } else if (!rm) {
            serverRaidLogTicks = 0;
        }
    }

    /** 从附近袭击收集信息：胜利/失败检测 + 存活 Raider 的 UUID 与波次数 */
    private static void collectRaidTargets(ServerPlayer sp, ServerLevel sl) {
        // Considers at most two raids, the one at the player's block and the nearest one within
        // range; the set drops the duplicate when both are the same raid.
        double dist = Math.max(raidRadius, 4) * 16.0;
        BlockPos center = sp.blockPosition();
        Set<Raid> active = new HashSet<>();
        Raid direct = sl.getRaidAt(center);
        if (direct != null && direct.isActive()) active.add(direct);
        Raid nearby = sl.getRaids().getNearbyRaid(center, (int) dist);
        if (nearby != null && nearby.isActive()) active.add(nearby);
        // 胜利/失败 → 标记并清空目标，由客户端 tick 处理
        for (Raid r : active) {
            if (r.isVictory()) {
                raidVictory = true;
                synchronized (RAID_LOCK) { raidActiveServer = false; raidTargetUuids.clear(); }
                return;
            }
            if (r.isLoss()) {
                raidLoss = true;
                synchronized (RAID_LOCK) { raidActiveServer = false; raidTargetUuids.clear(); }
                return;
            }
        }
        synchronized (RAID_LOCK) {
            raidActiveServer = !active.isEmpty();
            if (raidActiveServer) {
                // Wave counts come from whichever raid the set iterator returns first.
                Raid r = active.iterator().next();
                raidTotalWaves = ((RaidAccessor) r).blocksearch_getNumGroups();
                raidSpawnedWaves = r.getGroupsSpawned();
                Set<UUID> current = new HashSet<>();
                for (Raid rr : active) {
                    for (Raider e : rr.getAllRaiders()) {
                        if (e != null && !e.isRemoved() && !e.isDeadOrDying()) {
                            current.add(e.getUUID());
                        }
                    }
                }
                // An empty scan keeps the previous targets in both modes. In keep mode a non-empty
                // scan replaces them; otherwise they are filled only once.
                if (!current.isEmpty()) {
                    if (raidKeep) {
                        raidTargetUuids.clear();   // 持续：每次替换
                        raidTargetUuids.addAll(current);
                    } else {
                        // 一次性：首次找到后保留，不再更新
                        if (raidTargetUuids.isEmpty()) raidTargetUuids.addAll(current);
                    }
                }
            } else {
                // No active raid nearby empties the target set.
                raidTargetUuids.clear();
            }
        }
    }

    // ----- Boss 条状态检测（经 BossHealthOverlayAccessor 读 events map）-----

    /** 匹配袭击 Boss 条名：先与常量组件比较，再按 translatable key 匹配。 */
    private static boolean isRaidBarName(Component c) {
        // Falls back to comparing the translation key, for components that carry the same key but
        // are not equal, e.g. with different styling.
        if (RAID_BAR_NAME.equals(c)) return true;
        ComponentContents contents = c.getContents();
        if (contents instanceof TranslatableContents tc) {
            return "event.minecraft.raid".equals(tc.getKey());
        }
        return false;
    }

    /** 查 BossHealthOverlay 的 events map → 袭击条状态（0=无，1=进行中，2=胜利）。
     *  找到的袭击条 UUID 会缓存，之后按 UUID 直接查。 */
    private static int raidBarState(Minecraft mc) {
        // Every missing piece of the HUD or boss overlay counts as no raid bar.
        Hud hud = mc.gui != null ? mc.gui.hud : null;
        if (hud == null) return RAID_BAR_ABSENT;
        BossHealthOverlay boss = hud.getBossOverlay();
        if (boss == null) return RAID_BAR_ABSENT;
        Map<UUID, LerpingBossEvent> map = ((BossHealthOverlayAccessor) boss).blocksearch_getEvents();
        if (map == null) return RAID_BAR_ABSENT;
        // With a cached id, any bar under that id counts as active unless its name equals the
        // victory component.
        if (raidBarUuid != null) {
            LerpingBossEvent cached = map.get(raidBarUuid);
            if (cached != null) {
                // 已缓存 uuid：按名判态（胜利名 → VICTORY）
                if (RAID_BAR_VICTORY_NAME.equals(cached.getName())) return RAID_BAR_VICTORY;
                return RAID_BAR_ACTIVE;
            }
            // When the cached bar is gone, this call reports ABSENT and the next call searches the
            // map again.
            raidBarUuid = null; // 条已被移除，下次重新找
            return RAID_BAR_ABSENT;
        }
        // A first search matches only the in-progress raid name, so a bar already showing victory
        // when first seen is reported as ABSENT.
        for (Map.Entry<UUID, LerpingBossEvent> e : map.entrySet()) {
            if (isRaidBarName(e.getValue().getName())) {
                raidBarUuid = e.getKey();
                return RAID_BAR_ACTIVE;
            }
        }
        return RAID_BAR_ABSENT;
    }

    /** 多人模式袭击检测：读 Boss 条状态，袭击进行中时扫附近 Raider 填入 raidTargetUuids。
     *  - VICTORY → 清除袭击状态与发光，返回 false
     *  - 无条 → 超过宽限期则判定失败并清除，返回 false
     *  - ACTIVE → 收集目标，返回 true */
    private static boolean collectRaidMultiplayer(Minecraft mc, Player player) {
        int state = raidBarState(mc);
        // A victory bar switches raid mode and lighting off straight away.
        if (state == RAID_BAR_VICTORY) {
            LOGGER.info("[raid] raid victory - detection auto-cleared");
            resetRaid();
            clearGlow();
            enabled = false;
            return false;
        }
        // Only ACTIVE leads on to scanning; ABSENT either waits out the grace period or declares a
        // loss.
        boolean findingRaiders = (state == RAID_BAR_ACTIVE);
        // 袭击条消失超过宽限期 → 判定失败
        if (!findingRaiders) {
            // The loss is only declared once the bar was seen in this watch (enableRaid zeroes
            // raidBarLastActiveMs); it advances only on ACTIVE ticks, so 180000 ms is 3 minutes without a bar.
            if (raidBarLastActiveMs > 0 && System.currentTimeMillis() - raidBarLastActiveMs > RAID_MP_GRACE_MS) {
                raidEmptyTicks = 0;
                resetRaid();
                clearGlow();
                enabled = false;
                LOGGER.info("[raid] raid lost - detection auto-cleared");
            }
            return false;
        }
        // An active bar refreshes the timestamp that the loss check measures from.
        raidEmptyTicks = 0;
        raidBarLastActiveMs = System.currentTimeMillis();
        // Scans a square of at least 4 chunks around the player over the full -64..320 height,
        // keeping only living raiders.
        double dist = Math.max(raidRadius, 4) * 16.0;
        List<Entity> nearby = new ArrayList<>();
        for (Entity entity : player.level().getEntities(player,
                new AABB(player.getX() - dist, -64, player.getZ() - dist, player.getX() + dist, 320, player.getZ() + dist),
                e -> e != player && e instanceof Raider && e.isAlive())) {
            nearby.add(entity);
        }
        // Sorted by horizontal squared distance, so the cap keeps the nearest raiders; e.g. cap 3
        // with 5 raiders keeps the 3 closest.
        nearby.sort(Comparator.comparingDouble(e -> (e.getX() - player.getX()) * (e.getX() - player.getX()) + (e.getZ() - player.getZ()) * (e.getZ() - player.getZ())));
        int n = Math.min(nearby.size(), raidCap);
        Set<UUID> current = new HashSet<>(n);
        for (int i = 0; i < n; i++) current.add(nearby.get(i).getUUID());
        // In keep mode an empty scan does not wipe earlier targets; in the other modes targets are
        // taken only from the first non-empty set.
        synchronized (RAID_LOCK) {
            raidActiveServer = true;
            if (raidKeep) {
                if (!current.isEmpty()) { raidTargetUuids.clear(); raidTargetUuids.addAll(current); }
            } else {
                // 一次性：首次找到实体后保留，不再更新
                if (raidTargetUuids.isEmpty()) raidTargetUuids.addAll(current);
            }
        }
        return true;
    }

    /** 袭击是否进行中（服务端检测、多人袭击条或不祥之兆效果）。 */
    public static boolean raidInProgress() {
        // Also reports true while the player has Bad Omen, which can be before any raid has begun.
        synchronized (RAID_LOCK) { if (raidActiveServer) return true; }
        if (raidBarVisible) return true;
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.player != null && mc.player.hasEffect(MobEffects.BAD_OMEN);
    }

    /** 袭击模式下立即执行一次袭击 tick，不等下一 tick。 */
    public static void refreshNow() {
        // Does nothing outside raid mode or without a loaded level and player.
        Minecraft mc = Minecraft.getInstance();
        if (!raidMode || mc.level == null || mc.player == null) return; // 仅袭击模式刷新
        tickRaid(mc.level, mc, mc.player);
    }

    /** 停止保持并清除发光 */
    public static void disableKeep() { KEEP_TYPES.clear(); KEEP_SEEN.clear(); keepJockey = false; clear(); }

    /** 保持模式播报开关：开=推送新实体，关=静默保留发光 */
    public static void setKeepBroadcast(boolean v) { keepBroadcast = v; }

    /**
     * Full shutdown: disables the class, resets raid state and unlights every lit entity.
     */
    public static void clear() {
        LOGGER.info("[raid] clear() called");
        enabled = false; resetRaid(); clearGlow();
    }

    /** 清除所有当前发光 flag（setGlowing false），不改 enabled / raidMode */
    private static void clearGlow() {
        // Only entities still loaded in the current level can be unlit; ids of unloaded ones are
        // dropped from the set anyway.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            for (int id : GLOWING) {
                Entity e = mc.level.getEntity(id);
                if (e != null) ((EntityGlowable) e).blocksearch_setGlowing(false);
            }
        }
        GLOWING.clear();
    }

    /**
     * Entry point once per client tick. It handles a level change, then the multiplayer raid bar,
     * then either raid mode or the normal scan.
     */
    public static void tick(ClientLevel level) {
        // 世界切换（退出存档/换服/换维度）→ client level 换了 → 重置所有状态并清 Boss 条缓存。
        Minecraft mc = Minecraft.getInstance();
        // lastLevel starts null, so the first tick in any world also takes this path. Every mode
        // is reset and this tick lights nothing.
        if (level != lastLevel) {
            LOGGER.info("[raid] world-change guard fired (level changed)");
            lastLevel = level; raidBarVisible = false; raidSeenTargets.clear();
            KEEP_TYPES.clear(); KEEP_SEEN.clear(); keepJockey = false; jockeyEnabled = false; keepBroadcast = false; resetRaid(); clearGlow(); enabled = false;
            return;
        }
        // 多人模式每 tick 更新袭击条状态
        if (mc.getSingleplayerServer() == null && mc.gui != null) {
            raidBarVisible = (raidBarState(mc) == RAID_BAR_ACTIVE);
        }
        if (!enabled) return;
        Player player = mc.player;
        // A missing player, or a player in another level, ends the search through `clear()`.
        if (player == null || player.level() != level) { clear(); return; }
        if (raidMode) { tickRaid(level, mc, player); return; }
        // The player's bounding box is inflated by rd on all three axes, so the vertical reach is
        // also rd blocks; radius 8 gives 128.
        double rd = radiusChunks * 16.0;
        double px = player.getX(), pz = player.getZ();
        List<Entity> hits = level.getEntities(player, player.getBoundingBox().inflate(rd, rd, rd),
                e -> e != player && matches(e));
        // 水平方向按正方形范围过滤，再按距离由近到远排序
        List<Entity> found = new ArrayList<>(hits.size());
        // Applies the exact square around the player's centre, since the inflated box also extends
        // half the player's width beyond rd.
        for (Entity e : hits) {
            if (Math.abs(e.getX() - px) <= rd && Math.abs(e.getZ() - pz) <= rd) found.add(e);
        }
        // Nearest first by horizontal squared distance; height is ignored when ranking.
        found.sort(Comparator.comparingDouble(
                e -> (e.getX() - px) * (e.getX() - px) + (e.getZ() - pz) * (e.getZ() - pz)));
        // 单次式：首次扫描锁定最近的 cap 个目标（可选一次性播报），之后只保留锁定的目标
        if (onceMode) {
            // The first pass locks the UUIDs of the nearest `cap` entities. Later passes keep only
            // those, so new arrivals are never added.
            if (!onceSeeded) {
                onceSeeded = true;
                int n = Math.min(found.size(), cap);
                for (int i = 0; i < n; i++) ONCE_UUIDS.add(found.get(i).getUUID());
                // The one-time announcement lists the whole sorted list, not just the locked part.
                if (keepBroadcast && !found.isEmpty() && !onceAnnounced) {
                    onceAnnounced = true;
                    announceEntities(player, found, BROADCAST_MAX_LINES, "message.blocksearch.glow_head", "message.blocksearch.glow_total");
                }
            }
            found.removeIf(e -> !ONCE_UUIDS.contains(e.getUUID()));
        }
        // 持续式：只对新出现的实体播报
        if (!onceMode) {
            // Every new entity is recorded in KEEP_SEEN even when nothing is announced, so
            // entities seen while silent are not announced later.
            List<Entity> keepNew = new ArrayList<>();
            for (Entity e : found) if (KEEP_SEEN.add(e.getId())) keepNew.add(e);
            if (!keepNew.isEmpty() && keepBroadcast) {
                announceEntities(player, keepNew, BROADCAST_MAX_LINES, "message.blocksearch.glow_head", "message.blocksearch.glow_total");
            } else if (!keepNew.isEmpty() && keepJockey) {
                for (Entity e : keepNew) player.sendSystemMessage(Component.translatable("message.blocksearch.glow_keep_jockey",
                        String.valueOf((int) e.getX()), String.valueOf((int) e.getY()), String.valueOf((int) e.getZ())));
            }
        }
        // 鸡骑手：把每个鸡骑手上的幼年僵尸也并入发光目标；chickenRiders 记其 id，着色用 jockeyColor
        List<Entity> glowTargets = found;
        Set<Integer> chickenRiders = null;
        if (jockeyEnabled) {
            chickenRiders = new HashSet<>();
            // Each baby zombie rider is placed right after its chicken, so both count toward the
            // cap.
            glowTargets = new ArrayList<>(found.size() * 2);
            for (Entity e : found) {
                glowTargets.add(e);
                if (isChickenJockey(e)) {
                    for (Entity p : e.getPassengers()) if (p != player && p instanceof Zombie z && z.isBaby()) { glowTargets.add(p); chickenRiders.add(p.getId()); }
                }
            }
        }
        // The cap is applied after the riders are added: with cap 3 and two jockeys, both chickens
        // and the first rider glow, and the second rider does not.
        int n = Math.min(glowTargets.size(), cap);
        Set<Integer> glowIds = new HashSet<>(n);
        for (int i = 0; i < n; i++) {
            Entity e = glowTargets.get(i);
            // 鸡骑手/其幼年僵尸→jockey 色；其余按种类颜色，缺省为 glowColor
            int color = (jockeyEnabled && (isChickenJockey(e) || (chickenRiders != null && chickenRiders.contains(e.getId()))))
                    ? jockeyColor
                    : TYPE_COLORS.getOrDefault(e.getType(), glowColor);
            EntityGlowable g = (EntityGlowable) e;
            g.blocksearch_setGlowColor(color);
            g.blocksearch_setGlowing(true);
            glowIds.add(e.getId());
        }
        // New ids are added without removing old ones, so entities lit earlier stay in the set.
        GLOWING.addAll(glowIds);
        // 之前发光但这次未入选的：仍存活则继续发光，已死/已移除则从集合移除
        for (Iterator<Integer> it = GLOWING.iterator(); it.hasNext(); ) {
            int id = it.next();
            if (glowIds.contains(id)) continue;
            Entity e = level.getEntity(id);
            if (e == null) continue;
            if (!e.isRemoved() && !(e instanceof LivingEntity le && le.isDeadOrDying())) {
                EntityGlowable g = (EntityGlowable) e;
                g.blocksearch_setGlowColor(TYPE_COLORS.getOrDefault(e.getType(), glowColor));
                g.blocksearch_setGlowing(true);
                continue;
            }
            it.remove();
        }
        // 上限提示：仅在进入超上限状态时提示一次
        boolean over = glowTargets.size() > cap;
        if (over != wasOverLimit) {
            wasOverLimit = over;
            if (over && player != null)
                player.sendSystemMessage(Component.translatable("message.blocksearch.glow_limit", glowTargets.size(), cap));
        }
    }

    /**
     * Reset whenever targets are found; 100 in a row, about 5 s, unlights the previous targets.
     */
    private static int raidEmptyTicks = 0;         // 连续找不到袭击目标的 tick 数（去抖）

    /**
     * Runs the raid-mode part of `tick`: it consumes the server's end flags, then lights the
     * loaded entities whose UUIDs are targets and handles broadcasts.
     */
    private static void tickRaid(ClientLevel level, Minecraft mc, Player player) {
        // 服务端检测到胜利 → 清除发光 + 停止搜索
        if (raidVictory) {
            raidVictory = false;
            resetRaid(); clearGlow(); enabled = false;
            LOGGER.info("[raid] raid victory - detection auto-cleared");
            return;
        }
        // 服务端检测到失败 → 同上
        if (raidLoss) {
            raidLoss = false;
            resetRaid(); clearGlow(); enabled = false;
            LOGGER.info("[raid] raid lost - detection auto-cleared");
            return;
        }
        // 多人模式：客户端扫 Boss 条 + Raider 填 raidTargetUuids；单机由服务端线程填充。
        if (mc.getSingleplayerServer() == null && !collectRaidMultiplayer(mc, player)) return;
        Set<UUID> targets = new HashSet<>();
        boolean active;
        // targets 与 active 需在同一锁内读取（服务端线程写，客户端线程读）
        synchronized (RAID_LOCK) { targets.addAll(raidTargetUuids); active = raidActiveServer; }
        // Uses raidRadius without the 4-chunk minimum of the collection scans; e.g. a radius of 2
        // scans 32 blocks here, against 64 on the server side.
        double dist = raidRadius * 16.0;
        double px = player.getX(), pz = player.getZ();
        // 一次性袭击：找到后不再扫描，只把已消失的实体移出集合
        if (raidOnce && raidHadGlow) {
            for (int id : new HashSet<>(GLOWING)) {
                Entity e = level.getEntity(id);
                if (e == null || e.isRemoved()) { GLOWING.remove(id); }
            }
            return;
        }
        // No active raid or no targets: if something was lit before, the debounce counter runs
        // toward 100.
        if (!active || targets.isEmpty()) {
            // 无目标：已发光过则连续 100 tick 后清除发光
            if (raidHadGlow && ++raidEmptyTicks >= 100) {
                raidEmptyTicks = 0;
                clearGlow();
                raidHadGlow = false;
            }
            return;
        }
        List<Entity> found = new ArrayList<>();
        for (Entity e : level.getEntities(player, new AABB(px - dist, -64, pz - dist, px + dist, 320, pz + dist),
                e -> e != player && targets.contains(e.getUUID()))) {
            found.add(e);
        }
        // Targets exist but none is loaded within range; the same debounce applies.
        if (found.isEmpty()) {
            if (raidHadGlow && ++raidEmptyTicks >= 100) {
                raidEmptyTicks = 0;
                clearGlow();
                raidHadGlow = false;
            }
            return;
        }
        raidEmptyTicks = 0;
        raidHadGlow = true;
        // Nearest first, so the cap and the broadcast coordinates favour close raiders.
        found.sort(Comparator.comparingDouble(e -> (e.getX() - px) * (e.getX() - px) + (e.getZ() - pz) * (e.getZ() - pz)));
        int n = Math.min(found.size(), raidCap);
        Set<Integer> glowIds = new HashSet<>(n);
        for (int i = 0; i < n; i++) {
            Entity e = found.get(i);
            ((EntityGlowable) e).blocksearch_setGlowColor(raidColor);
            ((EntityGlowable) e).blocksearch_setGlowing(true);
            glowIds.add(e.getId());
        }
        // Unlike normal mode, raiders that drop out of the selection are unlit, and GLOWING is
        // replaced by exactly this tick's set.
        for (int id : GLOWING) {
            if (!glowIds.contains(id)) { Entity e = level.getEntity(id); if (e != null) ((EntityGlowable) e).blocksearch_setGlowing(false); }
        }
        GLOWING.clear(); GLOWING.addAll(glowIds);

        // 日志节流：约 1s 输出一次当前袭击状态 + 前几个实体（类型+坐标）
        if (++raidLogTicks >= 20) {
            raidLogTicks = 0;
            StringBuilder sb = new StringBuilder();
            int lim = 0;
            for (Entity e : found) {
                if (lim++ >= 6) break;
                sb.append(e.getType().getDescriptionId()).append('@').append((int) e.getX()).append(',').append((int) e.getY()).append(',').append((int) e.getZ()).append("; ");
            }
            LOGGER.info("[raid] active={} targets={} found={} entities=[{}] player=({},{})", active, targets.size(), found.size(), sb, (int) px, (int) pz);
        }
        // 发现新的袭击目标 → 重置播报计时让其立即播报（不等 15s 间隔）
        Set<UUID> current = new HashSet<>(found.size());
        for (Entity e : found) current.add(e.getUUID());
        Set<UUID> newEntities = new HashSet<>(current);
        newEntities.removeAll(raidSeenTargets);
        if (!newEntities.isEmpty()) {
            raidSeenTargets.addAll(newEntities);
            if (raidBroadcast) lastRaidBroadcast = 0L;
        }
        if (raidBroadcast && !found.isEmpty()) {
            // 播报：波次信息 + 前几个目标坐标，15s 节流
            long now = System.currentTimeMillis();
            // Broadcasts at most once every 15000 ms, apart from the reset above.
            if (now - lastRaidBroadcast >= 15000) {
                lastRaidBroadcast = now;
                int shown = Math.min(BROADCAST_MAX_LINES, found.size());
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < shown; i++) {
                    if (i > 0) sb.append(' ');
                    Entity e = found.get(i);
                    sb.append('（').append((int) e.getX()).append(", ").append((int) e.getY()).append(", ").append((int) e.getZ()).append('）');
                }
                if (raidTotalWaves > 0) {
                    // Remaining waves never go below 1: with 5 total and 5 spawned, it reports 1.
                    int remain = raidTotalWaves - raidSpawnedWaves;
                    if (remain < 1) remain = 1; // 至少还剩1波（当前波）
                    player.sendSystemMessage(Component.translatable("message.blocksearch.raid_broadcast_waves",
                            raidSpawnedWaves, raidTotalWaves, remain, found.size(), sb.toString()));
                } else {
                    // 未取到波次数时使用不含波次的播报
                    player.sendSystemMessage(Component.translatable("message.blocksearch.raid_broadcast", found.size(), sb.toString()));
                }
                // Reports how many found raiders were left out of the listed coordinates.
                if (found.size() > shown) player.sendSystemMessage(Component.translatable("message.blocksearch.glow_more", found.size() - shown));
            }
        }
    }

    /** 按种类分组向玩家播报坐标，每种最多列出 display 个。 */
    private static void announceEntities(Player player, List<Entity> list, int display, String single, String total) {
        // Groups by type in order of first appearance. Since callers pass distance-sorted lists,
        // each line lists the nearest entities of that type first, plus the group's total count.
        if (list.isEmpty()) return;
        Map<EntityType<?>, List<Entity>> group = new LinkedHashMap<>();
        for (Entity e : list) group.computeIfAbsent(e.getType(), k -> new ArrayList<>()).add(e);
        for (Map.Entry<EntityType<?>, List<Entity>> ent : group.entrySet()) {
            List<Entity> es = ent.getValue();
            int shown = Math.min(display, es.size());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < shown; i++) {
                Entity e = es.get(i);
                if (i > 0) sb.append(' ');
                sb.append('(').append((int) e.getX()).append(", ").append((int) e.getY()).append(", ").append((int) e.getZ()).append(')');
            }
            player.sendSystemMessage(Component.translatable("message.blocksearch.glow_line",
                    Component.translatable(ent.getKey().getDescriptionId()).getString(), sb.toString(), es.size()));
        }
    }

    /** 鸡骑手 = 载有幼年僵尸乘客的鸡。 */
    private static boolean isChickenJockey(Entity e) {
        // A chicken counts as a jockey when any passenger is a baby zombie.
        if (!(e instanceof Chicken)) return false;
        for (Entity p : e.getPassengers()) if (p instanceof Zombie z && z.isBaby()) return true;
        return false;
    }

    /**
     * Jockeys match before any type filter; in jockey mode without ordinary targets, nothing else
     * matches.
     */
    private static boolean matches(Entity entity) {
        // 鸡骑手作为额外目标，绕过普通种类过滤
        if (jockeyEnabled && isChickenJockey(entity)) return true;
        // 鸡骑手模式且无普通目标 → 只搜鸡骑手
        if (jockeyEnabled && !hasOrdinaryTargets()) return false;
        return matches(entity.getType());
    }

    /** 是否还有普通（非鸡骑手）类型目标 */
    private static boolean hasOrdinaryTargets() {
        // When targetTypes is set it decides alone; otherwise KEEP_TYPES does.
        if (targetTypes != null) return !targetTypes.isEmpty();
        return !KEEP_TYPES.isEmpty();
    }

    /**
     * Precedence is filterType, then targetTypes, then KEEP_TYPES; with none set, every type
     * matches.
     */
    private static boolean matches(EntityType<?> type) {
        if (filterType != null) return type == filterType;
        if (targetTypes != null) return targetTypes.contains(type);
        // 保持模式：只圈目标种类
        if (!KEEP_TYPES.isEmpty()) return KEEP_TYPES.contains(type);
        return true;
    }
}
