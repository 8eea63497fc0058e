// Stand-in for Minecraft 26.2's EntityType (plain working replacement, not the game's code).
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    // Makes a fresh entity of a type, e.g. Zombie::new.
    public interface Factory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    // Registered as minecraft:<name>; sizes are width x height in blocks.
    public static final EntityType<Player> PLAYER = register("player", null, 0.6, 1.8);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6, 1.95);
    public static final EntityType<Mob> COW = register("cow", Mob::new, 0.9, 1.4);
    public static final EntityType<Chicken> CHICKEN = register("chicken", Chicken::new, 0.4, 0.7);
    public static final EntityType<Mob> PIG = register("pig", Mob::new, 0.9, 0.9);
    public static final EntityType<Mob> SHEEP = register("sheep", Mob::new, 0.9, 1.3);
    public static final EntityType<Mob> SKELETON = register("skeleton", Mob::new, 0.6, 1.99);
    public static final EntityType<Mob> CREEPER = register("creeper", Mob::new, 0.6, 1.7);
    /**
     * The raiders are plain Raider here, and several animals plain Mob; in Minecraft each type
     * makes its own class, such as Pillager or Cow.
     */
    public static final EntityType<Raider> PILLAGER = register("pillager", Raider::new, 0.6, 1.95);
    public static final EntityType<Raider> VINDICATOR = register("vindicator", Raider::new, 0.6, 1.95);
    public static final EntityType<Raider> EVOKER = register("evoker", Raider::new, 0.6, 1.95);
    public static final EntityType<Raider> WITCH = register("witch", Raider::new, 0.6, 1.95);
    public static final EntityType<Raider> RAVAGER = register("ravager", Raider::new, 1.95, 2.2);
    public static final EntityType<Mob> VILLAGER = register("villager", Mob::new, 0.6, 1.95);
    public static final EntityType<Mob> IRON_GOLEM = register("iron_golem", Mob::new, 1.4, 2.7);

    private final Factory<T> factory;     // null for the player, who is never summoned
    private final String descriptionId;   // e.g. "entity.minecraft.zombie"
    private final double width, height;

    private EntityType(Factory<T> factory, String descriptionId, double width, double height) {
        this.factory = factory;
        this.descriptionId = descriptionId;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, Factory<T> factory, double width, double height) {
        EntityType<T> type = new EntityType<>(factory, "entity.minecraft." + name, width, height);
        BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(name), type);
        return type;
    }

    // Called by BuiltInRegistries' start: loading this class registers the types above.
    public static void bootstrap() {}

    public String getDescriptionId() { return descriptionId; }
    public double width() { return width; }
    public double height() { return height; }

    // A new entity of this type, not yet in any world; null for the player.
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    @Override
    public String toString() { return "EntityType{" + BuiltInRegistries.ENTITY_TYPE.getKey(this) + "}"; }
}
