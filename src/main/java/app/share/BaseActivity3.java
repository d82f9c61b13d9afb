package app.share;

import android.support.v7.app.AppCompatActivity;

/**
 * Root of the app's activities: a support activity, so screens reach their fragments through
 * getSupportFragmentManager() and can show support dialog fragments.
 */
public class BaseActivity3 extends AppCompatActivity {
}
