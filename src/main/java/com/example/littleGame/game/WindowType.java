/*
 * Holds the four sub-window type strings, two portrait and two landscape, that WindowInfo compares
 * against.
 */
package com.example.littleGame.game;

interface WindowType
{
    public static String Portrait1 = "MiniGamePortraitSub1";
    public static String Portrait2 = "MiniGamePortraitSub2";
    public static String Landscape1 = "MiniGameLandscapeSub1";
    public static String Landscape2 = "MiniGameLandscapeSub2";
}
