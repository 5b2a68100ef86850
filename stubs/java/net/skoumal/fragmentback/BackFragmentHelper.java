// Stand-in for the net.skoumal.fragmentback library (FragmentBack): dispatches back presses to BackFragments.
package net.skoumal.fragmentback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class BackFragmentHelper {
    /** Offers the back press to the added, visible BackFragments, higher priority first, until one consumes it. */
    public static boolean fireOnBackPressedEvent(FragmentActivity activity) {
        List<BackFragment> targets = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BackFragment && f.isVisible()) {
                targets.add((BackFragment) f);
            }
        }
        targets.sort((a, b) -> Integer.compare(b.getBackPriority(), a.getBackPriority()));
        for (BackFragment target : targets) {
            if (target.onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
