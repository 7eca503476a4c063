// Stand-in for Simple Voice Chat's Event: an event of the voice chat mod; some can be cancelled.
package de.maxhenkel.voicechat.api.events;

public interface Event {
    boolean cancel();
}
