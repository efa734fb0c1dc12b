/*
 * Parcelable holder for a detected face: rectangles for the face, both eyes and the mouth,
 * landmark int arrays, an outline point array and a refresh flag. writeToParcel and the Parcel
 * constructor must handle the fields in the same order for a round trip to work.
 */
package com.lanvaria.sweetselfie.face;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class FaceInfo implements Parcelable {
    public Rect face = new Rect();
    public Rect eye1 = new Rect();
    public Rect eye2 = new Rect();
    public Rect mouth = new Rect();
    /**
     * The array starts with 128 slots, all null.
     */
    public Point[] mOutLineP = new Point[128];
    public int[] marks = null;
    public int[] eyeMarks = null;
    public boolean needRefreshOutline = false;

    public FaceInfo() {

    }

    /**
     * This must read the fields in exactly the order writeToParcel writes them; if one side is
     * reordered, every field after that point is decoded from the wrong bytes.
     */
    protected FaceInfo(Parcel in) {
        face = in.readParcelable(Rect.class.getClassLoader());
        eye1 = in.readParcelable(Rect.class.getClassLoader());
        eye2 = in.readParcelable(Rect.class.getClassLoader());
        mouth = in.readParcelable(Rect.class.getClassLoader());
        marks = in.createIntArray();
        eyeMarks = in.createIntArray();
        // The boolean travels as a single byte, 1 for true and 0 for false.
        needRefreshOutline = in.readByte() != 0;
        mOutLineP = in.createTypedArray(Point.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(face, flags);
        dest.writeParcelable(eye1, flags);
        dest.writeParcelable(eye2, flags);
        dest.writeParcelable(mouth, flags);
        dest.writeIntArray(marks);
        dest.writeIntArray(eyeMarks);
        dest.writeByte((byte) (needRefreshOutline ? 1 : 0));
        dest.writeTypedArray(mOutLineP, flags);
    }

    public static final Creator<FaceInfo> CREATOR = new Creator<FaceInfo>() {
        @Override
        public FaceInfo createFromParcel(Parcel in) {
            return new FaceInfo(in);
        }

        @Override
        public FaceInfo[] newArray(int size) {
            return new FaceInfo[size];
        }
    };
}
