// Stand-in for SecurityCraft's IOwnable: a block entity with an owner.
package net.geforcemods.securitycraft.api;

public interface IOwnable {
    Owner getOwner();

    void setOwner(String uuid, String name);
}
