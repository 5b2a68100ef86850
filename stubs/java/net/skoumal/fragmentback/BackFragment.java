// Stand-in for the net.skoumal.fragmentback library (FragmentBack): a fragment that handles back presses.
package net.skoumal.fragmentback;

public interface BackFragment {
    boolean onBackPressed();

    int getBackPriority();
}
