// Stand-in for the Walkie-Talkie mod's WalkieTalkieItem: a walkie-talkie and how far it carries.
package fr.flaton.walkietalkie.item;

import net.minecraft.world.item.Item;

public class WalkieTalkieItem extends Item {
    private int RANGE;

    public WalkieTalkieItem(int range, Properties properties) {
        super(properties);
        this.RANGE = range;
    }
}
