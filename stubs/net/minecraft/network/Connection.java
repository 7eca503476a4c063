// Stand-in for Minecraft's Connection: the link to the other side; none is made here.
package net.minecraft.network;

public class Connection {
}
