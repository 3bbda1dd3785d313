/*
 * Checks the device facts, network state, and emulator and root checks that CommonUtils reports.
 * Robolectric shadows supply telephony ids, secure settings, memory info, connectivity and build
 * fields. Memory and permission changes are followed by another DeviceInfo.init call before the
 * new result is asserted.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.system.DeviceInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.TimeZone;

public class DeviceTest extends GameTest {

    /**
     * Fetched again on each use so every shadowOf call reaches the same service's shadow.
     */
    private TelephonyManager telephony() {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The zh-rCN qualifier gives a Chinese (China) locale, which both language getters report as
     * zh-Hans.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void deviceFacts() throws Exception {
        // Set before startGame so startup reads them.
        shadowOf(telephony()).setDeviceId("356938035643809");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        startGame();

        assertEquals("356938035643809", CommonUtils.getDeviceID());
        assertEquals("a1b2c3", CommonUtils.getAndroidID());
        // The UDID is the MD5 of the Android id followed by Build.SERIAL, as 32 upper-case hex
        // digits; %032X keeps leading zeros.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("a1b2c3" + Build.SERIAL).getBytes());
        assertEquals(String.format("%032X", new BigInteger(1, md5)), CommonUtils.getUDID());
        assertEquals(Build.VERSION.RELEASE, CommonUtils.getOSVersion());
        assertTrue(CommonUtils.getDeviceVersion().startsWith("Android_" + Build.BRAND + "_" + Build.MODEL + "_"));
        assertEquals("02-00-00-00-00-00", CommonUtils.getMacAddress());
        assertEquals(TimeZone.getDefault().getID(), CommonUtils.getTimeZone());
        assertEquals("zh-Hans", CommonUtils.getDeviceLanguage());
        assertEquals("zh-Hans", DataUtils.getGameSetLanguageCode());
        assertEquals("Game", CommonUtils.getGameName());
        assertEquals("com.minelor.reignofwar", CommonUtils.getBundleIdentifier());
        assertEquals("1.0", CommonUtils.getAppVersion());
        assertEquals("", CommonUtils.getADID());
        assertNull("sideloaded", CommonUtils.getInstallerName());
        // Total memory is the digits of the first /proc/meminfo line, cast to int.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", "");
        assertEquals((int) Long.parseLong(memTotal), CommonUtils.getAndroidDeviceMem());
        assertEquals(123456, CommonUtils.getAndroidDeviceAvailMem());
        // 3L << 30 is 3,221,225,472, above Integer.MAX_VALUE (2,147,483,647), so the getter caps
        // it.
        memory.availMem = 3L << 30;
        DeviceInfo.init();
        assertEquals(Integer.MAX_VALUE, CommonUtils.getAndroidDeviceAvailMem());
        // Newer Android refuses the device id to an app without the privileged permission.
        shadowOf(telephony()).setReadPhoneStatePermission(false);
        DeviceInfo.init();
        assertEquals("", CommonUtils.getDeviceID());
        int ydpi = (int) app.getResources().getDisplayMetrics().ydpi;
        // Integer math: at a ydpi of 160 this is 960 / 132 = 7.
        assertEquals(ydpi * 6 / 132, CommonUtils.getDragPixes());
    }

    /**
     * Makes a type active only when it is connected. A disconnected type leaves the previous
     * active network in place, which is why the last block clears it with
     * setActiveNetworkInfo(null).
     */
    private void network(ConnectivityManager cm, int type, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(type, info);
        if (connected) {
            shadowOf(cm).setActiveNetworkInfo(info);
        }
    }

    @Test
    public void networkState() {
        startGame();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        network(cm, ConnectivityManager.TYPE_MOBILE, false);
        network(cm, ConnectivityManager.TYPE_WIFI, true);
        // Network type is 1 for Wi-Fi, 0 for mobile and -1 with no active network.
        assertEquals(1, CommonUtils.getNetworkType());
        assertEquals(1, CommonUtils.isNetConnected());
        assertEquals(1, CommonUtils.isReachableWifi());

        network(cm, ConnectivityManager.TYPE_WIFI, false);
        network(cm, ConnectivityManager.TYPE_MOBILE, true);
        assertEquals(0, CommonUtils.getNetworkType());
        assertEquals(1, CommonUtils.isNetConnected());
        assertEquals(0, CommonUtils.isReachableWifi());

        network(cm, ConnectivityManager.TYPE_MOBILE, false);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, CommonUtils.getNetworkType());
        assertEquals(0, CommonUtils.isNetConnected());
    }

    @Test
    public void emulatorAndRootChecks() {
        startGame();
        // Robolectric's defaults trip neither check.
        assertEquals(0, CommonUtils.isQEmuEnvDetected());
        assertEquals(0, CommonUtils.isRootedDevice());

        // Each trigger is undone before the next one is set, so each assertion shows one check
        // alone: the device id is restored before the subscriber id changes, and the subscriber id
        // changes before the hardware name.
        shadowOf(telephony()).setDeviceId("000000000000000");
        assertEquals(1, CommonUtils.isQEmuEnvDetected());
        shadowOf(telephony()).setDeviceId("356938035643809");
        shadowOf(telephony()).setSubscriberId("310260000000000");
        assertEquals(1, CommonUtils.isQEmuEnvDetected());
        shadowOf(telephony()).setSubscriberId("310150123456789");
        ShadowBuild.setHardware("goldfish");
        assertEquals(1, CommonUtils.isQEmuEnvDetected());

        // Build tags of test-keys mark the device as rooted.
        ShadowBuild.setTags("test-keys");
        assertEquals(1, CommonUtils.isRootedDevice());
    }
}
