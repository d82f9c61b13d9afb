package me.leolin.shortcutbadger.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.share.fnv;
import app.share.fnw;
import app.share.fog;

import java.util.Arrays;
import java.util.List;

public class ApexHomeBadger implements fnv {

    @Override
    public void a(Context context, ComponentName componentName, int badgeCount) throws fnw {
        // The package and class names travel with the count, so a receiver can match it to the
        // component.
        Intent localIntent = new Intent("com.anddoes.launcher.COUNTER_CHANGED");
        localIntent.putExtra("package", componentName.getPackageName());
        localIntent.putExtra("count", badgeCount);
        localIntent.putExtra("class", componentName.getClassName());
        fog.b(context, localIntent);
    }

    @Override
    public List<String> a() {
        // A fixed-size list holding one package name.
        return Arrays.asList("com.anddoes.launcher");
    }

}
