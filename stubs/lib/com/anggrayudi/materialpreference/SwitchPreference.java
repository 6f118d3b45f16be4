// Stands in for com.anggrayudi.materialpreference.SwitchPreference (materialpreference, not served
// here): androidx.preference's switch.
package com.anggrayudi.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

public class SwitchPreference extends SwitchPreferenceCompat {

    public SwitchPreference(Context context) {
        super(context);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
