/*
 * Activity that adds nothing to BaseActivity3; its onCreate only calls the base implementation.
 */
package com.meldalia.uikit.dialog;

import android.os.Bundle;

import app.share.BaseActivity3;

public class DialogActivity extends BaseActivity3 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
