// Stand-in for Forge's TagsUpdatedEvent: tags were loaded or received.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {
    private final UpdateCause updateCause;

    public TagsUpdatedEvent(UpdateCause updateCause) { this.updateCause = updateCause; }

    public enum UpdateCause { SERVER_DATA_LOAD, CLIENT_PACKET_RECEIVED }

    public UpdateCause getUpdateCause() { return updateCause; }
}
