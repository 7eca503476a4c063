// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with what permission; where its answers go.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;
    private final MinecraftServer server;
    private final boolean silent;

    /** A source; with no entity it is the console, whose answers are printed. */
    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permission, MinecraftServer server, boolean silent) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permission = permission;
        this.server = server;
        this.silent = silent;
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permission >= level; }

    /** getEntity */
    public Entity m_81373_() { return entity; }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** getServer */
    public MinecraftServer m_81377_() { return server; }

    /** getLevel */
    public ServerLevel m_81372_() { return level; }

    /** getPosition */
    public Vec3 m_81371_() { return position; }

    /** withSuppressedOutput */
    public CommandSourceStack m_81324_() { return new CommandSourceStack(entity, position, level, permission, server, true); }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored in this stub, unlike Minecraft, where a true value also sends
        // the message to operators and the server log.
        if (!silent) tell(message.get());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        if (!silent) tell(message);
    }

    private void tell(Component message) {
        if (entity instanceof ServerPlayer p) p.m_213846_(message);
        else if (entity == null) System.out.println(message.getString());
    }
}
