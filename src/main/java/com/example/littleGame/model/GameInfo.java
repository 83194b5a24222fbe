/*
 * Plain holder for one game entry. Its public fields can be filled directly or through the
 * five-argument constructor, which leaves aid null; setGameInfo overwrites all six fields in place
 * from another instance.
 */
package com.example.littleGame.model;

/**
 * 游戏信息（游戏列表、导航列表中的一项）
 */
public class GameInfo {
    public String id;
    public String name;
    public String imgurl;
    public String downUrl;
    public String version;
    public String aid;

    public GameInfo() {
    }

    public GameInfo(String id, String name, String imgurl, String downUrl, String version) {
        this.id = id;
        this.name = name;
        this.imgurl = imgurl;
        this.downUrl = downUrl;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getVersion() {
        return version;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    // 用新的信息更新已有的游戏
    public void setGameInfo(GameInfo info) {
        // Copies every field, including aid and any null values, so code that holds a reference to
        // this object sees the new data without the object being replaced.
        this.id = info.id;
        this.name = info.name;
        this.imgurl = info.imgurl;
        this.downUrl = info.downUrl;
        this.version = info.version;
        this.aid = info.aid;
    }
}
