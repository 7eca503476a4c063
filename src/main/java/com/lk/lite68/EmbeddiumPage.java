/*
 * Adds a page of tick boxes to Embeddium's option screens without compiling against it. register
 * subscribes a proxy listener to Embeddium's construction event, and each firing calls addPage.
 * addPage builds a storage proxy, turns each spec row into a boolean option through Embeddium's
 * builders via call, gathers them into one group, wraps that in a page and hands it to the event.
 */
package com.lk.lite68;

import com.google.common.collect.ImmutableList;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Puts a "68 Lite" page into Embeddium's video settings, with tick boxes for the main switches.
 *
 * Everything goes through reflection, so when Embeddium isn't installed this class does nothing.
 */
final class EmbeddiumPage {

    /**
     * Package prefix joined to the short class names below; every Embeddium GUI type is looked up
     * under it.
     */
    private static final String S = "me.jellysquid.mods.sodium.client.gui.options.";

    private EmbeddiumPage() {}

    static void register() {
        try {
            Class<?> event = Class.forName("org.embeddedt.embeddium.api.OptionGUIConstructionEvent");
            Object bus = event.getField("BUS").get(null);
            Method sub = null;
            for (Method m : bus.getClass().getMethods()) {
                // If several one-argument addListener methods exist, the last one found wins; its
                // parameter type is the interface the listener proxy must implement.
                if (m.getName().equals("addListener") && m.getParameterCount() == 1) sub = m;
            }
            if (sub == null) return;   // a bus shape we don't know — stay neutral
            Class<?> consumer = sub.getParameterTypes()[0];

            Object listener = Proxy.newProxyInstance(consumer.getClassLoader(), new Class<?>[]{consumer},
                    (p, m, a) -> {
                        // Object methods are answered here so the bus can hash, compare or print
                        // the listener without triggering addPage; equals is by identity.
                        if (m.getDeclaringClass() == Object.class) {
                            switch (m.getName()) {
                                case "hashCode" -> { return 68; }
                                case "equals" -> { return p == a[0]; }
                                default -> { return "68Lite"; }
                            }
                        }
                        // Any other call is the event callback with the event as first argument;
                        // failures are logged so they never reach the bus.
                        try { addPage(a[0]); }
                        catch (Throwable t) {
                            Lite.LOG.info("68 Lite: couldn't add the Embeddium page ({})", t.toString());
                        }
                        return null;
                    });

            sub.invoke(bus, listener);
            Lite.LOG.info("68 Lite: page added to Embeddium's video settings");
        } catch (ClassNotFoundException absent) {
            // Embeddium isn't installed.
        } catch (Throwable t) {
            Lite.LOG.info("68 Lite: Embeddium page unavailable ({})", t.toString());
        }
    }

    /**
     * May throw anything; the listener in register catches and logs it, and the screen then simply
     * has no 68 Lite page.
     */
    private static void addPage(Object event) throws Exception {
        Lite.Settings s = Lite.S;

        // Each row is name, tooltip, Bool; the Bools read Lite.S on every call. The Sound Physics
        // box shows ticked only for "LIGHT": with "OFF" it shows unticked, and ticking then
        // unticking it leaves "KEEP", not "OFF".
        Object[][] spec = {
                {"68 Lite Mode", "The master switch for 68 Lite Mode (the full settings are under Options > 68 Lite Mode...).", bool(() -> Lite.S.enabled, v -> Lite.S.enabled = v)},
                {"Freeze animated textures", "Water, lava, fire and machines stop animating.", bool(() -> Lite.S.freezeAnimations, v -> Lite.S.freezeAnimations = v)},
                {"No weather at all", "No rain, snow, storms, lightning or thunder on your screen (the server's weather is untouched).", bool(() -> Lite.S.weatherOff, v -> Lite.S.weatherOff = v)},
                {"No rain / snow sheets", "Don't draw falling rain and snow.", bool(() -> Lite.S.noRainSheets, v -> Lite.S.noRainSheets = v)},
                {"Simple sky", "No sun, moon, stars or sky gradient.", bool(() -> Lite.S.simpleSky, v -> Lite.S.simpleSky = v)},
                {"Light Sound Physics", "Fewer, shorter sound rays (Sound Physics stays on).",
                        bool(() -> "LIGHT".equals(Lite.S.soundPhysics), v -> Lite.S.soundPhysics = v ? "LIGHT" : "KEEP")},
        };

        Class<?> storageIface = Class.forName(S + "storage.OptionStorage");
        Object storage = Proxy.newProxyInstance(storageIface.getClassLoader(), new Class<?>[]{storageIface},
                (p, m, a) -> {
                    switch (m.getName()) {
                        case "hashCode" -> { return 68; }
                        case "equals" -> { return p == a[0]; }
                        case "getData" -> { return s; }
                        // The file is written first, then the apply or restore, release and sync
                        // steps are queued together through execute, in that order.
                        case "save" -> {
                            Lite.save();
                            Minecraft.m_91087_().execute(() -> {
                                if (Lite.S.enabled) Knobs.apply();
                                else if (Knobs.hasRestore()) Knobs.restore();
                                LiteRuntime.release();
                                LiteTextures.sync();
                            });
                            return null;
                        }
                    }
                    return "68LiteStorage";
                });

        // Wire each switch through Embeddium's own builders. All members are resolved by
        // reflection; a missing one is logged and no page is added.
        Class<?> impl = Class.forName(S + "OptionImpl");
        Class<?> tickBoxClass = Class.forName(S + "control.TickBoxControl");
        // Takes the first public constructor reported; it receives the option being built.
        Constructor<?> tickBox = tickBoxClass.getConstructors()[0];

        Method newOpt = impl.getMethod("createBuilder", Class.class, storageIface);
        Method group = Class.forName(S + "OptionGroup").getMethod("createBuilder");
        Object groupBuilder = group.invoke(null);
        Method add = null;
        for (Method m : groupBuilder.getClass().getMethods()) {
            if (m.getName().equals("add") && m.getParameterCount() == 1) add = m;
        }

        for (Object[] e : spec) {
            Bool v = (Bool) e[2];
            Object b = newOpt.invoke(null, boolean.class, storage);
            call(b, "setName", Component.m_237113_((String) e[0]));
            call(b, "setTooltip", Component.m_237113_((String) e[1]));
            // Reflection failures are rethrown unchecked because a Function cannot throw checked
            // exceptions.
            call(b, "setControl", (Function<Object, Object>) opt -> {
                try { return tickBox.newInstance(opt); } catch (Exception ex) { throw new RuntimeException(ex); }
            });
            // The storage argument st is ignored: the value lives behind the Bool, so the binding
            // only forwards the Boolean in and out.
            call(b, "setBinding", (BiConsumer<Object, Boolean>) (st, value) -> v.set(value),
                    (Function<Object, Boolean>) st -> v.get());
            add.invoke(groupBuilder, call(b, "build"));
        }
        Object group1 = groupBuilder.getClass().getMethod("build").invoke(groupBuilder);

        // A page holding the group, handed to the event.
        Class<?> pageClass = Class.forName(S + "OptionPage");
        Object page = null;
        // Any two-argument constructor whose first parameter is Component qualifies, receiving a
        // one-element list with the group; if several match, the last builds the page.
        for (Constructor<?> c : pageClass.getConstructors()) {
            Class<?>[] p = c.getParameterTypes();
            if (p.length == 2 && p[0] == Component.class) {
                page = c.newInstance(Component.m_237113_("68 Lite"), ImmutableList.of(group1));
            }
        }
        if (page == null) return;   // a shape we don't know — stay neutral

        // An addPage method on the event is preferred; only when none exists is the page added to
        // the list getPages returns.
        for (Method m : event.getClass().getMethods()) {
            if (m.getName().equals("addPage") && m.getParameterCount() == 1) {
                m.invoke(event, page);
                return;
            }
        }
        // Fallback: the page list itself.
        Method pages = event.getClass().getMethod("getPages");
        @SuppressWarnings("unchecked")
        List<Object> list = (List<Object>) pages.invoke(event);
        list.add(page);
    }

    /** Invoke a method by name+arity, matching parameters by instanceof (interfaces accept anything). */
    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            boolean ok = true;
            Class<?>[] p = m.getParameterTypes();
            for (int i = 0; i < p.length; i++) {
                // A null argument fits any parameter, and an interface parameter is tried even
                // when the argument doesn't implement it; invoke then decides, and an
                // IllegalArgumentException moves on to the next candidate.
                if (args[i] != null && !p[i].isInstance(args[i]) && !p[i].isInterface()) { ok = false; break; }
            }
            if (ok) {
                try { return m.invoke(target, args); } catch (IllegalArgumentException ignored) {}
            }
        }
        // Reached when nothing matched or every invoke was rejected; exceptions thrown inside a
        // matched method pass straight up.
        throw new NoSuchMethodException(name);
    }

    private interface Bool { boolean get(); void set(boolean v); }

    private static Bool bool(java.util.function.BooleanSupplier g, java.util.function.Consumer<Boolean> s) {
        return new Bool() {
            public boolean get() { return g.getAsBoolean(); }
            public void set(boolean v) { s.accept(v); }
        };
    }
}
