// Stand-in for Simple Voice Chat's Group: a voice chat group.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface Group {
    UUID getId();
}
