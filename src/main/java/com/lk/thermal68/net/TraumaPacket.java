package com.lk.thermal68.net;

import java.util.List;

/** Holder for {@link M}, one moodle row: id, level, title and text lines. */
public final class TraumaPacket {
    private TraumaPacket() {}

    /**
     * Not registered on the channel itself; SeaPacket writes and reads lists of M.
     */
    public record M(String id, int level, String title, List<String> lines) {}
}
