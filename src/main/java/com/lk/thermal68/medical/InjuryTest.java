/*
 * Registers an operator-only server command that lists, applies and clears test injuries on a
 * player, but only when the prototype_pain mod is loaded. The INJURIES table drives the list
 * output, the name suggestions and the default amounts, and it decides whether apply sends an
 * injury to limb() for each chosen limb or to body() once. Most changes reach the player's pain
 * data through PainData or through invoke, which finds a public method by name and argument types
 * and calls it reflectively. Failed lookups or calls are passed over without any message. heal
 * resets the mod's values and then this code's own stores.
 */
package com.lk.thermal68.medical;

import com.lk.thermal68.injury.CardiacArrest;
import com.lk.thermal68.injury.ExtraInjuries;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.ModList;

/**
 * Gives players injuries to see how treatment reacts, and a way to make them well again.
 *
 * This changes real injuries on real players, so the command needs permission level 2, or the
 * single player owner.
 *
 *   /prototypepaintest list                       - every injury there is
 *   /prototypepaintest apply <player> <limb> <injury> [amount]
 *   /prototypepaintest heal <player>              - all better
 *
 * What counts as an amount depends on the injury - see the list. For limb injuries the limb is
 * just one of them, or "random" (or "body"), or "all" for the same injury on every limb.
 */
public final class InjuryTest {

    /**
     * Every injury the command knows, with what its amount means, its default amount and
     * whether it goes on a limb or the body.
     */
    private static final Map<String, String[]> INJURIES = new LinkedHashMap<>();

    static {
        // name -> { what it is, default amount, limb or body }
        put("dislocation", "how dislocated, 0-100", "100", "limb");
        // Each entry's third value routes it: "limb" entries are applied to every limb chosen by
        // apply, and "body" entries ignore the limb argument and run once.
        put("fracture", "how broken, 0-100", "100", "limb");
        // Bullet, shrapnel and arrow amounts are rounded and raised to at least 1 in limb(), so
        // 0.4 still lodges one.
        put("bullet", "lodged bullets (68's, needs forceps or fingers to get out)", "1", "limb");
        put("shrapnel", "pieces of shrapnel (Prototype Pain's own)", "1", "limb");
        // The litres-a-minute amount is divided by 1200 before it is added, so the default 0.5
        // becomes about 0.000417 in the stored rate.
        put("bleed", "bleeding, litres a minute", "0.5", "limb");
        put("pain", "pain, 0-100", "50", "limb");
        put("cut", "skin damage, 0-100", "50", "limb");
        put("muscle", "muscle damage, 0-100", "50", "limb");
        put("infection", "infection, 0-100", "50", "limb");
        // The "(no amount)" prefix is checked in apply to leave the amount out of the
        // confirmation; the default "1" only fills the slot.
        put("amputate", "(no amount) cut the limb off", "1", "limb");

        // These damage entries pass the amount to the mod's own damage handlers through invoke
        // instead of setting values.
        put("blunt", "a blunt hit of this many damage (Prototype Pain's own handling)", "8", "limb");
        put("gunshot", "a gunshot of this many damage on that limb (Prototype Pain's own handling)", "10", "limb");
        put("arrow", "embedded arrows (Extra injuries; pull them out from the health screen)", "1", "limb");
        // The degree thresholds are not applied here; the raw amount goes to ExtraInjuries under
        // the key "burn".
        put("burn", "burn, 0-100 (over 5: 1st degree, over 35: 2nd, over 70: 3rd)", "50", "limb");
        put("frostbite", "frostbite, 0-100 (over 25: frostnip, over 50: frostbite, over 75: severe); hands, feet, head",
                "70", "limb");

        // Stored as a fraction: 20 adds 0.2 and the total is capped at 1.
        put("hearing", "hearing loss, % of your hearing", "20", "body");
        put("deafness", "hearing below 0%, how far (150 = deaf for good)", "60", "body");
        put("brain", "brain damage, 0-100", "20", "body");
        put("bloodloss", "litres of blood lost", "1", "body");
        put("unconscious", "set consciousness to this, 0-100", "5", "body");
        put("internal", "internal bleeding", "0.5", "body");
        put("hemothorax", "blood in the chest", "30", "body");
        put("shock", "shock", "50", "body");
        put("oxygen", "set oxygen to this, 0-100", "50", "body");
        put("temperature", "set body temperature to this, deg C", "34", "body");
        put("dirt", "dirtiness, 0-100", "60", "body");
        // body() divides by 0.4 before injecting, so the default 40 passes 100 to
        // Adrenaline.inject.
        put("adrenaline", "adrenaline (as if injected)", "40", "body");
        put("opioids", "opioids in the blood", "40", "body");
        put("blind_left", "(no amount) lose the left eye", "1", "body");
        put("blind_right", "(no amount) lose the right eye", "1", "body");
        put("mouth", "(no amount) lose the jaw", "1", "body");

        put("explosion", "an explosion of this many damage", "10", "body");
        put("fall", "a fall of this many damage", "8", "body");
        put("fire", "burns of this many damage", "6", "body");
        put("concussion", "concussion, 0-100 (over 15: you feel it, over 40: you get sick)", "60", "body");
        // Both heart entries call CardiacArrest with the tag "test"; restart passes null as its
        // second argument.
        put("arrest", "(no amount) stop the heart (cardiac arrest: needs CPR or a defibrillator)", "1", "body");
        put("restart", "(no amount) restart a stopped heart", "1", "body");
    }

    /**
     * Stores {description, default, where} at indices 0, 1 and 2, which list and apply read; a
     * repeated name replaces the old array but keeps its place in the map's order.
     */
    private static void put(String name, String what, String def, String where) {
        INJURIES.put(name, new String[]{what, def, where});
    }

    /**
     * Only static members; never instantiated.
     */
    private InjuryTest() {
    }

    /**
     * Without prototype_pain the listener is never added, so the command does not exist at all;
     * each call adds another listener to the Forge event bus.
     */
    public static void register() {
        if (!ModList.get().isLoaded("prototype_pain")) {
            return;
        }
        MinecraftForge.EVENT_BUS.addListener(InjuryTest::commands);
    }

    /**
     * OP, or the server owner in single player.
     */
    private static boolean allowed(CommandSourceStack s) {
        // Passes for permission level 2, or when the source entity is a ServerPlayer whose game
        // profile passes the server's m_7779_ check.
        return s.m_6761_(2)
                || (s.m_81373_() instanceof ServerPlayer p
                && s.m_81377_().m_7779_(p.m_36316_()));
    }

    /**
     * Builds a new list on each call: the lower-cased PainData limbs, then body, random and all;
     * used for suggestions and for the unknown-limb error.
     */
    private static List<String> limbNames() {
        List<String> l = new ArrayList<>();
        for (Object o : PainData.limbs()) {
            l.add(o.toString().toLowerCase(Locale.ROOT));
        }
        l.add("body");
        l.add("random");
        l.add("all");
        return l;
    }

    private static void commands(RegisterCommandsEvent e) {
        // The requires check guards the whole tree, so list, heal and apply share the same
        // permission.
        e.getDispatcher().register(Commands.m_82127_("prototypepaintest")
                .requires(InjuryTest::allowed)
                .then(Commands.m_82127_("list").executes(c -> {
                    // The usage line goes out first, then one line per injury in insertion order.
                    c.getSource().m_288197_(() -> Component.m_237113_(
                            "/prototypepaintest apply <player> <limb|body|random|all> <injury> [amount]")
                            .m_130940_(ChatFormatting.GOLD), false);
                    for (var en : INJURIES.entrySet()) {
                        var v = en.getValue();
                        // Formats as, for example, " pain (limb): pain, 0-100, default 50"; v is
                        // captured per entry because the message supplier runs later.
                        c.getSource().m_288197_(() -> Component.m_237113_(" " + en.getKey())
                                .m_130940_(ChatFormatting.YELLOW)
                                .m_7220_(Component.m_237113_(" (" + v[2] + "): " + v[0] + ", default " + v[1])
                                        .m_130940_(ChatFormatting.GRAY)), false);
                    }
                    return 1;
                }))
                .then(Commands.m_82127_("heal").then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> {
                    // Resolves exactly one player from the selector and throws a syntax exception
                    // if none matches.
                    ServerPlayer p = EntityArgument.m_91474_(c, "player");
                    heal(p);
                    // The true flag also sends the message to other operators, unlike the list
                    // output.
                    c.getSource().m_288197_(() -> Component
                            .m_237113_("Healed " + p.m_36316_().getName() + " completely")
                            .m_130940_(ChatFormatting.GREEN), true);
                    return 1;
                })))
                .then(Commands.m_82127_("apply")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("limb", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider
                                                .m_82970_(limbNames(), b))
                                        .then(Commands.m_82129_("injury", StringArgumentType.word())
                                                .suggests((c, b) -> SharedSuggestionProvider
                                                        .m_82970_(INJURIES.keySet(), b))
                                                .executes(c -> apply(c, Float.NaN))
                                                .then(Commands.m_82129_("amount", FloatArgumentType.floatArg(0, 10000))
                                                        .executes(c -> apply(c, FloatArgumentType.getFloat(c, "amount")))))))));
    }

    /**
     * A NaN amount means the argument was left out; when given, the amount has already been
     * limited to 0-10000 by the argument type.
     */
    private static int apply(CommandContext<CommandSourceStack> c, float amount)
            throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.m_91474_(c, "player");
        String limbArg = StringArgumentType.getString(c, "limb").toLowerCase(Locale.ROOT);
        String injury = StringArgumentType.getString(c, "injury").toLowerCase(Locale.ROOT);
        // The name is lower-cased first, so "Fracture" finds the "fracture" entry.
        String[] info = INJURIES.get(injury);
        if (info == null) {
            c.getSource().m_81352_(Component.m_237113_(
                    "No such injury. /prototypepaintest list shows them all."));
            return 0;
        }
        // An omitted amount takes the table default, for example "bleed" becomes 0.5.
        if (Float.isNaN(amount)) {
            amount = Float.parseFloat(info[1]);
        }

        // which limbs
        List<Object> limbs = new ArrayList<>();
        // Limbs are only collected for limb injuries; for body injuries the list stays empty, so
        // even "all" leads to a single body() call.
        if (info[2].equals("limb")) {
            Object[] all = PainData.limbs();
            switch (limbArg) {
                case "all" -> limbs.addAll(List.of(all));
                // random and body both pick one limb with the player's random source; the bound
                // all.length is exclusive, so the index always stays in range.
                case "random", "body" -> limbs.add(all[p.m_217043_().m_188503_(all.length)]);
                default -> {
                    // Any other name is upper-cased and looked up; an unknown one reports the
                    // valid names and returns 0 before anything is changed.
                    Object l = PvpLocational.limbOf(limbArg.toUpperCase(Locale.ROOT));
                    if (l == null) {
                        c.getSource().m_81352_(Component.m_237113_(
                                "No such limb. Try: " + String.join(", ", limbNames())));
                        return 0;
                    }
                    limbs.add(l);
                }
            }
        }

        // A copy that is never reassigned, so the message lambda below can capture it.
        float finalAmount = amount;
        // An empty list can only mean a body injury, because an unknown limb has already returned.
        if (limbs.isEmpty()) {
            body(p, injury, finalAmount);
        } else {
            for (Object l : limbs) {
                limb(p, l, injury, finalAmount);
            }
        }
        // The suffix is empty for body injuries, " (every limb)" for all, otherwise the limb's
        // name from LodgedBullets.nice.
        String where = limbs.isEmpty() ? "" : (limbs.size() > 1 ? " (every limb)"
                : " (" + LodgedBullets.nice(limbs.get(0).toString()) + ")");
        // The amount printed is the one used, so a defaulted amount is shown too, except for "(no
        // amount)" entries.
        c.getSource().m_288197_(() -> Component.m_237113_(
                "Gave " + p.m_36316_().getName() + " " + injury + where
                        + (info[0].startsWith("(no amount)") ? "" : ": " + finalAmount))
                .m_130940_(ChatFormatting.YELLOW), true);
        return 1;
    }

    /**
     * Reads a limb value through the given getter, or the default if it cannot be read.
     */
    private static float lim(ServerPlayer p, String getter, Object limb, float def) {
        // Callers pick the default: 0 for values that build up, 100 for skin and muscle health.
        return PainData.getLimb(p, getter, limb, def);
    }

    // ---- limb injuries ------------------------------------------------------------------

    private static void limb(ServerPlayer p, Object limb, String injury, float amount) {
        // Names without a case here change nothing; apply only sends "limb" entries.
        switch (injury) {
            // Dislocation and fracture replace the current value instead of adding to it, capped
            // at 100.
            case "dislocation" -> PainData.setLimb(p, "setLimbDislocation", limb, Math.min(100, amount));
            case "fracture" -> PainData.setLimb(p, "setLimbFracture", limb, Math.min(100, amount));
            // Math.round gives an int here: 2.6 lodges 3 bullets, and 0.2 rounds to 0 and is
            // raised to 1.
            case "bullet" -> LodgedBullets.add(p, limb.toString(), Math.max(1, Math.round(amount)));
            case "arrow" -> {
                // Arrows use the same LodgedBullets store under the limb name prefixed with "A_",
                // which keeps them apart from bullets on that limb; the new arrow count is then
                // passed to the player's m_21317_.
                LodgedBullets.add(p, "A_" + limb, Math.max(1, Math.round(amount)));
                p.m_21317_(LodgedBullets.arrows(p));
            }
            case "burn" -> ExtraInjuries.injure(p, "burn", limb.toString(), amount);
            case "frostbite" -> ExtraInjuries.injure(p, "frost", limb.toString(), amount);
            // The current count is read as a float through lim and cast to int, so the boxed
            // Integer sum matches an int parameter in invoke.
            case "shrapnel" -> call(p, "setLimbShrapnell", limb,
                    (int) lim(p, "hasLimbShrapnell", limb, 0) + Math.max(1, Math.round(amount)));
            // Adds to the existing rate, so two default bleeds give about 0.000833.
            case "bleed" -> PainData.setLimb(p, "setLimbBleedRate", limb,
                    lim(p, "getLimbBleedRate", limb, 0) + amount / 1200f);
            // Pain adds and caps: 80 plus 50 gives 100.
            case "pain" -> PainData.setLimb(p, "setLimbPain", limb, Math.min(100, lim(p, "getLimbPain", limb, 0) + amount));
            // Cuts and muscle damage subtract from health that defaults to 100 and stop at 0: two
            // cuts of 50 leave 0, a third leaves 0 as well.
            case "cut" -> PainData.setLimb(p, "setLimbSkinHealth", limb,
                    Math.max(0, lim(p, "getLimbSkinHealth", limb, 100) - amount));
            case "muscle" -> PainData.setLimb(p, "setLimbMuscleHealth", limb,
                    Math.max(0, lim(p, "getLimbMuscleHealth", limb, 100) - amount));
            case "infection" -> PainData.setLimb(p, "setLimbInfection", limb,
                    Math.min(100, lim(p, "getLimbInfection", limb, 0) + amount));
            // The amount is ignored; the limb is only marked as amputated.
            case "amputate" -> call(p, "setlimbAmputated", limb, true);

            // invoke matches the handler by argument types, so the order amount, player, limb has
            // to match its parameters.
            case "blunt" -> PainData.with(p,
                    d -> invoke(d, "handleBluntDamage", amount, p, limb));
            case "gunshot" -> {
                // The limb name sits in PvpLocational.forced only while the handler runs; finally
                // clears it even if something throws.
                PvpLocational.forced = limb.toString();
                try {
                    // Prototype Pain's own projectile handler, aimed at the chosen limb's sector
                    PainData.with(p, d -> {
                        try {
                            // The sector enum is loaded by name and its constant comes from
                            // PvpLocational.sectorOf; any failure is caught, and the gunshot then
                            // does nothing.
                            Class<?> sector = Class.forName("net.adinvas.prototype_pain.hitbox.HitSector");
                            Object sec = Enum.valueOf((Class) sector,
                                    PvpLocational.sectorOf(limb.toString()));
                            invoke(d, "handleProjectileDamage", sec, amount, p);
                        } catch (Throwable t) {
                            // cannot reach their class -> ignore
                        }
                    });
                } finally {
                    PvpLocational.forced = null;
                }
            }
        }
    }

    // ---- body injuries ------------------------------------------------------------------

    private static void body(ServerPlayer p, String injury, float amount) {
        // Values that build up are added, health values are subtracted and floored at 0, and
        // unconsciousness, oxygen and temperature are set directly.
        switch (injury) {
            case "hearing" -> PainData.set(p, "setHearingLoss",
                    Math.min(1f, PainData.get(p, "getHearingLoss", 0f) + amount / 100f));
            case "deafness" -> Hearing.setOver(p, amount);
            case "brain" -> PainData.set(p, "setBrainHealth", Math.max(0, PainData.get(p, "getBrainHealth", 100) - amount));
            // Blood volume defaults to 5 when unreadable: losing 1 leaves 4, and losing 7 leaves
            // 0.
            case "bloodloss" -> PainData.set(p, "setBloodVolume", Math.max(0, PainData.get(p, "getBloodVolume", 5) - amount));
            // Clamped to 0-100, so 150 sets 100.
            case "unconscious" -> PainData.set(p, "setContiousness", Math.max(0, Math.min(100, amount)));
            case "internal" -> PainData.set(p, "setInternalBleeding", PainData.get(p, "getInternalBleeding", 0) + amount);
            case "hemothorax" -> PainData.set(p, "setHemothorax", PainData.get(p, "getHemothorax", 0) + amount);
            case "shock" -> PainData.set(p, "setShock", PainData.get(p, "getShock", 0) + amount);
            case "oxygen" -> PainData.set(p, "setOxygen", Math.max(0, Math.min(100, amount)));
            // Set as given with no clamp; the argument type only keeps it between 0 and 10000.
            case "temperature" -> PainData.set(p, "setTemperature", amount);
            case "dirt" -> PainData.set(p, "setDirtyness", Math.min(100, PainData.get(p, "getDirtyness", 0) + amount));
            // Divides by 0.4 before injecting: 40 becomes 100.
            case "adrenaline" -> Adrenaline.inject(p, amount / 0.4f, true);
            case "opioids" -> PainData.set(p, "setOpioids", PainData.get(p, "getOpioids", 0) + amount);
            case "blind_left" -> call(p, "setLeftEyeBlind", true);
            case "blind_right" -> call(p, "setRightEyeBlind", true);
            case "mouth" -> call(p, "setMouthRemoved", true);

            // Passes amount, true and the player to the mod's explosion handler.
            case "explosion" -> PainData.with(p,
                    d -> invoke(d, "handleExplosionDamage", amount, true, p));
            case "fall" -> PainData.with(p, d -> invoke(d, "handleFallDamage", amount, p));
            case "fire" -> PainData.with(p, d -> invoke(d, "handleFireDamage", amount, p));
            case "concussion" -> ExtraInjuries.concuss(p, amount);
            case "arrest" -> CardiacArrest.stop(p, "test");
            case "restart" -> CardiacArrest.restart(p, null, "test");
        }
    }

    // ---- healing ------------------------------------------------------------------------

    private static void heal(ServerPlayer p) {
        // Prototype Pain's own clean-up first, then every value set back by hand.
        call(p, "setClean");

        // Every value the command can change is then set back by hand: health values to 100,
        // values that build up to 0, blood to 5 and temperature to 36.8.
        PainData.with(p, d -> {
            for (Object l : PainData.limbs()) {
                invoke(d, "setLimbDislocation", l, 0f);
                invoke(d, "setLimbFracture", l, 0f);
                // An int 0, not 0f, because invoke only matches an Integer argument to an int
                // parameter.
                invoke(d, "setLimbShrapnell", l, 0);
                invoke(d, "setLimbBleedRate", l, 0f);
                invoke(d, "setLimbPain", l, 0f);
                invoke(d, "setLimbInfection", l, 0f);
                invoke(d, "setLimbSkinHealth", l, 100f);
                invoke(d, "setLimbMuscleHealth", l, 100f);
                invoke(d, "setlimbAmputated", l, false);
                // Tourniquets are removed too, although apply never adds them.
                invoke(d, "setTourniquet", l, false);
            }
            invoke(d, "setHearingLoss", 0f);
            invoke(d, "setFlashHearingLoss", 0f);
            invoke(d, "setBrainHealth", 100f);
            invoke(d, "setBloodVolume", 5f);
            invoke(d, "setContiousness", 100f);
            invoke(d, "setOxygen", 100f);
            invoke(d, "setInternalBleeding", 0f);
            invoke(d, "setHemothorax", 0f);
            invoke(d, "setShock", 0f);
            invoke(d, "setTemperature", 36.8f);
            invoke(d, "setDirtyness", 0f);
            invoke(d, "setOpioids", 0f);
            invoke(d, "setLeftEyeBlind", false);
            invoke(d, "setRightEyeBlind", false);
            invoke(d, "setMouthRemoved", false);
        });

        // Then the stores kept outside the mod's data: extra injuries, hearing, and the lodged
        // bullets and arrows tag, which is removed before LodgedBullets.sync runs.
        ExtraInjuries.clearAll(p);
        Hearing.restore(p);
        p.getPersistentData().m_128473_("thermal68_bullets");
        LodgedBullets.sync(p);
    }

    // ---- reflection ---------------------------------------------------------------------

    private static void call(ServerPlayer p, String name, Object... args) {
        // Runs invoke on the player's data object inside PainData.with.
        PainData.with(p, d -> invoke(d, name, args));
    }

    /**
     * Scans the public methods, inherited ones included, for the name and argument count; each
     * non-null argument must be an instance of the boxed parameter type, so a Float never matches
     * an int parameter. The first match that runs without throwing ends the search; if none does,
     * nothing happens.
     */
    private static void invoke(Object target, String name, Object... args) {
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) {
                continue;
            }
            // overloads are told apart by their parameter types
            Class<?>[] t = m.getParameterTypes();
            boolean ok = true;
            for (int i = 0; i < t.length && ok; i++) {
                // A null argument matches any parameter type; for a primitive parameter the call
                // then throws and the next match is tried.
                ok = args[i] == null || box(t[i]).isInstance(args[i]);
            }
            if (ok) {
                try {
                    // Returns after the first success, so at most one overload runs per call.
                    m.invoke(target, args);
                    return;
                } catch (Throwable t2) {
                    // this one failed - try the next match
                }
            }
        }
    }

    /**
     * Boxes float, int, boolean, double and long; other primitives come back unchanged, so
     * isInstance fails and such parameters never match a non-null argument.
     */
    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == float.class) return Float.class;
        if (c == int.class) return Integer.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == long.class) return Long.class;
        return c;
    }
}
