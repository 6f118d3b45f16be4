// Stands in for com.anggrayudi.materialpreference.PreferenceActivityMaterial (materialpreference,
// not served here): an AppCompatActivity hosting the preference fragments; a nested screen opens in
// the fragment that onBuildPreferenceFragment gives for its key, on the back stack.
package com.anggrayudi.materialpreference;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

public abstract class PreferenceActivityMaterial extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback, FragmentManager.OnBackStackChangedListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    /** The fragment showing the screen with the given key (null: the root screen). */
    protected abstract PreferenceFragmentMaterial onBuildPreferenceFragment(@Nullable String rootKey);

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, onBuildPreferenceFragment(pref.getKey()), pref.getKey())
                .addToBackStack(pref.getKey())
                .commit();
        return true;
    }

    /** Shows the title of the screen on top. */
    @Override
    public void onBackStackChanged() {
        if (getSupportActionBar() != null
                && getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PreferenceFragmentCompat) {
            PreferenceScreen screen = ((PreferenceFragmentCompat) getSupportFragmentManager()
                    .findFragmentById(android.R.id.content)).getPreferenceScreen();
            if (screen != null) getSupportActionBar().setTitle(screen.getTitle());
        }
    }
}
