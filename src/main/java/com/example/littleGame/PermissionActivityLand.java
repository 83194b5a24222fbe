package com.example.littleGame;

//用户协议和权限申请页（横屏，方向在清单中设置）
public class PermissionActivityLand extends PermissionActivity {
}
