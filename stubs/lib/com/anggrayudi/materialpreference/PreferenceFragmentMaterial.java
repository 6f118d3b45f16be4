// Stands in for com.anggrayudi.materialpreference.PreferenceFragmentMaterial (materialpreference,
// not served here): androidx.preference's PreferenceFragmentCompat, taking the root screen key under
// this library's argument name and finding preferences by key without a type argument.
package com.anggrayudi.materialpreference;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public abstract class PreferenceFragmentMaterial extends PreferenceFragmentCompat {

    public static final String ARG_PREFERENCE_ROOT = "com.anggrayudi.materialpreference.PreferenceFragmentMaterial.PREFERENCE_ROOT";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_PREFERENCE_ROOT)) {
            args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, args.getString(ARG_PREFERENCE_ROOT));
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    public Preference findPreference(String key) {
        return super.findPreference(key);
    }
}
