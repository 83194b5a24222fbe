/*
 * Holds share titles and share texts as parallel arrays that pair up by index.
 */
package com.example.littleGame.game;

public class GameConst {
    // 分享标题，与分享内容按下标对应
    public static String[] SHARE_TITLES = {
            "好玩的小游戏合集，快来一起玩！",
            "这个游戏盒子里的小游戏太有趣了"
    };

    public static String[] SHARE_CONTENTS = {
            "上百款益智小游戏，无需下载，点开就能玩。",
            "沙盒世界和更多小游戏等你来挑战，快来试试吧！"
    };
}
