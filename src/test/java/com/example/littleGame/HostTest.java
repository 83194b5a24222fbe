/*
 * Base class for host-driven tests: the test class shares one BackendServer, and app singletons
 * are reset before each test so no test sees another's state.
 */
package com.example.littleGame;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;

// 经 StartApp 主机的测试共用：整个类一个后台替身（随机端口），每个测试像新进程一样开始
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        backend = StartApp.backend(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void newProcess() throws Exception {
        StartApp.freshProcess();
    }
}
