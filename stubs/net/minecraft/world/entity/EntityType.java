// Stand-in for Minecraft's EntityType: one kind of entity, its factory, size and category; the vanilla ones the project names, registered under their ids.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Only the vanilla entity types listed here are registered, unlike Minecraft, which registers
 * every type in the game.
 */
public class EntityType<T extends Entity> {
    /** ITEM */
    public static final EntityType<ItemEntity> f_20461_ = register("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    /** ITEM_FRAME */
    public static final EntityType<?> f_20462_ = register("item_frame", Builder.m_20710_(MobCategory.MISC).m_20699_(0.5F, 0.5F));
    /** LIGHTNING_BOLT */
    public static final EntityType<?> f_20465_ = register("lightning_bolt", Builder.m_20710_(MobCategory.MISC).m_20699_(0.0F, 0.0F));
    /** PAINTING */
    public static final EntityType<?> f_20506_ = register("painting", Builder.m_20710_(MobCategory.MISC).m_20699_(0.5F, 0.5F));
    /** ZOMBIE */
    public static final EntityType<Zombie> f_20501_ = register("zombie", Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
    /** HUSK */
    public static final EntityType<Zombie> f_20458_ = register("husk", Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
    /** DROWNED */
    public static final EntityType<Zombie> f_20562_ = register("drowned", Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
    /** ZOMBIE_VILLAGER */
    public static final EntityType<Zombie> f_20530_ = register("zombie_villager", Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
    /** SKELETON */
    public static final EntityType<?> f_20524_ = register("skeleton", Builder.m_20710_(MobCategory.MONSTER).m_20699_(0.6F, 1.99F));
    /** STRAY */
    public static final EntityType<?> f_20481_ = register("stray", Builder.m_20710_(MobCategory.MONSTER).m_20699_(0.6F, 1.99F));
    /** WITHER_SKELETON */
    public static final EntityType<WitherSkeleton> f_20497_ = register("wither_skeleton", Builder.<WitherSkeleton>m_20704_(WitherSkeleton::new, MobCategory.MONSTER).m_20699_(0.7F, 2.4F));
    /** PIGLIN */
    public static final EntityType<?> f_20511_ = register("piglin", Builder.m_20710_(MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
    /** PIGLIN_BRUTE */
    public static final EntityType<?> f_20512_ = register("piglin_brute", Builder.m_20710_(MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
    /** ZOMBIFIED_PIGLIN */
    public static final EntityType<ZombifiedPiglin> f_20531_ = register("zombified_piglin", Builder.<ZombifiedPiglin>m_20704_(ZombifiedPiglin::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
    /** WARDEN */
    public static final EntityType<Warden> f_217015_ = register("warden", Builder.<Warden>m_20704_(Warden::new, MobCategory.MONSTER).m_20699_(0.9F, 2.9F));
    /** ARROW */
    public static final EntityType<net.minecraft.world.entity.projectile.Arrow> f_20548_ = register("arrow", Builder.<net.minecraft.world.entity.projectile.Arrow>m_20704_(net.minecraft.world.entity.projectile.Arrow::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    /** FISHING_BOBBER */
    public static final EntityType<net.minecraft.world.entity.projectile.FishingHook> f_20533_ = register("fishing_bobber", Builder.<net.minecraft.world.entity.projectile.FishingHook>m_20704_(net.minecraft.world.entity.projectile.FishingHook::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    /** PLAYER */
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = register("player", Builder.<net.minecraft.world.entity.player.Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        EntityType<T> type = builder.m_20712_(id);
        BuiltInRegistries.ENTITY_TYPE.register(new ResourceLocation("minecraft", id), type);
        return type;
    }

    /** create: a new entity of this type in the level, or null for a type that cannot be made here. */
    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }

    /** getCategory */
    public MobCategory m_20674_() { return category; }

    /** getDimensions */
    public EntityDimensions m_20680_() { return dimensions; }

    /** getAABB */
    public AABB m_20585_(double x, double y, double z) {
        float w = dimensions.f_20377_ / 2.0F;
        return new AABB(x - w, y, z - w, x + w, y + dimensions.f_20378_, z + w);
    }

    /** getDescriptionId */
    public String m_20675_() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.m_7981_(this);
            descriptionId = id == null ? "entity.unregistered" : "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    /** getDescription */
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        /** create */
        T m_20721_(EntityType<T> type, Level level);
    }

    /**
     * Here the tracking-range, update-interval, noSave, noSummon and fireImmune settings return
     * the builder unchanged and build ignores the id. In Minecraft these settings are stored on
     * the new type, and build uses the id for the type's data-fixer lookup.
     */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        /** createNothing */
        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) { return new Builder<>(null, category); }

        /** sized */
        public Builder<T> m_20699_(float width, float height) {
            dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        /** clientTrackingRange */
        public Builder<T> m_20702_(int range) { return this; }

        /** updateInterval */
        public Builder<T> m_20717_(int interval) { return this; }

        /** noSave */
        public Builder<T> m_20698_() { return this; }

        /** noSummon */
        public Builder<T> m_20716_() { return this; }

        /** fireImmune */
        public Builder<T> m_20719_() { return this; }

        /** build */
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, dimensions); }
    }
}
