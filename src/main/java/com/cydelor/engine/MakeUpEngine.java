/*
 * Drives a native face-makeup engine for one bitmap at a time. initEngine creates the native
 * handle and records the bitmap size; most wrappers assert that the handle is non-zero before a
 * native call, and unInit releases it. detectFacePoint searches for a face and fills faceRectInfo,
 * while setFace uses a given FaceInfo; either path stores a 77-point outline. getCropRect turns
 * the face box into a 3:4 window, and getCropBuffData crops mBuffData with it. makeupEffect reads
 * a pack's JSON from assets and feeds its first LUT, face-part images and last LUT to the engine
 * in that order.
 */
package com.cydelor.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lanvaria.sweetselfie.face.FaceInfo;
import com.lanvaria.sweetselfie.makeup.HistoryDataSource;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import me.everything.webp.WebPDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeUpEngine {
    private static final String TAG = MakeUpEngine.class.getSimpleName();

    // 为了特效化妆用
    private static final String MAKEUP_JSON_FILE_NAME = "material_pack.json";
    /**
     * Top-level keys read from material_pack.json: ID must occur inside packPath, FirstLut and
     * LastLut name LUT images, and FacePart is an array whose entries FaceEle parses.
     */
    private static final String MAKEUP_JSON_ID = "ID";
    private static final String MAKEUP_JSON_FIRST_LUT = "FirstLut";
    private static final String MAKEUP_JSON_FACE_PART = "FacePart";
    private static final String MAKEUP_JSON_LAST_LUT = "LastLut";
    /**
     * Half-size of the fallback box in createNoFaceCenterData, and the per-side padding setFace
     * adds to a face box narrower or shorter than this many pixels.
     */
    private static final int FEAT_MIN_DIST = 10;
    private static final String WEBP_SUFFIX = ".webp";

    /**
     * Native engine handle; 0 means not created or already released, which assertHandle turns into
     * an AssertionError.
     */
    private long mHandle;

    /**
     * Latest landmark outline, null until the first detection; a slot stays null wherever the
     * native call left its point null.
     */
    private Point[] mOutline;
    /**
     * Size of the bitmap given to initEngine; setFace clamps face boxes to it and getCropRect
     * works in its coordinates.
     */
    private int mWidth, mHeight;
    private Context context;

    // 裁剪
    public byte[] mBuffData = null;
    private CropUtil cropUtil = new CropUtil();

    /**
     * Face box in L, T, B, R order (bottom before right), written by the native detectFace in
     * detectFacePoint or by createNoFaceCenterData.
     */
    public int[] faceRectInfo = new int[4];
    /**
     * Size that getCropRect maps its window back to; set from outside.
     */
    public int mOriWidth, mOriHeight;
    public int[] data = new int[154];
    // 历史记录
    public HistoryDataSource mHistorySource = new HistoryDataSource();

    /**
     * ID of the last pack read by makeupEffect, also the key used to check face parts against
     * mHistorySource.
     */
    public String mResourceId = "";

    static {
        System.loadLibrary("facebeautify_4");
        System.loadLibrary("FacialOutline");
        System.loadLibrary("makeup");
    }

    public MakeUpEngine(Context context) {
        mHandle = 0;
        mOutline = null;

        this.context = context;
    }

    /**
     * Replaces mOutline with a fresh 77-slot copy, while a null or empty input keeps the previous
     * outline. Callers pass 77-slot arrays, which match the copy's size.
     */
    private void addOutlinePoint(Point[] aoutlines) {
        if (aoutlines != null && aoutlines.length > 0) {
            mOutline = new Point[77];
            for (int i = 0; i < aoutlines.length; i++) {
                if (aoutlines[i] == null) {
                    continue;
                }

                mOutline[i] = new Point(aoutlines[i].x, aoutlines[i].y);
            }
        }
    }

    public native long init(Bitmap bmp);

    public native int detectFace(long handle, Point[] outline, Rect rect, int[] siInfo, int flag);

    public native void refineFacialLandmark(long handle, Point[] srcPt, Point[] desPt, int num);

    public native int unInit(long handle);

    public native void makeupFirstLut(long handle, Bitmap firstLutbitmap);

    public native void makeupLastLut(long handle, Bitmap stickerBm, Bitmap lastLutbitmap);

    public native void makeupFacePart(long handle, Bitmap facePartBitmap, FaceEle face);

    public native void faceBeaty(long handle);

    private static native void getDst(long handle, Bitmap bmp);

    private static native void getOri(long handle, Bitmap bmp);

    private static native void setFace(long handle, Rect reg, int[] pt);

    public static native void restorepng(Bitmap bmp);

    public final int CHECK_FACIALOUTLINE_CLOSE = 0;
    public final int CHECK_FACIALOUTLINE_OPEN = 1;

    /**
     * Needs a prior detection, because mOutline is read directly. The current outline is the
     * source, pt receives the refined points, and the count is the outline length, 77.
     */
    public void adjustPoint(Point[] pt) {
        assertHandle(mHandle != 0);
        refineFacialLandmark(mHandle, mOutline, pt, mOutline.length);
    }

    /**
     * Fallback box reaching FEAT_MIN_DIST pixels each way from the image centre: for 640x480 it
     * gives L=310, T=230, B=250, R=330.
     */
    public void createNoFaceCenterData() {
        faceRectInfo[0] = mWidth / 2 - FEAT_MIN_DIST; // L
        faceRectInfo[1] = mHeight / 2 - FEAT_MIN_DIST; // T
        faceRectInfo[2] = mHeight / 2 + FEAT_MIN_DIST; // B
        faceRectInfo[3] = mWidth / 2 + FEAT_MIN_DIST; // R
    }

    /**
     * The native call fills faceRectInfo and returns a face count. The outline is replaced only
     * when the count is positive, so a miss keeps the previous one, yet faceBeaty runs in either
     * case.
     */
    public int detectFacePoint(int checkfac) {
        assertHandle(mHandle != 0);

        Point[] outlines = new Point[77];

        int count = detectFace(mHandle, outlines, null, faceRectInfo, checkfac);
        if (count > 0) {
            addOutlinePoint(outlines);
        }

        faceBeaty(mHandle);

        return count;
    }

    /**
     * CropUtil truncates the RectF edges to ints, so an edge at 10.9 becomes 10.
     */
    public byte[] getCropBuffData(RectF rect) {
        if (mBuffData == null) {
            return null;
        }

        return cropUtil.tsCropusebytes(mBuffData, rect);
    }

    // 获得裁剪的区域
    public RectF getCropRect(boolean hasPreOpen) {
        // Builds a full-height or full-width window with a 3:4 width-to-height ratio, centred on
        // the face and slid inward where it would cross an image edge; an image already at about
        // 3:4 matches neither branch and gets null.
        RectF mRect = null;
        int marginL = 0;
        int marginR = 0;
        int marginT = 0;
        int marginB = 0;

        Log.e("engine_dbg", "face L:" + faceRectInfo[0] + " T:" + faceRectInfo[1]
                + " B:" + faceRectInfo[2] + " R:" + faceRectInfo[3]);

        // hor holds when the image is wider than 3:4, so columns are cut to width realheight; ver
        // holds when it is taller, so rows are cut to height realwidth. The two cannot both hold,
        // and for 1000x1000, realheight is 750 and only hor holds.
        float scale = 0.75f;
        int realheight = (int) (mHeight * scale);
        int realwidth = (int) (mWidth / scale);

        // 图片预览位置宽度大一些，图片放横向
        boolean hor = realheight < mWidth;

        // 图片预览位置高度大一些，图片放在纵向
        boolean ver = realwidth < mHeight;

        Log.e("engine_dbg", "hor:" + hor + " ver:" + ver);
        int space = 0;
        int offset = 0;

        if (!hor && ver) {

            // Vertical crop centred on the face's middle row: for 600x1000 with the face centre at
            // y=100, realwidth is 800 and the top would be -300, so the window is pinned to
            // 0..800.
            space = (faceRectInfo[2] - faceRectInfo[1]) / 2 + faceRectInfo[1]; // 脸中心的高度

            // An even height keeps space-offset to space+offset exactly realwidth rows apart.
            if (realwidth % 2 != 0) {
                realwidth += 1;
            }
            offset = realwidth / 2;

            marginB = space + offset;
            marginT = space - offset;

            // At the bottom edge the window moves up and keeps its height, so marginT becomes
            // mHeight - realwidth.
            if (marginB > mHeight) {
                marginB = mHeight;
                marginT = space - (realwidth - (marginB - space));
            }

            if (marginT < 0) {
                marginT = 0;
                marginB = realwidth;
            }

            mRect = new RectF(0, marginT, mWidth, marginB);
            Log.e("engine_dbg", "marginB:" + marginB + " marginT:" + marginT + " W:" + mRect.width() + " H:" + mRect.height());

        } else if (hor && !ver) {
            // Horizontal counterpart: a face centre at x=900 in a 1000-wide image gives 525..1275,
            // which is clamped to 250..1000 and stays 750 wide.
            space = (faceRectInfo[3] - faceRectInfo[0]) / 2 + faceRectInfo[0]; // 脸中心的宽度
            if (realheight % 2 != 0) {
                realheight += 1;
            }
            offset = realheight / 2;

            marginR = space + offset;
            marginL = space - offset;

            if (marginR > mWidth) {
                marginR = mWidth;
                marginL = space - (realheight - (marginR - space));
            }

            if (marginL < 0) {
                marginL = 0;
                marginR = realheight;
            }

            int theZoom = marginR - marginL;
            if (theZoom % 2 != 0) {
                if (marginR == mWidth) {
                    marginL -= 1;
                } else if (marginL == 0) {
                    marginR += 1;
                } else if (marginR < mWidth) {
                    marginR += 1;
                }
            }

            mRect = new RectF(marginL, 0, marginR, mHeight);
            Log.e("engine_dbg", "marginR:" + marginR + " marginL:" + marginL + " W:" + mRect.width() + " H:" + mRect.height());
        }

        // Maps the window from working-bitmap coordinates to the original size with
        // aspect-preserving, centred scaling; for example, 500x500 to 1000x1000 doubles every
        // edge. This runs only when both width and height differ; otherwise the window comes back
        // unmapped.
        if (hasPreOpen && mOriWidth != mWidth && mOriHeight != mHeight && mRect != null) {
            RectF mTmpRetF = new RectF();

            Matrix mat = new Matrix();
            RectF src = new RectF(0, 0, mWidth, mHeight);
            RectF dst = new RectF(0, 0, mOriWidth, mOriHeight);
            mat.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            mat.mapRect(mTmpRetF, mRect);
            mRect = mTmpRetF;
        }

        return mRect;
    }

    /**
     * The native call writes the result into dst and the return value is always null, so callers
     * read dst.
     */
    public Bitmap getDstBmp(Bitmap dst) {
        assertHandle(mHandle != 0);

        getDst(mHandle, dst);
        return null;
    }

    /**
     * The native call writes into outBmp, which the caller must supply.
     */
    public void getOriBmp(Bitmap outBmp) {
        assertHandle(mHandle != 0);

        getOri(mHandle, outBmp);
    }

    public Point[] getOutline() {
        return mOutline;
    }

    /**
     * Must come before any call that asserts the handle; the mWidth and mHeight set here drive the
     * clamping in setFace and the crop maths.
     */
    public long initEngine(Bitmap bitmap) {
        mHandle = init(bitmap);

        Log.e("engine_dbg", "src w:" + bitmap.getWidth() + " h:" + bitmap.getHeight());
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();

        return mHandle;
    }

    public boolean isAvailable() {
        return mHandle != 0;
    }

    /**
     * Throws even when Java assertions are disabled, unlike the assert keyword.
     */
    public static void assertHandle(boolean aCondition) {
        if (!aCondition) {
            throw new AssertionError();
        }
    }

    /**
     * Uses a caller-supplied face box instead of a search. A box under 10 pixels wide or tall
     * grows by FEAT_MIN_DIST on each side and is then clamped to the image: left 2 with width 6
     * becomes 0..18. The clamping writes into faceInfo.face itself.
     */
    public void setFace(FaceInfo faceInfo) {
        assertHandle(mHandle != 0);

        Rect face = faceInfo.face;
        int[] pt = new int[6];
        pt[0] = faceInfo.eye1.centerX();
        pt[1] = faceInfo.eye1.centerY();
        pt[2] = faceInfo.eye2.centerX();
        pt[3] = faceInfo.eye2.centerY();
        pt[4] = faceInfo.mouth.centerX();
        pt[5] = faceInfo.mouth.centerY();
        if (pt[2] - pt[0] < FEAT_MIN_DIST || pt[5] - pt[1] < FEAT_MIN_DIST || pt[5] - pt[3] < FEAT_MIN_DIST) {
        }

        if (face.width() < FEAT_MIN_DIST) {
            face.left -= FEAT_MIN_DIST;
            face.right += FEAT_MIN_DIST;
        }

        if (face.height() < FEAT_MIN_DIST) {
            face.top -= FEAT_MIN_DIST;
            face.bottom += FEAT_MIN_DIST;
        }

        face.left = Math.max(face.left, 0);
        face.right = Math.min(face.right, mWidth - 1);
        face.top = Math.max(face.top, 0);
        face.bottom = Math.min(face.bottom, mHeight - 1);

        // The face count is ignored and faceRectInfo is not touched here. mOutline is always
        // replaced, so any slot the native call leaves null stays null.
        Point[] outlines = new Point[77];
        detectFace(mHandle, outlines, face, new int[4], 1);
        addOutlinePoint(outlines);
    }

    /**
     * Clears the handle so later wrapper calls fail assertHandle; mOutline and faceRectInfo keep
     * their last values.
     */
    public void unInit() {
        unInit(mHandle);
        mHandle = 0;
    }

    /**
     * Any exception is caught and printed, including the NullPointerException from a null
     * argument.
     */
    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if the stream is missing or reading fails; the stream is closed here.
     */
    private byte[] isToBytes(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] img = null;
        try {
            // Copies in 16 KiB chunks until read returns -1; an IOException mid-stream leaves img
            // null and drops what was already read.
            byte[] buff = new byte[16 * 1024];
            int rc = 0;
            while ((rc = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, rc);
            }
            img = outputStream.toByteArray();
        } catch (IOException e) {
        } finally {
            close(inputStream);
        }
        return img;
    }

    /**
     * Opens an APK asset by relative path; a missing asset gives null because the IOException is
     * swallowed.
     */
    protected InputStream getInputStream(final Context context, final String assetPath) {
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
        } catch (IOException e) {
        }

        return is;
    }

    /**
     * Returns src on every path, and its pixels reach the engine only through makeupLastLut. With
     * facePartWarp 0 the method stops after the ID check and applies no LUT or face part;
     * imagescale scales each face part's orga[0].
     */
    @SuppressLint("NewApi")
	public Bitmap makeupEffect(String packPath, int facePartWarp, int scRectWarp, float imagescale, Bitmap src) {
        JSONObject fileobj = null;

        // A missing JSON asset gives a null stream, so the reader constructor throws; the catch
        // below prints it, fileobj stays null and src comes back untouched.
        InputStream jsonIs = getInputStream(context, packPath + File.separator + MAKEUP_JSON_FILE_NAME);

        {
            InputStreamReader isr = null;
            try {
                StringBuilder sb = new StringBuilder();
                isr = new InputStreamReader(jsonIs);
                char[] buf = new char[512];
                int len;
                while ((len = isr.read(buf)) > 0) {
                    sb.append(buf, 0, len);
                }
                fileobj = new JSONObject(sb.toString());
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                close(jsonIs);
                close(isr);
            }
        }

        if (fileobj != null) {
            mResourceId = fileobj.optString(MAKEUP_JSON_ID);
            // 判断是不是和要化妆的对应上了
            if (!packPath.trim().contains(mResourceId.trim())) {
                return src;
            }

            // Image names in the pack resolve relative to the folder above packPath.
            String folder = packPath.substring(0, packPath.lastIndexOf("/"));

            // Decodes unscaled, non-premultiplied ARGB_8888, so the native code gets the stored
            // pixel values, unchanged by screen density or alpha.
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                options.inPremultiplied = false;
            }
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            String firstLutName = fileobj.optString(MAKEUP_JSON_FIRST_LUT);

            if (facePartWarp != 0) {
                if (!TextUtils.isEmpty(firstLutName.trim())) {

                    // 获得图片
                    Bitmap mTmpFirstLutBm = null;

                    // Non-WebP images go through BitmapFactory, while WebP bytes go through
                    // WebPDecoder and then restorepng.
                    if (!firstLutName.endsWith(WEBP_SUFFIX)) {
                        InputStream firstLutIs = getInputStream(context, folder + File.separator + firstLutName);
                        mTmpFirstLutBm = BitmapFactory.decodeStream(firstLutIs, null, options);
                        close(firstLutIs);
                    } else {
                        byte[] firstLutBytes = isToBytes(getInputStream(context, folder + File.separator + firstLutName));
                        mTmpFirstLutBm = WebPDecoder.getInstance().decodeWebP(firstLutBytes);
                        restorepng(mTmpFirstLutBm);
                    }

                    // A failed decode leaves this null and the LUT is skipped, as face parts are.
                    if (mTmpFirstLutBm != null) {
                        System.out.println("FirstLut:" + mTmpFirstLutBm.getWidth() + "/" + mTmpFirstLutBm.getHeight());
                        assertHandle(mHandle != 0);
                        makeupFirstLut(mHandle, mTmpFirstLutBm);

                        // 回收bitmap
                        if (!mTmpFirstLutBm.isRecycled()) {
                            mTmpFirstLutBm.recycle();
                        }
                    }
                }

                JSONArray subs = fileobj.optJSONArray(MAKEUP_JSON_FACE_PART);

                if (subs != null) {
                    for (int i = 0; i < subs.length(); i++) {
                        try {
                            // A part is applied only if it parses, mHistorySource accepts the pack
                            // ID with makeUpType as a string, and it names an image; warp parts
                            // carry an empty scImg, so they are skipped. A JSONException skips
                            // only this entry, but a NumberFormatException from FaceEle leaves
                            // makeupEffect.
                            FaceEle face = FaceEle.createByJson(subs.getJSONObject(i).toString(), imagescale);
                            if (face != null && mHistorySource.checkUpSource(mResourceId, face.makeUpType + "")
                                    && !TextUtils.isEmpty(face.scImg)) {

                                // 获得图片
                                Bitmap mTmpBm = null;
                                // The decoder choice follows the part image's own extension.
                                if (!face.scImg.endsWith(WEBP_SUFFIX)) {
                                    InputStream partIs = getInputStream(context, folder + File.separator + face.scImg);
                                    mTmpBm = BitmapFactory.decodeStream(partIs, null, options);
                                    close(partIs);
                                } else {
                                    byte[] partBytes = isToBytes(getInputStream(context, folder + File.separator + face.scImg));
                                    mTmpBm = WebPDecoder.getInstance().decodeWebP(partBytes);
                                    restorepng(mTmpBm);
                                }

                                if (mTmpBm != null) {
                                    System.out.println("FACE:" + mTmpBm.getWidth() + "/" + mTmpBm.getHeight());
                                    assertHandle(mHandle != 0);
                                    makeupFacePart(mHandle, mTmpBm, face);

                                    // 回收bitmap
                                    if (!mTmpBm.isRecycled()) {
                                        mTmpBm.recycle();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                final String lastLutName = fileobj.optString(MAKEUP_JSON_LAST_LUT);
                System.out.println("LastLut NAME:" + lastLutName);
                // The last LUT comes after all face parts, and it is the only native step that
                // also receives src.
                if (!TextUtils.isEmpty(lastLutName.trim())) {

                    // 获得图片
                    Bitmap mTmpLastLutBm = null;
                    if (!lastLutName.endsWith(WEBP_SUFFIX)) {
                        InputStream lastLutIs = getInputStream(context, folder + File.separator + lastLutName);
                        mTmpLastLutBm = BitmapFactory.decodeStream(lastLutIs, null, options);
                        close(lastLutIs);
                    } else {
                        byte[] lastLutBytes = isToBytes(getInputStream(context, folder + File.separator + lastLutName));
                        mTmpLastLutBm = WebPDecoder.getInstance().decodeWebP(lastLutBytes);
                        restorepng(mTmpLastLutBm);
                    }

                    if (mTmpLastLutBm != null) {
                        System.out.println("LastLut:" + mTmpLastLutBm.getWidth() + "/" + mTmpLastLutBm.getHeight());
                        assertHandle(mHandle != 0);
                        makeupLastLut(mHandle, src, mTmpLastLutBm);

                        // 回收bitmap
                        if (!mTmpLastLutBm.isRecycled()) {
                            mTmpLastLutBm.recycle();
                        }
                    }
                }
            }
        }

        return src;
    }
}
