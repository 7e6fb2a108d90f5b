package com.mivorio.dev304875.app305728;

import java.util.List;

/**
 * Orders a list of ScoredActivity by a history of ActivityTimeWeight records.
 */
interface ActivitySorter {
    void sortByUsage(List activities, List history);
}
