/*
 * Makes StatFs.getAvailableBytes report one fixed amount of free space in tests, whatever the
 * path.
 */
package com.example.littleGame;

import android.os.StatFs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

/**
 * 主机的一部分（不是测试，robolectric.properties 里登记）：设备的存储空间。Robolectric 的 StatFs
 * 对没登记的路径答 0，而 FileDownloader 下载已知大小的文件前要查可用空间（GameUtil.checkDownload 也查）。
 */
@Implements(StatFs.class)
public class DeviceDisk extends ShadowStatFs {

    @Override
    @Implementation
    protected long getAvailableBytes() {
        // 8L << 30 is 8 × 2^30 = 8,589,934,592 bytes (8 GiB).
        return 8L << 30;
    }
}
