// Stand-in for Simple Voice Chat's Position: a point in the world voice is heard from.
package de.maxhenkel.voicechat.api;

public interface Position {}
