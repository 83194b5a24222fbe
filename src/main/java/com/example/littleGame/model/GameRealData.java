/*
 * Plain record of a saved game with snake_case public fields; the six-argument constructor sets
 * every field, and the empty one leaves them all null.
 */
package com.example.littleGame.model;

/**
 * 本地保存的游戏记录（历史、收藏），字段与服务器游戏数据一致
 */
public class GameRealData {
    public String game_name;
    public String real_name;
    public String pic_url;
    public String down_url;
    public String version;
    public String type;

    public GameRealData() {
    }

    public GameRealData(String game_name, String real_name, String pic_url, String down_url, String version, String type) {
        this.game_name = game_name;
        this.real_name = real_name;
        this.pic_url = pic_url;
        this.down_url = down_url;
        this.version = version;
        this.type = type;
    }
}
