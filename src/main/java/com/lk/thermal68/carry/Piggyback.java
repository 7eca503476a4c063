package com.lk.thermal68.carry;

import java.lang.reflect.Method;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.ModList;

/**
 * **Carry a friend, on your back.** Carry On puts a player in your arms; {@link #key} turns that
 * into a piggyback: Carry On lets go and they stay your <em>passenger</em>, riding on your back.
 * Press again to set them down. They can also sneak to climb off.
 *
 * <p>While someone is on your back you're slowed and can't wear a backpack. {@link #position} places
 * the rider behind you.
 */
public final class Piggyback {

    private Piggyback() {}

    /** Hooks the tick, dismount and death listeners onto the Forge event bus. */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Piggyback::tick);
        MinecraftForge.EVENT_BUS.addListener(Piggyback::dismounted);
        // A carrier who dies drops whoever is on their back.
        MinecraftForge.EVENT_BUS.addListener((LivingDeathEvent e) -> {
            // Only on the server, and only for a true piggyback; an arms-carry is left to Carry
            // On.
            if (e.getEntity() instanceof Player p && !p.m_9236_().f_46443_) {
                Player r = rider(p);
                if (r != null && onBack(p, r)) r.m_8127_();
            }
        });
    }

    /**
     * True while {@code rider} sits on {@code carrier}'s back: a player riding a player, Carry On is
     * present, and the carrier isn't holding anyone in their arms.
     */
    public static boolean onBack(Entity carrier, Entity rider) {
        // When the carrier also holds someone in their arms this is false, so an arms-carry and a
        // piggyback never count at the same time.
        return carrier instanceof Player c
                && rider instanceof Player && rider.m_20202_() == carrier && carryOn() && !inArms(c);
    }

    /**
     * Places a player rider on their carrier. True when we moved the rider for this pair, false when
     * it's not ours to place.
     */
    public static boolean position(Entity carrier, Entity rider, Entity.MoveFunction move) {
        // Carried on a stretcher: further behind you.
        if (carrier instanceof Player c && rider instanceof Player && rider.m_20202_() == carrier
                && stretcher(c)) {
            // The offset is turned by the body yaw, so at yaw 0 it stays unrotated along -Z.
            Vec3 back = new Vec3(0.0, 0.0, -1.1).m_82524_((float) Math.toRadians(-c.f_20883_));
            move.m_20372_(rider, c.m_20185_() + back.f_82479_, c.m_20186_() + 0.55, c.m_20189_() + back.f_82481_);
            return true;
        }
        if (!onBack(carrier, rider)) return false;
        Player c = (Player) carrier;
        // Just behind your body, turned with your body yaw.
        Vec3 back = new Vec3(0.0, 0.0, -0.34).m_82524_((float) Math.toRadians(-c.f_20883_));
        // Lower while you sneak, lowest while you swim or glide.
        double up = c.m_6047_() ? 0.2 : (c.m_6069_() || c.m_21255_()) ? 0.1 : 0.42;
        move.m_20372_(rider, c.m_20185_() + back.f_82479_, c.m_20186_() + up, c.m_20189_() + back.f_82481_);
        return true;
    }

    /** Stretcher carrying; not available, so always false. */
    private static boolean stretcher(Player c) {
        return false;
    }

    /**
     * The keybind. Cycles whoever you're carrying: in your arms → piggyback; on your back → down.
     */
    public static void key(ServerPlayer p) {
        Player rider = rider(p);
        if (!carryOn()) { p.m_5661_(Component.m_237113_("Carrying on your back needs Carry On.").m_130940_(ChatFormatting.RED), true); return; }
        if (rider == null) {
            p.m_5661_(Component.m_237113_("Pick a player up first (Carry On: sneak + right-click them with empty hands).").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // An arms-carry takes precedence. If the rider is neither in your arms nor on your back,
        // the press does nothing.
        if (inArms(p)) {
            // In arms → on back.
            if (!letGo(p)) return;                                        // drop the arms-carry, keep the rider
            // Tell clients the rider is still your passenger.
            p.m_284548_().m_7726_().m_8394_(p, new ClientboundSetPassengersPacket(p));
            // No backpack with someone on your back: lay it down first.
            boolean bag = putDownBackpack(p);
            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11678_, SoundSource.PLAYERS, 1.0F, 0.8F);
            p.m_5661_(Component.m_237113_("Carrying " + rider.m_7755_().getString() + " on your back"
                    + (bag ? " (backpack put down)" : "") + ". Press again to set them down.").m_130940_(ChatFormatting.YELLOW), true);
            rider.m_5661_(Component.m_237113_("You're on " + p.m_7755_().getString() + "'s back (sneak to climb off).").m_130940_(ChatFormatting.YELLOW), true);
            slow(p);
        } else if (onBack(p, rider)) {
            // On your back → press → set them down on the ground.
            setDown(p, rider);
        }
    }

    /**
     * You let go of whoever you're carrying. In your arms (Carry On): clear the carry and put them
     * down in front of you. On your back: set them down behind you.
     */
    public static void drop(ServerPlayer p) {
        Player rider = rider(p);
        if (rider == null) {
            if (carryOn() && inArms(p)) letGo(p);
            p.m_5661_(Component.m_237113_("You're not carrying anyone.").m_130940_(ChatFormatting.GRAY), true);
            // Even with no rider, re-sync to clear a stale arms-carry and resend the passenger
            // list.
            sync(p, null);
            return;
        }
        if (carryOn() && inArms(p)) {
            letGo(p);
            // Zet ze neer recht voor je voeten.
            place(p, rider, 0.9);
            p.m_5661_(Component.m_237113_("Put " + rider.m_7755_().getString() + " down.").m_130940_(ChatFormatting.GRAY), true);
        } else {
            setDown(p, rider);
        }
    }

    /** Piggyback dismount: set the rider down behind you. */
    private static void setDown(ServerPlayer p, Player rider) {
        place(p, rider, -0.9);  // achter je, niet voor je neus
        p.m_5661_(Component.m_237113_("Set " + rider.m_7755_().getString() + " down.").m_130940_(ChatFormatting.GRAY), true);
    }

    /**
     * Zet rider op de grond, {@code ahead} blokken voor (+) of achter (−) {@code p}, met je mee-gedraaid.
     * Is daar geen ruimte, dan waar {@code p} staat. Daarna een kleine plof en een sync.
     */
    private static void place(ServerPlayer p, Player rider, double ahead) {
        rider.m_8127_();                                    // dismount them first
        Vec3 off = new Vec3(0, 0, ahead).m_82524_((float) Math.toRadians(-p.f_20883_));
        Vec3 at = p.m_20182_().m_82549_(off);
        BlockPos fp = BlockPos.m_274446_(at);
        Level lvl = p.m_9236_();
        // Both the foot block and the block above it need an empty collision shape. Otherwise the
        // rider goes to the carrier's own position.
        if (!lvl.m_8055_(fp).m_60812_(lvl, fp).m_83281_() || !lvl.m_8055_(fp.m_7494_()).m_60812_(lvl, fp.m_7494_()).m_83281_()) {
            at = p.m_20182_();                              // geen ruimte; zet ze neer waar je staat
        }
        // A server rider is moved through its connection and turned to the carrier's yaw, so both
        // face the same way.
        if (rider instanceof ServerPlayer sr) sr.f_8906_.m_9774_(at.f_82479_, at.f_82480_, at.f_82481_, p.m_146908_(), sr.m_146909_());
        else rider.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11678_, SoundSource.PLAYERS, 1.0F, 1.1F);
        sync(p, rider);
    }

    /** When a player climbs off a player carrier, re-sync both clients. */
    private static void dismounted(net.minecraftforge.event.entity.EntityMountEvent e) {
        // Client-side events are ignored; the sync is sent from the server.
        if (!e.isDismounting() || e.getLevel().f_46443_) return;
        if (!(e.getEntityBeingMounted() instanceof ServerPlayer carrier) || !(e.getEntityMounting() instanceof Player dropped)) return;
        // Re-sync ONE TICK later: the event fires before the rider's vehicle is cleared, so right now
        // f_20202_ still points at the carrier.
        MinecraftServer srv = carrier.m_20194_();
        if (srv == null) return;
        srv.m_6937_(new net.minecraft.server.TickTask(srv.m_129921_() + 1, () -> {
            // The task runs a tick later, so the carrier may have left or the rider may have
            // mounted again; skip the sync in either case.
            if (carrier.m_213877_() || dropped.m_20202_() == carrier) return;   // gone, or still riding
            sync(carrier, dropped);
        }));
    }

    private static void sync(ServerPlayer carrier, Player rider) {
        // Carry On still has someone in your arms though nobody rides you: clear it.
        if (carryOn() && inArms(carrier) && rider(carrier) == null) letGo(carrier);
        ServerLevel lvl = carrier.m_284548_();
        lvl.m_7726_().m_8394_(carrier, new ClientboundSetPassengersPacket(carrier));
        // Only a rider that is no longer riding anything and not removed gets the position update.
        if (rider instanceof ServerPlayer sr && sr.m_20202_() == null && !sr.m_213877_()) {
            // Stuur de rider (en zijn eigen client) een teleport naar zijn nieuwe plek.
            sr.m_284548_().m_7726_().m_8394_(sr, new ClientboundTeleportEntityPacket(sr));
            // The rider is sent to its current position again, so its own client lands where the
            // server put it.
            sr.f_8906_.m_9774_(sr.m_20185_(), sr.m_20186_(), sr.m_20189_(), sr.m_146908_(), sr.m_146909_());
        }
    }

    /** Slowness while carrying someone on your back. */
    private static void slow(ServerPlayer carrier) {
        // Amplifier 1 is Slowness II; 40 ticks is two seconds. Ambient and particles are off, and
        // the icon stays on.
        carrier.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, false, true));  // SLOWNESS
    }

    private static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        // The check runs every 10 ticks while Slowness lasts 40 ticks, so the effect is renewed
        // long before it can lapse.
        if (p.f_19797_ % 10 != 0) return;
        // A cheap check first: most players carry nobody.
        if (p.m_20197_().isEmpty()) return;              // alleen bewaken wie wat vervoert
        Player rider = rider(p);
        if (rider == null || !onBack(p, rider)) return;
        slow(p);
        // Geen rugzak op je rug terwijl er iemand zit: zet 'm neer (elke ~1s).
        if (p.f_19797_ % 20 == 0 && putDownBackpack(p)) {
            p.m_5661_(Component.m_237113_("You can't wear a backpack with someone on your back: put it down.").m_130940_(ChatFormatting.YELLOW), true);
        }
    }

    /** Is dit een Sophisticated Backpacks-rugzak? */
    static boolean isBackpack(net.minecraft.world.item.ItemStack s) {
        if (s.m_41619_()) return false;
        // An unregistered item has no key and is not a backpack. Both the namespace and the class
        // name must match.
        ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(s.m_41720_());
        return id != null && id.m_135827_().equals("sophisticatedbackpacks")
                && s.m_41720_().getClass().getSimpleName().contains("BackpackItem");
    }

    /**
     * Zet elke gedragen rugzak op de grond: uit de chest-armor-slot en uit de curios-slots.
     * Geeft true als er een gevonden werd.
     */
    static boolean putDownBackpack(ServerPlayer p) {
        boolean[] any = {false};
        net.minecraft.world.item.ItemStack chest = p.m_6844_(net.minecraft.world.entity.EquipmentSlot.CHEST);
        // Copy the stack before emptying the slot, since the slot's stack is replaced.
        if (isBackpack(chest)) { net.minecraft.world.item.ItemStack bag = chest.m_41777_(); p.m_8061_(net.minecraft.world.entity.EquipmentSlot.CHEST, net.minecraft.world.item.ItemStack.f_41583_); putDown(p, bag); any[0] = true; }
        java.util.List<net.minecraft.world.item.ItemStack> fromCurios = new java.util.ArrayList<>();
        // Copies are gathered while walking the curios slots and placed only after the walk ends.
        com.lk.electrical68.compat.CuriosItems.forEach(p, (slot, s, replace) -> { if (!isBackpack(s)) return; fromCurios.add(s.m_41777_()); replace.accept(net.minecraft.world.item.ItemStack.f_41583_); });
        for (net.minecraft.world.item.ItemStack bag : fromCurios) { putDown(p, bag); any[0] = true; }
        return any[0];
    }

    /** Plaats één rugzak op de grond via z'n eigen tryPlace; lukt dat niet, laat 'm dan vallen. */
    private static void putDown(ServerPlayer p, net.minecraft.world.item.ItemStack bag) {
        ServerLevel lvl = p.m_284548_();
        Direction f = p.m_6350_();
        BlockPos eye = p.m_20183_();
        // Candidate spots: one ahead, one to each side, two ahead, and one ahead and to the side.
        BlockPos[] positions = { eye.m_121945_(f), eye.m_121945_(f.m_122427_()), eye.m_121945_(f.m_122428_()),
                eye.m_5484_(f, 2), eye.m_121945_(f).m_121945_(f.m_122427_()) };
        try {
            Method place = bag.m_41720_().getClass().getMethod("tryPlace",
                    Player.class, Direction.class, net.minecraft.world.item.context.BlockPlaceContext.class);
            for (BlockPos p0 : positions) {
                BlockPos car = p0;
                // Drop at most three blocks while the block below can be replaced, so the bag
                // lands near the ground without falling far.
                for (int i = 0; i < 3 && lvl.m_8055_(car.m_7495_()).m_247087_(); i++) car = car.m_7495_();   // zak tot op de grond (max 3)
                // If the spot is occupied, try one block higher. If that is occupied too, skip
                // this candidate.
                if (!lvl.m_8055_(car).m_247087_()) { car = car.m_7494_(); if (!lvl.m_8055_(car).m_247087_()) continue; }
                // Aim at the top face of the block under the chosen spot, as if clicking it from
                // above.
                BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(car.m_7495_()).m_82520_(0, 0.5, 0), Direction.UP, car.m_7495_(), false);
                // Each attempt gets a copy, so a failed attempt never uses up the stack that is
                // later dropped.
                net.minecraft.world.item.ItemStack one = bag.m_41777_();
                Object r = place.invoke(bag.m_41720_(), p, f.m_122424_(), new net.minecraft.world.item.context.BlockPlaceContext(p, net.minecraft.world.InteractionHand.MAIN_HAND, one, hit));
                // Only SUCCESS or CONSUME ends here. Any other result tries the next spot, and if
                // all spots fail the bag is dropped below.
                if (r == net.minecraft.world.InteractionResult.SUCCESS || r == net.minecraft.world.InteractionResult.CONSUME) return;
            }
        } catch (Throwable t) {
            // A missing tryPlace or a failure inside it lands here and falls through to dropping
            // the bag.
            com.lk.thermal68.Thermal68.LOGGER.debug("68 Thermal: couldn't place the backpack ({})", t.toString());
        }
        p.m_7197_(bag, false, false);   // geen plek of geen tryPlace: laat 'm vallen
    }

    // --- Carry On, reflected (so we don't compile against it, works either way) --------------------
    private static boolean tried; private static Method getData, setData, isCarrying, clear; private static Object playerType;
    private static boolean carryOn() {
        // The Carry On lookup runs once. After a failure getData stays null, so every later call
        // answers false without retrying.
        if (tried) return getData != null;
        tried = true;
        // If the mod is not loaded, no Carry On class is ever loaded.
        if (!ModList.get().isLoaded("carryon")) return false;       // gate op de modlijst
        try {
            Class<?> mgr = Class.forName("tschipp.carryon.common.carry.CarryOnDataManager");
            Class<?> data = Class.forName("tschipp.carryon.common.carry.CarryOnData");
            @SuppressWarnings({"unchecked", "rawtypes"}) Object type = Enum.valueOf((Class) Class.forName("tschipp.carryon.common.carry.CarryOnData$CarryType"), "PLAYER");
            getData = mgr.getMethod("getCarryData", Player.class);
            setData = mgr.getMethod("setCarryData", Player.class, data);
            isCarrying = data.getMethod("isCarrying", type.getClass());
            clear = data.getMethod("clear");
            playerType = type;
        } catch (Throwable t) {
            getData = null;
            com.lk.thermal68.Thermal68.LOGGER.warn("68 Thermal: couldn't reach Carry On, carrying on your back is off ({})", t.toString());
        }
        return getData != null;
    }

    /** Are you carrying a player in your ARMS with Carry On? */
    public static boolean inArms(Player p) {
        if (!carryOn()) return false;
        // Any reflective failure counts as "not carrying in arms".
        try { return (Boolean) isCarrying.invoke(getData.invoke(null, p), playerType); }
        catch (Throwable t) { return false; }
    }

    /** Drop the Carry On arms-carry WITHOUT touching the player rider (so we can turn it into a piggyback). */
    private static boolean letGo(Player p) {
        // The data object is cleared in place and then written back; false on any failure, and
        // then key() leaves the carry unchanged.
        try { Object d = getData.invoke(null, p); clear.invoke(d); setData.invoke(null, p, d); return true; }
        catch (Throwable t) { return false; }
    }

    /** The first player riding you, if any. */
    public static Player rider(Player carrier) {
        // Non-player passengers are skipped; null when no player rides.
        for (Entity e : carrier.m_20197_()) if (e instanceof Player pl) return pl;
        return null;
    }
}
