/*
 * Text view for a resend countdown. A handler redraws the remaining seconds on each message; once
 * the time runs out, it re-enables the view, shows the resend text and cancels the timer.
 */
package com.meldalia.imt.account.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class TimeButton extends TextView {

    public TimeButton(Context context) {
        super(context);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private long totalMillis = 60000;
    private long remainingMillis;
    private Timer timer;
    private TimerTask timerTask;
    private String unitText = "s";
    private String resendText = "Resend";


    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Shows the time before subtracting. From 2000 ms the messages show 2s, 1s and 0s, and
            // the third brings the value to -1000, switching the text to Resend.
            TimeButton.this.setText(remainingMillis / 1000 + unitText);
            remainingMillis -= 1000;
            if (remainingMillis < 0) {
                TimeButton.this.setEnabled(true);
                TimeButton.this.setText(resendText);
                cancelCountdown();
            }
        }
    };

    public void cancelCountdown() {
        // Each field is null-checked, so a second call only re-enables the view.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        this.setEnabled(true);
    }

}
