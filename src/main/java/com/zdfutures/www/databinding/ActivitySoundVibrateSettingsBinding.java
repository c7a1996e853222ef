/*
 * Binds the sound-and-vibration layout to a title TextView and two RadioGroups, one for sound and
 * one for vibration. inflate builds R.layout.activity_sound_vibrate_settings, and bind wraps its
 * root; the constructor looks each view up once.
 */
package com.zdfutures.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.zdfutures.www.R;

/** Sound and vibration of one notice type (SoundVibrateSettingsActivity). */
public final class ActivitySoundVibrateSettingsBinding {
    private final View root;
    public final TextView titleView;
    /**
     * Both switches are RadioGroups, so each allows at most one checked button at a time, and
     * getCheckedRadioButtonId returns -1 while none is checked.
     */
    public final RadioGroup soundSwitchLayout;
    public final RadioGroup vibrateSwitchLayout;

    private ActivitySoundVibrateSettingsBinding(View root) {
        this.root = root;
        titleView = root.findViewById(R.id.title_view);
        soundSwitchLayout = root.findViewById(R.id.sound_switch_layout);
        vibrateSwitchLayout = root.findViewById(R.id.vibrate_switch_layout);
    }

    public View getRoot() {
        return root;
    }

    public static ActivitySoundVibrateSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySoundVibrateSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // When attach is true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.activity_sound_vibrate_settings, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySoundVibrateSettingsBinding bind(View root) {
        return new ActivitySoundVibrateSettingsBinding(root);
    }
}
