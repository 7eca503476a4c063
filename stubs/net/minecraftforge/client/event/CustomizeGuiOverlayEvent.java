// Stand-in for Forge's CustomizeGuiOverlayEvent: the debug and boss-bar overlays are about to be drawn.
package net.minecraftforge.client.event;

import java.util.ArrayList;

import net.minecraftforge.eventbus.api.Event;

public class CustomizeGuiOverlayEvent extends Event {
    protected CustomizeGuiOverlayEvent() {}

    public static class DebugText extends CustomizeGuiOverlayEvent {
        private final ArrayList<String> left;
        private final ArrayList<String> right;

        public DebugText(ArrayList<String> left, ArrayList<String> right) {
            this.left = left;
            this.right = right;
        }

        public ArrayList<String> getLeft() { return left; }

        public ArrayList<String> getRight() { return right; }
    }
}
