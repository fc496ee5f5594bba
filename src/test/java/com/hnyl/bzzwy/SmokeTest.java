package com.hnyl.bzzwy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resourcesResolve() {
        assertEquals("未安装微信", RuntimeEnvironment.getApplication().getString(com.talvavia.biz.channel.wechat.R.string.wx_not_install));
    }
}
