// Stand-in for SecurityCraft's Owner: who owns a block, by uuid and name.
package net.geforcemods.securitycraft.api;

public class Owner {
    private final String uuid, name;

    public Owner(String name, String uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public String getUUID() { return uuid; }

    public String getName() { return name; }
}
