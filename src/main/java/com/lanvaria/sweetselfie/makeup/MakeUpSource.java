/*
 * Per-path record of makeup groups: makeUpIdMap holds each group's open/closed status, and
 * makeUpIdTagList lists the groups in the order they were first registered.
 */
package com.lanvaria.sweetselfie.makeup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeUpSource {

    public List<String> makeUpIdTagList = new ArrayList<>();
    public Map<String, Integer> makeUpIdMap = new HashMap<>();

    public MakeUpSource() {
    }
}
