/*
 * Registers the "games" directory resolved by the hosting BaseActivity as the root of the static
 * website that AndServer serves; with any other kind of context, no website is added.
 */
package com.example.littleGame.service.myWebSite;

import android.content.Context;

import com.example.littleGame.BaseActivity;
import com.yanzhenjie.andserver.annotation.Config;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.StorageWebsite;

@Config
public class myWebConfig implements WebConfig {
  @Override
  public void onConfig(Context context, Delegate delegate) {
    // 用于设置静态服务器的访问目录。
    if (context instanceof BaseActivity) {
      BaseActivity activity = (BaseActivity) context;
      // The directory path comes from the activity's game utility.
      String rootPath = activity.getGameUtil().getRealFilePath("games");
      System.out.println("myWebConfig:"+rootPath);
      try{
          // Blocks the calling thread for one second before registering; if interrupted, the
          // exception is printed and registration still goes ahead.
          Thread.sleep(1000);
      }catch(Exception e){
          System.out.println(e);
      }
      delegate.addWebsite(new StorageWebsite(rootPath));
    }
  }
}
