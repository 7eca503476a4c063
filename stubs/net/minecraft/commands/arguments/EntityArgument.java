// Stand-in for Minecraft's EntityArgument: one player, by name, id or selector (@s, @p, @r).
package net.minecraft.commands.arguments;

import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {}

    /** player */
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        List<ServerPlayer> players = source.m_81377_().m_6846_().m_11314_();
        ServerPlayer found = null;
        switch (target) {
            case "@s" -> found = source.m_81373_() instanceof ServerPlayer p ? p : null;
            case "@r" -> found = players.isEmpty() ? null : players.get(source.m_81372_().f_46441_.m_188503_(players.size()));
            case "@p" -> {
                Vec3 at = source.m_81371_();
                double best = Double.MAX_VALUE;
                for (ServerPlayer p : players) {
                    double d = p.m_20182_().m_82557_(at);
                    if (p.m_9236_() == source.m_81372_() && d < best) {
                        best = d;
                        found = p;
                    }
                }
            }
            default -> {
                found = source.m_81377_().m_6846_().m_11255_(target);
                if (found == null && target.length() == 36) {
                    try {
                        found = source.m_81377_().m_6846_().m_11259_(UUID.fromString(target));
                    } catch (IllegalArgumentException ignored) {}
                }
            }
        }
        if (found == null) throw new CommandSyntaxException("No player was found");
        return found;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Selector arguments in brackets, such as @p[distance=..5], are not read in this stub,
        // though Minecraft accepts them and also allows @a or @e limited to one.
        if (reader.canRead() && reader.peek() == '@') {
            String s = reader.readWord();
            if (List.of("@s", "@p", "@r").contains(s)) return s;
            reader.setCursor(start);
            throw reader.error(s.equals("@a") || s.equals("@e") ? "Only one player is allowed, but the provided selector allows more than one" : "Unknown selector type '" + s + "'");
        }
        String s = reader.readUnquotedString();
        if (s.isEmpty()) throw reader.error("Expected a player name or selector");
        return s;
    }
}
