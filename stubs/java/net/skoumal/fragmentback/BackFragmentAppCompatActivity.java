// Stand-in for the net.skoumal.fragmentback library (FragmentBack): activity that routes back presses to BackFragments.
package net.skoumal.fragmentback;

import androidx.appcompat.app.AppCompatActivity;

public class BackFragmentAppCompatActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        if (!BackFragmentHelper.fireOnBackPressedEvent(this)) {
            super.onBackPressed();
        }
    }
}
