/*
 * Builds FaceInfo rectangles in two ways: as a default centred square for a given image size, or
 * from eye and mouth centre points. ensureFace then clips all four rectangles to the image bounds.
 */
package com.lanvaria.sweetselfie.face;

import android.graphics.Rect;

public class FacePointUtil {

    /**
     * For w=800 and h=600: width=300, so face=(250,150,550,450), each eye is 90x75 with eye1 at
     * (280,180) and eye2 at (430,180), and the mouth is 150x75 at (325,345).
     */
    public static FaceInfo createDefaultFace(int w, int h) {
        FaceInfo f = new FaceInfo();
        int width = Math.min(w, h) / 2;
        int x0 = (w - width) / 2;
        int y0 = (h - width) / 2;
        f.face = new Rect(x0, y0, x0 + width, y0 + width);
        int eyeWidth = width * 6 / 20;
        int eyeHeight = width * 5 / 20;
        int x1 = x0 + width * 2 / 20;
        int y1 = y0 + width * 2 / 20;
        f.eye1 = new Rect(x1, y1, x1 + eyeWidth, y1 + eyeHeight);
        int x2 = x0 + width * 12 / 20;
        int y2 = y0 + width * 2 / 20;
        f.eye2 = new Rect(x2, y2, x2 + eyeWidth, y2 + eyeHeight);
        int mouthWidth = width * 1 / 2;
        int mouthHeight = width * 1 / 4;
        int x3 = x0 + width * 1 / 4;
        int y3 = y0 + width * 13 / 20;
        f.mouth = new Rect(x3, y3, x3 + mouthWidth, y3 + mouthHeight);
        return f;
    }

    /**
     * Each eye rectangle is centred on (x1,y1) or (x2,y2), and the mouth rectangle is centred on
     * (xCent,yCent); the swap makes the first eye the leftmost one, and the y values are swapped
     * with the x values so that each pair stays intact.
     */
    public static FaceInfo createFace(int x1, int y1, int x2, int y2, int xCent, int yCent) {
        if (x1 > x2) {
            int t = x1;
            x1 = x2;
            x2 = t;

            t = y1;
            y1 = y2;
            y2 = t;
        }
        FaceInfo f = new FaceInfo();
        // For eyes (100,100) and (200,100) with the mouth at (150,180): width=200 and height=160,
        // so the face becomes (50,64,250,224), because the top sits 9/40 of the height above y1.
        int width = (x2 - x1) * 2;
        int height = (yCent - y1) * 2;
        int x0 = x1 - width / 4;
        int y0 = y1 - height * 9 / 40;
        f.face = new Rect(x0, y0, x0 + width, y0 + height);
        int eyeWidth = width * 6 / 20;
        int eyeHeight = height * 5 / 20;
        int mouthWidth = width * 1 / 2;
        int mouthHeight = height * 1 / 4;
        f.eye1 = new Rect(x1 - eyeWidth / 2, y1 - eyeHeight / 2, x1 + eyeWidth / 2, y1 + eyeHeight / 2);
        f.eye2 = new Rect(x2 - eyeWidth / 2, y2 - eyeHeight / 2, x2 + eyeWidth / 2, y2 + eyeHeight / 2);
        f.mouth = new Rect(xCent - mouthWidth / 2, yCent - mouthHeight / 2, xCent + mouthWidth / 2, yCent + mouthHeight / 2);
        return f;
    }

    /**
     * Rect.intersect changes a rectangle only when it overlaps the image; a rectangle lying fully
     * outside keeps its old coordinates. The bounds stop at w-1 and h-1.
     */
    public static void ensureFace(int w, int h, FaceInfo f) {
        Rect r = new Rect(0, 0, w - 1, h - 1);
        f.face.intersect(r);
        f.eye1.intersect(r);
        f.eye2.intersect(r);
        f.mouth.intersect(r);
    }

}
