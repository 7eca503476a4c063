/*
 * Sets up this mod's client rendering: three model layer locations are bound to mesh factories,
 * entity and block entity renderers are registered, and a limb layer is attached to ten vanilla
 * renderers whose model is humanoid. init is the single entry point; it subscribes the
 * registration handlers plus the gun and HUD hooks on the mod bus it is given, installs a legless
 * lookup into LimbEvents for common code, and subscribes render, tick and cleanup listeners on the
 * Forge bus.
 */
package com.lk.infected68.client;

import com.lk.infected68.Infected68;
import com.lk.infected68.InfectedEntities;
import com.lk.infected68.gates.GateRenderer;
import com.lk.infected68.gates.Gates;
import com.lk.infected68.limbs.LimbEvents;

import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Client-only wiring: model layers, renderers and client event listeners.
 */
public final class InfectedClient {
    private InfectedClient() {}

    /** Infected zombie body model layer. */
    public static final ModelLayerLocation ZOMBIE = layer("zombie");
    /** Stump parts drawn by {@link LimbLayer}. */
    public static final ModelLayerLocation STUMP = layer("stump");
    /** The zombie dog's model layer. */
    public static final ModelLayerLocation ZOMBIE_DOG = layer("zombie_dog");

    /**
     * Every location shares the infected68 namespace and the layer name "main", so the path alone
     * tells them apart.
     */
    private static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(new ResourceLocation("infected68", name), "main");
    }

    /**
     * Takes the mod bus for the registration events; the Forge game bus is fetched separately
     * below, so the two sets of listeners go to different buses.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener(InfectedClient::layerDefinitions);
        modBus.addListener(InfectedClient::renderers);
        modBus.addListener(InfectedClient::addLayers);
        // Mounted-gun decorations.
        modBus.addListener(com.lk.infected68.client.GunClient::decorations);
        // Combat HUD.
        modBus.addListener(com.lk.infected68.client.CombatHud::register);
        // Let common code ask the client whether an entity is legless.
        LimbEvents.CLIENT_LEGLESS = com.lk.infected68.client.ClientLimbs::legless;
        IEventBus forge = MinecraftForge.EVENT_BUS;
        // Limb rendering wraps the entity render at LOW priority on both ends.
        forge.addListener(EventPriority.LOW, LimbRender::pre);
        com.lk.infected68.client.CreatureGoreClient.register();
        forge.addListener(EventPriority.LOW, LimbRender::post);
        // Gibs gets both a render and a tick listener, each at default priority.
        forge.addListener(Gibs::render);
        forge.addListener(Gibs::tick);
        forge.addListener(com.lk.infected68.client.ClientLimbs::onLeave);
        forge.addListener(com.lk.infected68.client.ClientLimbs::onLogout);
        // Weapon tooltip labels.
        forge.addListener(com.lk.infected68.client.WeaponLabels::tooltip);
        forge.addListener(com.lk.infected68.client.GunClient::tick);
    }

    /**
     * LimbLayer's constructor bakes STUMP from the model set, so this binding has to exist before
     * any renderer using that layer is built.
     */
    private static void layerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions e) {
        e.registerLayerDefinition(ZOMBIE, InfectedZombieModel::createBodyLayer);
        e.registerLayerDefinition(STUMP, LimbLayer::createStumps);
        e.registerLayerDefinition(ZOMBIE_DOG, ZombieDogModel::create);
    }

    /**
     * The three zombie variants share one renderer class, which picks its extra pose per variant.
     */
    private static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerBlockEntityRenderer(Gates.GATE_BE.get(), GateRenderer::new);
        e.registerEntityRenderer(InfectedEntities.RUNNER.get(), InfectedZombieRenderer::new);
        e.registerEntityRenderer(InfectedEntities.SPITTER.get(), InfectedZombieRenderer::new);
        e.registerEntityRenderer(InfectedEntities.CRAWLER.get(), InfectedZombieRenderer::new);
        e.registerEntityRenderer(InfectedEntities.ZOMBIE_DOG.get(), ZombieDogRenderer::new);
        // The acid spit draws as a thrown-item sprite.
        e.registerEntityRenderer(InfectedEntities.ACID_SPIT.get(), ThrownItemRenderer::new);
    }

    /** Adds the limb layer to a fixed set of vanilla renderers. Renderers without a
     *  {@code HumanoidModel} are skipped, and any failure is logged instead of thrown. */
    private static void addLayers(final EntityRenderersEvent.AddLayers e) {
        final List<EntityType<?>> candidates = List.of(
                EntityType.f_20501_,
                EntityType.f_20458_,
                EntityType.f_20562_,
                EntityType.f_20530_,
                EntityType.f_20524_,
                EntityType.f_20481_,
                EntityType.f_20497_,
                EntityType.f_20511_,
                EntityType.f_20512_,
                EntityType.f_20531_);
        for (final EntityType<?> type : candidates) {
            // Each type is tried on its own, so one failing renderer leaves the rest of the list
            // intact.
            try {
                final LivingEntityRenderer r = e.getRenderer(type);
                // A null renderer is skipped; the model check keeps LimbLayer to models that have
                // the head, arm and leg parts it reads.
                if (r != null && r.m_7200_() instanceof HumanoidModel<?>) {
                    // ownModel is false here, so the bent-limb pass for broken and jolted limbs
                    // also runs on these renderers.
                    r.m_115326_(new LimbLayer<>(r, e.getEntityModels(), false));
                }
            } catch (final RuntimeException ex) {
                // Only the exception text is logged, not its stack trace.
                Infected68.LOGGER.warn("[infected68] couldn't add the limb layer to {}: {}", type, ex.toString());
            }
        }
    }
}
