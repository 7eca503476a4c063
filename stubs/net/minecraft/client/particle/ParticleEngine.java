// Stand-in for Minecraft's ParticleEngine: its particle queues, which nothing fills here.
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class ParticleEngine {
    private final Map<Object, Queue<Particle>> particles = new HashMap<>();
    private final Queue<Particle> particlesToAdd = new ArrayDeque<>();
}
