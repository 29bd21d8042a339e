/*
 * Base activity that, once created, labels its entry on the recent-tasks screen with the activity
 * title, the task_icon drawable and the primary colour.
 */
package com.solvino.hurry.utils.base;

import android.app.ActivityManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.count.dowsan.R;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is read here, so a title a subclass sets after super.onCreate() does not reach
        // the task description.
        ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(getTitle().toString(),
                BitmapFactory.decodeResource(getResources(), R.drawable.task_icon),
                getResources().getColor(R.color.colorPrimary));
        setTaskDescription(td);
    }
}
