// Stand-in for prototype_pain's MoodleController: the moodles shown on the HUD.
package net.adinvas.prototype_pain.client.moodles;

import java.util.ArrayList;
import java.util.List;

public class MoodleController {
    private static final List<AbstractMoodleVisual> MOODLES = new ArrayList<>();

    public static void registerMoodle(AbstractMoodleVisual moodle) { MOODLES.add(moodle); }
}
