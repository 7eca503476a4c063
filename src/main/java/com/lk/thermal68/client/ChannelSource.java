/*
 * Declares one int accessor, thermal68$source, for implementing types to supply.
 */
package com.lk.thermal68.client;

public interface ChannelSource {
    int thermal68$source();
}
