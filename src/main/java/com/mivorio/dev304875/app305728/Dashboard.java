/*
 * Launcher activity that shows a two-column grid filled by ButtonGridAdapter. A tap starts the
 * activity whose simple class name sits at the same index in SCREENS. The adapter is released in
 * onDestroy.
 */
package com.mivorio.dev304875.app305728;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The launcher: a grid of the app's screens, one row of activity_titles each; a tap opens it.
 */
public class Dashboard extends SherlockActivity implements AdapterView.OnItemClickListener {
    /**
     * Order must match the adapter's buttons, because the tapped position indexes this array. A
     * position past its seven entries throws ArrayIndexOutOfBoundsException.
     */
    static final String[] SCREENS = {"Radio44754", "Radio44756", "Radio44757", "Rss46155", "Rss46156",
            "Rss46158", "Custompage133033"};

    private ButtonGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ButtonGridAdapter(this);
        GridView grid = new GridView(this);
        grid.setNumColumns(2);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        setContentView(grid);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Names are resolved inside the app's package. For example, position 3 starts
        // <package>.Rss46155.
        startActivity(new Intent().setClassName(this, getPackageName() + "." + SCREENS[position]));
    }

    @Override
    protected void onDestroy() {
        adapter.release();
        super.onDestroy();
    }
}
