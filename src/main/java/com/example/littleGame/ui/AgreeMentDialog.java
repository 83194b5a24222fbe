/*
 * Shows a user-agreement dialog that cannot be closed by touching outside it and has two panes.
 * The first pane's button saves the agreement state and swaps to the second pane. The privacy and
 * user-agreement links open ProtocolWebViewActivity with protocol type 2 or 1. Both of the second
 * pane's buttons close the dialog and hand control back to the host permission activity. "Quit"
 * always resumes the permission request, while "confirm" resumes it only if the stored state says
 * the agreement was accepted.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.littleGame.PermissionActivity;
import com.example.littleGame.PermissionActivityLand;
import com.example.littleGame.model.PersistenceData;
import com.calsanex.wdbbmnsj.R;

import org.cocos2dx.javascript.ProtocolWebViewActivity;

public class AgreeMentDialog extends Dialog {

    /**
     * Kept as a strong reference because it is both the start context for the protocol pages and
     * the host checked for the permission callback.
     */
    private Context mContext;

    private RelativeLayout layout_next, layout_xieyi;
    private Button next, confirm;
    private TextView text_pri, text_user, text_quit;

    public AgreeMentDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        layout_xieyi = findViewById(R.id.xieyi_shuoming);
        layout_next = findViewById(R.id.xieyi_next);

        text_pri = findViewById(R.id.text_private);
        text_user = findViewById(R.id.text_user);
        text_quit = findViewById(R.id.text_quit);
        next = findViewById(R.id.confirm_button);
        confirm = findViewById(R.id.confirm2_button);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存用户协议同意状态
                PersistenceData.getInstance().saveUserAgreementStaus();
                // INVISIBLE rather than GONE keeps the first pane's space in the layout while the
                // second pane is shown.
                layout_xieyi.setVisibility(View.INVISIBLE);
                layout_next.setVisibility(View.VISIBLE);
            }
        });

        text_pri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // 点击隐私条款查看隐私协议
                    Intent intent = new Intent(mContext, ProtocolWebViewActivity.class);
                    // Type 2 selects the privacy terms; the user-agreement link below passes type
                    // 1.
                    intent.putExtra("protocolType", 2);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    // Failures such as no matching activity only show a short toast, and the
                    // dialog stays open.
                    Toast.makeText(mContext, "展示用户协议失败 类型2" , Toast.LENGTH_SHORT).show();
                }
            }
        });
        text_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // 点击用户协议查看用户协议
                    Intent intent = new Intent(mContext, ProtocolWebViewActivity.class);
                    intent.putExtra("protocolType", 1);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(mContext, "展示用户协议失败 类型1" , Toast.LENGTH_SHORT).show();
                }
            }
        });

        text_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击不同意，关闭弹窗后继续申请权限
                dismiss();
                if (mContext instanceof Activity) {
                    // Only these two host types get the permission request resumed; with any other
                    // context the dialog simply closes.
                    if (mContext instanceof PermissionActivity) {
                        ((PermissionActivity) mContext).checkAndRequestPermissions();
                    } else if (mContext instanceof PermissionActivityLand) {
                        ((PermissionActivityLand) mContext).checkAndRequestPermissions();
                    }
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击同意，已同意协议时继续申请权限
                dismiss();
                // The "next" button has already saved the agreement state by the time this pane is
                // shown, so this check normally passes; if it fails, the dialog only closes.
                if (PersistenceData.getInstance().isConfirmUserAgreement()) {
                    if (mContext instanceof Activity) {
                        if (mContext instanceof PermissionActivity) {
                            ((PermissionActivity) mContext).checkAndRequestPermissions();
                        } else if (mContext instanceof PermissionActivityLand) {
                            ((PermissionActivityLand) mContext).checkAndRequestPermissions();
                        }
                    }
                }
            }
        });
    }
}
