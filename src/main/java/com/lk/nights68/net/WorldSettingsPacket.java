/*
 * Serializes the WorldSettings fields into a fixed sequence of ints, floats, booleans and counted
 * string sets, and rebuilds a fresh WorldSettings from that sequence. The buffer constructor and
 * encode must list fields in exactly the same order and with the same kinds, because nothing on
 * the wire names a field. To add a setting, put it at the same position in both methods and change
 * the channel version in NightsNetwork. On receipt, handle stores a copy as WorldSettings.client
 * and applies the season settings only when there are no local server settings.
 */
package com.lk.nights68.net;

import com.lk.nights68.NightPreset;
import com.lk.nights68.WorldSettings;

import java.util.TreeSet;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: the active world settings. */
public final class WorldSettingsPacket {

    /**
     * The sending constructor copies its argument, so changes to the live settings after the
     * packet is built do not reach it.
     */
    private final WorldSettings w;

    public WorldSettingsPacket(WorldSettings w) {
        this.w = w.copy();
    }

    public WorldSettingsPacket(FriendlyByteBuf buf) {
        // Any field that the reads below do not assign keeps the value given by new
        // WorldSettings().
        w = new WorldSettings();
        w.seasonDays = buf.m_130242_();
        w.startSub = buf.m_130242_();
        w.brightness = buf.m_130242_();
        // The received ordinal is clamped into the NightPreset range, so an out-of-range value
        // selects the first or last preset instead of throwing. For example, with three presets a
        // received 7 becomes index 2 and -1 becomes 0.
        w.night = NightPreset.values()[Math.max(0, Math.min(NightPreset.values().length - 1, buf.m_130242_()))];
        w.trueDarkness = buf.readBoolean();
        w.sleeping = buf.readBoolean();
        w.mobRate = buf.readFloat();
        w.oreRate = buf.readFloat();
        w.dungeonRate = buf.readFloat();
        w.noCaves = buf.readBoolean();
        w.infected = buf.readBoolean();
        w.infectedPriority = buf.readBoolean();
        w.chat = buf.readBoolean();
        w.chatRange = buf.m_130242_();
        w.mpCommands = buf.readBoolean();
        w.lightBurnout = buf.readBoolean();
        w.rtpRange = buf.m_130242_();
        w.lightDuration = buf.readFloat();
        w.dayMinutes = buf.m_130242_();
        w.nightMinutes = buf.m_130242_();
        w.dwellers = buf.readBoolean();
        w.originSurface = buf.readBoolean();
        w.dwellerRate = buf.readFloat();
        w.permaTime = buf.m_130242_();
        // Each string set is sent as a count followed by that many strings. It is rebuilt as a
        // TreeSet, so the decoded set is sorted.
        int n = buf.m_130242_();
        w.commandsOff = new TreeSet<>();
        for (int i = 0; i < n; i++) w.commandsOff.add(buf.m_130136_(64));
        w.endIt = buf.readBoolean();
        w.starving = buf.readBoolean();
        w.seasonalCrops = buf.readBoolean();
        w.claimProtection = buf.m_130242_();
        w.premadeFactions = buf.readBoolean();
        w.premadeCount = buf.m_130242_();
        w.playerFactions = buf.readBoolean();
        w.debugScreen = buf.readBoolean();
        w.allowF1 = buf.readBoolean();
        w.landClaims = buf.readBoolean();
        w.hygiene = buf.readBoolean();
        w.impairedHearing = buf.readBoolean();
        w.randomNights = buf.readBoolean();
        w.healthHunger = buf.readBoolean();
        w.combatTag = buf.readBoolean();
        w.deathRank = buf.readBoolean();
        w.hearingLoss = buf.readBoolean();
        w.extraInjuries = buf.readBoolean();
        w.extraExtraInjuries = buf.readBoolean();
        // Injuries use the same count-then-strings layout, with a 64 limit on each string.
        int ni = buf.m_130242_();
        w.injuries = new TreeSet<>();
        for (int i = 0; i < ni; i++) w.injuries.add(buf.m_130136_(64));
        w.combatSeconds = buf.m_130242_();
        w.combatPlayerDamage = buf.readBoolean();
        w.combatEnemyNear = buf.readBoolean();
        w.combatAnyDamage = buf.readBoolean();
        w.combatRange = buf.m_130242_();
        w.starterKit = buf.readBoolean();
        w.graceOn = buf.readBoolean();
        w.graceMinutes = buf.m_130242_();
        w.permaSeason = buf.m_130242_();
        w.randomSpawns = buf.readBoolean();
        // These int modes are taken as sent, with no clamping like the night preset gets.
        w.villageMode = buf.m_130242_();
        w.villageDanger = buf.m_130242_();
        w.war = buf.readBoolean();
        w.npcLoot = buf.readBoolean();
        w.villageTrade = buf.readBoolean();
        w.townLaws = buf.readBoolean();
        w.hiredHands = buf.readBoolean();
        w.skillTree = buf.readBoolean();
        w.skillXpRate = buf.readFloat();
        w.ocean = buf.readBoolean();
        w.abyss = buf.readBoolean();
        // sea uses the same count-then-strings layout.
        int ns = buf.m_130242_();
        w.sea = new TreeSet<>();
        for (int i = 0; i < ns; i++) w.sea.add(buf.m_130136_(64));
        // deepOceans, deepWorld, skyAdd and abyssWorld are received here too, even though a
        // WorldEditPacket save keeps the server's old values for them.
        w.deepOceans = buf.readBoolean();
        w.deepWorld = buf.readBoolean();
        w.skyAdd = buf.m_130242_();
        w.bigTrees = buf.readBoolean();
        w.stamina = buf.readBoolean();
        w.clothing = buf.readBoolean();
        w.abyssWorld = buf.readBoolean();
        w.resourcePacks = buf.m_130242_();
        w.taczCrawl = buf.readBoolean();
        w.keepHungerThirst = buf.readBoolean();
        int no = buf.m_130242_();
        w.shopOff = new TreeSet<>();
        // shopOff strings use a 256 limit, matching the 256 written in encode; the other sets use
        // 64.
        for (int i = 0; i < no; i++) w.shopOff.add(buf.m_130136_(256));
        w.hungerRate = buf.readFloat();
        w.thirstRate = buf.readFloat();
        w.windRate = buf.readFloat();
        w.rainRarity = buf.readFloat();
        w.stormRarity = buf.readFloat();
        w.tornadoes = buf.readBoolean();
        w.tornadoRarity = buf.readFloat();
        w.randomHordes = buf.readBoolean();
        w.hordeNights = buf.readBoolean();
        w.hordeEvery = buf.m_130242_();
        w.raiderNight = buf.m_130242_();
        w.hordeGrowth = buf.readFloat();
        // industrialTools is the last field, so a field added after it must also be written last
        // in encode.
        w.industrialTools = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        // Write order mirrors the constructor above. If two fields of the same kind, such as two
        // booleans, are swapped, decoding still succeeds but each value lands in the other
        // setting.
        buf.m_130130_(w.seasonDays);
        buf.m_130130_(w.startSub);
        buf.m_130130_(w.brightness);
        // The night preset is sent by ordinal, so reordering NightPreset changes which preset the
        // client decodes.
        buf.m_130130_(w.night.ordinal());
        buf.writeBoolean(w.trueDarkness);
        buf.writeBoolean(w.sleeping);
        buf.writeFloat(w.mobRate);
        buf.writeFloat(w.oreRate);
        buf.writeFloat(w.dungeonRate);
        buf.writeBoolean(w.noCaves);
        buf.writeBoolean(w.infected);
        buf.writeBoolean(w.infectedPriority);
        buf.writeBoolean(w.chat);
        buf.m_130130_(w.chatRange);
        buf.writeBoolean(w.mpCommands);
        buf.writeBoolean(w.lightBurnout);
        buf.m_130130_(w.rtpRange);
        buf.writeFloat(w.lightDuration);
        buf.m_130130_(w.dayMinutes);
        buf.m_130130_(w.nightMinutes);
        buf.writeBoolean(w.dwellers);
        buf.writeBoolean(w.originSurface);
        buf.writeFloat(w.dwellerRate);
        buf.m_130130_(w.permaTime);
        // Each count is the live set's size, and the strings follow in that set's iteration order.
        buf.m_130130_(w.commandsOff.size());
        for (String c : w.commandsOff) buf.m_130072_(c, 64);
        buf.writeBoolean(w.endIt);
        buf.writeBoolean(w.starving);
        buf.writeBoolean(w.seasonalCrops);
        buf.m_130130_(w.claimProtection);
        buf.writeBoolean(w.premadeFactions);
        buf.m_130130_(w.premadeCount);
        buf.writeBoolean(w.playerFactions);
        buf.writeBoolean(w.debugScreen);
        buf.writeBoolean(w.allowF1);
        buf.writeBoolean(w.landClaims);
        buf.writeBoolean(w.hygiene);
        buf.writeBoolean(w.impairedHearing);
        buf.writeBoolean(w.randomNights);
        buf.writeBoolean(w.healthHunger);
        buf.writeBoolean(w.combatTag);
        buf.writeBoolean(w.deathRank);
        buf.writeBoolean(w.hearingLoss);
        buf.writeBoolean(w.extraInjuries);
        buf.writeBoolean(w.extraExtraInjuries);
        buf.m_130130_(w.injuries.size());
        for (String c : w.injuries) buf.m_130072_(c, 64);
        buf.m_130130_(w.combatSeconds);
        buf.writeBoolean(w.combatPlayerDamage);
        buf.writeBoolean(w.combatEnemyNear);
        buf.writeBoolean(w.combatAnyDamage);
        buf.m_130130_(w.combatRange);
        buf.writeBoolean(w.starterKit);
        buf.writeBoolean(w.graceOn);
        buf.m_130130_(w.graceMinutes);
        buf.m_130130_(w.permaSeason);
        buf.writeBoolean(w.randomSpawns);
        buf.m_130130_(w.villageMode);
        buf.m_130130_(w.villageDanger);
        buf.writeBoolean(w.war);
        buf.writeBoolean(w.npcLoot);
        buf.writeBoolean(w.villageTrade);
        buf.writeBoolean(w.townLaws);
        buf.writeBoolean(w.hiredHands);
        buf.writeBoolean(w.skillTree);
        buf.writeFloat(w.skillXpRate);
        buf.writeBoolean(w.ocean);
        buf.writeBoolean(w.abyss);
        buf.m_130130_(w.sea.size());
        for (String c : w.sea) buf.m_130072_(c, 64);
        buf.writeBoolean(w.deepOceans);
        buf.writeBoolean(w.deepWorld);
        buf.m_130130_(w.skyAdd);
        buf.writeBoolean(w.bigTrees);
        buf.writeBoolean(w.stamina);
        buf.writeBoolean(w.clothing);
        buf.writeBoolean(w.abyssWorld);
        buf.m_130130_(w.resourcePacks);
        buf.writeBoolean(w.taczCrawl);
        buf.writeBoolean(w.keepHungerThirst);
        buf.m_130130_(w.shopOff.size());
        // This 256 must stay in step with the decoder's shopOff limit.
        for (String c : w.shopOff) buf.m_130072_(c, 256);
        buf.writeFloat(w.hungerRate);
        buf.writeFloat(w.thirstRate);
        buf.writeFloat(w.windRate);
        buf.writeFloat(w.rainRarity);
        buf.writeFloat(w.stormRarity);
        buf.writeBoolean(w.tornadoes);
        buf.writeFloat(w.tornadoRarity);
        buf.writeBoolean(w.randomHordes);
        buf.writeBoolean(w.hordeNights);
        buf.m_130130_(w.hordeEvery);
        buf.m_130130_(w.raiderNight);
        buf.writeFloat(w.hordeGrowth);
        buf.writeBoolean(w.industrialTools);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The client keeps its own copy, so later changes to WorldSettings.client do not alter w,
        // which applySeasons may read next.
        WorldSettings.client = w.copy();
        // Only a client without a local server applies the received seasons.
        if (WorldSettings.server == null) WorldSettings.applySeasons(w, false);
        ctx.get().setPacketHandled(true);
    }
}
