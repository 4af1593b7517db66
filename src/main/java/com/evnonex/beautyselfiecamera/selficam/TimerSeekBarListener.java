/*
 * Mirrors the timer seek bar into the activity. Each progress change is shown in both timer texts
 * and stored as timerSeconds, which the capture click uses as the countdown length and capture
 * delay.
 */
package com.evnonex.beautyselfiecamera.selficam;

import android.util.Log;
import android.widget.SeekBar;

final class TimerSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        final SelfiCamera activity;

        TimerSeekBarListener(SelfiCamera activity) {
            this.activity = activity;

        }



        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            activity.timeText.setText(String.valueOf(progress));
            // Parsing the text just set yields the progress value, for example progress 7 gives
            // timerSeconds 7.
            activity.timerSeconds = Integer.parseInt(activity.timeText.getText().toString());
            Log.i("viewProgressValue", progress+"::");
            activity.timerCountText.setText(String.valueOf(progress));

        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
