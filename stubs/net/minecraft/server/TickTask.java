// Stand-in for Minecraft's TickTask: work the server runs between ticks.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final Runnable runnable;

    /** Work for the given tick; the stand-in server runs it before its next tick. */
    public TickTask(int tick, Runnable runnable) { this.runnable = runnable; }

    @Override
    public void run() { runnable.run(); }
}
