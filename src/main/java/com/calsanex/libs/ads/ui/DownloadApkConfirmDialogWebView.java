/*
 * Shows app details from a URL in a WebView inside a non-cancelable dialog and reports the user's
 * choice through the download confirm callback. The layout is built in onCreate, so the URL loads
 * only when the dialog is first shown.
 */
package com.calsanex.libs.ads.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.calsanex.libs.ads.R;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;

/**
 *  下载确认弹窗：网页展示应用信息（权限、隐私），用户确认后才下载
 */
public class DownloadApkConfirmDialogWebView extends Dialog {
    private String mAppInfoUrl;
    private DownloadConfirmCallBack mCallBack;

    public DownloadApkConfirmDialogWebView(Context context, String appInfoUrl, DownloadConfirmCallBack callBack) {
        super(context);
        mAppInfoUrl = appInfoUrl;
        mCallBack = callBack;
        // Back presses and outside taps are disabled, so the user can close the dialog only with
        // the two buttons, and each such close reports either onConfirm or onCancel.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_download_confirm_dialog);
        ((WebView) findViewById(R.id.ads_download_webview)).loadUrl(mAppInfoUrl);
        findViewById(R.id.ads_download_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mCallBack.onConfirm();
            }
        });
        findViewById(R.id.ads_download_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mCallBack.onCancel();
            }
        });
    }
}
