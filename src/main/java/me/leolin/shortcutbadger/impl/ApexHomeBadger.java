/*
 * Sets an app icon badge count on one launcher by building a counter-changed intent. The intent
 * carries the component's package, class name and count, and is sent through
 * BroadcastHelper.sendIntentExplicitly.
 */
package me.leolin.shortcutbadger.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import me.leolin.shortcutbadger.Badger;
import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.util.BroadcastHelper;

import java.util.Arrays;
import java.util.List;

public class ApexHomeBadger implements Badger {

    @Override
    public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException {
        Intent localIntent = new Intent("com.anddoes.launcher.COUNTER_CHANGED");
        localIntent.putExtra("package", componentName.getPackageName());
        // The count is passed as an int extra, exactly as given, with no clamping of zero or
        // negative values.
        localIntent.putExtra("count", badgeCount);
        localIntent.putExtra("class", componentName.getClassName());
        BroadcastHelper.sendIntentExplicitly(context, localIntent);
    }

    @Override
    public List<String> getSupportLaunchers() {
        // Lists exactly one supported launcher package, the same string the intent action is built
        // on.
        return Arrays.asList("com.anddoes.launcher");
    }

}
