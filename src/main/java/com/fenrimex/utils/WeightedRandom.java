/*
 * Reorders a modifiable AdUnit list in place, moving one element, picked with probability
 * proportional to its weight, to the front, and returns that same list.
 */
package com.fenrimex.utils;

import com.fenrimex.model.AdUnit;

import java.util.List;

public class WeightedRandom {
  public static List<AdUnit> moveWeightedRandomToFront(List<AdUnit> adUnits) {
    int selectedIndex = pickWeightedIndex(adUnits);

    AdUnit selected = adUnits.get(selectedIndex);
    adUnits.remove(selectedIndex);
    adUnits.add(0, selected);

    return adUnits;
  }

  public static int pickWeightedIndex(List<AdUnit> items) {
    double totalWeight = 0.0;
    for (AdUnit item : items) {
      totalWeight += item.weight;
    }

    // Example: weights 1 and 3 give a random value in [0, 4); values up to 1 select index 0, and
    // larger ones select index 1.
    double random = Math.random() * totalWeight;
    int n = items.size();
    for (int i = 0; i < n; ++i) {
      random -= items.get(i).weight;
      if (random <= 0.0) {
        return i;
      }
    }
    return 0;
  }
}
