/*
 * Wraps an AndServer web server whose callbacks can be forwarded to one optional listener. The
 * context must be set before initServer, which takes a port from the static getPort allocator and
 * builds the server. StartServer and StopServer do nothing until initServer has built it. The time
 * field records the last start or stop call, and a stop is ignored until more than 10 seconds have
 * passed since then.
 */
package com.example.littleGame.service.myWebSite;

import android.content.Context;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class myAndServer {
  private Server mServer;
  private Context context;
  /**
   * Seconds since the epoch at the most recent StartServer or accepted StopServer call; stays 0
   * until the first of these.
   */
  private long time;
  myAndServerListerner listerner;
  public void setServerTime(){
     this.time = System.currentTimeMillis()/1000;

  }
  /**
   * True only when strictly more than 10 seconds have passed: with time = 100, a call at 110 gives
   * false and one at 111 gives true; while time is still 0 it is always true.
   */
  public boolean isTimeLongEnough(){
    long t = System.currentTimeMillis()/1000;
    if((t-this.time)>10) return true;
    return false;
  }
  private Integer curPort;
  /**
   * Static, so shared by every instance; ports are only added, never removed, so each call to
   * getPort yields a port not handed out before.
   */
  private static List<Integer> portList;
  public myAndServer() {
   
}
  public Integer GetCurPort() {
    return this.curPort;
  }

  public void SetCurPort(Integer curport) {
    this.curPort = curport;
  }

  /**
   * Returns one more than the largest port handed out so far, with 45678 as the floor; the first
   * call returns 45678, and with [45678, 45679] recorded the next call returns 45680.
   */
  public static Integer getPort() {
    Integer port = 45678;
    if (portList == null) {
      portList = new ArrayList<Integer>();
    }
    if (portList.size() == 0) {
      port = 45678;
      portList.add(port);

    } else {

      for (int i = 0; i < portList.size(); i++) {
        if (portList.get(i) >port) {
          port = portList.get(i);
        }
      }
      port = port + 1;
      portList.add(port);
    }
    return port;
  }

  public Context getContext() {
    return context;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public myAndServerListerner getListerner() {
    return listerner;
  }

  public void setListerner(myAndServerListerner listerner) {
    this.listerner = listerner;
  }
  public interface myAndServerListerner{
    public void onStarted();
    public void onStopped();
    public void onException(Exception e);
  }
  public void initServer(){
    // Without a context no server is built, so StartServer and StopServer stay no-ops.
    if(this.context==null){
      return;
    }

    Integer port = this.getPort();
    this.SetCurPort(port);

    // Each callback checks the listener when it fires, so a listener set after initServer still
    // receives later events.
    mServer = AndServer.webServer(this.context).port(port).timeout(10, TimeUnit.SECONDS).listener(new Server.ServerListener() {
        @Override
        public void onStarted() {
            if(myAndServer.this.listerner != null ){
              myAndServer.this.listerner.onStarted();
            }
        }

        @Override
        public void onStopped() {
          if(myAndServer.this.listerner!=null){
            myAndServer.this.listerner.onStopped();
          }
        }

        @Override
        public void onException(Exception e) {
          if(myAndServer.this.listerner != null){
            myAndServer.this.listerner.onException(e);
          }
        }
    }).build();
  }
  public void StartServer(){
    // The timer is reset even if the server is already running or not yet built, which also blocks
    // a stop for the next 10 seconds.
    this.setServerTime();
    if(mServer!=null && !mServer.isRunning()){
      mServer.startup();
    }
  }
  public void StopServer(){
    // A stop within 10 seconds of the last start or stop is dropped silently, and the timer is not
    // reset.
    if(!this.isTimeLongEnough()){
      return;
    }
    this.setServerTime();
    if(mServer!=null && mServer.isRunning()){
      mServer.shutdown();
    }
  }
}
