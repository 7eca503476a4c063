// Stand-in for prototype_pain's PlayerHealthData: a player's limb and body health, as values the callers set and read back.
package net.adinvas.prototype_pain.limbs;

import java.util.Arrays;

import net.adinvas.prototype_pain.hitbox.HitSector;
import net.minecraft.world.entity.player.Player;

public class PlayerHealthData {
    private final float[] skin = full(100), muscle = full(100), bleed = full(0), pain = full(0),
            infection = full(0), fracture = full(0), dislocated = full(0);
    private final int[] shrapnel = new int[Limb.values().length];
    private final boolean[] amputated = new boolean[Limb.values().length];
    private float adrenaline, bloodVolume = 5, brainHealth = 100, contiousness = 100, dirtyness, flashHearingLoss,
            hearingLoss, hemothorax, internalBleeding, opioids, oxygen = 100, shock, temperature = 36.6f;

    private static float[] full(float v) {
        float[] a = new float[Limb.values().length];
        Arrays.fill(a, v);
        return a;
    }

    public float getLimbSkinHealth(Limb l) { return skin[l.ordinal()]; }
    public void setLimbSkinHealth(Limb l, float v) { skin[l.ordinal()] = v; }
    public float getLimbMuscleHealth(Limb l) { return muscle[l.ordinal()]; }
    public void setLimbMuscleHealth(Limb l, float v) { muscle[l.ordinal()] = v; }
    public float getLimbBleedRate(Limb l) { return bleed[l.ordinal()]; }
    public void setLimbBleedRate(Limb l, float v) { bleed[l.ordinal()] = v; }
    public float getLimbPain(Limb l) { return pain[l.ordinal()]; }
    public void setLimbPain(Limb l, float v) { pain[l.ordinal()] = v; }
    public float getLimbInfection(Limb l) { return infection[l.ordinal()]; }
    public void setLimbInfection(Limb l, float v) { infection[l.ordinal()] = v; }
    public float getLimbFracture(Limb l) { return fracture[l.ordinal()]; }
    public void setLimbFracture(Limb l, float v) { fracture[l.ordinal()] = v; }
    public float getLimbDislocated(Limb l) { return dislocated[l.ordinal()]; }
    public void setLimbDislocation(Limb l, float v) { dislocated[l.ordinal()] = v; }
    public float getLimbDesinfected(Limb l) { return 0; }
    public int hasLimbShrapnell(Limb l) { return shrapnel[l.ordinal()]; }
    public void setLimbShrapnell(Limb l, int n) { shrapnel[l.ordinal()] = n; }
    public boolean hasLimbSplint(Limb l) { return false; }
    public boolean isAmputated(Limb l) { return amputated[l.ordinal()]; }
    public void setlimbAmputated(Limb l, boolean v) { amputated[l.ordinal()] = v; }
    public void dismember(Limb l) { amputated[l.ordinal()] = true; }
    public void setTourniquet(Limb l, boolean v) {}

    public float getAdrenaline() { return adrenaline; }
    public void setAdrenaline(float v) { adrenaline = v; }
    public float getBloodVolume() { return bloodVolume; }
    public void setBloodVolume(float v) { bloodVolume = v; }
    public float getBrainHealth() { return brainHealth; }
    public void setBrainHealth(float v) { brainHealth = v; }
    public float getContiousness() { return contiousness; }
    public void setContiousness(float v) { contiousness = v; }
    public float getContiousnessCap() { return 100; }
    public float getDirtyness() { return dirtyness; }
    public void setDirtyness(float v) { dirtyness = v; }
    public float getFlashHearingLoss() { return flashHearingLoss; }
    public void setFlashHearingLoss(float v) { flashHearingLoss = v; }
    public float getHearingLoss() { return hearingLoss; }
    public void setHearingLoss(float v) { hearingLoss = v; }
    public float getHemothorax() { return hemothorax; }
    public void setHemothorax(float v) { hemothorax = v; }
    public float getInternalBleeding() { return internalBleeding; }
    public void setInternalBleeding(float v) { internalBleeding = v; }
    public float getOpioids() { return opioids; }
    public void setOpioids(float v) { opioids = v; }
    public float getOxygen() { return oxygen; }
    public void setOxygen(float v) { oxygen = v; }
    public float getShock() { return shock; }
    public void setShock(float v) { shock = v; }
    public float getTemperature() { return temperature; }
    public void setTemperature(float v) { temperature = v; }
    public float getMaxInfection() { return 100; }
    public float getTotalPain() { return 0; }
    public float getBPM() { return 70; }
    public float getNetOpiodids() { return 0; }
    public float getPendingOpioids() { return 0; }
    public float getAntibiotic_timer() { return 0; }
    public float getOXYGEN_DRAIN() { return 0.05f; }
    public float getOXYGEN_REPLENISH() { return 0.05f; }
    public double getFRACTURE_HEAL() { return 0.0001; }

    public void setClean() {}
    public void setLeftEyeBlind(boolean v) {}
    public void setRightEyeBlind(boolean v) {}
    public void setMouthRemoved(boolean v) {}
    public void handleBluntDamage(float damage, Player player, Limb limb) {}
    public void handleFallDamage(float damage, Player player) {}
    public void handleProjectileDamage(HitSector sector, float damage, Player player) {}
    public void handleExplosionDamage(float damage, boolean direct, Player player) {}
    public void handleFireDamage(float damage, Player player) {}
}
