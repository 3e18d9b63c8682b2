/*
 * Shows a dialog with brightness and volume seek bars for the video player activity. show builds
 * the dialog on first use, then sets both bars from the saved brightness and the current stream
 * volume. Each bar change, whether from the user or from show itself, is applied at once through
 * the activity's brightness and volume helpers and echoed in a label and a toast.
 */
package com.bralatec.pidio.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.bralatec.pidio.R;
import com.bralatec.pidio.VideoPlayerActivity;

public class SettingsDialog implements View.OnClickListener,
                                       SeekBar.OnSeekBarChangeListener {

    private VideoPlayerActivity activity;
    private Dialog dialog;
    private TextView tvBrightness;
    private AppCompatSeekBar seekBarBrightness , seekBarVolume;
    private TextView tvVolume;
    private Toast toast;


    public SettingsDialog(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    private void initDialog() {
        dialog = new Dialog(activity, R.style.DialogTheme);

        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(activity).inflate(R.layout.settings, null, false);

        // Set listener for Settings
        View backBtn = view.findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);

        initViews(view);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, params);
        final Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background leaves only the inflated layout visible, centred
            // on the screen.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
        }
        dialog.setCancelable(true);
    }

    private void initViews(View view) {

        tvBrightness = view.findViewById(R.id.tv_brightness);
        seekBarBrightness = view.findViewById(R.id.sb_brigntess);
        seekBarBrightness.setOnSeekBarChangeListener(this);

        tvVolume = view.findViewById(R.id.tv_volume);
        seekBarVolume = view.findViewById(R.id.sb_volume);
        seekBarVolume.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_button:
                dismiss();
        }
    }

    /**
     * Requires show to have run once, since the dialog is created there.
     */
    public void dismiss() {
        // Dismiss the dialog
        dialog.dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        String bar = "\u00A0" + progress + "%";
        // Both bars share this listener, so the bar's id decides which setting changes.
        if (seekBar.getId() == seekBarBrightness.getId()) {
            tvBrightness.setText(bar);
            // Progress 0..100 is passed as a 0..1 fraction, so 60 becomes 0.6; changeBrightness
            // also stores it in the preference.
            activity.brightnessHelper.changeBrightness(
                    BrightnessHelper.MODE_PERCENTAGE,
                    progress / 100f);
            // Display the value in a Toast
            showInfoWithVerticalBar( "brightness" + "\u00A0" + progress + '%');
        }
        else if (seekBar.getId() == seekBarVolume.getId()) {
            tvVolume.setText(bar);

            // Integer math truncates: with a maximum of 15, 50% sets 7.
            activity.volumeHelper.setAudioVolume(activity.volumeHelper.getStreamMaxVolume()* progress / 100 );
            // Display the value in a Toast
            showInfoWithVerticalBar( "Volume" + "\u00A0" + progress + '%');
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void show() {

        if (dialog == null) {

            // Create the first dialog
            initDialog();
        }

        // The stored fraction becomes a bar value, so the default 0.6 gives 60. setProgress fires
        // onProgressChanged only when the value actually changes, and that call re-applies the
        // setting.
        int brightnessPreferences = Math.round(activity.brightnessHelper.getBrightnessPreferences() * 100F);
        seekBarBrightness.setProgress(brightnessPreferences);

        int currentVolume = activity.volumeHelper.getStreamVolume();
        int maxVolume = activity.volumeHelper.getStreamMaxVolume();

        // Rounded up, so the bar maps back to the same volume: 7 of 15 gives 47, and 15 * 47 / 100
        // is 7 again. A max volume of 0 would throw on division by zero.
        int volumePercent = ( currentVolume * 100 + maxVolume - 1) / maxVolume;
        seekBarVolume.setProgress(volumePercent);


        // show the dialog :D
        dialog.show();
    }

    /**
     * Cancelling the previous toast stops fast bar movement from queueing a backlog of messages,
     * so only the latest value stays on screen.
     */
    private void showInfoWithVerticalBar(String str) {
        // Cancel the old toast
        if (toast != null) {
            toast.cancel();
        }
        // Create the new toast
        toast = Toast.makeText(activity, str, Toast.LENGTH_SHORT);

        // Show the toast
        toast.show();

    }


}
