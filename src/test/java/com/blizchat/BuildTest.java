/*
 * Checks that the app's generated resources and a support-library class load under Robolectric, by
 * reading the app name string and building a RecyclerView.
 */
package com.blizchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void libraryClassesAndGeneratedResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("BlizChat", context.getString(R.string.app_name));
        assertNotNull(new RecyclerView(context));
    }
}
