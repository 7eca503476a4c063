package com.lk.thermal68.injury;

import com.lk.nights68.InjuryTypes;
import com.lk.thermal68.medical.PvpLocational;

/** Extra injuries built on Prototype Pain's limb data: burns and frostbite
 *  (per limb, 0-100), concussion (a single bar) and lodged arrows. Each type
 *  has its own switch in the nights68 InjuryTypes settings. */
public final class ExtraInjuries {

    /**
     * The same tag also holds the frostCold and frostNeed counters used by frostTick.
     */
    public static final String KEY = "thermal68_inj"; // {burn:{…}, frost:{…}, conc:float, …}

    private ExtraInjuries() {}

    /** Module-level yes/no from the injury overlay. */
    public static boolean on(String type) {
        return InjuryTypes.on(type);
    }

    /** Master switch from the server's world settings. */
    public static boolean enabled() {
        var w = com.lk.nights68.WorldSettings.server;
        return w != null && w.extraInjuries;
    }

    public static void register() {
        // Without Prototype Pain none of the listeners below are registered, including cardiac
        // arrest, falls and the defibrillator.
        if (!net.minecraftforge.fml.ModList.get().isLoaded("prototype_pain")) return; // optional dependency
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(net.minecraftforge.eventbus.api.EventPriority.LOW, ExtraInjuries::hurt);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(ExtraInjuries::tick);
        // On respawn after death (not when returning from the End) every injury
        // value is cleared.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.entity.player.PlayerEvent.Clone e) -> {
            var p = e.getEntity();
            if (p instanceof net.minecraft.server.level.ServerPlayer sp && !e.isEndConquered()) {
                // The sent caches are dropped as well, so the next sync reaches the new player
                // entity instead of being skipped as unchanged.
                sp.getPersistentData().m_128473_(KEY);
                SENT_SELF.remove(sp.m_20148_());
                SENT_ANIM.remove(sp.m_20148_());
            }
        });
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent e) -> {
            SENT_SELF.remove(e.getEntity().m_20148_());
            SENT_ANIM.remove(e.getEntity().m_20148_());
        });
        // When someone starts watching a player, replay that player's limp state
        // (the change-based sync below would otherwise never reach them).
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                (net.minecraftforge.event.entity.player.PlayerEvent.StartTracking e) -> {
                    var target = e.getTarget();
                    if (target instanceof net.minecraft.server.level.ServerPlayer tp
                            && e.getEntity() instanceof net.minecraft.server.level.ServerPlayer watcher) {
                        int[] a = SENT_ANIM.get(tp.m_20148_());
                        // The cached array has seven slots with the fall state last. Only the
                        // first six are sent because the fall state travels as its own argument.
                        if (a != null) com.lk.thermal68.net.ThermalNetwork.to(watcher,
                                com.lk.thermal68.net.InjuryPacket.anim(tp.m_19879_(), java.util.Arrays.copyOf(a, 6), Falls.state(tp), Falls.total(tp)));
                    }
                });
        CardiacArrest.register();
        com.lk.thermal68.injury.Falls.register();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(ExtraInjuries::breakSpeed);
        // A dead frostbitten hand blocks attacks and block, item and entity use.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.entity.player.AttackEntityEvent e) -> noAttack(e));
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock e) -> noUse(e));
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickItem e) -> noUse(e));
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract e) -> noUse(e));
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(DefibrillatorItem::tick);
    }

    /** Client-side copy of the local player's injury data, filled from the self packet. */
    public static net.minecraft.nbt.CompoundTag clientSelf = new net.minecraft.nbt.CompoundTag();

    static net.minecraft.nbt.CompoundTag data(net.minecraft.world.entity.player.Player p) {
        // On the logical client every player resolves to the local player's cache, so these
        // getters describe only the local player there. On the server an absent entry gives a
        // detached tag, which is why every writer calls save.
        if (p.m_9236_().f_46443_) return clientSelf;
        var nbt = p.getPersistentData();
        return nbt.m_128469_(KEY);
    }

    static void save(net.minecraft.world.entity.player.Player p, net.minecraft.nbt.CompoundTag t) {
        p.getPersistentData().m_128365_(KEY, t);
    }

    public static float burn(net.minecraft.world.entity.player.Player p, String limb) {
        return data(p).m_128469_("burn").m_128457_(limb);
    }

    public static float frost(net.minecraft.world.entity.player.Player p, String limb) {
        return data(p).m_128469_("frost").m_128457_(limb);
    }

    public static float concussion(net.minecraft.world.entity.player.Player p) {
        return data(p).m_128457_("conc");
    }

    // ===================================================================
    // Mutations
    // ===================================================================

    private static void add(net.minecraft.world.entity.player.Player p, String group, String limb, float v) {
        var t = data(p);
        var g = t.m_128469_(group);
        // Clamped to 0-100. A value that drops to 0 or below is removed, so healed groups become
        // empty and burnTick can skip them.
        g.m_128350_(limb, Math.max(0, Math.min(100, g.m_128457_(limb) + v)));
        // autoremove clean values.
        if (g.m_128457_(limb) <= 0) g.m_128473_(limb);
        // The group is put back because it may be a new tag not yet held by t.
        t.m_128365_(group, g);
        save(p, t);
    }

    /** Adds an injury value server-side and syncs the owner's self cache. */
    public static void injure(net.minecraft.server.level.ServerPlayer p, String group, String limb, float v) {
        add(p, group, limb, v);
        syncSelf(p);
    }

    /** Clears every extra-injury value, all lodged arrows and an active cardiac
     *  arrest. */
    public static void clearAll(net.minecraft.server.level.ServerPlayer p) {
        var t = data(p);
        // Read before the values are cleared. The restart runs only after the cleared tag is
        // saved.
        boolean arrest = CardiacArrest.inArrest(p);
        t.m_128473_("burn");
        t.m_128473_("frost");
        t.m_128473_("conc");
        save(p, t);
        if (arrest) CardiacArrest.restart(p, null, "");
        var b = com.lk.thermal68.medical.LodgedBullets.data(p);
        // Iterates over a copy because removing arrows changes the key set. Entries that aren't
        // arrows stay lodged.
        for (String k : new java.util.ArrayList<>(b.m_128431_()))
            if (com.lk.thermal68.medical.LodgedBullets.isArrow(k))
                com.lk.thermal68.medical.LodgedBullets.add(p, k, -100);
        // Clear the rendered stuck-arrow count.
        p.m_21317_(0);
        syncSelf(p);
    }

    public static int degree(float burn) {
        // The thresholds are strict: 5 is degree 0, 35 is 1, 70 is 2 and 71 is 3.
        return burn > 70 ? 3 : burn > 35 ? 2 : burn > 5 ? 1 : 0;
    }

    /** Frostbite stage from the 0-100 value; 100 means the limb is dead. */
    public static int frostStage(float f) {
        // 25 is stage 0, 26 is 1, 75 is 2, 76 is 3, and only 100 or more is 4.
        return f >= 100 ? 4 : f > 75 ? 3 : f > 50 ? 2 : f > 25 ? 1 : 0;
    }

    // ===================================================================
    // Causes
    // ===================================================================

    // Fire burns limbs, heavy hits concuss, arrows lodge, and direct blunt melee
    // blows land on a body zone.
    private static void hurt(net.minecraftforge.event.entity.living.LivingHurtEvent e) {
        // Runs at LOW priority, so handlers at higher priority can change or cancel the hit first.
        // A cancelled hit adds no injury.
        if (!enabled() || e.isCanceled()
                || !(e.getEntity() instanceof net.minecraft.server.level.ServerPlayer p)) return;
        // Zero-damage hits and creative players take no extra injuries.
        if (e.getAmount() <= 0 || p.m_7500_()) return;
        var s = e.getSource();
        // For concussion, a blast of 8 adds 32, a non-blast hit of 12 adds 15 and one of 20 adds
        // 47. The bar caps at 100.
        float a = e.getAmount();
        // Fire burns only while the player lacks the checked effect and the burns switch is on.
        if (s.m_269533_(net.minecraft.tags.DamageTypeTags.f_268745_)
                && !p.m_21023_(net.minecraft.world.effect.MobEffects.f_19607_) && on("burns"))
            burns(p, s, a);
        // Concussion: blasts from 8 damage; other heavy hits, outside the fire
        // and second excluded tag, from 12.
        if (s.m_269533_(net.minecraft.tags.DamageTypeTags.f_268415_) && a >= 8)
            concuss(p, a * 4);
        else if (a >= 12 && !s.m_269533_(net.minecraft.tags.DamageTypeTags.f_268745_) && !s.m_269533_(net.minecraft.tags.DamageTypeTags.f_268549_))
            concuss(p, 15 + (a - 12) * 4);
        // Arrows lodge. Tridents and TaCZ projectiles (matched by class name, no
        // compile dependency) never stick.
        var direct = s.m_7640_();
        if (direct instanceof net.minecraft.world.entity.projectile.AbstractArrow arrow
                && !(direct instanceof net.minecraft.world.entity.projectile.ThrownTrident)
                && !direct.getClass().getName().toLowerCase(java.util.Locale.ROOT).contains("tacz")
                && on("arrows"))
            embedArrow(p, arrow);
        // Direct melee blows with blunt weapons: location trauma.
        if (!s.m_269533_(net.minecraft.tags.DamageTypeTags.f_268524_)
                && s.m_7639_() instanceof net.minecraft.world.entity.LivingEntity attacker
                && direct == attacker && blunt(attacker) && a >= 3 && on("blunt")) {
            // Skipped when no hit zone is known.
            var sf = com.lk.infected68.compat.BloodCompat.zone(p, attacker);
            // bluntTrauma returns early when limbOf knows no limb for the name.
            if (sf != null) bluntTrauma(p, PvpLocational.ppLimb(sf), a);
        }
    }

    // Item id fragments that mark a weapon as sharp.
    private static final String[] SHARP = { "sword", "axe", "knife", "blade", "machete", "dagger",
            "katana", "spear", "saber", "sabre", "scythe", "sickle", "glaive", "halberd", "rapier",
            "cleaver", "bayonet", "trident", "claw", "shears" };

    private static boolean blunt(net.minecraft.world.entity.LivingEntity attacker) {
        var w = attacker.m_21205_();
        // An empty main hand counts as a blunt fist.
        if (w.m_41619_()) return true; // fists
        if (w.m_41720_() instanceof net.minecraft.world.item.SwordItem
                || w.m_41720_() instanceof net.minecraft.world.item.AxeItem
                || w.m_41720_() instanceof net.minecraft.world.item.TridentItem) return false;
        var id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(w.m_41720_());
        String n = id == null ? "" : id.m_135815_();
        // Matches the registry path only, by substring, so any id containing "axe", such as
        // "pickaxe", counts as sharp. An item without a registry key counts as blunt.
        for (String k : SHARP) if (n.contains(k)) return false;
        return true; // anything without a sharp name hits blunt
    }

    /** Location trauma from a melee blunt blow. */
    static void bluntTrauma(net.minecraft.server.level.ServerPlayer p, String limbName, float a) {
        Object limb = com.lk.thermal68.medical.PvpLocational.limbOf(limbName);
        if (limb == null) return;
        boolean head = limbName.equals("HEAD");
        boolean jointed = limbName.contains("ARM") || limbName.contains("LEG")
                || limbName.contains("HAND") || limbName.contains("FOOT");
        var r = p.m_217043_();
        // Fracture chance starts at 5% at a=5, grows 7% per point and caps at 60% from about a=13.
        // At a=10 the chance is 40% and the fracture value is 80, never lower than an existing
        // fracture. Dislocation is rolled only when the fracture roll fails: 4% at a=4, 34% at
        // a=10, capped at 40%. The head gets neither.
        if (!head && a >= 5 && r.m_188501_() < Math.min(0.6f, (a - 5) * 0.07f + 0.05f))
            com.lk.thermal68.medical.PainData.setLimb(p, "setLimbFracture", limb,
                    Math.min(100, Math.max(limbF(p, "getLimbFracture", limb, 0), 50 + a * 3)));
        else if (jointed && a >= 4 && r.m_188501_() < Math.min(0.4f, (a - 4) * 0.05f + 0.04f))
            com.lk.thermal68.medical.PainData.setLimb(p, "setLimbDislocation", limb, 100);
        // At a=10 the hit costs 40 consciousness on the head and 12 elsewhere, floored at 0.
        float cons = com.lk.thermal68.medical.PainData.get(p, "getContiousness", 100);
        com.lk.thermal68.medical.PainData.set(p, "setContiousness",
                Math.max(0, cons - a * (head ? 4f : 1.2f)));
        // Hard head hits also fill the concussion bar.
        if (head && a >= 6) concuss(p, (a - 4) * 8);
    }

    private static void burns(net.minecraft.server.level.ServerPlayer p, net.minecraft.world.damagesource.DamageSource s, float a) {
        String[] legs = { "LEFT_LEG", "RIGHT_LEG", "LEFT_FOOT", "RIGHT_FOOT" };
        var all = com.lk.thermal68.medical.PainData.limbs();
        if (s.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268546_)) { // lava
            boolean deep = p.m_204029_(net.minecraft.tags.FluidTags.f_13132_);
            // At a=4 a submerged player takes +28 on every limb. Otherwise legs and feet take +28
            // and the rest +8. add clamps each value to 100.
            if (deep) for (Object l : all) add(p, "burn", l.toString(), a * 7);
            else {
                for (String l : legs) add(p, "burn", l, a * 7);
                for (Object l : all) if (!java.util.Arrays.asList(legs).contains(l.toString()))
                    add(p, "burn", l.toString(), a * 2);
            }
        } else if (s.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268434_)) { // hot floor: feet
            add(p, "burn", "LEFT_FOOT", a * 5);
            add(p, "burn", "RIGHT_FOOT", a * 5);
        } else if (s.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268631_)) {  // burning: legs + random
            for (String l : legs) add(p, "burn", l, a * 4);
            // The two random picks can land on the same limb or on a leg already burned.
            for (int i = 0; i < 2; i++) add(p, "burn", all[p.m_217043_().m_188503_(all.length)].toString(), a * 3);
        } else { // other fire damage: random limbs
            for (int i = 0; i < 3; i++) add(p, "burn", all[p.m_217043_().m_188503_(all.length)].toString(), a * 4);
        }
    }

    /** Raise concussion. */
    public static void concuss(net.minecraft.server.level.ServerPlayer p, float amount) {
        if (!on("concussion") || amount <= 0) return;
        var t = data(p); float before = t.m_128457_("conc");
        t.m_128350_("conc", Math.min(100, before + amount));
        save(p, t);
    }

    private static void embedArrow(net.minecraft.server.level.ServerPlayer p, net.minecraft.world.entity.projectile.AbstractArrow arrow) {
        // Only 55% of arrows stick.
        var r = p.m_217043_();
        if (r.m_188501_() >= 0.55f) return;
        // Hit zone from the arrow; skipped when unknown.
        var sf = com.lk.infected68.compat.BloodCompat.zone(p, arrow);
        if (sf == null) return;
        String limb = com.lk.thermal68.medical.PvpLocational.ppLimb(sf);
        String key = "A_" + limb;
        // Up to 3 lodged per zone.
        if (com.lk.thermal68.medical.LodgedBullets.count(p, key) >= 3) return;
        com.lk.thermal68.medical.LodgedBullets.add(p, key, 1);
        var l = com.lk.thermal68.medical.PvpLocational.limbOf(limb);
        // Skin is capped at 70 and a lower value is kept.
        if (l != null) com.lk.thermal68.medical.PainData.setLimb(p, "setLimbSkinHealth", l,
                Math.min(limbF(p, "getLimbSkinHealth", l, 100), 70));
        // The rendered stuck-arrow count mirrors the lodged total across all zones.
        p.m_21317_(com.lk.thermal68.medical.LodgedBullets.arrows(p));
    }

    // ===================================================================
    // Tick
    // ===================================================================

    private static void tick(net.minecraftforge.event.TickEvent.PlayerTickEvent e) {
        // Only server players at the end phase run injuries. At 20 ticks a second the block below
        // runs once a second, which every per-second rate in this class assumes.
        if (e.phase != net.minecraftforge.event.TickEvent.Phase.END
                || !(e.player instanceof net.minecraft.server.level.ServerPlayer p)) return;
        // Once a second: tick active injuries, or reconcile while they don't tick.
        if (p.f_19797_ % 20 == 0) {
            boolean on = enabled();
            if (on && !p.m_7500_() && !p.m_5833_()) {
                // Each injury type ticks only while its own switch is on; a
                // disabled type's values stay frozen.
                if (on("burns")) burnTick(p);
                if (on("frostbite")) frostTick(p);
                if (on("concussion")) concussionTick(p);
            } else {
                // Wipe burn, frost and concussion when the master switch goes
                // off. Creative/spectator keep what they have, dormant.
                if (!on && p.getPersistentData().m_128441_(KEY)) {
                    // Reached only when an injury tag exists, so save never writes an empty one
                    // under KEY every second.
                    var t = data(p);
                    t.m_128473_("burn"); t.m_128473_("frost"); t.m_128473_("conc");
                    save(p, t);
                }
                // Drop the concussion and frostbite attribute modifiers.
                modifier(p, net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, CONC_SLOW, 0f);
                modifier(p, net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, FROST_MOVE, 0f);
                modifier(p, net.minecraft.world.entity.ai.attributes.Attributes.f_22283_, FROST_SWING, 0f);
            }
            arrowTick(p);
            syncSelf(p); // clients read their own state from this cache
        }
        // Limp and fall state every half second, sent on change only.
        if (p.f_19797_ % 10 == 0) syncAnim(p);
    }

    /** A limb getter with PP's signature (Object) -> float. */
    private static float limbF(net.minecraft.world.entity.player.Player p, String getter, Object limb, float def) {
        return com.lk.thermal68.medical.PainData.getLimb(p, getter, limb, def);
    }

    private static void painFloor(net.minecraft.world.entity.player.Player p, Object limb, float floor) {
        // Only raises pain up to the floor. Higher pain is left alone.
        if (limbF(p, "getLimbPain", limb, 0) < floor)
            com.lk.thermal68.medical.PainData.setLimb(p, "setLimbPain", limb, floor);
    }

    private static void skinCap(net.minecraft.world.entity.player.Player p, Object limb, float cap) {
        float s = limbF(p, "getLimbSkinHealth", limb, 100);
        // Lowers skin by at most 2 a second and never raises it. Going from 100 down to a cap of
        // 15 takes 43 seconds.
        if (s > cap) com.lk.thermal68.medical.PainData.setLimb(p, "setLimbSkinHealth", limb, Math.max(cap, s - 2));
    }

    private static void burnTick(net.minecraft.server.level.ServerPlayer p) {
        var g = data(p).m_128469_("burn");
        if (g.m_128456_()) return; // nothing burned: skip the PP writes entirely
        boolean wet = p.m_20070_();
        // Iterates over a copy of the keys because add removes a key once its value heals to 0.
        for (String k : new java.util.ArrayList<>(g.m_128431_())) {
            float b = g.m_128457_(k);
            Object limb = com.lk.thermal68.medical.PvpLocational.limbOf(k);
            if (limb == null) continue;
            int deg = degree(b);
            // Per-second pain floor, skin cap and infection rolls by degree.
            switch (deg) {
                case 1 -> painFloor(p, limb, 8);
                case 2 -> { painFloor(p, limb, 25); skinCap(p, limb, 60);
                    // The infection roll succeeds 3.75% of the time each second at degree 2 and
                    // 7.5% at degree 3.
                    if (p.m_217043_().m_188501_() < 0.075f * 0.5f)
                        com.lk.thermal68.medical.PainData.setLimb(p, "setLimbInfection", limb,
                                limbF(p, "getLimbInfection", limb, 0) + 0.5f); }
                case 3 -> { painFloor(p, limb, 6); skinCap(p, limb, 15);
                    // Deep burns drain a little blood each second.
                    com.lk.thermal68.medical.PainData.set(p, "setBloodVolume",
                            Math.max(0, com.lk.thermal68.medical.PainData.get(p, "getBloodVolume", 5f) - 0.0008f));
                    if (p.m_217043_().m_188501_() < 0.075f)
                        com.lk.thermal68.medical.PainData.setLimb(p, "setLimbInfection", limb,
                                limbF(p, "getLimbInfection", limb, 0) + 0.6f); }
            }
            // Burns heal slowly, deeper ones slower; water triples healing up to
            // second degree.
            float heal = (deg <= 1 ? 0.4f : deg == 2 ? 0.08f : 0.025f);
            // Example: at degree 3 a burn of 100 takes 1200 seconds to fall to 70. Water helps
            // only degree 2 and below, where 0.08 becomes 0.24.
            if (wet && deg <= 2) heal *= 3f;
            add(p, "burn", k, -heal);
        }
    }

    // ===================================================================
    // Frostbite: accrues on exposed limbs once the core has been freezing for a
    // while, thaws in warm air, and past stage 1 costs pain, skin and muscle;
    // stage 4 kills the limb.
    // ===================================================================

    private static final String[] FREEZABLE = { "HEAD", "LEFT_HAND", "RIGHT_HAND",
            "LEFT_FOOT", "RIGHT_FOOT", "LEFT_ARM", "RIGHT_ARM", "LEFT_LEG", "RIGHT_LEG" };
    /** Movement, swing and mining weakness per frostbite stage. */
    public static final float[] FROST_WEAKNESS = { 0f, 0.15f, 0.25f, 0.65f, 1.0f };
    private static final java.util.UUID FROST_MOVE = java.util.UUID.fromString("3c2a9b7e-68f1-4d2a-8b9e-0a7d5f1c2e01");
    private static final java.util.UUID FROST_SWING = java.util.UUID.fromString("3c2a9b7e-68f1-4d2a-8b9e-0a7d5f1c2e02");
    /** Core temperature below which frostbite starts to accrue. */
    static final float FROST_BODY = 32f;

    private static void frostTick(net.minecraft.server.level.ServerPlayer p) {
        float air = com.lk.thermal68.ThermalModel.felt(p, com.lk.thermal68.ThermalModel.ambient(p));
        float real = com.lk.thermal68.compat.WindChill.toReal(air);
        // Only a core that has been below freezing for a rolled time makes the
        // limbs accrue frost.
        float body = com.lk.thermal68.medical.PainData.get(p, "getTemperature", 36.6f);
        var clock = data(p);
        int cold = clock.m_128451_("frostCold");
        int need = clock.m_128451_("frostNeed");
        if (body < FROST_BODY) {
            // nextInt(121) gives 0-120, so the wait is 60-180 checks at one check a second. It
            // stays fixed until the core warms to FROST_BODY or above.
            if (need <= 0) need = 60 + p.m_217043_().m_188503_(121); // rolled 60-180s, stored
            cold++;
        } else { cold = 0; need = 0; }
        // Saved only when a counter changed.
        if (cold != clock.m_128451_("frostCold") || need != clock.m_128451_("frostNeed"))
            { clock.m_128405_("frostCold", cold); clock.m_128405_("frostNeed", need); save(p, clock); }
        // Freezing needs both a core below 32 and the rolled wait served. For the rate, real -48
        // gives (38/38)^1.6 * 0.55 = 0.55, while real -29 gives about 0.18, so the ramp beats the
        // floor only below about -29. Padding warmth of 10 or more reaches the 0.5 cap.
        boolean freezing = body < FROST_BODY && cold >= need;
        // Accrual floors at 0.18 and ramps up with real cold below -10.
        float rate = !freezing ? 0f
                : Math.max(0.18f, real < -10 ? (float) Math.pow((-10 - real) / 38f, 1.6) * 0.55f : 0f);
        // Wetness raises it by half.
        if (com.lk.thermal68.Wetness.isWet(p)) rate *= 1.5f;
        // Warm padding trims accrual, by at most half.
        float pad = Math.min(0.5f, com.lk.thermal68.Padding.of(p).warmth * 0.05f);
        boolean warm = air > 30;
        boolean hot = air > 40;
        for (String k : FREEZABLE) {
            Object limb = com.lk.thermal68.medical.PvpLocational.limbOf(k);
            if (limb == null || limbAmputated(p, limb)) {
                // Missing or amputated limb: drop its frost value.
                if (frost(p, k) > 0) { var t = data(p); var g = t.m_128469_("frost"); g.m_128473_(k); t.m_128365_("frost", g); save(p, t); }
                continue;
            }
            float f = frost(p, k);
            if (rate > 0) {
                // Head, hands and feet take the full rate, other limbs about a
                // third; armor in the covering slot cuts it.
                boolean extremity = k.equals("HEAD") || k.endsWith("HAND") || k.endsWith("FOOT");
                var slot = k.equals("HEAD")        ? net.minecraft.world.entity.EquipmentSlot.HEAD
                        : k.endsWith("HAND") || k.endsWith("ARM") ? net.minecraft.world.entity.EquipmentSlot.CHEST
                        : k.endsWith("LEG")         ? net.minecraft.world.entity.EquipmentSlot.LEGS
                        : net.minecraft.world.entity.EquipmentSlot.FEET;
                // A covered hand keeps 70% of the rate and any other covered part 45%. Hands and
                // arms both count as covered by the chest slot.
                float prot = p.m_6844_(slot).m_41619_() ? 1.0f
                        : k.endsWith("HAND") ? 0.7f : 0.45f;
                float cap = k.equals("HEAD") ? 99f : 100f;      // the head never dies of frost
                // Adds at most cap - f, so the head stops at 99 (stage 3) and never reaches the
                // dead stage. Example: a bare hand at rate 0.18 with no padding reaches stage 1
                // after about 145 seconds.
                if (f < cap) add(p, "frost", k, Math.min(cap - f, rate * (extremity ? 1f : 0.35f) * prot * (1f - pad)));
            } else if (f > 0 && f < 100 && air > 22) {
                // Thaws in air above 22, faster above 30; past stage 1 the thaw
                // hurts, more so in heat.
                if (f > 25) painFloor(p, limb, hot ? 45 : 25);
                // A value of 100 never thaws here, and the heat pack skips it too, so a dead limb
                // stays dead. Nothing thaws while accrual is running.
                add(p, "frost", k, -(warm ? 0.6f : 0.25f));
            }
            if (hot && f > 0) { // heat above 40 stings frozen limbs
                float pain = limbF(p, "getLimbPain", limb, 0);
                com.lk.thermal68.medical.PainData.setLimb(p, "setLimbPain", limb, Math.min(100, pain + 2));
            }
            // Re-read so the stage effects use the value after this second's accrual or thaw.
            f = frost(p, k);
            // Stage effects.
            switch (frostStage(f)) {
                case 1 -> painFloor(p, limb, 10);
                case 2 -> { painFloor(p, limb, 20); skinCap(p, limb, 55); }
                case 3 -> { painFloor(p, limb, 30); skinCap(p, limb, 20);
                    // Muscle wastes down to 30.
                    float m = limbF(p, "getLimbMuscleHealth", limb, 100);
                    if (m > 30) com.lk.thermal68.medical.PainData.setLimb(p, "setLimbMuscleHealth", limb, m - 0.15f); }
                // Pain is pulled down to at most 5, unlike the pain floors of the lower stages.
                case 4 -> { // dead limb: no skin or muscle, little pain, rising infection
                    com.lk.thermal68.medical.PainData.setLimb(p, "setLimbSkinHealth", limb, 0);
                    com.lk.thermal68.medical.PainData.setLimb(p, "setLimbMuscleHealth", limb, 0);
                    com.lk.thermal68.medical.PainData.setLimb(p, "setLimbPain", limb,
                            Math.min(limbF(p, "getLimbPain", limb, 0), 5));
                    com.lk.thermal68.medical.PainData.setLimb(p, "setLimbInfection", limb,
                            Math.min(100, limbF(p, "getLimbInfection", limb, 0) + 0.6f)); }
            }
        }
        frostPenalties(p);
    }

    /** Reflectively asks the pain data whether the limb is amputated; false on
     *  any failure. */
    private static boolean limbAmputated(net.minecraft.server.level.ServerPlayer p, Object limb) {
        // The one-slot array lets the lambda hand its result out. Any reflection failure leaves it
        // false.
        boolean[] out = { false };
        com.lk.thermal68.medical.PainData.with(p, d -> {
            try { out[0] = (Boolean) d.getClass().getMethod("isAmputated",
                    ((Enum<?>) limb).getDeclaringClass()).invoke(d, limb); } catch (Throwable ign) {}
        });
        return out[0];
    }

    /** Frostbite stage for one limb. */
    public static int frostStageOf(net.minecraft.world.entity.player.Player p, String limb) {
        return frostStage(frost(p, limb));
    }

    private static int worst(net.minecraft.world.entity.player.Player p, String... limbs) {
        int w = 0;
        for (String l : limbs) w = Math.max(w, frostStage(frost(p, l)));
        return w;
    }

    /** Worst stage across the MAIN arm (incl. hand). */
    public static int mainArmFrost(net.minecraft.world.entity.player.Player p) {
        // The main arm follows the player's handedness setting.
        boolean right = p.m_5737_() == net.minecraft.world.entity.HumanoidArm.RIGHT;
        return right ? worst(p, "RIGHT_ARM", "RIGHT_HAND") : worst(p, "LEFT_ARM", "LEFT_HAND");
    }

    public static int offArmFrost(net.minecraft.world.entity.player.Player p) {
        boolean right = p.m_5737_() == net.minecraft.world.entity.HumanoidArm.RIGHT;
        return right ? worst(p, "LEFT_ARM", "LEFT_HAND") : worst(p, "RIGHT_ARM", "RIGHT_HAND");
    }

    private static void frostPenalties(net.minecraft.server.level.ServerPlayer p) {
        int legs = worst(p, "LEFT_LEG", "RIGHT_LEG", "LEFT_FOOT", "RIGHT_FOOT");
        int arm = mainArmFrost(p);
        // Dead legs use -0.85 rather than -1.0, so movement never drops to zero. Stage 2 gives
        // -0.25.
        modifier(p, net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, FROST_MOVE,
                legs == 4 ? -0.85f : -FROST_WEAKNESS[legs]);
        // Swing speed takes 90% of the weakness, so stage 3 gives -0.585.
        modifier(p, net.minecraft.world.entity.ai.attributes.Attributes.f_22283_, FROST_SWING,
                -FROST_WEAKNESS[arm] * 0.9f);
    }

    private static void modifier(net.minecraft.server.level.ServerPlayer p,
                                 net.minecraft.world.entity.ai.attributes.Attribute attr,
                                 java.util.UUID id, float v) {
        var a = p.m_21051_(attr);
        if (a == null) return;
        var m = a.m_22111_(id);
        // Skips when the modifier already holds this value, so the once-a-second refresh doesn't
        // remove and re-add it every time.
        if (m != null && Math.abs(m.m_22218_() - v) < 0.001) return;
        a.m_22120_(id);
        // Zero or positive values leave no modifier. MULTIPLY_TOTAL scales the final value, so
        // -0.85 leaves 15% of movement speed.
        if (v < -0.001f)
            a.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(id, "68 frostbite",
                    v, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    // ===================================================================
    // Use suppression: frostbite slows mining with the main hand; a dead
    // (stage 4) main hand can't mine or attack, and a dead hand can't be used.
    // ===================================================================

    private static void breakSpeed(net.minecraftforge.event.entity.player.PlayerEvent.BreakSpeed e) {
        int st = mainArmFrost(e.getEntity());
        // Stage 4 cancels mining. Stage 2 mines at 75% speed.
        if (st >= 4) e.setCanceled(true);
        else if (st > 0) e.setNewSpeed(e.getNewSpeed() * (1f - FROST_WEAKNESS[st]));
    }

    private static boolean deadHand(net.minecraft.world.entity.player.Player p, net.minecraft.world.InteractionHand hand) {
        return (hand == net.minecraft.world.InteractionHand.MAIN_HAND
                ? mainArmFrost(p) : offArmFrost(p)) >= 4;
    }

    private static void noAttack(net.minecraftforge.event.entity.player.AttackEntityEvent e) {
        if (mainArmFrost(e.getEntity()) >= 4) e.setCanceled(true);
    }

    private static void noUse(net.minecraftforge.event.entity.player.PlayerInteractEvent e) {
        // Only cancellable events are cancelled, and only for the hand the event reports.
        if (e.isCancelable() && deadHand(e.getEntity(), e.getHand())) e.setCanceled(true);
    }

    /** Ice pack: cools a burn, but deepens existing frostbite. */
    public static void icePack(net.minecraft.server.level.ServerPlayer target, String limb) {
        if (!enabled()) return;
        float b = burn(target, limb);
        // Example: a burn of 80 loses 10 and one of 50 loses 22.
        if (b > 0) add(target, "burn", limb, -(b > 70 ? 10f : 22f)); // shallower burns cool faster
        float f = frost(target, limb);
        // A dead limb (100) is left alone.
        if (f > 0 && f < 100) add(target, "frost", limb, 8);
        syncSelf(target);
    }

    /** Heat pack: thaws frostbite painfully and worsens burns. */
    public static void heatPack(net.minecraft.server.level.ServerPlayer target, String limb) {
        if (!enabled()) return;
        var l = com.lk.thermal68.medical.PvpLocational.limbOf(limb);
        float f = frost(target, limb);
        // A dead limb (100) is not thawed.
        if (f > 0 && f < 100) {
            add(target, "frost", limb, -25);
            // Warming a frozen part hurts.
            if (l != null) com.lk.thermal68.medical.PainData.setLimb(target, "setLimbPain", l,
                    Math.min(100, limbF(target, "getLimbPain", l, 0) + 30));
        }
        if (burn(target, limb) > 0) {
            add(target, "burn", limb, 5);
            if (l != null) com.lk.thermal68.medical.PainData.setLimb(target, "setLimbPain", l,
                    Math.min(100, limbF(target, "getLimbPain", l, 0) + 15));
        }
        syncSelf(target);
    }

    /** Concussion severity from the bar value (0-100, cleared gradually). */
    public static int concussionLevel(float c) {
        // 15, 40 and 70 start levels 1, 2 and 3.
        return c >= 70 ? 3 : c >= 40 ? 2 : c >= 15 ? 1 : 0;
    }

    private static final java.util.UUID CONC_SLOW = java.util.UUID.fromString("3c2a9b7e-68f1-4d2a-8b9e-0a7d5f1c2e03");

    private static void concussionTick(net.minecraft.server.level.ServerPlayer p) {
        var t = data(p);
        float c = t.m_128457_("conc");
        int lvl = concussionLevel(c);
        Object head = com.lk.thermal68.medical.PvpLocational.limbOf("HEAD");
        var r = p.m_217043_();
        // Head pain floors are 10, 25 and 45 by level.
        if (lvl >= 1 && head != null) painFloor(p, head, lvl == 1 ? 10 : lvl == 2 ? 25 : 45);
        if (lvl >= 2) {
            // Moderate and worse: occasional nausea and hearing loss.
            if (r.m_188501_() < (lvl == 2 ? 0.03f : 0.06f))
                p.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.f_19604_, lvl == 2 ? 140 : 220, 0, true, false));
            // Each success adds 0.25 hearing loss, capped at 1.
            if (r.m_188501_() < (lvl == 2 ? 0.02f : 0.04f))
                com.lk.thermal68.medical.PainData.set(p, "setFlashHearingLoss",
                        Math.min(1f, com.lk.thermal68.medical.PainData.get(p, "getFlashHearingLoss", 0f) + 0.25f));
        }
        if (lvl >= 3) {
            // Stumble: sprint cut off, occasional push in a random direction.
            if (p.m_20142_()) p.m_6858_(false);
            if (r.m_188501_() < 0.15f && p.m_20096_()) {
                double a = r.m_188500_() * Math.PI * 2;
                // The push is 0.18 horizontally in a random direction and only happens on the
                // ground.
                p.m_20256_(p.m_20184_().m_82520_(Math.cos(a) * 0.18, 0, Math.sin(a) * 0.18));
                p.f_19864_ = true;
            }
            // Severe concussion can knock consciousness down.
            if (r.m_188501_() < 0.025f) {
                float cons = com.lk.thermal68.medical.PainData.get(p, "getContiousness", 100);
                // Drops consciousness to a random 8-23 unless it is already lower.
                com.lk.thermal68.medical.PainData.set(p, "setContiousness", Math.min(cons, 8 + r.m_188501_() * 15));
            }
        }
        // Dizziness: gentle slow from moderate up.
        modifier(p, net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, CONC_SLOW,
                lvl == 3 ? -0.25f : lvl == 2 ? -0.1f : 0f);
        // Recovers slowly over time.
        if (c <= 0) return;
        // At 0.07 a second a full bar of 100 clears in about 24 minutes.
        c = Math.max(0, c - 0.07f);
        if (c <= 0) t.m_128473_("conc"); else t.m_128350_("conc", c);
        save(p, t);
    }

    // ===================================================================
    // Treatment: clears burn and frost on one limb.
    // ===================================================================

    public static void clearLimb(net.minecraft.server.level.ServerPlayer p, String limb) {
        var t = data(p);
        for (String g : new String[] { "burn", "frost" }) {
            var c = t.m_128469_(g);
            if (c.m_128441_(limb)) { c.m_128473_(limb); t.m_128365_(g, c); }
        }
        save(p, t);
        syncSelf(p);
    }

    // ===================================================================
    // Arrows: lodged as "A_" keys in LodgedBullets; the vanilla stuck-arrow
    // count mirrors the total for rendering.
    // ===================================================================

    private static void arrowTick(net.minecraft.server.level.ServerPlayer p) {
        var t = com.lk.thermal68.medical.LodgedBullets.data(p);
        int arrows = 0;
        boolean hard = p.m_20142_() || !p.m_20096_();
        for (String k : t.m_128431_()) {
            if (!k.startsWith("A_")) continue;
            int n = t.m_128451_(k);
            Object limb = com.lk.thermal68.medical.PvpLocational.limbOf(k.substring(2));
            if (n <= 0 || limb == null) continue;
            arrows += n;
            // The pain floor is 18 per arrow, so three arrows hold it at 54.
            painFloor(p, limb, 18 * n);
            float sk = limbF(p, "getLimbSkinHealth", limb, 100);
            if (sk > 80) com.lk.thermal68.medical.PainData.setLimb(p, "setLimbSkinHealth", limb, 80);
            // Lodged arrows keep a minimum bleed, higher when sprinting or airborne.
            float b = limbF(p, "getLimbBleedRate", limb, 0);
            // The bleed floor per second is 0.00004 per arrow at rest and 0.00015 when sprinting
            // or airborne. A higher existing bleed is kept.
            float want = (hard ? 0.00015f : 0.00004f) * n;
            if (b < want) com.lk.thermal68.medical.PainData.setLimb(p, "setLimbBleedRate", limb, want);
            // Infection chance is 2% per arrow each second, so 6% with three.
            if (p.m_217043_().m_188501_() < 0.02f * n)
                com.lk.thermal68.medical.PainData.setLimb(p, "setLimbInfection", limb,
                        limbF(p, "getLimbInfection", limb, 0) + 0.5f);
        }
        // With no arrows left the count is left as it is. clearAll resets it to 0 itself.
        if (arrows > 0 && p.m_21234_() != arrows) p.m_21317_(arrows);
    }

    // ===================================================================
    // Sync: own state goes to the player's self cache; limp and fall state go
    // to the player and everyone tracking them.
    // ===================================================================

    private static final java.util.Map<java.util.UUID, int[]> SENT_ANIM = new java.util.HashMap<>();
    private static final java.util.Map<java.util.UUID, String> SENT_SELF = new java.util.HashMap<>();

    private static void syncSelf(net.minecraft.server.level.ServerPlayer p) {
        // Works on a copy so the arrest flag goes out in the packet without being written into the
        // stored injury data.
        var t = data(p).m_6426_();
        // Arrest rides the same packet so its start and end reach the client
        // even without an injury change.
        t.m_128379_("arrest", CardiacArrest.inArrest(p));
        String s = t.toString();
        // Sends only when the serialized tag differs from the last one sent to this player.
        // Removing the map entry forces a full resend.
        if (s.equals(SENT_SELF.get(p.m_20148_()))) return;
        SENT_SELF.put(p.m_20148_(), s);
        com.lk.thermal68.net.ThermalNetwork.to(p, com.lk.thermal68.net.InjuryPacket.self(t));
    }

    /**
     * Scales 0-1 to 0-10 with rounding, so 0.65 gives 7.
     */
    private static int q(float v) { return Math.max(0, Math.min(10, Math.round(v * 10))); }

    /** Limp state: 0-10 per leg and arm from the worst of fracture, dislocation,
     *  muscle damage, pain and frostbite; then the arrest flag and a
     *  fracture/dislocation bit mask. All zero while extra injuries are off. */
    private static int[] limp(net.minecraft.server.level.ServerPlayer p) {
        int[] a = new int[6];
        // While the master switch is off, all-zero state is still compared and sent like any
        // other.
        if (!enabled()) return a;
        // Slots 0-3 are left leg, right leg, left arm and right arm. Slot 4 is the arrest flag and
        // slot 5 the mask.
        String[][] parts = { {"LEFT_LEG", "LEFT_FOOT"}, {"RIGHT_LEG", "RIGHT_FOOT"},
                {"LEFT_ARM", "LEFT_HAND"}, {"RIGHT_ARM", "RIGHT_HAND"} };
        for (int i = 0; i < 4; i++) {
            float worst = 0;
            for (String n : parts[i]) {
                var l = com.lk.thermal68.medical.PvpLocational.limbOf(n);
                if (l == null) continue;
                float v = Math.max(limbF(p, "getLimbFracture", l, 0) / 100f,
                          limbF(p, "getLimbDislocated", l, 0) / 100f);
                v = Math.max(v, (1f - limbF(p, "getLimbMuscleHealth", l, 100) / 100f) * 0.8f);
                v = Math.max(v, limbF(p, "getLimbPain", l, 0) / 100f * 0.6f);
                v = Math.max(v, FROST_WEAKNESS[frostStage(frost(p, n))]);
                worst = Math.max(worst, v);
            }
            // Values under 0.15 report 0. Examples: stage 3 frost (0.65) gives 7, full pain gives
            // 6 and no muscle left gives 8.
            a[i] = worst < 0.15f ? 0 : q(worst);
        }
        a[4] = CardiacArrest.inArrest(p) ? 1 : 0;
        // Bits 0-3: limb fractured; bits 4-7: limb dislocated (left arm, right
        // arm, left leg, right leg).
        String[][] bits = { {"LEFT_ARM", "LEFT_HAND"}, {"RIGHT_ARM", "RIGHT_HAND"},
                            {"LEFT_LEG", "LEFT_FOOT"}, {"RIGHT_LEG", "RIGHT_FOOT"} };
        int mask = 0;
        for (int i = 0; i < 4; i++) for (String n : bits[i]) {
            var l = com.lk.thermal68.medical.PvpLocational.limbOf(n);
            if (l == null) continue;
            if (limbF(p, "getLimbFracture", l, 0) > 0) mask |= 1 << i;
            if (limbF(p, "getLimbDislocated", l, 0) > 0) mask |= 1 << (i + 4);
        }
        a[5] = mask;
        return a;
    }

    /** Sends the limp and fall state to the player and trackers when it changes. */
    public static void syncAnim(net.minecraft.server.level.ServerPlayer p) {
        int[] a = limp(p);
        var last = SENT_ANIM.get(p.m_20148_());
        int fall = com.lk.thermal68.injury.Falls.state(p);
        // The fall state is kept in the cached array, so a change in fall state alone triggers a
        // resend.
        int[] withFall = java.util.Arrays.copyOf(a, 7);
        withFall[6] = fall;
        if (last != null && java.util.Arrays.equals(last, withFall)) return;
        SENT_ANIM.put(p.m_20148_(), withFall);
        com.lk.thermal68.net.ThermalNetwork.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
                com.lk.thermal68.net.InjuryPacket.anim(p.m_19879_(), a, fall,
                        com.lk.thermal68.injury.Falls.total(p)));
    }
}
