package com.lk.thermal68.death;

import com.lk.nights68.WorldSettings;
import com.lk.thermal68.Thermal68;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.net.RecapPacket;
import com.lk.thermal68.net.ThermalNetwork;
import com.lk.thermal68.thirst.ThirstCompat;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingConversionEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The 68 death rules. Every rule is a toggle:
 *
 *  HUNGRY         respawn with little food and no saturation
 *  RECOVERING     slowness, weakness and mining fatigue after respawn, longer with each death of the day
 *  SCARS          max-health loss per death, never below a floor; one scar heals every few days
 *  WAIT           spectate for a while before coming back, the delay doubling with the day's deaths
 *  NO_XP          players drop no experience
 *  RISEN          your drops go into a zombie of your body: kill it to get your gear back
 *  INFECTION      a zombie hit may infect a limb, and it keeps getting worse until treated
 *  WOUNDS         fractures and infections survive death, and the body comes back short of blood
 *  KEEP_HUNGER    lives in WorldSettings; noted here for completeness
 */
public final class DeathRules {
    private DeathRules() {}

    /**
     * One in-game day in ticks.
     */
    private static final long DAY = 24000L;
    /** Health is a modifier, not set health, so re-applying it can never stack or round away. */
    private static final UUID SCAR_ID = UUID.fromString("6f0d6b8e-68de-4a1c-9d2e-5c4a7e0b6801");
    private static final String LOOT = "risen68Loot";

    public static void init() {
        // LOW priority runs after the normal listeners, so a death another mod cancels is not
        // counted.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, DeathRules::died);
        // LOW priority lets other listeners add their drops first, so those go into the body too.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, DeathRules::drops);
        MinecraftForge.EVENT_BUS.addListener(DeathRules::experience);
        MinecraftForge.EVENT_BUS.addListener(DeathRules::respawn);
        MinecraftForge.EVENT_BUS.addListener(DeathRules::login);
        MinecraftForge.EVENT_BUS.addListener(DeathRules::tick);
        MinecraftForge.EVENT_BUS.addListener(DeathRules::bitten);
        MinecraftForge.EVENT_BUS.addListener(DeathRules::converted);
        MinecraftForge.EVENT_BUS.addListener(DeathRules::commands);
    }

    private static CompoundTag keep(Player p) { return p.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG); }
    /**
     * Every change to the keep compound must be written back through here to persist.
     */
    private static void save(Player p, CompoundTag k) { p.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, k); }

    private static boolean playing(ServerPlayer p) {
        GameType g = p.f_8941_.m_9290_();
        // Only these modes count as playing, so creative and spectator players are not bitten or
        // held.
        return g == GameType.SURVIVAL || g == GameType.ADVENTURE;
    }

    // ===== death: remember the damage, sort out drops, raise the risen ===============

    private static void died(LivingDeathEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || e.isCanceled()) return;
        CompoundTag k = keep(p);
        long now = p.m_9236_().m_46467_();
        long last = k.m_128454_("d68Last");
        // The window runs from the previous death, not from the start of a day: deaths at ticks
        // 1000, 20000 and 40000 count 1, 2, 3 because each is within 24000 of the last. A longer
        // gap starts over at 1, and a stored 0 means no earlier death.
        int recent = (last > 0 && now - last <= DAY) ? k.m_128451_("d68Recent") + 1 : 1;
        k.m_128405_("d68Recent", recent);
        k.m_128356_("d68Last", now);

        // Hunger and thirst are kept as they were at death and put back at respawn:
        // starved → you respawn starved.
        WorldSettings ws = WorldSettings.server;
        // The settings may be absent, in which case nothing is kept.
        if (ws != null && ws.keepHungerThirst) {
            k.m_128405_("d68Food", p.m_36324_().m_38702_());
            k.m_128350_("d68Sat", p.m_36324_().m_38722_());
            k.m_128405_("d68Thirst", ThirstCompat.thirst(p));
            k.m_128379_("d68Keep", true);
        }

        if (DeathConfig.on(DeathConfig.SCARS)) {
            k.m_128405_("d68Scars", Math.min(k.m_128451_("d68Scars") + 1, maxScars(p)));
            k.m_128356_("d68ScarSince", now); // healing starts fresh — death resets it
        }
        // Wounds have to be read HERE: at respawn the body is fresh, and the fractures/infections
        // you died of are already gone.
        if (DeathConfig.on(DeathConfig.WOUNDS)) {
            CompoundTag w = new CompoundTag();
            Object[] limbs = PainData.limbs();
            for (Object limb : limbs) {
                CompoundTag l = new CompoundTag();
                l.m_128350_("fracture", PainData.getLimb(p, "getLimbFracture", limb, 0f));
                l.m_128350_("infection", PainData.getLimb(p, "getLimbInfection", limb, 0f));
                w.m_128365_(limb.toString(), l);
            }
            // With no limbs reported nothing is stored, and respawn has nothing to restore.
            if (limbs.length > 0) k.m_128365_("d68Wounds", w);
        }
        save(p, k);
        ThermalNetwork.to(p, new RecapPacket(recap(p, k)));
    }

    /** The death screen's lines: what this death costs, read from what died just stored. Nothing to tell, no lines. */
    private static List<Component> recap(ServerPlayer p, CompoundTag k) {
        List<String> l = new ArrayList<>();
        int recent = k.m_128451_("d68Recent"), scars = k.m_128451_("d68Scars");
        if (recent > 1) l.add(recent + " deaths today.");
        if (DeathConfig.on(DeathConfig.SCARS) && scars > 0)
            l.add(scars + (scars == 1 ? " scar takes max health until it heals." : " scars take max health until they heal."));
        if (DeathConfig.on(DeathConfig.WOUNDS)) {
            CompoundTag w = k.m_128469_("d68Wounds");
            for (Object limb : PainData.limbs()) for (String hurt : new String[]{"fracture", "infection"}) {
                float v = w.m_128469_(limb.toString()).m_128457_(hurt);
                if (v > 0) l.add("Your " + nice(limb) + " keeps its " + hurt + " (" + Math.round(v) + ").");
            }
            l.add("You'll come back short on blood.");
        }
        if (k.m_128471_("d68Keep")) l.add("You'll come back with the food (" + Math.max(1, k.m_128451_("d68Food")) + ")"
                + (k.m_128451_("d68Thirst") >= 0 ? " and thirst (" + Math.max(1, k.m_128451_("d68Thirst")) + ")" : "") + " you died with.");
        if (DeathConfig.on(DeathConfig.HUNGRY)) l.add("You'll come back hungry.");
        if (DeathConfig.on(DeathConfig.RECOVERING)) l.add("You'll come back recovering: slow and weak.");
        if (DeathConfig.on(DeathConfig.WAIT) && playing(p)) l.add("You'll wait a while before you're back.");
        return l.stream().<Component>map(Component::m_237113_).toList();
    }

    private static void drops(LivingDropsEvent e) {
        LivingEntity dead = e.getEntity();
        if (dead.m_9236_().f_46443_) return;
        // A risen body died: drop the loot it was carrying.
        if (dead.getPersistentData().m_128425_(LOOT, 9)) {
            ListTag loot = dead.getPersistentData().m_128437_(LOOT, 10);
            for (int i = 0; i < loot.size(); i++) {
                ItemStack s = ItemStack.m_41712_(loot.m_128728_(i));
                if (!s.m_41619_()) e.getDrops().add(new ItemEntity(dead.m_9236_(), dead.m_20185_(),
                        dead.m_20186_() + 0.5, dead.m_20189_(), s));
            }
            dead.getPersistentData().m_128473_(LOOT);
            return;
        }
        if (!(dead instanceof ServerPlayer p) || e.isCanceled() || !DeathConfig.on(DeathConfig.RISEN)
                || e.getDrops().isEmpty()) return;
        ServerLevel level = p.m_284548_();
        if (p.m_20186_() < level.m_141937_()) return; // no body below the world
        if (level.m_46791_() == Difficulty.PEACEFUL) return; // a hostile body would not last in peaceful
        Zombie z = EntityType.f_20501_.m_20615_(level);
        if (z == null) return;

        ListTag loot = new ListTag();
        ItemStack weapon = ItemStack.f_41583_;
        for (ItemEntity ie : e.getDrops()) {
            ItemStack s = ie.m_32055_();
            if (s.m_41619_()) continue;
            // The full stack goes into the loot; the zombie only wears a one-item copy.
            loot.add(s.m_41739_(new CompoundTag()));
            EquipmentSlot slot = LivingEntity.m_147233_(s);
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR && z.m_6844_(slot).m_41619_())
                z.m_8061_(slot, s.m_255036_(1)); // their armor, on them — that's the point
            // The first sword, axe or gun in drop order is the one it holds.
            if (weapon.m_41619_() && isWeapon(s)) weapon = s;
        }
        if (!weapon.m_41619_())
            z.m_8061_(EquipmentSlot.MAINHAND, weapon.m_255036_(1)); // it guards with their steel
        for (EquipmentSlot slot : EquipmentSlot.values())
            z.m_21409_(slot, 0f); // dropped once, from the stored loot — never twice

        z.m_7678_(p.m_20185_(), Math.max(p.m_20186_(), level.m_141937_()), p.m_20189_(), p.m_146908_(), 0);
        z.m_6593_(Component.m_237113_(p.m_36316_().getName() + "'s body")
                .m_130940_(ChatFormatting.DARK_RED));
        z.m_20340_(true);
        z.m_21530_();
        z.m_21553_(false); // it guards with what's in hand, it doesn't pick up more
        AttributeInstance hp = z.m_21051_(Attributes.f_22276_);
        if (hp != null) hp.m_22100_(DeathConfig.i(DeathConfig.RISEN_HEALTH, 40));
        // Filled only after the max is raised, so the body starts at the configured health.
        z.m_21153_(z.m_21233_());
        z.m_7292_(new MobEffectInstance(MobEffects.f_19607_, -1, 0, false, false, false)); // daylight won't burn it

        z.getPersistentData().m_128365_(LOOT, loot);
        z.getPersistentData().m_128362_("risen68Owner", p.m_20148_());
        level.m_7967_(z);

        // Cancelled only after the body exists; every earlier return leaves the normal drops on
        // the ground.
        e.setCanceled(true); // the items live in the body now
        p.m_213846_(Component.m_237113_(
                "Your body rises. Kill it to get your things back.").m_130940_(ChatFormatting.DARK_RED));
    }

    private static boolean isWeapon(ItemStack s) {
        if (s.m_41720_() instanceof SwordItem || s.m_41720_() instanceof AxeItem) return true;
        // guns from other mods: match them by item id
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        // Any item whose id path contains "gun" but not "gunpowder" counts, from any namespace.
        return id != null && id.m_135815_().contains("gun") && !id.m_135815_().contains("gunpowder");
    }

    private static void converted(LivingConversionEvent.Post e) {
        // The risen body turned into another mob: the loot has to follow the new shell, or
        // killing it gives nothing back.
        CompoundTag from = e.getEntity().getPersistentData();
        if (!from.m_128425_(LOOT, 9)) return;
        LivingEntity to = e.getOutcome();
        // The new mob gets a copy before the old entry is removed, so the loot lives on exactly
        // one entity.
        to.getPersistentData().m_128365_(LOOT, from.m_128437_(LOOT, 10).m_6426_());
        if (from.m_128403_("risen68Owner"))
            to.getPersistentData().m_128362_("risen68Owner", from.m_128342_("risen68Owner"));
        from.m_128473_(LOOT);
        if (to instanceof Mob m) {
            m.m_21530_();
            // the gear comes back from the stored loot, not from the slots
            for (EquipmentSlot slot : EquipmentSlot.values()) m.m_21409_(slot, 0f);
        }
        to.m_7292_(new MobEffectInstance(MobEffects.f_19607_, -1, 0, false, false, false));
    }

    private static void experience(LivingExperienceDropEvent e) {
        if ((e.getEntity() instanceof ServerPlayer) && DeathConfig.on(DeathConfig.NO_XP))
            e.setDroppedExperience(0);
    }

    // ===== respawn: the cost of dying ================================================

    private static void respawn(PlayerEvent.PlayerRespawnEvent e) {
        // Leaving the End is not a death and costs nothing.
        if (e.isEndConquered()) return;
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        CompoundTag k = keep(p);
        // At least 1, so a respawn with no recorded death still pays the base cost.
        int recent = Math.max(1, k.m_128451_("d68Recent"));
        long now = p.m_9236_().m_46467_();

        // Scars are re-applied on every respawn, so the modifier always matches the stored count.
        applyScars(p);

        if (DeathConfig.on(DeathConfig.WOUNDS)) {
            CompoundTag w = k.m_128469_("d68Wounds");
            for (Object limb : PainData.limbs()) {
                if (!w.m_128441_(limb.toString())) continue;
                CompoundTag l = w.m_128469_(limb.toString());
                if (l.m_128457_("fracture") > 0) PainData.setLimb(p, "setLimbFracture", limb, l.m_128457_("fracture"));
                if (l.m_128457_("infection") > 0) PainData.setLimb(p, "setLimbInfection", limb, l.m_128457_("infection"));
            }
            // the body comes back with only part of its blood
            float blood = PainData.get(p, "getBloodVolume", -1f);
            // Only when a real reading comes back; with the default 0.6, 5000 becomes 3000.
            if (blood > 0) PainData.set(p, "setBloodVolume", (float)(blood * DeathConfig.d(DeathConfig.WOUND_BLOOD, 0.6)));
            // Removed even if nothing matched, so a later respawn cannot apply these wounds again.
            k.m_128473_("d68Wounds");
        }

        if (k.m_128471_("d68Keep")) {
            p.m_36324_().m_38705_(Math.max(1, k.m_128451_("d68Food")));
            // Saturation is capped by the stored food, not the clamped one: died at food 0 with 3
            // saturation gives food 1, saturation 0.
            p.m_36324_().m_38717_(Math.min(k.m_128457_("d68Sat"), k.m_128451_("d68Food")));
            // Thirst lives in another mod: apply exactly the difference through its change().
            int thirst = k.m_128451_("d68Thirst"), thirstNow = ThirstCompat.thirst(p);
            if (thirst >= 0 && thirstNow >= 0 && thirst != thirstNow)
                ThirstCompat.change(p, Math.max(1, thirst) - thirstNow); // never back at zero thirst
            for (String tag : new String[]{"d68Keep", "d68Food", "d68Sat", "d68Thirst"}) k.m_128473_(tag);
        }

        // Runs after the hunger and thirst restore above, so with both on HUNGRY wins and the kept
        // food is overwritten.
        if (DeathConfig.on(DeathConfig.HUNGRY)) {
            // respawn with little food and no saturation
            p.m_36324_().m_38705_(DeathConfig.i(DeathConfig.HUNGRY_FOOD, 6));
            p.m_36324_().m_38717_(0);
        }

        if (DeathConfig.on(DeathConfig.RECOVERING)) {
            // Minutes scale with the day's deaths up to the cap: 5 * 3 = 15, while 5 * 7 = 35
            // becomes 30. Ticks are 20 a second, so 15 minutes is 18000.
            int minutes = Math.min(DeathConfig.i(DeathConfig.RECOVER_MAX_MINUTES, 30),
                    DeathConfig.i(DeathConfig.RECOVER_MINUTES, 5) * recent);
            int ticks = minutes * 60 * 20;
            for (MobEffect fx : new MobEffect[]{MobEffects.f_19597_, MobEffects.f_19613_, MobEffects.f_19599_}) {
                MobEffectInstance in = new MobEffectInstance(fx, ticks, 0, false, true, true);
                // no curative items, so milk can't wash it away
                in.setCurativeItems(new ArrayList<>());
                p.m_7292_(in);
            }
            p.m_213846_(Component.m_237113_("Recovering for " + minutes
                    + " min: slow and weak." + (recent > 1 ? " (" + recent + " deaths today)" : ""))
                    .m_130940_(ChatFormatting.GOLD));
        }

        // Only survival or adventure players are made to wait, so creative players keep their
        // mode.
        if (DeathConfig.on(DeathConfig.WAIT) && playing(p)) {
            // deaths today - 1 doublings, so recent==1 is the base delay (no RNG, just a ramp)
            long secs = DeathConfig.i(DeathConfig.WAIT_SECONDS, 30) * (1L << Math.min(10, recent - 1));
            secs = Math.min(secs, DeathConfig.i(DeathConfig.WAIT_MAX_SECONDS, 300));
            k.m_128356_("d68WaitUntil", now + secs * 20L);
            // The mode and spot are stored before the switch to spectator, so the ticker can put
            // the player back in the same mode and hold them at this place.
            k.m_128359_("d68WaitMode", p.f_8941_.m_9290_().m_46405_());
            k.m_128347_("d68WaitX", p.m_20185_());
            k.m_128347_("d68WaitY", p.m_20186_());
            k.m_128347_("d68WaitZ", p.m_20189_());
            k.m_128359_("d68WaitDim", p.m_9236_().m_46472_().m_135782_().toString());
            p.m_143403_(GameType.SPECTATOR); // spectate until the wait is over
        }
        save(p, k);
    }

    private static void login(PlayerEvent.PlayerLoggedInEvent e) {
        // If we logged out scarred, re-apply on join.
        if (e.getEntity() instanceof ServerPlayer p) applyScars(p);
    }

    // ===== the ticker: wait, scars healing, the bite getting worse ===================

    private static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer p)) return;
        long now = p.m_9236_().m_46467_();
        CompoundTag k = keep(p);

        long until = k.m_128454_("d68WaitUntil");
        if (until > 0) {
            if (now >= until) {
                // An unreadable stored mode falls back to survival.
                GameType back = GameType.m_46402_(k.m_128461_("d68WaitMode"), GameType.SURVIVAL);
                for (String s : new String[]{"d68WaitUntil", "d68WaitMode", "d68WaitX", "d68WaitY", "d68WaitZ", "d68WaitDim"})
                    k.m_128473_(s);
                // The wait is cleared and saved before the mode changes back, so this branch runs
                // once.
                save(p, k);
                if (p.m_5833_()) p.m_143403_(back);
                p.m_5661_(Component.m_237113_("You're back.").m_130940_(ChatFormatting.GREEN), true);
            } else {
                // Spectator is forced again each tick in case the mode was changed during the
                // wait.
                if (!p.m_5833_()) p.m_143403_(GameType.SPECTATOR);
                if (p.m_8954_() != p) p.m_9213_(p);
                // keep the waiting player at the spot where they respawned
                ServerLevel lvl = p.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                        new ResourceLocation(k.m_128461_("d68WaitDim"))));
                double x = k.m_128459_("d68WaitX"), y = k.m_128459_("d68WaitY"), z = k.m_128459_("d68WaitZ");
                // Teleports only on a dimension change or drift, not every tick.
                if (lvl != null && (p.m_9236_() != lvl || p.m_20275_(x, y, z) > 0.25))
                    p.m_8999_(lvl, x, y, z, p.m_146908_(), p.m_146909_());
                if (now % 20 == 0) {
                    // Rounds up to whole seconds: 41 ticks left shows 3 s, and 65 s shows as "1m
                    // 5s".
                    long left = (until - now + 19) / 20;
                    p.m_5661_(Component.m_237113_("Respawning in "
                            + (left >= 60 ? (left / 60) + "m " + (left % 60) + "s" : left + "s"))
                            .m_130940_(ChatFormatting.RED), true);
                }
            }
        }

        // Everything above runs every tick; scar healing and bite growth below are checked only on
        // multiples of 200, so they can land up to ten seconds late.
        if (now % 200 != 0) return; // every 10s — healing in days, has no business being per-tick
        int scars = k.m_128451_("d68Scars");
        if (scars > 0 && !p.m_21224_()) {
            long since = k.m_128454_("d68ScarSince");
            // One scar heals per SCAR_HEAL_DAYS since the last heal or death, 24000 ticks with the
            // default of 1, so five scars take five days.
            if (now - since >= DeathConfig.i(DeathConfig.SCAR_HEAL_DAYS, 1) * DAY) {
                k.m_128405_("d68Scars", scars - 1);
                k.m_128356_("d68ScarSince", now);
                save(p, k);
                // Healing goes on while SCARS is off; applyScars then only removes the modifier,
                // and the message is skipped.
                applyScars(p);
                if (DeathConfig.on(DeathConfig.SCARS)) p.m_5661_(Component.m_237113_("A scar has healed.")
                        .m_130940_(ChatFormatting.GREEN), true);
            }
        }

        // A bite infection doesn't go away by itself: it keeps climbing until it's treated.
        if (k.m_128441_("d68Bite") && now >= k.m_128454_("d68BiteNext")) biteWorse(p, k, now);
    }

    /** How many scars this character can still carry: each takes a fixed amount of max health, but
     *  never past the floor — so past it, max health stops dropping and death stops getting steeper. */
    private static int maxScars(Player p) {
        AttributeInstance a = p.m_21051_(Attributes.f_22276_);
        double base = a == null ? 20 : a.m_22115_();
        int per = DeathConfig.i(DeathConfig.SCAR_HEALTH, 2);
        double room = Math.max(0, base - DeathConfig.i(DeathConfig.SCAR_MIN_HEALTH, 6));
        // Rounds up so a partial step still counts: base 20, floor 7, 2 per scar gives room 13, so
        // 7 scars, and applyScars caps the loss at 13.
        return (int) Math.ceil(room / per);
    }

    static void applyScars(ServerPlayer p) {
        AttributeInstance a = p.m_21051_(Attributes.f_22276_);
        if (a == null) return;
        // The old modifier always goes first, so the add below never meets one with the same id,
        // and turning SCARS off or reaching zero scars gives all the health back.
        a.m_22120_(SCAR_ID);
        int scars = keep(p).m_128451_("d68Scars");
        if (!DeathConfig.on(DeathConfig.SCARS) || scars <= 0) return;
        // never below the floor, and more scars past it cost nothing — death stops ramping here
        double room = Math.max(0, a.m_22115_() - DeathConfig.i(DeathConfig.SCAR_MIN_HEALTH, 6));
        // Worked example: 5 scars at 2 each is 10, within room 14 (20 - 6), so the modifier is
        // -10.
        double loss = Math.min(room, (double) scars * DeathConfig.i(DeathConfig.SCAR_HEALTH, 2));
        if (loss <= 0) return;
        a.m_22125_(new AttributeModifier(SCAR_ID, "68 death scars", -loss, AttributeModifier.Operation.ADDITION));
        if (p.m_21223_() > p.m_21233_()) p.m_21153_(p.m_21233_());
    }

    // ===== infection from zombie hits ================================================

    static boolean zombie(Entity e) {
        if (e == null) return false;
        // vanilla zombies, anything with "zombie" in its id, or any mob from the infected68 namespace
        if (e instanceof Zombie) return true;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        return id != null && (id.m_135815_().contains("zombie") || id.m_135827_().equals("infected68"));
    }

    private static void bitten(LivingDamageEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || e.getAmount() <= 0f || !playing(p)) return;
        if (!DeathConfig.on(DeathConfig.INFECTION)) return;
        if (!zombie(e.getSource().m_7639_())) return;
        // Infects when the roll is under the chance, 15% of damaging hits by default.
        if (p.m_217043_().m_188500_() >= DeathConfig.d(DeathConfig.INFECT_CHANCE, 0.15)) return;

        Object[] limbs = PainData.limbs();
        if (limbs.length == 0) return; // no limbs to infect
        CompoundTag k = keep(p);
        // a repeat bite goes to the limb that's already infected
        int idx = k.m_128441_("d68Bite") ? Math.min(k.m_128451_("d68Bite"), limbs.length - 1)
                : p.m_217043_().m_188503_(limbs.length);
        Object limb = limbs[idx];

        float max = PainData.get(p, "getMaxInfection", 100f);
        float cur = Math.max(0f, PainData.getLimb(p, "getLimbInfection", limb, 0f)); // ignore negative readings
        // Each bite adds a quarter of max by default, never past it: max 100 and current 30 give
        // 55.
        float now = Math.min(max, cur + max * (float) DeathConfig.d(DeathConfig.INFECT_AMOUNT, 0.25));
        // If the value cannot be set, no bite is recorded and nothing is announced.
        if (!PainData.setLimb(p, "setLimbInfection", limb, now)) return;

        k.m_128405_("d68Bite", idx);
        // Stores the value just set, so the next check measures any drop against it.
        k.m_128350_("d68BiteLast", now);
        k.m_128356_("d68BiteNext", p.m_9236_().m_46467_() + 1200); // a minute to see it and do something
        save(p, k);
        p.m_213846_(Component.m_237113_("That bite is infected (" + nice(limb) + "). "
                + "It'll keep getting worse until you treat it: antibiotics.")
                .m_130940_(ChatFormatting.RED));
    }

    private static void biteWorse(ServerPlayer p, CompoundTag k, long now) {
        Object[] limbs = PainData.limbs();
        int idx = k.m_128451_("d68Bite");
        // A stored limb the list no longer has ends the bite instead of indexing past the array.
        if (limbs.length == 0 || idx >= limbs.length) { clearBite(p, k); return; }
        Object limb = limbs[idx];
        float max = PainData.get(p, "getMaxInfection", 100f);
        float cur = PainData.getLimb(p, "getLimbInfection", limb, 0f);

        // it counts as treated while antibiotics are running, once the infection has dropped
        // since the last check, or once it's gone
        float last = k.m_128457_("d68BiteLast");
        // With a max of 100, "dropped" means more than 0.5 below the value stored at the last
        // check.
        boolean treating = PainData.get(p, "getAntibiotic_timer", 0f) > 0
                || cur < last - max * 0.005f // down by more than half a percent since you last looked
                || cur <= 0f; // something else cured it
        if (treating) {
            clearBite(p, k);
            p.m_5661_(Component.m_237113_("The bite infection is under control.")
                    .m_130940_(ChatFormatting.GREEN), true);
            return;
        }

        // Adds 3% of max per minute by default: at max 100 a fresh 25 reaches 100 after 25 more
        // checks.
        float worse = Math.min(max, cur + max * (float) DeathConfig.d(DeathConfig.INFECT_GROWTH, 0.03));
        PainData.setLimb(p, "setLimbInfection", limb, worse);
        k.m_128350_("d68BiteLast", worse);
        k.m_128356_("d68BiteNext", now + 1200); // another minute away from deciding what to do
        save(p, k);
    }

    private static void clearBite(ServerPlayer p, CompoundTag k) {
        k.m_128473_("d68Bite");
        k.m_128473_("d68BiteLast");
        k.m_128473_("d68BiteNext");
        save(p, k);
    }

    private static String nice(Object limb) {
        return limb.toString().toLowerCase(Locale.ROOT).replace('_', ' ');
    }

    // ===== /deathrules — tune it on your server without restarting ===================

    private static void commands(RegisterCommandsEvent e) {
        // Needs permission level 2.
        e.getDispatcher().register(Commands.m_82127_("deathrules").requires(s -> s.m_6761_(2))
                .executes(c -> {
                    StringBuilder sb = new StringBuilder(
                            "Death rules (change with /deathrules <rule> true|false; numbers in "
                            + "world/serverconfig/68death-server.toml):");
                    DeathConfig.RULES.forEach((name, v) -> sb.append("\n ")
                            .append(DeathConfig.on(v) ? "ON  " : "off ").append(name));
                    c.getSource().m_288197_(() -> Component.m_237113_(sb.toString()), false);
                    return 1;
                })
                .then(Commands.m_82129_("rule", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(DeathConfig.RULES.keySet(), b))
                        .then(Commands.m_82129_("on", BoolArgumentType.bool()).executes(c -> {
                            String rule = StringArgumentType.getString(c, "rule");
                            ForgeConfigSpec.BooleanValue v = DeathConfig.RULES.get(rule);
                            if (v == null) {
                                c.getSource().m_81352_(Component.m_237113_("No rule called " + rule
                                        + ". Rules: " + String.join(", ", DeathConfig.RULES.keySet())));
                                return 0;
                            }
                            boolean on = BoolArgumentType.getBool(c, "on");
                            // Saving writes the toggle to the config file so it outlives a
                            // restart.
                            v.set(on);
                            v.save();
                            if (v == DeathConfig.SCARS) // no waiting for the next death to see it
                                for (ServerPlayer sp : c.getSource().m_81377_().m_6846_().m_11314_())
                                    applyScars(sp);
                            c.getSource().m_288197_(() -> Component.m_237113_(rule + " is now "
                                    + (on ? "ON" : "off")), true);
                            Thermal68.LOGGER.info("68 death rules: {} set to {}", rule, on);
                            return 1;
                        }))));
    }
}
