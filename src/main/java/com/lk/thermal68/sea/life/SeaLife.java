/*
 * Defines every marine species as an enum constant and turns that table into Forge registrations:
 * init registers one entity type and spawn egg per species plus a few items, then hooks three
 * listeners. The attribute and spawn-placement listeners read each species' registered type, so
 * they only work after init has filled Species.type. The placement listener sends natural spawns
 * through canSpawn, which measures the surrounding water column or checks the ground. The join
 * listener drops entities of disabled species, and gives polar bears a seal-hunting goal and
 * turtles a nesting goal when those features are on; of maps an entity type back to its species
 * through a lazily built cache.
 */
package com.lk.thermal68.sea.life;

import com.lk.nights68.SeaTypes;
import com.lk.thermal68.sea.SeaItems;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.RegistryObject;

/**
 * The marine fauna, grouped into behaviour families rather than written one
 * class each: the species themselves are data.
 */
public final class SeaLife {
    private SeaLife() {
    }

    /**
     * Picks the entity class and mob category in init: WATER uses SeaMob and the water-creature
     * category, SHORE uses ShoreMob and FLYER uses GullMob, both in the creature category; it also
     * chooses the spawn placement type.
     */
    public enum Kind {
        WATER, SHORE, FLYER
    }

    /** Behaviour families shared by the species. */
    public enum Role {
        /**
         * The role, not the species, is what canSpawn, attributes and init switch on, so species
         * sharing a role share those rules; WHALE_SHARK, for instance, has role WHALE and so gets
         * the whale range of 16, the whale attribute value 1.0 and the whale spawn rule.
         */
        SHARK, MEGALODON, WHALE, ORCA, BOX_JELLY, MAN_O_WAR, MOON_JELLY, RAY, STONEFISH, MORAY, OCTOPUS, BAIT_BALL,
        SEAL, CRAB, COCONUT_CRAB, SPIDER_CRAB, CROC, GULL,
        DRIFTER, BOTTOM, LURE, ANGLER, SQUID, SPIDER, DIVER, STALKER, LEVIATHAN, FISH, BRUTE, LURKER, HARPOONER, BOSS_SHARK, DRAGON
    }

    /**
     * All fauna: id, feature toggle, kind, role, size, stats, spawn-egg
     * colours and aggression. One behaviour class per family; the species is
     * the data.
     */
    public enum Species {
        /**
         * Arguments in order: id, feature toggle, kind, role, width, height, scale, health,
         * damage, speed, the two spawn-egg colours, aggression. Declaration order matters: deep()
         * treats every constant from VAMPIRE_SQUID through MEGALODON_BOSS as deep, so inserting a
         * species inside that span changes where it may spawn.
         */
        REEF_SHARK("reef_shark", "sharks", Kind.WATER, Role.SHARK, 1.0f, 0.6f, 1.0f, 20, 4, 1.2, 8028298, 14869214, 0.0f),
        BULL_SHARK("bull_shark", "sharks", Kind.WATER, Role.SHARK, 1.2f, 0.8f, 1.1f, 30, 7, 1.2, 8552304, 14868694, 0.8f),
        TIGER_SHARK("tiger_shark", "sharks", Kind.WATER, Role.SHARK, 1.4f, 0.9f, 1.25f, 40, 8, 1.15, 7238760, 3817014, 0.7f),
        HAMMERHEAD("hammerhead", "sharks", Kind.WATER, Role.SHARK, 1.2f, 0.7f, 1.2f, 30, 6, 1.2, 7765124, 14738148, 0.0f),
        GREAT_WHITE("great_white", "sharks", Kind.WATER, Role.SHARK, 1.8f, 1.2f, 1.5f, 60, 12, 1.25, 6054508, 15527148, 0.6f),
        MAKO("mako", "sharks", Kind.WATER, Role.SHARK, 1.1f, 0.7f, 1.1f, 25, 7, 1.6, 3428492, 15132908, 0.3f),
        MEGALODON("megalodon", "megalodon", Kind.WATER, Role.MEGALODON, 5.0f, 3.2f, 4.5f, 400, 30, 1.3, 4211788, 9052192, 1.0f),
        BLUE_WHALE("blue_whale", "whales", Kind.WATER, Role.WHALE, 6.0f, 4.0f, 2.5f, 300, 0, 0.9, 5926540, 9873082, 0.0f),
        HUMPBACK("humpback", "whales", Kind.WATER, Role.WHALE, 5.0f, 3.0f, 2.0f, 220, 0, 0.9, 3290686, 13816526, 0.0f),
        SPERM_WHALE("sperm_whale", "whales", Kind.WATER, Role.WHALE, 5.0f, 3.5f, 2.2f, 240, 0, 0.9, 5525584, 7894130, 0.0f),
        ORCA("orca", "orcas", Kind.WATER, Role.ORCA, 2.0f, 1.3f, 1.4f, 60, 10, 1.4, 1579036, 15790320, 0.0f),
        BOX_JELLYFISH("box_jellyfish", "jellyfish", Kind.WATER, Role.BOX_JELLY, 0.6f, 1.2f, 1.0f, 6, 0, 0.4, 13163760, 9089240, 0.0f),
        MAN_O_WAR("man_o_war", "jellyfish", Kind.WATER, Role.MAN_O_WAR, 0.8f, 1.6f, 1.0f, 6, 0, 0.3, 10516700, 7902950, 0.0f),
        MOON_JELLY("moon_jelly", "jellyfish", Kind.WATER, Role.MOON_JELLY, 0.8f, 0.8f, 1.0f, 4, 0, 0.3, 15129840, 15780070, 0.0f),
        STINGRAY("stingray", "stingrays", Kind.WATER, Role.RAY, 1.2f, 0.3f, 1.4f, 10, 0, 0.9, 7234640, 15131350, 0.0f),
        STONEFISH("stonefish", "stonefish", Kind.WATER, Role.STONEFISH, 0.6f, 0.4f, 1.0f, 8, 0, 0.4, 7890000, 9203290, 0.0f),
        MORAY("moray", "morays", Kind.WATER, Role.MORAY, 0.6f, 0.5f, 1.3f, 16, 5, 1.0, 4610600, 7242300, 0.0f),
        OCTOPUS("octopus", "octopus", Kind.WATER, Role.OCTOPUS, 0.8f, 0.8f, 1.0f, 12, 2, 1.0, 12477510, 14456440, 0.0f),
        BAIT_BALL("bait_ball", "bait_balls", Kind.WATER, Role.BAIT_BALL, 2.0f, 2.0f, 1.5f, 10, 0, 0.6, 11188936, 15133936, 0.0f),
        SEAL("seal", "seals", Kind.SHORE, Role.SEAL, 1.0f, 0.8f, 1.2f, 16, 0, 0.22, 7895156, 11184288, 0.0f),
        BEACH_CRAB("beach_crab", "crabs", Kind.SHORE, Role.CRAB, 0.5f, 0.3f, 0.6f, 4, 0, 0.25, 13130290, 15111790, 0.0f),
        COCONUT_CRAB("coconut_crab", "crabs", Kind.SHORE, Role.COCONUT_CRAB, 0.8f, 0.5f, 1.2f, 14, 4, 0.22, 5260950, 9858630, 0.0f),
        SPIDER_CRAB("spider_crab", "crabs", Kind.SHORE, Role.SPIDER_CRAB, 1.6f, 0.8f, 1.6f, 24, 5, 0.18, 13137990, 15122070, 0.0f),
        CROCODILE("crocodile", "crocodiles", Kind.SHORE, Role.CROC, 1.6f, 0.8f, 1.3f, 40, 10, 0.24, 4608050, 11182190, 0.0f),
        GULL("gull", "gulls", Kind.FLYER, Role.GULL, 0.5f, 0.5f, 0.8f, 4, 0, 0.25, 14474976, 7238264, 0.0f),
        VAMPIRE_SQUID("vampire_squid", "deep_life", Kind.WATER, Role.DRIFTER, 0.6f, 0.7f, 0.8f, 8, 0, 0.7, 7216680, 3937310, 0.0f),
        DUMBO_OCTOPUS("dumbo_octopus", "deep_life", Kind.WATER, Role.DRIFTER, 0.6f, 0.6f, 0.7f, 6, 0, 0.5, 15116990, 15780050, 0.0f),
        TRIPOD_FISH("tripod_fish", "deep_life", Kind.WATER, Role.BOTTOM, 0.5f, 0.6f, 1.0f, 6, 0, 0.6, 5918790, 13158600, 0.0f),
        BARRELEYE("barreleye", "deep_life", Kind.WATER, Role.DRIFTER, 0.5f, 0.4f, 1.0f, 6, 0, 0.6, 2631728, 5923950, 0.0f),
        VIPERFISH("viperfish", "lure_fish", Kind.WATER, Role.LURE, 0.5f, 0.4f, 1.0f, 8, 3, 1.1, 1974834, 11861990, 0.0f),
        DRAGONFISH("dragonfish", "lure_fish", Kind.WATER, Role.LURE, 0.5f, 0.4f, 1.1f, 8, 3, 1.1, 1315866, 11861990, 0.0f),
        ANGLERFISH("anglerfish", "deep_hunters", Kind.WATER, Role.ANGLER, 1.8f, 1.6f, 2.2f, 80, 12, 0.9, 2630690, 11861990, 0.0f),
        COLOSSAL_SQUID("colossal_squid", "deep_hunters", Kind.WATER, Role.SQUID, 2.0f, 4.0f, 2.0f, 140, 8, 1.0, 9840680, 13130320, 0.0f),
        SEA_SPIDER("sea_spider", "sea_spiders", Kind.WATER, Role.SPIDER, 1.6f, 0.8f, 1.8f, 40, 7, 0.9, 13813950, 9208440, 0.0f),
        DROWNED_DIVER("drowned_diver", "drowned_divers", Kind.WATER, Role.DIVER, 0.6f, 1.9f, 0.9f, 30, 6, 0.8, 4610640, 9858620, 0.0f),
        STALKER("stalker", "stalker", Kind.WATER, Role.STALKER, 1.4f, 1.2f, 2.2f, 90, 16, 1.3, 658448, 4211788, 0.0f),
        /**
         * Leviathan health far exceeds the 1024 cap that attributes() applies, so the registered
         * attribute is 1024 while realHealth() still reports 30000, 65000 or 120000.
         */
        YOUNG_LEVIATHAN("young_leviathan", "leviathan", Kind.WATER, Role.LEVIATHAN, 6.0f, 3.5f, 5.0f, 30000, 60, 0.75, 1055786, 15267071, 1.0f),
        LEVIATHAN("leviathan", "leviathan", Kind.WATER, Role.LEVIATHAN, 20.0f, 13.0f, 20.0f, 65000, 120, 0.7, 792098, 15267071, 1.0f),
        ELDER_LEVIATHAN("elder_leviathan", "leviathan", Kind.WATER, Role.LEVIATHAN, 40.0f, 25.0f, 40.0f, 120000, 200, 0.65, 527896, 16777215, 1.0f),
        SEA_DRAGON("sea_dragon", "sea_dragon", Kind.WATER, Role.DRAGON, 4.0f, 2.4f, 3.5f, 6500, 50, 1.6, 3804686, 16744496, 1.0f),
        MEGALODON_BOSS("ancient_megalodon", "sea_bosses", Kind.WATER, Role.BOSS_SHARK, 7.0f, 4.4f, 6.5f, 2500, 40, 1.45, 3027512, 12591136, 1.0f),
        OCEANIC_WHITETIP("oceanic_whitetip", "sharks", Kind.WATER, Role.SHARK, 1.4f, 0.9f, 1.3f, 40, 9, 1.2, 7106680, 15921904, 0.9f),
        THRESHER("thresher", "sharks", Kind.WATER, Role.SHARK, 1.3f, 0.8f, 1.3f, 35, 7, 1.3, 5922426, 15263980, 0.2f),
        BLUE_SHARK("blue_shark", "sharks", Kind.WATER, Role.SHARK, 1.2f, 0.7f, 1.2f, 30, 6, 1.3, 2903706, 15659252, 0.3f),
        GREENLAND_SHARK("greenland_shark", "twilight_life", Kind.WATER, Role.SHARK, 2.0f, 1.2f, 1.8f, 90, 12, 0.6, 4868676, 6974048, 0.4f),
        SIXGILL_SHARK("sixgill_shark", "twilight_life", Kind.WATER, Role.SHARK, 1.8f, 1.1f, 1.6f, 70, 11, 0.9, 6050374, 9076848, 0.6f),
        GOBLIN_SHARK("goblin_shark", "twilight_life", Kind.WATER, Role.SHARK, 1.4f, 0.8f, 1.4f, 50, 13, 1.1, 13145740, 15122612, 0.8f),
        FRILLED_SHARK("frilled_shark", "twilight_life", Kind.WATER, Role.MORAY, 0.8f, 0.6f, 1.5f, 40, 10, 1.1, 4865594, 8022624, 0.0f),
        WHALE_SHARK("whale_shark", "pelagic_fish", Kind.WATER, Role.WHALE, 5.0f, 3.0f, 2.4f, 260, 0, 0.8, 4083298, 15133422, 0.0f),
        MANTA_RAY("manta_ray", "pelagic_fish", Kind.WATER, Role.RAY, 3.0f, 0.6f, 3.0f, 50, 0, 0.9, 1974824, 15790320, 0.0f),
        BLUEFIN_TUNA("bluefin_tuna", "pelagic_fish", Kind.WATER, Role.FISH, 1.0f, 0.6f, 1.1f, 14, 0, 1.4, 1977946, 14212324, 0.0f),
        SWORDFISH("swordfish", "pelagic_fish", Kind.WATER, Role.FISH, 1.2f, 0.6f, 1.2f, 20, 6, 1.5, 3818584, 13685980, 0.0f),
        OCEAN_SUNFISH("ocean_sunfish", "pelagic_fish", Kind.WATER, Role.FISH, 1.6f, 1.8f, 1.6f, 40, 0, 0.4, 9080470, 13159634, 0.0f),
        GIANT_GROUPER("giant_grouper", "pelagic_fish", Kind.WATER, Role.FISH, 1.2f, 0.9f, 1.4f, 30, 3, 0.7, 5921342, 9079396, 0.0f),
        OARFISH("oarfish", "twilight_life", Kind.WATER, Role.DRIFTER, 0.6f, 0.6f, 2.0f, 30, 0, 0.6, 13159640, 13641784, 0.0f),
        COELACANTH("coelacanth", "twilight_life", Kind.WATER, Role.FISH, 0.9f, 0.6f, 1.2f, 20, 0, 0.6, 3029594, 13158592, 0.0f),
        GIANT_SQUID("giant_squid", "twilight_life", Kind.WATER, Role.SQUID, 1.6f, 3.0f, 1.6f, 90, 7, 1.0, 11817020, 14453880, 0.0f),
        DROWNED_BRUTE("drowned_brute", "deep_drowned", Kind.WATER, Role.BRUTE, 1.0f, 2.6f, 1.35f, 90, 14, 0.75, 3033664, 9071178, 0.0f),
        DROWNED_LURKER("drowned_lurker", "deep_drowned", Kind.WATER, Role.LURKER, 0.6f, 1.9f, 0.95f, 40, 8, 1.6, 1980986, 5949620, 0.0f),
        DROWNED_HARPOONER("drowned_harpooner", "deep_drowned", Kind.WATER, Role.HARPOONER, 0.6f, 1.9f, 1.0f, 45, 10, 0.9, 3425854, 11835994, 0.0f);
        /**
         * Registry name of the entity and the prefix of its spawn egg's name.
         */
        public final String id;
        /**
         * Key passed to SeaTypes.on; several species share one key, so that one toggle enables or
         * disables all of them together.
         */
        public final String feature;
        public final Kind kind;
        public final Role role;
        public final float width;
        public final float height;
        public final float scale;
        public final float aggression;
        public final double health;
        public final double damage;
        public final double speed;
        /**
         * Primary and secondary colours handed to the spawn egg.
         */
        public final int eggA;
        public final int eggB;
        /**
         * Null until init registers the entity; attributes and placements call get() on it without
         * a check, so they depend on init having run first.
         */
        public RegistryObject<EntityType<? extends Mob>> type;

        /**
         * Parameters take health, damage and speed before the egg colours, with aggression last,
         * while the fields list aggression earlier; the constants follow this signature, not the
         * field order.
         */
        Species(String id, String feature, Kind kind, Role role, float w, float h, float scale, double hp, double dmg,
                double speed, int a, int b, float aggro) {
            this.id = id;
            this.feature = feature;
            this.kind = kind;
            this.role = role;
            this.width = w;
            this.height = h;
            this.scale = scale;
            this.health = hp;
            this.damage = dmg;
            this.speed = speed;
            this.eggA = a;
            this.eggB = b;
            this.aggression = aggro;
        }

        /**
         * True when the species' feature is enabled; canSpawn and joined both consult it.
         */
        public boolean on() {
            return SeaTypes.on(feature);
        }

        /**
         * Covers the plain sharks plus both megalodon roles; attributes() uses it to raise one
         * value from 24 to 48.
         */
        public boolean shark() {
            return role == Role.SHARK || role == Role.MEGALODON || role == Role.BOSS_SHARK;
        }

        /**
         * Boss roles get a wider range value and an extra builder call in init, and higher values
         * for several attributes.
         */
        public boolean boss() {
            return role == Role.LEVIATHAN || role == Role.DRAGON || role == Role.BOSS_SHARK;
        }

        /** The configured health as a float. */
        public float realHealth() {
            return (float) health;
        }

        /** Deep-water species; these never spawn through the natural spawn rules below. */
        public boolean deep() {
            // The ordinal span covers everything from VAMPIRE_SQUID to MEGALODON_BOSS, every boss
            // included; the deep species declared after the span are listed one by one or matched
            // by role. REEF_SHARK's ordinal lies below the span, so it is not deep.
            return (ordinal() >= VAMPIRE_SQUID.ordinal() && ordinal() <= MEGALODON_BOSS.ordinal())
                    || this == GREENLAND_SHARK || this == SIXGILL_SHARK || this == GOBLIN_SHARK
                    || this == FRILLED_SHARK || this == OARFISH || this == COELACANTH || this == GIANT_SQUID
                    || role == Role.BRUTE || role == Role.LURKER || role == Role.HARPOONER;
        }

        /** Whether this is one of the jellyfish. */
        public boolean jelly() {
            return role == Role.BOX_JELLY || role == Role.MAN_O_WAR || role == Role.MOON_JELLY;
        }
    }

    /**
     * Cache for of(), keyed by the registered entity type and filled lazily on the first lookup.
     */
    private static final Map<EntityType<?>, Species> BY_TYPE = new HashMap<>();

    /** The species registered for an entity type, or null if it is not ours. */
    public static Species of(EntityType<?> t) {
        // Fills the cache only while it is empty, from the species whose types are present; if
        // none are present yet the map stays empty and the next call tries again, but once
        // anything is cached, types registered later are never added.
        if (BY_TYPE.isEmpty()) {
            for (Species s : Species.values()) {
                if (s.type != null && s.type.isPresent()) {
                    BY_TYPE.put(s.type.get(), s);
                }
            }
        }
        // Returns null for entity types that are not one of these species, which joined uses to
        // tell its own mobs apart.
        return BY_TYPE.get(t);
    }

    /** Every species' spawn egg. */
    public static final Map<Species, RegistryObject<Item>> EGGS =
            new EnumMap<>(Species.class);
    /**
     * Set by init; null before it runs.
     */
    public static RegistryObject<Item> SHARK_TOOTH;
    public static RegistryObject<Item> MEGALODON_TOOTH;
    public static RegistryObject<Item> RAW_SHARK;
    public static RegistryObject<Item> BLUBBER;

    public static void init(IEventBus bus) {
        for (Species s : Species.values()) {
            // Water species go into the water-creature category; shore species and the gull share
            // the creature category.
            MobCategory cat = s.kind == Kind.WATER ? MobCategory.WATER_CREATURE : MobCategory.CREATURE;
            // Worked example: LEVIATHAN and ELDER_LEVIATHAN get 32; YOUNG_LEVIATHAN is a boss but
            // is not named here, so it gets 16, as do the whales (WHALE_SHARK included) and
            // MEGALODON; squids and the stalker get 12; everything else gets 8.
            int range = (s == Species.ELDER_LEVIATHAN || s == Species.LEVIATHAN) ? 32
                    : s.boss() || s.role == Role.WHALE || s.role == Role.MEGALODON ? 16
                    : s.role == Role.SQUID || s.role == Role.STALKER ? 12 : 8;
            // The switch is exhaustive over Kind, so a new Kind constant needs a factory here.
            EntityType.EntityFactory factory = switch (s.kind) {
                case WATER -> SeaMob::new;
                case SHORE -> ShoreMob::new;
                case FLYER -> GullMob::new;
            };
            // The builder runs inside the supplier, so the entity type is built when the deferred
            // register fires, not here; factory, cat and range are captured separately for each
            // species.
            s.type = SeaItems.ENTITIES.register(s.id, () -> {
                EntityType.Builder b = EntityType.Builder
                        .<Mob>m_20704_(factory, cat).m_20699_(s.width, s.height).m_20702_(range);
                // Only boss species get this extra builder call.
                if (s.boss()) {
                    b.m_20719_();
                }
                return b.m_20712_(s.id);
            });
            // The egg supplier reads s.type only when invoked, so the egg can be registered in the
            // same pass even though the entity type does not exist yet.
            EGGS.put(s, SeaItems.reg(s.id + "_spawn_egg", s.feature,
                    () -> new ForgeSpawnEggItem(() -> s.type.get(), s.eggA, s.eggB,
                            new Item.Properties())));
        }
        SHARK_TOOTH = SeaItems.reg("shark_tooth", "sharks", () -> new SeaItems.Tool(
                new Item.Properties(), "A shark's tooth. Traders and settlers like them."));
        MEGALODON_TOOTH = SeaItems.reg("megalodon_tooth", "megalodon", () -> new SeaItems.Tool(
                new Item.Properties().m_41487_(16), "As big as your hand. Proof you killed a megalodon."));
        RAW_SHARK = SeaItems.reg("raw_shark", "sharks", () -> new Item(new Item.Properties()
                .m_41489_(new FoodProperties.Builder()
                        .m_38760_(3).m_38758_(0.2f).m_38757_().m_38767_())));
        BossParts.init();
        ScaleArmor.init();
        BLUBBER = SeaItems.reg("blubber", "whales", () -> new Item(new Item.Properties()) {
            @Override
            public int getBurnTime(ItemStack stack, @Nullable RecipeType<?> recipe) {
                return 1600;  // as long as coal
            }
        });
        SeaUrchin.init();
        // Attributes and placements listen on the bus passed in, while joined goes on
        // MinecraftForge.EVENT_BUS.
        bus.addListener(SeaLife::attributes);
        bus.addListener(SeaLife::placements);
        MinecraftForge.EVENT_BUS.addListener(SeaLife::joined);
        SeaHurt.register();
    }

    /**
     * Builds one attribute set per species from the table; the health value is capped at 1024 and
     * damage raised to at least 1, so whales with 0 damage register 1 and ELDER_LEVIATHAN's 120000
     * registers 1024.
     */
    private static void attributes(EntityAttributeCreationEvent e) {
        for (Species s : Species.values()) {
            AttributeSupplier.Builder b = Mob.m_21552_()
                    .m_22268_(Attributes.f_22276_, Math.min(1024, s.health))
                    .m_22268_(Attributes.f_22279_, s.speed)
                    .m_22268_(Attributes.f_22281_, Math.max(1, s.damage))
                    // Sharks and bosses track targets from farther away.
                    .m_22268_(Attributes.f_22277_,
                            s.shark() || s.boss() ? 48 : 24)
                    .m_22268_(Attributes.f_22278_,
                            s.role == Role.WHALE || s.role == Role.MEGALODON || s.boss()
                                    || s.role == Role.BRUTE ? 1.0 : 0.2)
                    .m_22268_(Attributes.f_22284_, s.boss() ? 12
                            : s.role == Role.BRUTE ? 10
                            : (s.role == Role.SPIDER || s.role == Role.DIVER) ? 6 : 0);
            // Only the FLYER kind gets this extra attribute, set to 0.6.
            if (s.kind == Kind.FLYER) {
                b.m_22268_(Attributes.f_22280_, 0.6);
            }
            // s.type.get() needs the type that init registered, so this listener must run after
            // init.
            e.put(s.type.get(), b.m_22265_());
        }
    }

    /**
     * Registers canSpawn for every species with REPLACE, so it takes the place of any rule already
     * registered for the type.
     */
    private static void placements(SpawnPlacementRegisterEvent e) {
        for (Species s : Species.values()) {
            // The spider crab is a SHORE species but spawns in water, matching canSpawn's water
            // branch.
            SpawnPlacements.Type place = s.kind == Kind.WATER || s.role == Role.SPIDER_CRAB
                    ? SpawnPlacements.Type.IN_WATER : SpawnPlacements.Type.ON_GROUND;
            Heightmap.Types hm = s.kind == Kind.WATER
                    ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES : Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
            e.register(s.type.get(), place, hm, (t, level, reason, pos, r) ->
                    canSpawn(s, level, reason, pos, r),
                    SpawnPlacementRegisterEvent.Operation.REPLACE);
        }
    }

    /**
     * Natural spawn rules. Eggs and commands always succeed; disabled and deep
     * species never spawn naturally; water species are placed by the water
     * column around them, shore species by the block beneath.
     */
    private static boolean canSpawn(Species s, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos,
            RandomSource r) {
        // Eggs and commands skip every other check, the feature toggle included; joined then
        // cancels the entity if its feature is off.
        if (reason == MobSpawnType.SPAWN_EGG || reason == MobSpawnType.COMMAND) {
            return true;
        }
        // Every boss role falls inside deep(), so bosses never appear through natural spawning;
        // MEGALODON is not deep and can.
        if (!s.on() || s.deep()) {
            return false;
        }
        if (s.kind == Kind.WATER || s.role == Role.SPIDER_CRAB) {
            // The spawn position itself must pass the fluid test before the column is measured.
            if (!level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) {
                return false;
            }
            // Both counts start at pos, so pos is counted twice and water is one more than the
            // column height. Example: pos is the third block from the bottom of a 10-block column;
            // depth counts pos and 7 above, giving 8, below counts pos and 2 beneath, giving 3,
            // and water is 11. Each loop stops at 40.
            int depth = 0;
            for (BlockPos q = pos; depth < 40 && level.m_6425_(q).m_205070_(FluidTags.f_13131_); q = q.m_7494_()) {
                depth++;
            }
            int below = 0;
            for (BlockPos q = pos; below < 40 && level.m_6425_(q).m_205070_(FluidTags.f_13131_); q = q.m_7495_()) {
                below++;
            }
            int water = depth + below;
            // With those counts, MAN_O_WAR needs pos within the top two blocks and the bottom
            // dwellers within the lowest two; MEGALODON and WHALE additionally need a random roll
            // to pass.
            return switch (s.role) {
                case MEGALODON -> water >= 30 && r.m_188503_(12) == 0;
                case WHALE -> water >= 20 && r.m_188503_(4) == 0;
                case MAN_O_WAR -> depth <= 2;  // the surface
                case RAY, STONEFISH, SPIDER_CRAB -> below <= 2;  // on the bottom
                case MORAY -> below <= 4 && water <= 20;  // near the bottom of shallow water
                // GREAT_WHITE needs a measured column of 12, other sharks 4; the twilight-zone
                // sharks are deep and never get here.
                case SHARK -> water >= (s == Species.GREAT_WHITE ? 12 : 4);
                default -> water >= 3;
            };
        }
        // Shore species judge the block under pos, except the gull, which tests the block at pos
        // itself.
        BlockPos under = pos.m_7495_();
        BlockState state = level.m_8055_(under);
        return switch (s.role) {
            // Crocodiles also accept any spawn position that is itself in the fluid.
            case CROC -> state.m_204336_(BlockTags.f_144274_) || state.m_60713_(Blocks.f_220864_)
                    || state.m_204336_(BlockTags.f_13029_) || level.m_6425_(pos).m_205070_(FluidTags.f_13131_);
            case COCONUT_CRAB -> state.m_204336_(BlockTags.f_13029_)
                    && level.m_204166_(pos).m_203334_().m_47554_() > 0.7f;  // warm biomes only
            case GULL -> level.m_8055_(pos).m_60795_();
            // The default branch serves the SEAL and CRAB roles, the only shore roles without a
            // case of their own.
            default -> state.m_204336_(BlockTags.f_13029_) || state.m_60713_(Blocks.f_49994_)
                    || state.m_204336_(BlockTags.f_13061_) || state.m_60713_(Blocks.f_50127_)
                    || state.m_204336_(BlockTags.f_13047_) || state.m_60713_(Blocks.f_50125_);
        };
    }

    private static void joined(EntityJoinLevelEvent e) {
        // Returns at once when the level's f_46443_ flag is set, so cancelling and goal changes
        // only happen when it is false.
        if (e.getLevel().f_46443_) {
            return;
        }
        Species s = of(e.getEntity().m_6095_());
        if (s != null) {
            // Cancelling the join removes species whose feature is off even when they come from an
            // egg or command, which canSpawn lets through.
            if (!s.on()) {
                e.setCanceled(true);
            }
            // Species entities return here, so the polar bear and turtle hooks below never see
            // them.
            return;
        }
        // The goal, at priority 3, targets only ShoreMob entities whose species is SEAL, and is
        // added each time a polar bear joins a level while the seals feature is on.
        if (e.getEntity() instanceof PolarBear bear && SeaTypes.on("seals")) {
            // Polar bears hunt seals.
            bear.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(
                    bear, ShoreMob.class, 10, true, false,
                    m -> m instanceof ShoreMob sm && sm.species() == Species.SEAL));
        }
        if (e.getEntity() instanceof Turtle t
                && SeaTypes.on("turtles")) {
            // Turtles get a SeaGoals.Nest goal at priority 5 when the turtles feature is on.
            t.f_21345_.m_25352_(5, new SeaGoals.Nest(t));
        }
    }
}
