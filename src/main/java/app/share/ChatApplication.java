/*
 * Initializes AppContext with this application as soon as the base context is attached, before the
 * application's onCreate runs.
 */
package app.share;

import android.app.Application;
import android.content.Context;

public class ChatApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppContext.init(this);
    }
}
