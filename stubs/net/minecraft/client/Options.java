// Stand-in for Minecraft's Options: the key mappings and option values the code reads and sets.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.repository.PackRepository;

/**
 * This stub's getCameraType always returns FIRST_PERSON, while Minecraft's returns the stored
 * camera type. Its save writes nothing, while Minecraft's writes the options file. Its key mapping
 * array holds only the six movement and inventory keys, not every registered mapping.
 */
public class Options {
    /** keyUp */
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", 87, "key.categories.movement");
    /** keyLeft */
    public final KeyMapping f_92086_ = new KeyMapping("key.left", 65, "key.categories.movement");
    /** keyRight */
    public final KeyMapping f_92088_ = new KeyMapping("key.right", 68, "key.categories.movement");
    /** keyShift */
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", 340, "key.categories.movement");
    /** keySprint */
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", 341, "key.categories.movement");
    /** keyInventory */
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    /** keyMappings: the vanilla ones and every registered one */
    public KeyMapping[] f_92059_ = {f_92085_, f_92086_, f_92088_, f_92090_, f_92091_, f_92092_};
    /** hideGui */
    public boolean f_92062_;
    /** renderDebug */
    public boolean f_92063_;
    /** resourcePacks */
    public List<String> f_92117_ = new ArrayList<>();
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<Integer> simulationDistance = new OptionInstance<>(12);
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>(GraphicsStatus.FANCY);
    private final OptionInstance<Boolean> ambientOcclusion = new OptionInstance<>(true);
    private final OptionInstance<Integer> biomeBlendRadius = new OptionInstance<>(2);
    private final OptionInstance<Integer> mipmapLevels = new OptionInstance<>(4);
    private final OptionInstance<Boolean> entityShadows = new OptionInstance<>(true);
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>(CloudStatus.FANCY);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<Double> entityDistanceScaling = new OptionInstance<>(1.0);
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(120);
    private final OptionInstance<Boolean> enableVsync = new OptionInstance<>(true);
    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>(1.0);
    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>(1.0);
    private final OptionInstance<Double> gamma = new OptionInstance<>(0.5);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    /** getCameraType */
    public CameraType m_92176_() { return CameraType.FIRST_PERSON; }

    /** renderDistance */
    public OptionInstance<Integer> m_231984_() { return renderDistance; }

    /** simulationDistance */
    public OptionInstance<Integer> m_232001_() { return simulationDistance; }

    /** graphicsMode */
    public OptionInstance<GraphicsStatus> m_232060_() { return graphicsMode; }

    /** ambientOcclusion */
    public OptionInstance<Boolean> m_232070_() { return ambientOcclusion; }

    /** biomeBlendRadius */
    public OptionInstance<Integer> m_232121_() { return biomeBlendRadius; }

    /** mipmapLevels */
    public OptionInstance<Integer> m_232119_() { return mipmapLevels; }

    /** entityShadows */
    public OptionInstance<Boolean> m_231818_() { return entityShadows; }

    /** cloudStatus */
    public OptionInstance<CloudStatus> m_232050_() { return cloudStatus; }

    /** particles */
    public OptionInstance<ParticleStatus> m_231929_() { return particles; }

    /** entityDistanceScaling */
    public OptionInstance<Double> m_232018_() { return entityDistanceScaling; }

    /** framerateLimit */
    public OptionInstance<Integer> m_232035_() { return framerateLimit; }

    /** enableVsync */
    public OptionInstance<Boolean> m_231817_() { return enableVsync; }

    /** screenEffectScale */
    public OptionInstance<Double> m_231924_() { return screenEffectScale; }

    /** fovEffectScale */
    public OptionInstance<Double> m_231925_() { return fovEffectScale; }

    /** fov */
    public OptionInstance<Integer> m_231837_() { return fov; }

    /** gamma */
    public OptionInstance<Double> m_231927_() { return gamma; }

    /** save: nothing is written here */
    public void m_92169_() {}

    /** updateResourcePacks */
    public void m_274546_(PackRepository repo) { f_92117_ = new ArrayList<>(repo.m_10523_()); }
}
