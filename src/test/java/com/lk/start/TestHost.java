package com.lk.start;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Starts the host once per test run, the way the start does, with the client side (single player). */
public final class TestHost {
    private TestHost() {}

    public static void boot() {
        if (Start.server != null) return;
        try {
            Start.boot(true, Files.createTempDirectory("run68"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs one console line as the player and answers what it printed. */
    public static String run(String line) {
        boot();
        return Start.run(line);
    }

    /** The one player, Dev. */
    public static ServerPlayer player() {
        boot();
        return Start.player;
    }

    /** The overworld. */
    public static ServerLevel level() {
        boot();
        return Start.server.m_129783_();
    }
}
