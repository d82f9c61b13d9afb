package app.share;

import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;

/**
 * The resend countdown of the SMS verification code. start begins a countdown of the config's
 * interval for one phone number; the screen showing it listens for the ticks (one listener at a
 * time) and asks for the time left; clear/reset stop it when the sign-in flow closes.
 */
public final class CountDownManager {

    /** Told about the countdown every second and when it ends. */
    public interface CountDownListener {
        default void onTick(long millisUntilFinished) {
        }

        default void onFinish() {
        }

        default void onCountdownTick(long millisUntilFinished) {
        }

        default void onCountdownFinished() {
        }
    }

    private static CountDownTimer timer;
    private static CountDownListener listener;
    private static String number;
    private static long endTime;

    private CountDownManager() {
    }

    private static String key(CountryCode country) {
        return country == null ? null : country.dialCode + " " + country.phoneNumber;
    }

    public static synchronized void start(CountryCode country, AuthCodeConfig config) {
        stop();
        long millis = (config != null ? config.getIntervalTime() : new AuthCodeConfig().getIntervalTime()) * 1000L;
        number = key(country);
        endTime = SystemClock.elapsedRealtime() + millis;
        timer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                CountDownListener l = listener;
                if (l != null) {
                    l.onTick(millisUntilFinished);
                    l.onCountdownTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                synchronized (CountDownManager.class) {
                    timer = null;
                }
                CountDownListener l = listener;
                if (l != null) {
                    l.onFinish();
                    l.onCountdownFinished();
                }
            }
        };
        timer.start();
    }

    private static void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        number = null;
        endTime = 0;
    }

    /** Stops the countdown. */
    public static synchronized void clear() {
        stop();
    }

    public static synchronized void reset() {
        stop();
    }

    public static synchronized long getRemainingMillis() {
        return timer == null ? 0 : Math.max(0, endTime - SystemClock.elapsedRealtime());
    }

    /**
     * True when this phone number needs a code of its own: no countdown runs for it (none runs, or
     * it runs for another number). The sign-in and bind pages send a code then.
     */
    public static synchronized boolean isCounting(CountryCode country) {
        return timer == null || !TextUtils.equals(number, key(country));
    }

    public static boolean isInCountDown(CountryCode country) {
        return isCounting(country);
    }

    public static synchronized void setListener(CountDownListener l) {
        listener = l;
    }

    public static void addListener(CountDownListener l) {
        setListener(l);
    }

    /** Stops telling the listener; the countdown goes on. */
    public static synchronized void removeListener() {
        listener = null;
    }

    public static void pause() {
        removeListener();
    }
}
