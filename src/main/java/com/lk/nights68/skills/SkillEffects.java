/*
 * Hooks game event listeners that read each player's skill stats and change how those events turn
 * out. They scale damage dealt and taken, force and boost crits, cancel a death or keep the held
 * item, trim exhaustion, add regeneration, and bonus drops and gear. register must run once to
 * attach them to the Forge bus; nothing here acts before that. Per-player runtime state sits in
 * five static maps keyed by UUID, filled by tick and hurt and cleared only through forget.
 * heirloom and onClone share the HEIRLOOM key in persistent data to carry a stack from the dying
 * player to the respawned copy.
 */
package com.lk.nights68.skills;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Applies the skill tree's stats through Forge events.
 */
final class SkillEffects {

    /**
     * Every member is static, so the class is never instantiated.
     */
    private SkillEffects() {}

    /**
     * Exhaustion as stored at the end of the previous tick, after any trimming, so the next tick
     * sees only the newly added amount as the difference.
     */
    private static final Map<UUID, Float> LAST_EXHAUSTION = new HashMap<>();
    /**
     * Value of now at the player's last incoming hurt event; regeneration waits until more than
     * 100 of those units have passed, and a player never hurt counts from 0.
     */
    private static final Map<UUID, Long> LAST_HURT = new HashMap<>();
    /**
     * Fractional health earned by regen but not yet paid out, because tick only heals in
     * half-point steps.
     */
    private static final Map<UUID, Double> REGEN_LEFT = new HashMap<>();
    /**
     * Position seen on the previous tick; STILL counts how many consecutive ticks it barely
     * changed.
     */
    private static final Map<UUID, Vec3> LAST_POS = new HashMap<>();
    private static final Map<UUID, Integer> STILL = new HashMap<>();

    /**
     * Persistent-data keys: HEIRLOOM holds the saved stack between death and clone, GAVE_UP is
     * read by secondWind as a time to compare with now.
     */
    static final String HEIRLOOM = "e68_heirloom";
    static final String GAVE_UP = "e68_gaveup";

    static void register() {
        // Priorities matter: secondWind at HIGHEST runs before heirloom at HIGH on the same death,
        // and heirloom returns on a cancelled event, so a saved player keeps the item in hand;
        // broke at LOWEST lets other listeners cancel the break first.
        IEventBus bus = MinecraftForge.EVENT_BUS;
        // damage
        bus.addListener(SkillEffects::hurt);
        bus.addListener(SkillEffects::crit);
        bus.addListener(SkillEffects::heal);
        bus.addListener(EventPriority.HIGHEST, SkillEffects::secondWind);
        bus.addListener(EventPriority.HIGH, SkillEffects::heirloom);
        // ticks / survival
        bus.addListener(SkillEffects::tick);
        bus.addListener(SkillEffects::eat);
        bus.addListener(SkillEffects::visibility);
        // digging
        bus.addListener(SkillEffects::breakSpeed);
        bus.addListener(EventPriority.LOWEST, SkillEffects::broke);
        // others
        bus.addListener(SkillEffects::twins);
        bus.addListener(SkillEffects::fished);
        bus.addListener(SkillEffects::xp);
        bus.addListener(SkillEffects::xpDrop);
        // respawn
        bus.addListener(SkillEffects::onClone);
        bus.addListener(SkillEffects::respawn);
    }

    /**
     * Shorthand for Skills.stat; handlers treat the result as a fraction (0.2 means 20%) or, after
     * rounding, as a rank.
     */
    private static double st(Player p, SkillTree.Stat s) {
        return Skills.stat(p, s);
    }

    /* ---- mob classification --------------------------------------------------- */

    private static boolean infected(LivingEntity e) {
        // Zombie subclasses count, as does any entity type registered under the infected68
        // namespace; a type with no registry key counts only if it is a Zombie.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        return e instanceof Zombie || (id != null && id.m_135827_().equals("infected68"));
    }

    private static boolean npc(LivingEntity e) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        return id != null && id.m_135827_().equals("villages68");
    }

    /** "Still" is sneaking, or having not moved for a while. */
    private static boolean still(ServerPlayer p) {
        // Ten consecutive unmoving ticks, half a second at 20 ticks per second, reach the
        // threshold.
        return p.m_6047_() || STILL.getOrDefault(p.m_20148_(), 0) >= 10;
    }

    /* ---- combat --------------------------------------------------------------- */

    private static void hurt(LivingHurtEvent e) {
        // One listener handles both sides: when a player hits a player, the attacker's bonuses
        // scale the amount first, then the victim's defences reduce the scaled amount. Zero,
        // negative, NaN and infinite amounts fail the check below and are left untouched.
        if (!Skills.on()) return;
        LivingEntity victim = e.getEntity();
        DamageSource src = e.getSource();
        float amt = e.getAmount();
        if (!(amt > 0) || Float.isInfinite(amt)) return;

        // Damage of the thorns type gets no outgoing bonuses and never counts as melee for the
        // victim's defence and reflection.
        boolean thorns = src.m_276093_(DamageTypes.f_268440_);

        // ---- player dealing damage ----
        if (src.m_7639_() instanceof ServerPlayer p && p != victim && !thorns) {
            // Melee means the player is the direct source and the damage carries neither the
            // projectile tag nor the blast tag used below.
            boolean melee = src.m_7640_() == p && !src.m_269533_(DamageTypeTags.f_268524_) && !src.m_269533_(DamageTypeTags.f_268415_);
            // Bonuses add into one multiplier, e.g. MELEE 0.2 against an infected victim with
            // VS_INFECTED 0.3 gives 1.5; RANGED_STILL counts only for ranged hits while still.
            double mult = 1 + (melee ? st(p, SkillTree.Stat.MELEE)
                    : st(p, SkillTree.Stat.RANGED) + (still(p) ? st(p, SkillTree.Stat.RANGED_STILL) : 0D));
            if (infected(victim)) mult += st(p, SkillTree.Stat.VS_INFECTED);
            if (victim instanceof Player) mult += st(p, SkillTree.Stat.VS_PLAYERS);
            if (npc(victim)) mult += st(p, SkillTree.Stat.VS_NPC);
            // execute: a bonus against anything below 35% health
            if (victim.m_21223_() < victim.m_21233_() * 0.35f) mult += st(p, SkillTree.Stat.EXECUTE);
            // against players only half the bonus gets through
            if (victim instanceof Player) mult = 1 + (mult - 1) / 2;
            // the vs-players line adds another half on top
            if (victim instanceof Player) mult += st(p, SkillTree.Stat.VS_PLAYERS) / 2;
            // Against a player, MELEE 0.2 plus VS_PLAYERS 0.2 gives 1.4, halved to 1.2, plus 0.1
            // gives 1.3, so VS_PLAYERS lands in full while every other bonus lands at half.
            amt *= mult;
            // Added after the multiplier, so the flat unarmed bonus is never scaled.
            if (melee && p.m_21205_().m_41619_()) amt += st(p, SkillTree.Stat.UNARMED);
            // lifesteal: heal a share of the damage dealt
            double steal = melee ? st(p, SkillTree.Stat.LIFESTEAL) : 0;
            // The heal is capped by the victim's remaining health and uses the amount before any
            // defences of a player victim: 10 damage on a victim with 4 left at LIFESTEAL 0.25
            // heals 1.
            if (steal > 0 && p.m_21223_() < p.m_21233_()) p.m_5634_((float) (Math.min(amt, victim.m_21223_()) * steal));
        }

        // ---- player taking damage ----
        if (victim instanceof ServerPlayer pv) {
            // Recorded before any reduction, so even a hit reduced to nearly nothing restarts the
            // regen delay.
            LAST_HURT.put(pv.m_20148_(), pv.m_9236_().m_46467_());
            // Reductions multiply rather than add: FALL 0.5 followed by LAST_STAND 0.5 leaves 25%
            // of the hit.
            if (src.m_269533_(DamageTypeTags.f_268549_)) amt *= (float) (1 - st(pv, SkillTree.Stat.FALL));
            if (src.m_269533_(DamageTypeTags.f_268745_)) amt *= (float) (1 - st(pv, SkillTree.Stat.FIRE));
            if (src.m_269533_(DamageTypeTags.f_268415_)) amt *= (float) (1 - st(pv, SkillTree.Stat.BLAST));

            Entity attacker = src.m_7639_();
            Entity direct = src.m_7640_();
            // A hit counts as a projectile if tagged so, or if the direct entity differs from the
            // attacker and it is not a blast.
            boolean projectile = src.m_269533_(DamageTypeTags.f_268524_)
                    || (direct != null && attacker != null && direct != attacker && !src.m_269533_(DamageTypeTags.f_268415_));
            if (projectile) {
                amt *= (float) (1 - st(pv, SkillTree.Stat.PROJECTILE_DEF));
            } else if (attacker instanceof LivingEntity la && direct == attacker && la != pv && !thorns) {
                // Only a living attacker hitting directly, other than the player and not thorns
                // damage, triggers melee defence and reflection.
                amt *= (float) (1 - st(pv, SkillTree.Stat.MELEE_DEF));
                // thorns: hurt the attacker for hitting you (scales with the incoming hit)
                double back = st(pv, SkillTree.Stat.THORNS);
                // Reflection uses the amount after MELEE_DEF but before LAST_STAND: 10 incoming at
                // MELEE_DEF 0.2 becomes 8, and THORNS 0.5 returns 4.
                if (back > 0) la.m_6469_(pv.m_269291_().m_269374_(pv), (float) (amt * back));
            }
            // Checked against health before this hit lands: below 30% of max.
            if (pv.m_21223_() < pv.m_21233_() * 0.3f) amt *= (float) (1 - st(pv, SkillTree.Stat.LAST_STAND));
        }
        // Written back on every path that gets here, carrying both the outgoing and incoming
        // changes.
        e.setAmount(amt);
    }

    private static void crit(CriticalHitEvent e) {
        // A crit already exists if vanilla rolled one or an earlier listener allowed it; the
        // chance roll only happens when neither holds and the result is not DENY.
        if (!(e.getEntity() instanceof ServerPlayer p) || !Skills.on()) return;
        double chance = st(p, SkillTree.Stat.CRIT_CHANCE);
        double more = st(p, SkillTree.Stat.CRIT_DAMAGE);
        boolean crit = e.isVanillaCritical() || e.getResult() == Event.Result.ALLOW;
        if (!crit && chance > 0 && e.getResult() != Event.Result.DENY && p.m_217043_().m_188500_() < chance) {
            e.setResult(Event.Result.ALLOW);
            // A forced crit gets at least a 1.5 modifier; CRIT_DAMAGE 0.4 then makes it 2.1.
            e.setDamageModifier(Math.max(1.5f, e.getDamageModifier()));
            crit = true;
        }
        // the crit damage line adds even to another mod's forced crit
        if (crit && more > 0) e.setDamageModifier((float) (e.getDamageModifier() * (1 + more)));
    }

    private static void heal(LivingHealEvent e) {
        if (e.getEntity() instanceof ServerPlayer p && Skills.on()) {
            // Scales every heal event on the player: HEAL_BONUS 0.25 turns 2 into 2.5.
            double b = st(p, SkillTree.Stat.HEAL_BONUS);
            if (b > 0) e.setAmount((float) (e.getAmount() * (1 + b)));
        }
    }

    /** Second Wind: a killing blow leaves the player on their feet, briefly resistant, and enters a cooldown. */
    private static void secondWind(LivingDeathEvent e) {
        // An already cancelled death is left alone, so a higher-priority listener's save is not
        // doubled.
        if (e.isCanceled() || !(e.getEntity() instanceof ServerPlayer p) || !Skills.on()) return;
        double rank = st(p, SkillTree.Stat.SECOND_WIND);
        if (rank <= 0) return;
        if (e.getSource().m_269533_(DamageTypeTags.f_268738_)) return; // void and similar stay final
        long now = p.m_9236_().m_46467_();
        // recently gave up: no Second Wind
        if (now - p.getPersistentData().m_128454_(GAVE_UP) < 400L) return;
        CompoundTag data = Skills.data(p);
        // The stored value is the absolute tick when the cooldown ends, not a duration.
        if (now < data.m_128454_("secondWind")) return; // still on cooldown
        e.setCanceled(true);
        // Restores at least 4, or 30% of max if more: a max of 40 gives 12.
        p.m_21153_(Math.max(4, p.m_21233_() * 0.3f));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 600, 1));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 2));
        // The rank is rounded first: 1 gives 30 minutes, 2 gives 20, 3 or more stay at the
        // 10-minute floor.
        long minutes = Math.max(10, 40 - 10 * Math.round(rank));
        // Minutes become ticks at 60 × 20 per minute, so 30 minutes ends 36000 ticks after now.
        data.m_128356_("secondWind", now + minutes * 60L * 20L);
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 0.8f, 1.3f);
        ((ServerLevel) p.m_9236_()).m_8767_(ParticleTypes.f_123767_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 40, 0.4, 0.8, 0.4, 0.3);
        p.m_5661_(Component.m_237113_("Second Wind! (ready again in " + minutes + " minutes)")
                .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), true);
    }

    /** Heirloom: the held item is kept through death when keepInventory is off. */
    private static void heirloom(LivingDeathEvent e) {
        // This handler has no Skills.on() check; it only needs a positive KEEP_ITEM stat.
        if (e.isCanceled() || !(e.getEntity() instanceof ServerPlayer p)) return;
        if (st(p, SkillTree.Stat.KEEP_ITEM) <= 0) return;
        if (p.m_9236_().m_46469_().m_46207_(GameRules.f_46133_)) return; // it already keeps everything
        if (e.getSource().m_269533_(DamageTypeTags.f_268738_)) return; // void etc.
        ItemStack held = p.m_21205_();
        if (held.m_41619_()) return;
        // The held stack is saved under HEIRLOOM and its slot set to the empty stack, so the item
        // lives only in the saved tag until onClone gives it back.
        p.getPersistentData().m_128365_(HEIRLOOM, held.m_41739_(new CompoundTag()));
        p.m_150109_().m_6836_(p.m_150109_().f_35977_, ItemStack.f_41583_);
    }

    /* ---- survival ------------------------------------------------------------- */

    private static void tick(TickEvent.PlayerTickEvent e) {
        // Only the END phase of a living server player runs, once per tick.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p) || !Skills.on() || !p.m_6084_()) return;
        UUID id = p.m_20148_();
        // movement tracking for still()
        Vec3 pos = p.m_20182_();
        Vec3 was = LAST_POS.put(id, pos);
        // The counter grows while the squared distance moved stays under 1.0E-4 (0.01 blocks) and
        // resets otherwise, including on the first tick with no stored position.
        STILL.put(id, was != null && was.m_82557_(pos) < 1.0E-4 ? STILL.getOrDefault(id, 0) + 1 : 0);
        // hunger: spend a fraction less of every point of exhaustion
        FoodData fd = p.m_36324_();
        float ex = fd.m_150380_();
        Float last = LAST_EXHAUSTION.get(id);
        double less = st(p, SkillTree.Stat.HUNGER) + (p.m_20142_() ? st(p, SkillTree.Stat.SPRINT_HUNGER) : 0D);
        // Only the rise since last tick is cut, at most by 75%: last 1.0, now 1.4, reduction 0.5
        // gives 1.2. When the value falls, nothing is trimmed and the lower value is stored.
        if (last != null && ex > last && less > 0) {
            ex = (float) (ex - (ex - last) * Math.min(0.75, less));
            fd.m_150378_(ex);
        }
        // Storing the trimmed value keeps the next tick's difference to new exhaustion only.
        LAST_EXHAUSTION.put(id, ex);
        // breath: a chance to regain air while under water
        double breath = st(p, SkillTree.Stat.BREATH);
        // The chance per tick is half the stat: BREATH 0.4 adds one point of air on 20% of ticks.
        if (breath > 0 && p.m_5842_() && p.m_20146_() < p.m_6062_()
                && p.m_217043_().m_188500_() < breath * 0.5) {
            p.m_20301_(p.m_20146_() + 1);
        }
        // regeneration
        if (p.f_19797_ % 20 != 0) return;
        double regen = st(p, SkillTree.Stat.REGEN);
        long now = p.m_9236_().m_46467_();
        // Needs room to heal, a food value of at least 6, and more than 100 units of now since the
        // last hurt; if any fails, REGEN_LEFT keeps its remainder.
        if (regen > 0 && p.m_21223_() < p.m_21233_() && fd.m_38702_() >= 6
                && now - LAST_HURT.getOrDefault(id, 0L) > 100) {
            // REGEN 1.8 earns 0.03 a second; after 17 passes left is 0.51, so 0.5 heals and 0.01
            // carries over.
            double left = REGEN_LEFT.getOrDefault(id, 0D) + regen / 60.0; // regen/60 health per second
            if (left >= 0.5) {
                // floor(left × 2) / 2 rounds down to a half point, so heals come in steps of 0.5.
                p.m_5634_((float) Math.floor(left * 2) / 2);
                left -= Math.floor(left * 2) / 2;
            }
            REGEN_LEFT.put(id, left);
        }
    }

    private static void eat(LivingEntityUseItemEvent.Finish e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // Like heirloom, this and the other handlers from here on skip the Skills.on() check.
        double bonus = st(p, SkillTree.Stat.FOOD_BONUS);
        if (bonus <= 0) return;
        ItemStack food = e.getItem();
        FoodProperties fp = food.getFoodProperties(p);
        if (fp == null) return;
        double more = fp.m_38744_() * bonus;
        // Fractions round by chance: nutrition 6 at bonus 0.25 is 1.5, giving 1 for sure and a 50%
        // chance of 2.
        int whole = (int) Math.floor(more) + (p.m_217043_().m_188500_() < (more - Math.floor(more)) ? 1 : 0);
        if (whole > 0) p.m_36324_().m_38707_(whole, fp.m_38745_());
    }

    private static void visibility(LivingEvent.LivingVisibilityEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        double s = st(p, SkillTree.Stat.STEALTH);
        // Visibility is multiplied by 1 − STEALTH, so 0.3 leaves 0.7.
        if (s > 0) e.modifyVisibility(1 - s);
    }

    /* ---- digging -------------------------------------------------------------- */

    private static void breakSpeed(PlayerEvent.BreakSpeed e) {
        Player p = e.getEntity();
        BlockState s = e.getState();
        ItemStack tool = p.m_21205_();
        double bonus = 0;
        // Only the first matching tag and tool pair counts, tried pickaxe, then axe, then shovel;
        // the held tool must support that dig action.
        if (s.m_204336_(BlockTags.f_144282_) && tool.canPerformAction(ToolActions.PICKAXE_DIG)) {
            bonus = st(p, SkillTree.Stat.MINING);
        } else if (s.m_204336_(BlockTags.f_144280_) && tool.canPerformAction(ToolActions.AXE_DIG)) {
            bonus = st(p, SkillTree.Stat.CHOP);
        } else if (s.m_204336_(BlockTags.f_144283_) && tool.canPerformAction(ToolActions.SHOVEL_DIG)) {
            bonus = st(p, SkillTree.Stat.DIG);
        }
        // Speed is multiplied, so a bonus of 0.5 makes digging 1.5 times as fast.
        if (bonus > 0) e.setNewSpeed((float) (e.getNewSpeed() * (1 + bonus)));
    }

    private static void broke(BlockEvent.BreakEvent e) {
        // Returns on a cancelled break, so these bonus drops never appear for a block that is not
        // broken.
        if (e.isCanceled() || !(e.getPlayer() instanceof ServerPlayer p) || p.m_7500_() || !Skills.on()) return;
        if (!(e.getLevel() instanceof ServerLevel sl)) return;
        BlockState s = e.getState();
        BlockPos pos = e.getPos();
        ItemStack tool = p.m_21205_();

        if (s.m_204336_(Tags.Blocks.ORES)) {
            double c = st(p, SkillTree.Stat.ORE_DOUBLE);
            // Ore doubling needs the tool to pass m_41735_ for this state and the f_44985_
            // enchantment level on it to be zero.
            if (c > 0 && p.m_217043_().m_188500_() < c && tool.m_41735_(s)
                    && EnchantmentHelper.m_44843_(Enchantments.f_44985_, tool) == 0) {
                // A second drop list is rolled with the tool and the block entity at pos, and each
                // stack is spawned at the block.
                List<ItemStack> drops = Block.m_49874_(s, sl, pos, sl.m_7702_(pos), p, tool);
                for (ItemStack d : drops) Block.m_49840_(sl, pos, d);
                sl.m_8767_(ParticleTypes.f_123748_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 6, 0.3, 0.3, 0.3, 0);
            }
        } else if (s.m_204336_(BlockTags.f_13106_)) {
            double c = st(p, SkillTree.Stat.LOG_EXTRA);
            // Logs give one extra item of the block's own item.
            if (c > 0 && p.m_217043_().m_188500_() < c) Block.m_49840_(sl, pos, new ItemStack(s.m_60734_().m_5456_()));
        } else if (s.m_60734_() instanceof CropBlock crop && crop.m_52307_(s)) {
            double c = st(p, SkillTree.Stat.CROP_EXTRA);
            if (c > 0 && p.m_217043_().m_188500_() < c) {
                List<ItemStack> drops = Block.m_49874_(s, sl, pos, null, p, tool);
                if (!drops.isEmpty()) Block.m_49840_(sl, pos, drops.get(0).m_41777_());
            }
        }
    }

    /* ---- other -------------------------------------------------------------- */

    private static void twins(BabyEntitySpawnEvent e) {
        // Needs a player cause and a child; the chance roll comes before the checks that both
        // parents are Animals.
        if (!(e.getCausedByPlayer() instanceof ServerPlayer p) || e.getChild() == null) return;
        double c = st(p, SkillTree.Stat.TWINS);
        if (c <= 0 || p.m_217043_().m_188500_() >= c) return;
        if (!(e.getParentA() instanceof Animal a) || !(e.getParentB() instanceof Animal b)) return;
        if (!(a.m_9236_() instanceof ServerLevel sl)) return;
        // The twin is made from parent A with B, flagged via m_6863_(true), placed at A's
        // coordinates and added to A's level.
        AgeableMob twin = a.m_142606_(sl, b);
        if (twin == null) return;
        twin.m_6863_(true);
        twin.m_7678_(a.m_20185_(), a.m_20186_(), a.m_20189_(), 0, 0);
        sl.m_47205_(twin);
        sl.m_8767_(ParticleTypes.f_123750_, a.m_20185_(), a.m_20186_() + 0.8, a.m_20189_(), 5, 0.4, 0.3, 0.4, 0);
    }

    private static void fished(ItemFishedEvent e) {
        // Only the first catch is copied, and it goes straight to the player.
        if (!(e.getEntity() instanceof ServerPlayer p) || e.getDrops().isEmpty()) return;
        double c = st(p, SkillTree.Stat.FISH_EXTRA);
        if (c > 0 && p.m_217043_().m_188500_() < c)
            ItemHandlerHelper.giveItemToPlayer(p, e.getDrops().get(0).m_41777_());
    }

    private static void xp(PlayerXpEvent.XpChange e) {
        // Only positive gains are scaled, rounded to nearest: 7 at VANILLA_XP 0.3 gives 9.
        if (e.getAmount() <= 0 || !(e.getEntity() instanceof ServerPlayer p)) return;
        double b = st(p, SkillTree.Stat.VANILLA_XP);
        if (b > 0) e.setAmount((int) Math.round(e.getAmount() * (1 + b)));
    }

    private static void xpDrop(LivingExperienceDropEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        double keep = st(p, SkillTree.Stat.KEEP_XP);
        // KEEP_XP 0.5 on 15 dropped points leaves 8, since 7.5 rounds up.
        if (keep > 0) e.setDroppedExperience((int) Math.round(e.getDroppedExperience() * (1 - keep)));
    }

    /* ---- death -------------------------------------------------------------- */

    private static void onClone(PlayerEvent.Clone e) {
        // Only clones made by death run; the heirloom part runs even when Skills.on() is false, so
        // a saved stack still returns.
        if (!e.isWasDeath() || !(e.getEntity() instanceof ServerPlayer np)) return;
        Player old = e.getOriginal();
        // heirloom comes back in your hand
        if (old.getPersistentData().m_128441_(HEIRLOOM)) {
            ItemStack s = ItemStack.m_41712_(old.getPersistentData().m_128469_(HEIRLOOM));
            // The key is removed on the old instance whether or not the stack turned out empty.
            old.getPersistentData().m_128473_(HEIRLOOM); // clear on the old instance either way
            if (!s.m_41619_()) {
                // The stack goes into the selected slot if that slot is empty, otherwise into the
                // inventory.
                if (np.m_150109_().m_8020_(np.m_150109_().f_35977_).m_41619_())
                    np.m_150109_().m_6836_(np.m_150109_().f_35977_, s);
                else
                    ItemHandlerHelper.giveItemToPlayer(np, s);
                np.m_5661_(Component.m_237113_("Heirloom: " + s.m_41786_().getString() + " came back with you.")
                        .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            }
        }
        // Level restore is skipped when skills are off or the keepInventory rule is on.
        if (!Skills.on() || np.m_9236_().m_46469_().m_46207_(GameRules.f_46133_)) return;
        double keep = Skills.stat(np.m_20148_(), SkillTree.Stat.KEEP_XP);
        // Levels are floored: 23 on the old instance at KEEP_XP 0.4 gives back 9.
        int levels = (int) Math.floor(old.f_36078_ * keep);
        if (levels > 0) np.m_6749_(levels);
    }

    /** Respawn kit tiers; each rank of the kit line hands out one more row. */
    private static final ItemStack[][] KIT = {
            {new ItemStack(Items.f_42406_, 4)},
            {new ItemStack(Items.f_42000_, 8)},
            {new ItemStack(Items.f_42425_)},
            {new ItemStack(Items.f_42407_), new ItemStack(Items.f_42408_)},
            {new ItemStack(Items.f_42580_, 8), new ItemStack(Items.f_42427_)},
            {new ItemStack(Items.f_42383_)},
            {new ItemStack(Items.f_42462_), new ItemStack(Items.f_42463_)},
            {new ItemStack(Items.f_42385_), new ItemStack(Items.f_42740_)},
    };

    /** Respawn: restores attributes and health, then hands out the kit. Armor goes into an empty
     *  slot, everything else into the inventory. */
    private static void respawn(PlayerEvent.PlayerRespawnEvent e) {
        // Skipped for the return from the End and when skills are off.
        if (e.isEndConquered() || !(e.getEntity() instanceof ServerPlayer p) || !Skills.on()) return;
        Skills.applyAttributes(p);
        p.m_21153_(p.m_21233_());
        // The rank is rounded and capped by KIT's eight rows: rank 5 hands out rows 0 to 4.
        int kit = (int) Math.round(st(p, SkillTree.Stat.RESPAWN_KIT));
        // At rank 6 or more the single item of row 2 is skipped; at 8 or more so is the second
        // item of row 4.
        boolean upgraded = kit >= 6;
        boolean netherite = kit >= 8;
        for (int tier = 0; tier < Math.min(kit, KIT.length); tier++) {
            for (ItemStack s : KIT[tier]) {
                // higher ranks leave out items that later tiers replace
                if (upgraded && (s.m_150930_(Items.f_42425_) || (netherite && s.m_150930_(Items.f_42427_))))
                    continue;
                ItemStack give = s.m_41777_();
                EquipmentSlot slot = Mob.m_147233_(give);
                // Only armor-type slots that are empty get equipped; anything else, including
                // armor for a filled slot, goes to the inventory.
                if (slot.m_20743_() == EquipmentSlot.Type.ARMOR && p.m_6844_(slot).m_41619_())
                    p.m_8061_(slot, give);
                else
                    ItemHandlerHelper.giveItemToPlayer(p, give);
            }
        }
        int fed = (int) Math.round(st(p, SkillTree.Stat.RESPAWN_FED));
        if (fed >= 1) p.m_36324_().m_38705_(20); // full food bar
        if (fed >= 2) p.m_36324_().m_38717_(20.0f); // and full saturation
        // Ranks are rounded; each rank of shield or regen is 20 ticks of effect, shield at
        // amplifier 1 and regen at 0.
        int shield = (int) Math.round(st(p, SkillTree.Stat.RESPAWN_SHIELD));
        int regen = (int) Math.round(st(p, SkillTree.Stat.RESPAWN_REGEN));
        if (shield > 0)
            p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, shield * 20, 1));
        if (regen > 0)
            p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, regen * 20, 0));
    }

    /** Drop the runtime state kept for a player. */
    static void forget(UUID id) {
        // Clears all five maps for the player; the persistent-data keys and the Second Wind
        // cooldown in Skills.data are not touched.
        LAST_EXHAUSTION.remove(id);
        LAST_HURT.remove(id);
        REGEN_LEFT.remove(id);
        LAST_POS.remove(id);
        STILL.remove(id);
    }
}
