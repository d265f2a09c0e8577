/*
 * Gives every activity that extends it the same status-bar color and status-bar setup, applied
 * right after the platform's onCreate runs.
 */
package net.prinelin.www.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.util.StatusBarUtil2;

public class BaseActivity extends AppCompatActivity {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setColor(this, getResources().getColor(2131034455), 0);
        StatusBarUtil2.initStatusBar(this);
    }
}
