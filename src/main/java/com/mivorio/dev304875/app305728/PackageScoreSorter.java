/*
 * Ranks activities by recent use of their package. Scores are reset, history entries are walked
 * from last to first, and each match adds its weight times a factor that starts at 1 and drops by
 * 5% per match; the list is then sorted by the ScoredActivity ordering.
 */
package com.mivorio.dev304875.app305728;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageScoreSorter
    implements ActivitySorter {

    final ChooserModel owner;
    private final Map scores;

    PackageScoreSorter(ChooserModel model)
    {
        owner = model;
        scores = new HashMap();
    }

    @Override
    public void sortByUsage(List list, List activityTimeWeightList)
    {
        scores.clear();
        int i = list.size();
        for(int j = 0; j < i; j++)
        {
            ScoredActivity scored = (ScoredActivity)list.get(j);
            scored.score = 0F;
            String s = (scored.resolveInfo).activityInfo.packageName;
            // Activities that share a package collapse to one map entry, the last one put, and
            // only that entry gains score.
            scores.put(s, scored);
        }

        float f = 1F;
        int k = activityTimeWeightList.size();
        for(int l = k - 1; l >= 0; l--)
        {
            ActivityTimeWeight activityTimeWeight = (ActivityTimeWeight)activityTimeWeightList.get(l);
            ScoredActivity scored1 = (ScoredActivity)scores.get(activityTimeWeight.activity.getPackageName());
            if(scored1 != null)
            {
                scored1.score = scored1.score + f * activityTimeWeight.weight;
                // older history entries count less
                f *= 0.95F;
            }
        }

        Collections.sort(list);
    }
}
