// Stand-in for Minecraft's RegistryAccess: the world's registries; a data-driven one answers any key with a plain entry.
package net.minecraft.core;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;

public interface RegistryAccess {
    /** The one world's registries, the server's and its levels'. */
    RegistryAccess HOST = new RegistryAccess() {
        private final Map<ResourceLocation, Registry<?>> dataDriven = new HashMap<>();

        @Override
        @SuppressWarnings("unchecked")
        public synchronized <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
            ResourceLocation id = key.m_135782_();
            Registry<?> r = BuiltInRegistries.REGISTRY.m_7745_(id);
            // Any registry that is not built in is created on demand in this stub, unlike
            // Minecraft's registryOrThrow, which throws for a registry the world lacks.
            if (r == null) r = dataDriven.computeIfAbsent(id, k -> new MappedRegistry<>((ResourceKey) key, maker(k.m_135815_())));
            return (Registry<E>) r;
        }
    };

    /** registryOrThrow */
    <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key);

    private static Function<ResourceLocation, Object> maker(String registry) {
        return switch (registry) {
            case "damage_type" -> RegistryAccess::damageType;
            case "worldgen/biome" -> id -> new Biome();
            case "worldgen/structure" -> id -> new Structure() {};
            default -> null;
        };
    }

    private static DamageType damageType(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/damage_type/" + id.m_135815_() + ".json";
        try (InputStream in = RegistryAccess.class.getClassLoader().getResourceAsStream(path)) {
            // With no JSON file the type still exists, named by its path.
            if (in == null) return new DamageType(id.m_135815_(), 0.1F);
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new DamageType(json.get("message_id").getAsString(), json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.1F);
        } catch (Exception e) {
            throw new IllegalStateException("Couldn't read " + path, e);
        }
    }
}
