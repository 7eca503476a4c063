// Stand-in for Forge's RecipeMatcher: pairs each input with a distinct ingredient it fits.
package net.minecraftforge.common.util;

import java.util.List;
import java.util.function.Predicate;

public class RecipeMatcher {
    /** For each input, the index of its ingredient, every ingredient used once; null when no full matching exists. */
    public static <T> int[] findMatches(List<T> inputs, List<? extends Predicate<T>> tests) {
        int n = inputs.size();
        if (n != tests.size()) return null;
        int[] ofTest = new int[n];
        java.util.Arrays.fill(ofTest, -1);
        for (int i = 0; i < n; i++) if (!augment(i, inputs, tests, ofTest, new boolean[n])) return null;
        int[] ret = new int[n];
        for (int t = 0; t < n; t++) ret[ofTest[t]] = t;
        return ret;
    }

    private static <T> boolean augment(int i, List<T> inputs, List<? extends Predicate<T>> tests, int[] ofTest, boolean[] seen) {
        for (int t = 0; t < tests.size(); t++) {
            if (seen[t] || !tests.get(t).test(inputs.get(i))) continue;
            seen[t] = true;
            if (ofTest[t] < 0 || augment(ofTest[t], inputs, tests, ofTest, seen)) {
                ofTest[t] = i;
                return true;
            }
        }
        return false;
    }
}
