package com.makeupstudio.utils;

/**
 * Settings shared by the screens: screen size, the top margin and the camera's brightness and
 * beauty level.
 */
public class SDKConst {
    /**
     * Zero until a screen stores them.
     */
    public static int topMargin;
    public static int width;
    public static int height;
    /**
     * Brightness from 0 to 100; 50 is neutral.
     */
    public static int brightness = 50;
    /**
     * Beauty level from 1 to 5.
     */
    public static int beautyLevel = 3;
}
