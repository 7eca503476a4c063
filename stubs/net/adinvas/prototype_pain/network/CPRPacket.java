// Stand-in for prototype_pain's CPRPacket: a CPR attempt on another player.
package net.adinvas.prototype_pain.network;

public class CPRPacket {}
