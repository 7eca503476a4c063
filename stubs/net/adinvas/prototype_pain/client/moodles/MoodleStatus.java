// Stand-in for prototype_pain's MoodleStatus: how strong a moodle shows.
package net.adinvas.prototype_pain.client.moodles;

public enum MoodleStatus {
    NONE, LIGHT, NORMAL, HEAVY, CRITICAL
}
