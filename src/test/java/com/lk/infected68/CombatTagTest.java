/*
 * Runs one player through the combat tag on the shared test server, turning the WorldSettings
 * switches on one at a time. A zombie's hit tags only once both combatTag and combatAnyDamage are
 * on, and a tag blocks /home and sends a CombatPacket with its length. Respawning clears the tag.
 * Then a second player shows that a player's hit tags both sides, that standing near an enemy tags
 * on a tick, and that logging out while tagged kills. The switches live in the static
 * WorldSettings.server, so the finally block resets them along with health and the spawned
 * entities.
 */
package com.lk.infected68;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lk.infected68.combat.CombatTag;
import com.lk.infected68.net.CombatPacket;
import com.lk.nights68.WorldSettings;
import com.lk.start.TestHost;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** The combat tag. */
class CombatTagTest {
    /**
     * Reads the newest chat message the player got; it throws if the player has had none, so call
     * it only after a message is expected.
     */
    private static String lastMessage(ServerPlayer p) { return p.messages.get(p.messages.size() - 1).getString(); }

    @Test
    void in24_hitsDamageAndNearbyEnemiesTagPlayersWhoCantTeleportAndDieIfTheyLogOut() {
        ServerLevel level = TestHost.level();
        ServerPlayer dev = TestHost.player();
        WorldSettings w = WorldSettings.server;
        var zombie = Mobs.spawn(EntityType.f_20501_, 8000.5, 64, 0.5);
        float health = dev.m_21223_();
        // A one-element holder that stays null until the second player is created, so the finally
        // block removes that player only if it was made.
        ServerPlayer[] foe = new ServerPlayer[1];
        try {
            // Switched off: nothing tags.
            dev.m_6469_(dev.m_269291_().m_269333_(zombie), 1);
            assertFalse(CombatTag.inCombat(dev));
            w.combatTag = true;
            // With combatTag on but combatAnyDamage still off, a mob's hit is still not enough to
            // tag.
            dev.m_6469_(dev.m_269291_().m_269333_(zombie), 1);
            assertFalse(CombatTag.inCombat(dev));
            w.combatAnyDamage = true;
            // Remembers how many packets had been sent so far, so the check below looks only at
            // packets sent by this hit.
            int sent = dev.f_8906_.sent.size();
            dev.m_6469_(dev.m_269291_().m_269333_(zombie), 1);
            assertTrue(CombatTag.inCombat(dev));
            // The tag ends 400 ticks after the current game time; at 20 ticks a second that is the
            // "20s" the chat message shows.
            assertEquals(level.m_46467_() + 400, CombatTag.until(dev));
            assertTrue(lastMessage(dev).startsWith("\u2694 In combat for 20s") && lastMessage(dev).contains("hurt by"), lastMessage(dev));
            assertTrue(dev.f_8906_.sent.subList(sent, dev.f_8906_.sent.size()).stream().anyMatch(p -> p instanceof CombatPacket c && c.ticks == 400));
            // A tagged player's /home is refused with a wait message instead of teleporting.
            TestHost.run("/home");
            assertTrue(dev.messages.stream().anyMatch(m -> m.getString().startsWith("You're in combat: wait")));
            // Respawning clears it.
            sent = dev.f_8906_.sent.size();
            dev.respawn();
            assertFalse(CombatTag.inCombat(dev));
            // On respawn a CombatPacket with 0 ticks goes out, so the client's tag display ends as
            // well.
            assertTrue(dev.f_8906_.sent.subList(sent, dev.f_8906_.sent.size()).stream().anyMatch(p -> p instanceof CombatPacket c && c.ticks == 0));

            // Another player: a hit tags both; being near tags too; logging out tagged kills.
            w.combatAnyDamage = false;
            foe[0] = dev.f_8924_.addPlayer("Foe");
            // Placed 100 blocks away, so the tag below comes from the hit itself and not from the
            // foe being near.
            foe[0].m_6021_(dev.m_20185_() + 100, dev.m_20186_(), dev.m_20189_());
            var attack = new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268565_), foe[0]);
            dev.m_6469_(attack, 1);
            assertTrue(CombatTag.inCombat(dev) && CombatTag.inCombat(foe[0]));
            assertTrue(lastMessage(foe[0]).endsWith("(you hit Dev)"));
            dev.respawn();
            w.combatEnemyNear = true;
            // With enemy-near on, 20 ticks pass while the foe is still 100 blocks off, and no tag
            // follows; only after the foe moves to 10 blocks does the next 20 ticks tag.
            TestHost.run("tick 20");
            assertFalse(CombatTag.inCombat(dev));
            foe[0].m_6021_(dev.m_20185_() + 10, dev.m_20186_(), dev.m_20189_());
            TestHost.run("tick 20");
            assertTrue(CombatTag.inCombat(dev));
            assertTrue(lastMessage(dev).endsWith("(Foe is nearby)"));
            // Posts the logout event directly; the foe is tagged from the nearness check, so it
            // dies and the other player is told.
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(foe[0]));
            assertFalse(foe[0].m_6084_());
            assertEquals("Foe logged out in combat and died.", lastMessage(dev));
        } finally {
            // WorldSettings.server is static and shared, so the switches must be reset here or
            // later tests would run with combat tagging on.
            w.combatTag = false;
            w.combatAnyDamage = false;
            w.combatEnemyNear = false;
            dev.respawn();
            dev.m_21153_(health);
            if (foe[0] != null) {
                dev.f_8924_.players().remove(foe[0]);
                foe[0].m_146870_();
            }
            zombie.m_146870_();
        }
    }
}
