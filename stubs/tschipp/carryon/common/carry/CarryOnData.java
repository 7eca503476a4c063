// Stand-in for Carry On's CarryOnData: what a player carries in their arms.
package tschipp.carryon.common.carry;

public class CarryOnData {
    public enum CarryType { PLAYER }

    private CarryType type;

    /** The host's part: Carry On's pick-up, the player now carries one of this type. */
    public void carry(CarryType type) { this.type = type; }

    public boolean isCarrying() { return type != null; }

    public boolean isCarrying(CarryType type) { return this.type == type; }

    public void clear() { type = null; }
}
