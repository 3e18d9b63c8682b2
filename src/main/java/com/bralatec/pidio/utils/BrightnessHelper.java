package com.bralatec.pidio.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

/**
 * Sets brightness for this activity's window only and keeps the last value in the activity's
 * preferences under "brightness".
 */
public class BrightnessHelper {

    // screen brigtness mode
    public static final int MODE_DELTA = 0;
    public static final int MODE_PERCENTAGE = 1;

    private ContentResolver contentResolver;
    private Activity activity;
    private boolean mIsFirstBrightnessGesture = true;
    private float mRestoreAutoBrightness = -1f;

    public BrightnessHelper(Activity activity) {
        this.activity = activity;

        initBrightness();
    }

    // method untuk triger adjust brightness secara otomatis //
    private void initBrightness() {
        // Initialize the layoutParams screen brightness
        float brightnesstemp = getBrightnessPreferences();

        // Get the current system brightness
        contentResolver = activity.getContentResolver();
        try {
            // When the system is in automatic mode it is switched to manual and the current level
            // is kept as a 0..1 fraction, e.g. 153 / 255 = 0.6.
            if (Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                // Switch the system to manual brightness and remember the current level
                Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                mRestoreAutoBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            }
        } catch (Settings.SettingNotFoundException | SecurityException e) {
            // If the mode setting is missing, or the app may not write system settings (Android 6
            // and later without WRITE_SETTINGS), the switch is skipped and the window brightness
            // is still applied below.
            e.printStackTrace();
        }

        WindowManager.LayoutParams layoutParams = getLayoutParams();

        Log.e("BrightnessHelper", "initBrightness. brightnesstemp : " + brightnesstemp);
        // Restores the saved level, or 0.6 when none was ever saved.
        layoutParams.screenBrightness = brightnesstemp;
        activity.getWindow().setAttributes(layoutParams);
        mIsFirstBrightnessGesture = false;
    }


    // method untuk mengganti nilai brightness secara manual //
    public int changeBrightness(int mode, float delta) {
        WindowManager.LayoutParams layoutParams = getLayoutParams();

        if (mode == MODE_DELTA) {
            // Keep the brightness between a minimal value and full brightness
            layoutParams.screenBrightness = Math.min(Math.max(layoutParams.screenBrightness + delta, 0.01f), 1f);
        }
        else if (mode == MODE_PERCENTAGE) {
            // Written as given with no clamp, so callers must pass a 0..1 fraction.
            layoutParams.screenBrightness = delta;
        }
        activity.getWindow().setAttributes(layoutParams);

        Log.e("BrightnessHelper", "changeBrightness. delta : " + delta);
        Log.e("BrightnessHelper", "changeBrightness. screenBrightness : " + layoutParams.screenBrightness );

        // Every change is saved so the next initBrightness starts from it.
        setBrightnessPreferences(layoutParams.screenBrightness);

        return getBrightness();
    }

    // Gives the system back the automatic mode that initBrightness switched off.
    public void restoreAutoBrightness() {
        if (mRestoreAutoBrightness != -1f) {
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
    }

    // get the current brightness value
    public int getBrightness() {
        // Converts the 0..1 fraction to a percent, e.g. 0.6 becomes 60.
        return Math.round(getLayoutParams().screenBrightness * 100f);
    }

    public float getBrightnessPreferences(){
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        return preferences.getFloat("brightness", 0.6f);
    }

    // method untuk get window layout parameter
    public WindowManager.LayoutParams getLayoutParams() {
        // Edits to the returned params take effect only once they are passed to setAttributes.
        return activity.getWindow().getAttributes();
    }

    public void setBrightnessPreferences(float brightness) {

        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        // apply() writes in the background, so a read right after still sees the new value in
        // memory.
        preferences.edit().putFloat("brightness", brightness).apply();
    }

}
