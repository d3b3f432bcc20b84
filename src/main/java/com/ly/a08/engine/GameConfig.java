package com.ly.a08.engine;

/**
 * Screen, resource and option settings shared by every scene. MainActivity fills the screen values
 * in onCreate; GameView reads the saved options back.
 */
public final class GameConfig {
    public static int screenWidth, screenHeight;
    public static int centerX, centerY;
    /** Bundled resource folder, for example "res480800", and the one named after the real screen. */
    public static String assetPath, screenResDir;
    public static int sizeLevel = 0;
    public static int baseSize = 12, sizeStep = 4, smallSize = 8, largeSize = 16;
    public static int textSize, fontHeight, halfFontHeight;
    public static boolean soundEnabled = true;
    public static boolean vibrateEnabled = true;
    /** Size of GameView's off-screen frame, made when that class loads: as big as the largest screen. */
    public static int bufferWidth = 800, bufferHeight = 1280;
}
