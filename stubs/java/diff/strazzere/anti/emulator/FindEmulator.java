// Replacement for an outside emulator-detection library, written from its callers: each check
// looks for one sign of the Android emulator (QEMU) or of Genymotion.
package diff.strazzere.anti.emulator;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FindEmulator {
    /** The emulator's device id and the IMSI of its test SIM. */
    private static final String EMULATOR_DEVICE_ID = "000000000000000";
    private static final String EMULATOR_IMSI = "310260000000000";
    private static final String[] PIPES = {"/dev/socket/qemud", "/dev/qemu_pipe"};
    private static final String[] QEMU_FILES = {
            "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props"};
    private static final String[] GENY_FILES = {"/dev/socket/genyd", "/dev/socket/baseband_genyd"};

    public static boolean hasKnownDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return EMULATOR_DEVICE_ID.equals(tm.getDeviceId());
    }

    public static boolean hasKnownImsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return EMULATOR_IMSI.equals(tm.getSubscriberId());
    }

    public static boolean hasEmulatorBuild(Context context) {
        return Build.BRAND.startsWith("generic") || Build.DEVICE.startsWith("generic")
                || Build.MODEL.equals("sdk") || Build.MODEL.contains("google_sdk")
                || Build.PRODUCT.equals("sdk") || Build.PRODUCT.equals("google_sdk")
                || Build.HARDWARE.equals("goldfish") || Build.BOARD.equals("goldfish");
    }

    public static boolean hasPipes() {
        return anyExists(PIPES);
    }

    public static boolean hasQEmuDrivers() {
        return readFile("/proc/tty/drivers").contains("goldfish");
    }

    /** adb runs over the emulator's pipe when the kernel says it is QEMU. */
    public static boolean hasEmulatorAdb() {
        try {
            Object qemu = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, "ro.kernel.qemu");
            return "1".equals(qemu);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasQEmuFiles() {
        return anyExists(QEMU_FILES);
    }

    public static boolean hasGenyFiles() {
        return anyExists(GENY_FILES);
    }

    private static boolean anyExists(String[] paths) {
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static String readFile(String path) {
        StringBuilder text = new StringBuilder();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                text.append(new String(buffer, 0, n));
            }
        } catch (Exception e) {
            return "";
        }
        return text.toString();
    }
}
