package com.lorbetia.egret.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the launcher's activities. AppCompat, so that the app's AppCompat dialogs have their
 * theme.
 */
public class BaseActivity extends AppCompatActivity {
}
