/*
 * Tracks, for each picture or chartlet path, which makeup part groups have been registered and
 * whether each group is open (1) or closed (0), and separately keeps a list of outline snapshots.
 * Each group is one comma-separated id string in mSourceIds. checkUpSource maps a single makeup id
 * to its group, creating the path's MakeUpSource on first match. getMakeUpCurrentStatus and
 * setMakeUpMapStatus read and write a group's status, but only for paths checkUpSource has already
 * stored. The history list does not touch the map: setHistoryList appends a snapshot and
 * clearHistoryList empties it.
 */
package com.lanvaria.sweetselfie.makeup;

import android.graphics.Point;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class HistoryDataSource {

    /**
     * Values stored in MakeUpSource.makeUpIdMap; a group's status becomes OPEN the first time
     * checkUpSource registers it.
     */
    public static final int MAKEUP_STATUS_OPEN = 1;
    public static final int MAKEUP_STATUS_CLOSE = 0;
    public LinkedList<HistorySource> mHistoryList = new LinkedList<>();
    public String[] mSourceIds;
    /**
     * Keyed by picture or chartlet path; an entry is added only when checkUpSource finds a group
     * for the id.
     */
    public Map<String, MakeUpSource> mSourceMap;
    /**
     * Ids are separated by commas with no spaces, because matching splits on "," and compares each
     * token exactly.
     */
    public static final String FACEPART_EYE = "2,7,8,107,108";
    public static final String FACEPART_EYEBROW = "9,10";
    public static final String FACEPART_BLUSH = "101,102";
    public static final String FACEPART_MOUTH = "5";
    public static final String FACEPART_FACE_CHARTLET = "3,28,103,78,104,105";
    public static final String FACEPART_TOTAL_CHARTLET = "75,106,109,110,111";

    public HistoryDataSource() {
        // Lookups scan this array in order and stop at the first match.
        this.mSourceIds = new String[]{FACEPART_EYE, FACEPART_EYEBROW, FACEPART_BLUSH, FACEPART_MOUTH, FACEPART_FACE_CHARTLET, FACEPART_TOTAL_CHARTLET};
        this.mSourceMap = new HashMap<>();
    }

    /**
     * With splitting, returns true when checkKey equals one whole token, so "10" matches "9,10"
     * but "1" does not. Without splitting, the whole group string must equal checkKey.
     */
    private boolean isCheckSourceItem(String checkSubject, String checkKey, boolean bNeedSplit) {
        if (bNeedSplit) {
            String[] itemArray = checkSubject.split(",");

            for (int i = 0; i < itemArray.length; ++i) {
                if (itemArray[i].equals(checkKey)) {
                    return true;
                }
            }

            return false;
        } else {
            return checkSubject.equals(checkKey);
        }
    }

    /**
     * Example: the first call with id "7" finds group "2,7,8,107,108", stores status 1 for it,
     * adds it to the tag list and returns true. After setMakeUpMapStatus with that whole group
     * string and 0, the same call returns false. An id in no group returns true, and nothing is
     * stored for the path.
     */
    public boolean checkUpSource(String chartletPath, String makeupId) {
        MakeUpSource makeUpSource = mSourceMap.get(chartletPath);
        if (makeUpSource == null) {
            makeUpSource = new MakeUpSource();
        }

        int i;
        for (i = 0; i < mSourceIds.length; ++i) {
            if (isCheckSourceItem(mSourceIds[i], makeupId, true)) {
                // Only the first registration writes OPEN, so a status set later by
                // setMakeUpMapStatus is kept on repeat checks.
                if (makeUpSource.makeUpIdMap.get(mSourceIds[i]) == null) {
                    makeUpSource.makeUpIdMap.put(mSourceIds[i], 1);
                    makeUpSource.makeUpIdTagList.add(mSourceIds[i]);
                    System.out.println(mSourceIds[i]);
                }

                mSourceMap.put(chartletPath, makeUpSource);
                break;
            }
        }

        if (i < mSourceIds.length) {
            return makeUpSource.makeUpIdMap.get(mSourceIds[i]) == 1;
        } else {
            return true;
        }
    }

    public void clearHistoryList() {
        if (mHistoryList != null) {
            mHistoryList.clear();
        }

    }

    /**
     * No splitting is done, so makeupId must equal a whole group string such as "9,10". Returns -1
     * when the path is unknown, no group equals the id, or that group has no stored status.
     */
    public int getMakeUpCurrentStatus(String chartletPath, String makeupId) {
        MakeUpSource makeUpSource = mSourceMap.get(chartletPath);
        if (makeUpSource != null) {
            for (int i = 0; i < mSourceIds.length; ++i) {
                if (isCheckSourceItem(mSourceIds[i], makeupId, false) && makeUpSource.makeUpIdMap.get(mSourceIds[i]) != null) {
                    return makeUpSource.makeUpIdMap.get(mSourceIds[i]);
                }
            }

        }

        return -1;
    }

    public void setHistoryList(Point[] outlines) {
        mHistoryList.add(new HistorySource(outlines));
    }

    /**
     * Does nothing for a path that checkUpSource has not stored. As in the status lookup, makeUpId
     * must equal a whole group string, and any earlier state is overwritten.
     */
    public void setMakeUpMapStatus(String picPath, String makeUpId, int state) {
        MakeUpSource makeUpSource = mSourceMap.get(picPath);
        if (makeUpSource != null) {
            for (int i = 0; i < mSourceIds.length; ++i) {
                if (isCheckSourceItem(mSourceIds[i], makeUpId, false)) {
                    makeUpSource.makeUpIdMap.put(mSourceIds[i], state);
                    break;
                }
            }

        }
    }

    /**
     * Stores the array reference it is given.
     */
    public class HistorySource {
        public Point[] outlines;

        public HistorySource(Point[] outlines) {
            this.outlines = outlines;
        }
    }

    /**
     * Holds the same group strings as the FACEPART constants. fromString compares the whole
     * string, ignoring case, and returns null when nothing matches.
     */
    public static enum Makeup {
        FACEPART_EYE("2,7,8,107,108"),
        FACEPART_EYEBROW("9,10"),
        FACEPART_BLUSH("101,102"),
        FACEPART_MOUTH("5"),
        FACEPART_FACE_CHARTLET("3,28,103,78,104,105"),
        FACEPART_TOTAL_CHARTLET("75,106,109,110,111");

        public String str;

        private Makeup(String name) {
            this.str = name;
        }

        public static Makeup fromString(String text) {
            for (Makeup makeup : values()) {
                if (makeup.str.equalsIgnoreCase(text)) {
                    return makeup;
                }
            }

            return null;
        }
    }
}
