// Stand-in for Immersive Vehicles' AJSONBase: a pack definition.
package minecrafttransportsimulator.jsondefs;

public abstract class AJSONBase {
    public String systemName;
}
