/*
 * Sorts a list of VoiceInfo in place by ascending position using Collections.sort.
 */
package com.velvatra.honey.chat;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VoiceComparator {

    public static void Sort(List<VoiceInfo> list) {
        changeSort(list);
    }

    public static void changeSort(List<VoiceInfo> list) {
        Comparator<VoiceInfo> comparator = new positionComparator();
        Collections.sort(list, comparator);
    }

    public static class positionComparator implements Comparator<VoiceInfo> {
        @Override
        public int compare(VoiceInfo info1, VoiceInfo info2) {
            // The difference orders lower positions first. For example, positions 2 and 5 give -3,
            // so 2 comes first.
            return (info1.position - info2.position);
        }
    }

}
