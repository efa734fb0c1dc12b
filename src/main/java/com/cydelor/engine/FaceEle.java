/*
 * Parses one JSON makeup element into a serializable value object. The MakeUp code picks the
 * shape. Six codes give a warp element that holds only FaceMeshParameter in orga[0] and an empty
 * image name. Any other code gives an element with an image name, up to five ORGBA integers and up
 * to four Rect integers. A JSON error, such as unparsable text or a warp entry without
 * FaceMeshParameter, gives null.
 */
package com.cydelor.engine;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceEle implements Serializable {
    /**
     * Image file name, which MakeUpEngine resolves against the pack folder; it is empty for warp
     * elements and when SCName is absent.
     */
    public String scImg;
    /**
     * Fixed at five slots; parsed values fill from index 0, and slots left unparsed stay 0.
     */
    public int[] orga = new int[5];
    /**
     * Four slots taken from the Rect string, filled by the same rule as orga.
     */
    public int[] scSize = new int[4];
    public int filterType;
    public int makeUpType;
    public boolean isWarp;


    public static FaceEle createByJson(String eleString, float eleScale) {
        try {
            JSONObject object = new JSONObject(eleString);
            int nowMakeUpType = object.optInt("MakeUp");
            switch (nowMakeUpType) {
                case 50:
                case 56:
                case 57:
                case 62:
                case 63:
                case 94:
                    FaceEle faceEle = new FaceEle();
                    faceEle.isWarp = true;
                    faceEle.makeUpType = nowMakeUpType;
                    faceEle.filterType = object.optInt("Filter");
                    // getInt, unlike the opt calls, throws when FaceMeshParameter is missing or
                    // not numeric, so such an entry falls through to the null return.
                    faceEle.orga[0] = object.getInt("FaceMeshParameter");
                    faceEle.scImg = "";
                    return faceEle;
                default:
                    FaceEle faceEleNotWarp = new FaceEle();
                    faceEleNotWarp.isWarp = false;
                    faceEleNotWarp.makeUpType = nowMakeUpType;
                    faceEleNotWarp.filterType = object.optInt("Filter");
                    faceEleNotWarp.scImg = object.optString("SCName");
                    // An image name containing "bub" exempts orga[0] from the eleScale scaling
                    // below.
                    boolean isBubble = !TextUtils.isEmpty(faceEleNotWarp.scImg) && faceEleNotWarp.scImg.contains("bub");
                    String orga = object.optString("ORGBA");
                    if (!TextUtils.isEmpty(orga)) {
                        orga = orga.substring(0, (orga.length() - 1)); //最后一位是|，所以这里是length-1
                        // For "255,128,64,200,7,9|" the trim leaves six pieces; the loop stores
                        // the first five and drops 9. A non-numeric piece makes Integer.parseInt
                        // throw NumberFormatException, which is not caught here.
                        String[] orgs = orga.split(",");
                        for (int i = 0; i < orgs.length; i++) {
                            if (i >= faceEleNotWarp.orga.length) {
                                break;
                            }
                            faceEleNotWarp.orga[i] = Integer.parseInt(orgs[i]);
                        }
                        if (!isBubble) {
                            // Only the first value is scaled, then truncated: 40 with eleScale 1.5
                            // becomes 60, and 7 with 0.5 becomes 3.
                            faceEleNotWarp.orga[0] = (int) (faceEleNotWarp.orga[0] * eleScale);
                        }
                    }
                    String strRect = object.optString("Rect");
                    if (!TextUtils.isEmpty(strRect)) {
                        strRect = strRect.substring(0, (strRect.length() - 1)); //最后一位是|，所以这里是length-1
                        String[] rects = strRect.split(",");
                        for (int i = 0; i < rects.length; i++) {
                            if (i >= faceEleNotWarp.scSize.length) {
                                break;
                            }
                            faceEleNotWarp.scSize[i] = Integer.parseInt(rects[i]);
                        }
                    }
                    return faceEleNotWarp;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached by any JSON error, so callers must accept null.
        return null;
    }

    @Override
    public String toString() {
        return "FaceEle{" +
                "scImg='" + scImg + '\'' +
                ", orga=" + Arrays.toString(orga) +
                ", scSize=" + Arrays.toString(scSize) +
                ", filterType=" + filterType +
                ", makeUpType=" + makeUpType +
                ", isWarp=" + isWarp +
                '}';
    }
}
