/*
 * Checks TapTap client detection and APK validation by installing fake packages into Robolectric's
 * shadow package manager and then querying the SDK. The SDK reads the static fields
 * TapTapKit.context and TapUpdateInternal.regionType, which the tests set directly and which stay
 * set afterwards, so regionType is put back to 0.
 */
package com.taptap.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.pm.*;

import com.taptap.sdk.kit.internal.TapTapKit;
import com.taptap.sdk.review.extensions.SystemExtKt;
import com.taptap.sdk.update.extension.BizExtKt;
import com.taptap.sdk.update.internal.TapUpdateInternal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.*;

@RunWith(RobolectricTestRunner.class)
public class TapTapExtTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        // Only a PackageInfo is registered, with no APK behind it, so the SDK can see just the
        // package name and the version code.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void tapInstalledAndVersion() {
        // With a null context the check answers false, although com.taptap is installed on the
        // next line.
        TapTapKit.context = null;
        install("com.taptap", 100);
        assertFalse(SystemExtKt.isTapInstalled());
        TapTapKit.context = app;
        assertTrue(SystemExtKt.isTapInstalled());
        TapUpdateInternal.regionType = 0;
        assertEquals(100, BizExtKt.getTapVersionCode(app));
        // region 1 asks for the global app
        TapUpdateInternal.regionType = 1;
        // Under region 1, com.taptap at version 100 no longer counts: installed is false and the
        // version is -1 until com.taptap.global, version 7, is added.
        assertFalse(BizExtKt.isTapInstalled(app));
        assertEquals(-1, BizExtKt.getTapVersionCode(app));
        install("com.taptap.global", 7);
        assertEquals(7, BizExtKt.getTapVersionCode(app));
        TapUpdateInternal.regionType = 0;
    }

    @Test
    public void checkApkFile() throws Exception {
        // Null, a path that does not exist and the empty tap.APK all give -1, while a file of
        // three junk bytes gives -2.
        assertEquals(-1, BizExtKt.checkApkFile(app, null));
        assertEquals(-1, BizExtKt.checkApkFile(app, new File(tmp.getRoot(), "none.apk")));
        assertEquals(-1, BizExtKt.checkApkFile(app, tmp.newFile("tap.APK")));
        File bad = tmp.newFile("bad.apk");
        Files.write(bad.toPath(), new byte[]{1, 2, 3});
        assertEquals(-2, BizExtKt.checkApkFile(app, bad));
        File good = new File(tmp.getRoot(), "good.apk");
        // Needs target/resources.ap_ relative to the working directory; checkApkFile accepts that
        // archive with 0.
        Files.copy(Paths.get("target/resources.ap_"), good.toPath());
        assertEquals(0, BizExtKt.checkApkFile(app, good));
    }
}
