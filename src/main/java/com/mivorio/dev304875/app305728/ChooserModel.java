/*
 * Lists the activities that can handle an intent and keeps them ranked by a PackageScoreSorter
 * from the choices made so far. setIntent must be called before chooseActivity, which copies the
 * stored intent. Each choice adds a history entry and runs the sorter again, and getActivity reads
 * whatever order the list then holds.
 */
package com.mivorio.dev304875.app305728;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that resolve an intent, ranked by the history of the ones chosen.
 */
public class ChooserModel {
    private final Context context;
    /**
     * The sorter is given this model. getActivity and chooseActivity index the activities list in
     * the order it has after sortByUsage.
     */
    private final ActivitySorter sorter = new PackageScoreSorter(this);
    private final List activities = new ArrayList();
    /**
     * Never cleared, so choices made for an earlier intent still weigh in when setIntent ranks a
     * new one.
     */
    private final List history = new ArrayList();
    private Intent intent;

    public ChooserModel(Context context) {
        this.context = context;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
        // Clearing first drops the previous intent's activities before the new query fills the
        // list.
        activities.clear();
        List resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        for (int i = 0; i < resolveInfos.size(); i++) {
            activities.add(new ScoredActivity((ResolveInfo) resolveInfos.get(i)));
        }
        sorter.sortByUsage(activities, history);
    }

    public int getActivityCount() {
        return activities.size();
    }

    public ResolveInfo getActivity(int index) {
        return ((ScoredActivity) activities.get(index)).resolveInfo;
    }

    /**
     * Records the choice as the newest history entry, ranks again and returns the intent aimed at
     * the chosen activity.
     */
    public Intent chooseActivity(int index) {
        ActivityInfo info = getActivity(index).activityInfo;
        ComponentName chosen = new ComponentName(info.packageName, info.name);
        // Each choice carries weight 1 and the current time.
        history.add(new ActivityTimeWeight(chosen, System.currentTimeMillis(), 1f));
        sorter.sortByUsage(activities, history);
        // Copying the stored intent keeps its action, data and extras while aiming it only at the
        // chosen component. setIntent must have set intent first.
        return new Intent(intent).setComponent(chosen);
    }
}
