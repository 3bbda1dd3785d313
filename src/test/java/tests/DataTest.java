/*
 * Checks DataUtils game-data unpacking and file upkeep against a started CustomGameActivity. It
 * covers first-start extraction from assets, an expansion zip read before the assets, rejection of
 * an entry that leaves its folder, lua extraction, deletes that spare the login file, and the
 * storage and size helpers. Unpacking runs off the test thread, so tests poll the GameActivity log
 * with waitFor until the done or failed line appears, then check prefs and files.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.reignofwar.CustomGameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DataTest extends GameTest {
    /**
     * Relative to external storage, entries named under this folder extract into
     * DeviceInfo.getAppPath(), as the big.bin check shows.
     */
    private static final String APP_DIR = "minelor/com.minelor.reignofwar/Resources/";

    /** The expansion file a store download would leave, holding the given entries. */
    private File writeObb(String name, byte[] data) throws Exception {
        // The name follows the main.<version>.<package>.obb form with version 1, matching the
        // KEY_CURRENT_VERSION_CODE stored on first start.
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.minelor.reignofwar/main.1.com.minelor.reignofwar.obb");
        obb.getParentFile().mkdirs();
        // Closing the stream writes the zip's central directory; without it the game could not
        // read the file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(data);
        }
        return obb;
    }

    private static File touch(String dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        // Files are empty, and createNewFile leaves an existing file untouched.
        file.createNewFile();
        return file;
    }

    private List<String> unzipLog() {
        return logs("GameActivity");
    }

    @Test
    public void firstStartUnpacksGameData() throws Exception {
        // Uses the Intent overload directly, skipping the prefs that mark data as unpacked, so
        // this is a first start.
        startGame(new Intent(app, CustomGameActivity.class));
        SharedPreferences prefs = DataUtils.getSharedPreferences();
        waitFor(() -> unzipLog().contains("unzip game data done"));
        assertTrue(prefs.getBoolean("KEY_HAS_UNZIP_DATA", false));
        assertEquals(1, prefs.getInt("KEY_CURRENT_VERSION_CODE", -1));
        assertFalse(DataUtils.isAppVersionExpired());
        assertTrue(prefs.getBoolean("BUILD", false) && prefs.getBoolean("COMBAT", false));
        assertTrue(DataUtils.isFirstInstall());
        assertEquals("placeholder game data\n", new String(Files.readAllBytes(new File(DeviceInfo.getAppPath(), "readme.txt").toPath())));
        assertTrue(new File(DataUtils.RESOURCE_ROOT_DIRECTORY, "expressOver").isDirectory());
        // With no expansion file, progress goes straight to the 30% mark where the asset pass
        // begins.
        assertEquals(List.of("unzip game data started", "unzip game data: 30%", "unzip game data done"), unzipLog());
    }

    @Test
    public void expansionFileComesFirstAndScalesProgress() throws Exception {
        // 4 << 20 is 4,194,304 bytes.
        writeObb(APP_DIR + "big.bin", new byte[4 << 20]);
        startGame(new Intent(app, CustomGameActivity.class));
        waitFor(() -> unzipLog().contains("unzip game data done"));
        // 4 MiB of the 55 MiB expansion file is 30% of 7%; the asset pass then starts at 30%.
        assertEquals(List.of("unzip game data started", "unzip game data: 1%", "unzip game data: 2%",
                "unzip game data: 30%", "unzip game data done"), unzipLog());
        // The entry keeps its full size after extraction.
        assertEquals(4 << 20, new File(DeviceInfo.getAppPath(), "big.bin").length());
    }

    @Test
    public void entryOutsideItsFolderFailsTheUnzipAndIsReported() throws Exception {
        // The entry name climbs two folders above its target.
        writeObb("../../evil.txt", "x".getBytes());
        startGame(new Intent(app, CustomGameActivity.class));
        waitFor(() -> unzipLog().contains("unzip game data failed"));
        assertFalse(new File(Environment.getExternalStorageDirectory().getParentFile().getParentFile(), "evil.txt").exists());
        // The default is true, so this passes only if the key was stored as false.
        assertFalse(DataUtils.getSharedPreferences().getBoolean("KEY_HAS_UNZIP_DATA", true));
        String report = logs("FlurryAgent").get(0);
        // The first FlurryAgent line carries the event name, the free space and the exception
        // message.
        assertTrue(report, report.startsWith("logEvent UNZIP_FAILED0 {custom0=FreeSize:"));
        assertTrue(report.contains("Zip entry outside target directory"));
    }

    @Test
    public void luaScriptsGoUnderThisPackage() throws Exception {
        // startGame() pre-marks data as unpacked, so expressnlua is called here by itself.
        startGame();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        DataUtils.expressnlua(game, root, true);
        assertTrue(new File(root, APP_DIR + "lua/main.lua").isFile());
        assertTrue(DataUtils.getSharedPreferences().getBoolean("KEY_HAS_UNZIP_DATA", false));
        assertTrue(new File(DataUtils.RESOURCE_ROOT_DIRECTORY, "expressOver").isDirectory());
    }

    @Test
    public void deletesKeepTheLoginFiles() throws Exception {
        startGame();
        File asset = touch(DeviceInfo.getAppPath(), "ui/a.png");
        File login = touch(DeviceInfo.getDocPath(), "LOGININFO.tfl");
        File list = touch(DeviceInfo.getDocPath(), "cache/StreamingListSave.tfl");
        File save = touch(DeviceInfo.getDocPath(), "save.sav");
        // Removes the whole app path and the cache list file, but LOGININFO.tfl and save.sav
        // survive.
        DataUtils.deleteExistingAssetFile(true);
        assertFalse(asset.exists() || new File(DeviceInfo.getAppPath()).exists() || list.exists());
        assertTrue(login.exists() && save.exists());
        // The full delete also removes save.sav, still keeping LOGININFO.tfl.
        DataUtils.deleteAllExistingAssetFile();
        assertTrue(login.exists());
        assertFalse(save.exists());
    }

    @Test
    public void storageChecksAndSizes() {
        startGame();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(DataUtils.isStorageMounted());
        // The arguments are total blocks 1000, free 0 and available 10240; index 1 of
        // getSDCardSize is available bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 10240);
        long available = 10240L * ShadowStatFs.BLOCK_SIZE;
        assertEquals(available, DataUtils.getSDCardSize()[1]);
        // The plain check needs 52428800 bytes (50 MiB) available.
        assertEquals(available >= 52428800L, DataUtils.isStorageSpaceEnough());
        // The boundary sits where the argument plus the available bytes equals exactly 50 MiB; one
        // byte less fails.
        assertTrue(DataUtils.isStorageSpaceEnough(52428800L - available));
        assertFalse(DataUtils.isStorageSpaceEnough(52428800L - available - 1));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(DataUtils.isStorageMounted());
        // With storage removed, available size reads 0.
        assertEquals(0, DataUtils.getSDCardSize()[1]);

        // The default form keeps two decimals (1000 / 1024 = 0.9766 gives 0.98KB). With the flag,
        // rounding is coarser: 5000 / 1024 = 4.88 shows as 4.9KB, and 150 MiB as 150MB.
        assertEquals("500B", DataUtils.formatSize(500));
        assertEquals("0.98KB", DataUtils.formatSize(1000));
        assertEquals("4.9KB", DataUtils.formatSize(5000, true));
        assertEquals("150MB", DataUtils.formatSize(150L << 20, true));
        assertEquals("3.00GB", DataUtils.formatSize(3L << 30));
    }
}
