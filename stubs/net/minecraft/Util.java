// Stand-in for Minecraft's Util: the clock and the host platform.
package net.minecraft;

import java.io.File;

public class Util {
    /** getMillis */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }

    /** getPlatform */
    public static OS m_137581_() { return OS.UNKNOWN; }

    public enum OS {
        LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN;

        /** openFile: nothing is opened here */
        public void m_137644_(File file) {
        }
    }
}
