/*
 * Manages the game's on-device data: it unpacks resource archives from the app assets and an
 * optional OBB expansion file onto external storage, deletes previously unpacked files, reports
 * storage space, and reads and writes a SharedPreferences store. initGameSettings must run first,
 * because it sets the preferences, editor and resource root that the save, read and unpack methods
 * use. A full unpack is unzipGameData on a worker thread. It deletes old data, calls
 * unzipAssetFile, then records KEY_HAS_UNZIP_DATA and the version code, reporting progress and
 * outcome through GameActivity.gameHandler messages. isAppVersionExpired caches the installed
 * version code that the unpack routines later save.
 */
package com.minelor.engine.utils.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.common.LocaleUtils;
import com.minelor.engine.utils.notification.LocalNotificationService;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataUtils
{
  public static final String ANDROID_OBB_DIR = "/Android/obb/";
  private static final boolean DEBUG = true;
  private static final boolean DEBUG_STORAGE = false;
  /**
   * Free bytes required before the game is considered to have room: 50 * 1024 * 1024 = 52428800,
   * i.e. 50 MiB, checked by isStorageSpaceEnough.
   */
  private static final long GAME_NEEDED_SPACE_SIZE = 52428800L;
  public static final String KEY_CURRENT_VERSION = "KEY_CURRENT_VERSION_CODE";
  public static final String KEY_GAME_SET_LANGUAGE = "KEY_USER_SET_LANGUAGE";
  public static final String KEY_HAS_UNZIP_DATA = "KEY_HAS_UNZIP_DATA";
  private static final boolean NEED_CHECKSUM = true;
  private static final String NLUA_ZIP_FILE_NAME = "tap4funnlua.zip";
  /**
   * Expected unpacked byte count of the asset archive (25 MiB), used only as a denominator in the
   * asset-phase progress.
   */
  public static final long RESOURCE_UNZIPPED_SIZE = 26214400L;
  /**
   * Expected unpacked byte count of the OBB archive (55 MiB); the OBB phase divides its running
   * byte total by this.
   */
  public static final long RESOURCE_UNZIPPED_SIZE_OBB = 57671680L;
  public static final String SP_KEY = "invasion_push_sp";
  private static final String TAG = "DataUtils";
  private static final boolean USE_CRC32 = false;
  private static final String ZIP_FILE_NAME = "minelor.zip";
  /**
   * Both stay null until init runs through initGameSettings, and become null again after purge;
   * every save method, getSharedPreferences and getGameSetLanguageCode depend on them.
   */
  private static SharedPreferences.Editor editor;
  private static SharedPreferences preferences;
  public static String RESOURCE_ROOT_DIRECTORY = "";
  /**
   * Only isAppVersionExpired assigns this; expressnlua and unzipGameData store it as
   * KEY_CURRENT_VERSION, so 0 is stored if that check has not run.
   */
  private static int appVersion = 0;
  /**
   * Set by initGameSettings when no version code has been saved yet; nothing resets it to false.
   */
  private static boolean isFirstInstall = false;

  /**
   * Empties the app data directory, then the document directory except the two login files. Each
   * step has its own try, so a failure in the first still runs the second, and errors are dropped
   * without logging.
   */
  public static void deleteAllExistingAssetFile()
  {
    String storagePath = DeviceInfo.getExternalStoragePath();
    try
    {
      deleteFileRecursively(storagePath + DeviceInfo.APP_SUB_PATH);
    }
    catch (Exception ex)
    {
    }
    try
    {
      String[] filterFileNames = { "LOGININFO.tfl", "LOGININFO.raw" };
      deleteFileRecursivelySkipFile(storagePath + DeviceInfo.DOC_SUB_PATH, filterFileNames);
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Any exception is logged, not rethrown, so callers go on unpacking over whatever remains. With
   * removeAll, only the five listed save and index files are removed from the document directory.
   */
  public static void deleteExistingAssetFile(boolean removeAll)
  {
    String storagePath = DeviceInfo.getExternalStoragePath();
    try
    {
      deleteFileRecursively(storagePath + DeviceInfo.APP_SUB_PATH);
      if (removeAll)
      {
        String[] filterFileNames = { "LOGININFO.tfl", "LOGININFO.raw" };
        String[] deleteFileNames = { "StreamingListSave.tfl", "FileQuickCheckInfo.tfl", "NEXTDOFILEINFO.tfl", "StreamingListCrc.sav", "StreamingListSave.sav" };
        deleteFileRecursivelyOnlyFile(storagePath + DeviceInfo.DOC_SUB_PATH, deleteFileNames);
      }
      return;
    }
    catch (Exception ex)
    {
      DebugUtil.LogException(TAG, ex);
    }
  }

  /**
   * Works depth-first, deleting children before their directory, because File.delete on a
   * non-empty directory fails. Return values of delete are not checked, so a file that cannot be
   * removed stays without notice; missing paths are only logged.
   */
  private static void deleteFileRecursively(String filePath)
    throws IOException
  {
    File file = new File(filePath);
    if (file.exists())
    {
      if (file.isDirectory())
      {
        File[] fileList = file.listFiles();
        int fileCount = fileList.length;
        if (fileCount == 0)
        {
          DebugUtil.LogDebug(TAG, "delete directory: " + file.getPath());
          file.delete();
          return;
        }
        int i = 0;
        while (i < fileCount)
        {
          deleteFileRecursively(fileList[i].getAbsolutePath());
          i++;
        }
        DebugUtil.LogDebug(TAG, "delete directory: " + file.getPath());
        file.delete();
      }
      else
      {
        DebugUtil.LogDebug(TAG, "delete file: " + file.getPath());
        file.delete();
      }
    }
    else
    {
      DebugUtil.LogDebug(TAG, "delete file does not exist: " + filePath);
    }
  }

  // Deletes only the files whose names are listed in fileNames; directories are kept.
  private static void deleteFileRecursivelyOnlyFile(String filePath, String[] fileNames)
    throws IOException
  {
    // Unlike deleteFileRecursively, no directory is removed here, even an empty one, although the
    // log says "delete directory".
    File file = new File(filePath);
    if (file.exists()) {
      if (file.isDirectory())
      {
        File[] fileList = file.listFiles();
        int fileCount = fileList.length;
        if (fileCount == 0)
        {
          DebugUtil.LogDebug(TAG, "delete directory: " + file.getPath());
          return;
        }
        int i = 0;
        while (true)
        {
          if (i < fileCount)
          {
            deleteFileRecursivelyOnlyFile(fileList[i].getAbsolutePath(), fileNames);
            i++;
          }
          else
          {
            DebugUtil.LogDebug(TAG, "delete directory: " + file.getPath());
            return;
          }
        }
      }
      else
      {
        DebugUtil.LogDebug(TAG, "delete file: " + file.getPath());
        boolean needDeleteFlag = false;

        for(int i = 0; i < fileNames.length; i++)
        {
            String filterFileName = fileNames[i];
            String fileName = file.getName();
            // Exact, case-sensitive name match; a match with any entry in the list marks the file
            // for deletion.
            if (fileName.compareTo(filterFileName) == 0)
            {
              needDeleteFlag = true;
              DebugUtil.LogDebug(TAG, "skip delete file: " + file.getPath());
            }
        }

        if (needDeleteFlag)
          file.delete();
      }
    }
    else
    {
      DebugUtil.LogDebug(TAG, "delete file does not exist: " + filePath);
    }
  }

  /**
   * The inverse of deleteFileRecursivelyOnlyFile: each file is deleted unless its name is in
   * filterFileName, and directories are again left in place.
   */
  private static void deleteFileRecursivelySkipFile(String filePath, String[] filterFileName)
    throws IOException
  {
    File file = new File(filePath);
    if (file.exists()) {
      if (file.isDirectory())
      {
        File[] fileList = file.listFiles();
        int fileCount = fileList.length;
        if (fileCount == 0)
        {
          DebugUtil.LogDebug(TAG, "delete directory: " + file.getPath());
          return;
        }
        int i = 0;
        while (true)
        {
          if (i < fileCount)
          {
            deleteFileRecursivelySkipFile(fileList[i].getAbsolutePath(), filterFileName);
            i++;
          }
          else
          {
            DebugUtil.LogDebug(TAG, "delete directory: " + file.getPath());
            return;
          }
        }
      }
      else
      {
        DebugUtil.LogDebug(TAG, "delete file: " + file.getPath());
        // Starts true so files matching none of the kept names are removed; for example, with the
        // login names kept, "save.dat" is deleted and "LOGININFO.raw" survives.
        boolean needDeleteFlag = true;

        for(int i = 0; i < filterFileName.length; i++)
        {
            String fileName = file.getName();
            if (fileName.compareTo(filterFileName[i]) == 0)
            {
              DebugUtil.LogDebug(TAG, "skip delete file: " + file.getPath());
              needDeleteFlag = false;
            }
        }

        if (needDeleteFlag)
          file.delete();
      }
    }
    else
    {
      DebugUtil.LogDebug(TAG, "delete file does not exist: " + filePath);
    }
  }

  /**
   * Resolves an archive entry name under targetDir and rejects any name that escapes it after
   * canonicalization. Example: targetDir "/sdcard" with entry "a/../../etc/x" canonicalizes to
   * "/etc/x", which does not start with "/sdcard/", so an IOException aborts the whole unpack.
   */
  private static File zipEntryFile(String targetDir, String entryName)
    throws IOException
  {
    File file = new File(targetDir + File.separator + entryName);
    String basePath = new File(targetDir + File.separator).getCanonicalPath();
    String filePath = file.getCanonicalPath();
    // Appending the separator stops "/sdcard2/x" from passing as inside "/sdcard"; the endsWith
    // check avoids a doubled separator when the base is the root.
    String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix))
      throw new IOException("Zip entry outside target directory: " + entryName);
    return file;
  }

  /**
   * Unpacks the bundled tap4funnlua.zip from the app assets into targetDir. It wipes existing
   * asset files, clears KEY_HAS_UNZIP_DATA, extracts, then sets the flag, stores appVersion and
   * creates the expressOver marker directory. If extraction throws, the flag stays false, so a
   * later start sees the data as not unpacked.
   */
  public static void expressnlua(Context context, String targetDir, boolean overwrite)
    throws IOException
  {
    String version = String.valueOf(GameActivity.gameActivity.getAppVersionCode());
    String expansionFileName = "main." + version + "." + context.getPackageName() + ".obb";
    String packageName = context.getPackageName();
    String expansionFileDir = Environment.getExternalStorageDirectory().getCanonicalPath() + ANDROID_OBB_DIR + packageName + "/" + expansionFileName;
    DebugUtil.LogDebug("guo", "expansiobFileDir=" + expansionFileDir);
    if (NLUA_ZIP_FILE_NAME != null)
    {
        deleteExistingAssetFile(true);
      saveBooleanValue(KEY_HAS_UNZIP_DATA, false);
      BufferedInputStream inputStream = new BufferedInputStream(new CheckedInputStream(context.getAssets().open(NLUA_ZIP_FILE_NAME), new Adler32()));
      ZipInputStream zipInputStream = new ZipInputStream(inputStream);
      try
      {
        byte[] buff = new byte[20480];
        String sPackageName = GameActivity.gameActivity.getPackageName();
        while (true)
        {
          ZipEntry zipEntry = zipInputStream.getNextEntry();
          if (zipEntry == null)
              break;
          if (zipEntry.isDirectory())
          {
            // Archive paths may hold the placeholder USE_BUNDLE_ID_PATH, which is replaced with
            // the running package name before the path check.
            File newFile = zipEntryFile(targetDir, zipEntry.getName().replace("USE_BUNDLE_ID_PATH", sPackageName));
            // When overwrite is false and the directory exists, nothing is created and the loop
            // moves to the next entry.
            if (overwrite || !newFile.exists())
            {
              newFile.mkdir();
              continue;
            }
          }
          else
          {
            File newFile = zipEntryFile(targetDir, zipEntry.getName().replace("USE_BUNDLE_ID_PATH", sPackageName));
            // Without overwrite, existing files are kept and the entry's bytes are skipped by the
            // next getNextEntry call.
            if (!overwrite && newFile.exists())
            {
                continue;
            }
            File parentDir = newFile.getParentFile();
            if (!parentDir.exists())
            {
                newFile.getParentFile().mkdirs();
            }
            newFile.createNewFile();
            OutputStream out = new BufferedOutputStream(new CheckedOutputStream(new FileOutputStream(newFile), new Adler32()));
            try
            {
              while (true)
              {
                // read returns -1 at the end of the current entry, not of the whole archive, so
                // this loop copies exactly one entry.
                int len = zipInputStream.read(buff);
                if (len <= 0) {
                  break;
                }
                out.write(buff, 0, len);
              }
            }
            finally
            {
              // Closing flushes the BufferedOutputStream; without it the tail of each file would
              // be lost.
              out.close();
            }
          }
        }
      }
      finally
      {
        zipInputStream.close();
      }
      saveBooleanValue(KEY_HAS_UNZIP_DATA, true);
      saveIntValue(KEY_CURRENT_VERSION, appVersion);
      // RESOURCE_ROOT_DIRECTORY is set in init; the completion marker is a directory made with
      // mkdirs, not a file.
      File expressOverFile = new File(RESOURCE_ROOT_DIRECTORY + "/expressOver");
      if (!expressOverFile.exists()) {
        expressOverFile.mkdirs();
      }
    }
  }

  public static String formatSize(long size)
  {
    return formatSize(size, false);
  }

  /**
   * Divides by 1024 each time the value exceeds 900, so the unit switches before reaching 1024.
   * Example: 1536000 bytes becomes 1500 KB, then about 1.46 MB, printed "1.46MB", or "1.5MB" when
   * shortFormat. Values of 100 and more print without decimals. String.format uses the default
   * locale, so the decimal separator may be a comma.
   */
  public static String formatSize(long size, boolean shortFormat)
  {
    float value = size;
    String unit = "B";
    if (value > 900.0F)
    {
      unit = "KB";
      value /= 1024.0F;
    }
    if (value > 900.0F)
    {
      unit = "MB";
      value /= 1024.0F;
    }
    if (value > 900.0F)
    {
      unit = "GB";
      value /= 1024.0F;
    }
    if (value > 900.0F)
    {
      unit = "TB";
      value /= 1024.0F;
    }
    if (value > 900.0F)
    {
      unit = "PB";
      value /= 1024.0F;
    }
    if (value < 1.0F)
      return String.format("%.2f", value) + unit;
    if (value < 10.0F)
    {
      if (shortFormat)
        return String.format("%.1f", value) + unit;
      return String.format("%.2f", value) + unit;
    }
    if (value < 100.0F)
    {
      if (shortFormat)
        return String.format("%.0f", value) + unit;
      return String.format("%.2f", value) + unit;
    }
    return String.format("%.0f", value) + unit;
  }

  public static String getDeviceLanguage()
  {
    // Maps the Java language code of the default locale through LocaleUtils into the code form the
    // game stores.
    return LocaleUtils.getIOSLanguageCodeFromJava(Locale.getDefault().getLanguage());
  }

  public static String getGameSetLanguageCode()
  {
    // Falls back to the current device language when no language has been saved.
    String languageCode = preferences.getString(KEY_GAME_SET_LANGUAGE, getDeviceLanguage());
    DebugUtil.LogInfo(TAG, "getCurrentLanguageCode: " + languageCode);
    return languageCode;
  }

  /**
   * Returns {total, available} bytes of external storage, each computed as block size times a
   * block count; both stay 0 when storage is not mounted.
   */
  public static long[] getSDCardSize()
  {
    long[] sdcardSize = { 0L, 0L };
    if (isStorageMounted())
    {
      StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
      long blockSize = statfs.getBlockSize();
      long blockCount = statfs.getBlockCount();
      long availBlocks = statfs.getAvailableBlocks();
      sdcardSize[0] = (blockCount * blockSize);
      sdcardSize[1] = (blockSize * availBlocks);
    }
    return sdcardSize;
  }

  public static SharedPreferences getSharedPreferences()
  {
    return preferences;
  }

  /**
   * Must run before any preference access; it is called only from initGameSettings.
   */
  private static void init()
  {
    RESOURCE_ROOT_DIRECTORY = DeviceInfo.getExternalStoragePath() + DeviceInfo.APP_SUB_PATH;
    preferences = GameActivity.gameActivity.getSharedPreferences(SP_KEY, 0);
    editor = preferences.edit();
  }

  public static void initGameSettings()
  {
    init();
    // -1 means no version code was ever saved, which counts as a first install.
    if (getSharedPreferences().getInt(KEY_CURRENT_VERSION, -1) == -1)
      isFirstInstall = true;
    // Until an unpack succeeds, each start resets both notification flags to on and the language
    // to the device language.
    if (!preferences.getBoolean(KEY_HAS_UNZIP_DATA, false))
    {
      editor.putBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD, true);
      editor.putBoolean(LocalNotificationService.KEY_IS_LOCAL_PUSH_COMBAT, true);
      editor.putString(KEY_GAME_SET_LANGUAGE, getDeviceLanguage());
      editor.commit();
    }
  }

  public static boolean isAppVersionExpired()
  {
    PackageManager pm = GameActivity.gameActivity.getPackageManager();
    try
    {
      PackageInfo packageInfo = pm.getPackageInfo(GameActivity.gameActivity.getPackageName(), 0);
      appVersion = packageInfo.versionCode;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      DebugUtil.LogException(TAG, e);
    }
    // A saved value of -1 makes any installed version count as newer. If the package lookup fails,
    // appVersion keeps its previous value, 0 at first, so a missing saved version still returns
    // true.
    return getSharedPreferences().getInt(KEY_CURRENT_VERSION, -1) < appVersion;
  }

  public static boolean isFirstInstall()
  {
    return isFirstInstall;
  }

  public static boolean isStorageMounted()
  {
    return Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0;
  }

  public static boolean isStorageSpaceEnough()
  {
    return isStorageSpaceEnough(0L);
  }

  /**
   * freeSpace is subtracted from the requirement; for example, with freeSpace 10485760 (10 MiB)
   * the check needs 41943040 bytes available.
   */
  public static boolean isStorageSpaceEnough(long freeSpace)
  {
    return getSDCardSize()[1] >= GAME_NEEDED_SPACE_SIZE - freeSpace;
  }

  /**
   * After this, the save methods and getGameSetLanguageCode throw NullPointerException until init
   * runs again.
   */
  public static void purge()
  {
    preferences = null;
    editor = null;
  }

  /**
   * commit writes synchronously, blocking the calling thread until the preference file is written.
   */
  public static void saveBooleanValue(String key, boolean value)
  {
    editor.putBoolean(key, value);
    editor.commit();
  }

  public static void saveIntValue(String key, int value)
  {
    editor.putInt(key, value);
    editor.commit();
  }

  public static void saveStringValue(String key, String value)
  {
    editor.putString(key, value);
    editor.commit();
  }

  /**
   * Extracts in two phases into targetDir: first the OBB expansion file
   * /Android/obb/<package>/main.<versionCode>.<package>.obb if it exists, then the named asset
   * archive. Both phases follow the entry rules of expressnlua, checking each path and skipping
   * existing entries when not overwriting. Progress goes out as message 1002 with the percent in
   * arg1. Any IOException propagates and leaves earlier entries on disk.
   */
  public static void unzipAssetFile(Context context, String zipFileName, String targetDir, boolean overwrite)
    throws IOException
  {
    DebugUtil.LogInfo(TAG, "unzipAssetFile: " + zipFileName + targetDir);
    File fileRoot = new File(targetDir);
    if (!fileRoot.exists())
      fileRoot.mkdirs();

    String version = String.valueOf(GameActivity.gameActivity.getAppVersionCode());
    String expansionFileName = "main." + version + "." + context.getPackageName() + ".obb";
    String packageName = context.getPackageName();
    String expansionFileDir = Environment.getExternalStorageDirectory().getCanonicalPath() + ANDROID_OBB_DIR + packageName + "/" + expansionFileName;
    DebugUtil.LogDebug("guo", "expansiobFileDir=" + expansionFileDir);
    DebugUtil.LogDebug("guo", "expansiobFileDir=" + expansionFileDir);
    File expansionFile = new File(expansionFileDir);
    // Set once any data has been written from the OBB file; this changes the progress scale below.
    boolean canReadObb = false;
    if (expansionFile.exists())
    {
        DebugUtil.LogDebug("guo", "fuck file exist");
        FileInputStream fInputStream = new FileInputStream(expansionFile);
        CheckedInputStream checkInputStream = new CheckedInputStream(fInputStream, new Adler32());
        BufferedInputStream inputStream = new BufferedInputStream(checkInputStream);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        try
        {
          byte[] buff = new byte[20480];
          // Counters are per phase; the asset phase starts its own byte count from zero.
          int lastUnzipProgress = 0;
          float fUnzipSize = 0.0F;

          do
          {
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            if (zipEntry == null)
                break;
            if (zipEntry.isDirectory())
            {
              File newFile = zipEntryFile(targetDir, zipEntry.getName());
              if (overwrite || !newFile.exists())
              {
                newFile.mkdir();
                continue;
              }
            }

            File newFile = zipEntryFile(targetDir, zipEntry.getName());
            if (!overwrite && newFile.exists())
            {
                continue;
            }

            File parentDir = newFile.getParentFile();
            if (!parentDir.exists())
            {
                newFile.getParentFile().mkdirs();
            }

            newFile.createNewFile();

            FileOutputStream fOutputStream = new FileOutputStream(newFile);
            CheckedOutputStream checkOutStream = new CheckedOutputStream(fOutputStream, new Adler32());
            OutputStream out = new BufferedOutputStream(checkOutStream);

            try
            {
              while (true)
              {
                  int len = zipInputStream.read(buff);

                  if (len <= 0) {
                      break;
                  }
                  out.write(buff, 0, len);
                  fUnzipSize += len;

                  // The OBB part covers the first 30% of the progress.
                  int currentUnzipProgress = (int)(30.0F * fUnzipSize / RESOURCE_UNZIPPED_SIZE_OBB);

                  // Posting only on change limits the OBB phase to about 30 messages. Example:
                  // after 28835840 bytes, 30 * 28835840 / 57671680 = 15.
                  if (lastUnzipProgress != currentUnzipProgress)
                  {
                      GameActivity.gameHandler.sendMessage(GameActivity.gameHandler.obtainMessage(1002, currentUnzipProgress, 0));
                      lastUnzipProgress = currentUnzipProgress;
                  }
                  // Set only once some bytes are written, so an OBB holding only empty entries
                  // leaves it false.
                  canReadObb = true;
              }
            }
            finally
            {
              out.close();
            }

          }
          while (true);
        }
        finally
        {
          zipInputStream.close();
        }
    }

    BufferedInputStream inputStream = new BufferedInputStream(new CheckedInputStream(context.getAssets().open(zipFileName), new Adler32()));
    ZipInputStream zipInputStream = new ZipInputStream(inputStream);
    try
    {
      byte[] buff = new byte[20480];
      int lastUnzipProgress = 0;
      float fUnzipSize = 0.0F;

      do
      {
          ZipEntry zipEntry = zipInputStream.getNextEntry();
          if (zipEntry == null)
              break;
        if (zipEntry.isDirectory())
        {
          File newFile = zipEntryFile(targetDir, zipEntry.getName());
          if (overwrite || !newFile.exists())
          {
            newFile.mkdir();
            continue;
          }
        }

        File newFile = zipEntryFile(targetDir, zipEntry.getName());
        if (!overwrite && newFile.exists())
        {
            continue;
        }

        File parentDir = newFile.getParentFile();
        if (!parentDir.exists())
        {
            newFile.getParentFile().mkdirs();
        }

        newFile.createNewFile();

        FileOutputStream fOutputStream = new FileOutputStream(newFile);
        CheckedOutputStream checkOutStream = new CheckedOutputStream(fOutputStream, new Adler32());
        OutputStream out = new BufferedOutputStream(checkOutStream);

        try
        {
          while (true)
          {
              int len = zipInputStream.read(buff);

              if (len <= 0) {
                  break;
              }
              out.write(buff, 0, len);
              fUnzipSize += len;

              // The asset part covers the remaining 70% of the progress.
              int currentUnzipProgress = (int)(70.0F * fUnzipSize / (canReadObb ? RESOURCE_UNZIPPED_SIZE : RESOURCE_UNZIPPED_SIZE + RESOURCE_UNZIPPED_SIZE_OBB)) + 30;

            // The progress divisor is 25 MiB if the OBB phase wrote data, and 25 + 55 MiB
            // otherwise. Example with OBB data: 13107200 asset bytes give 70 * 0.5 + 30 = 65;
            // without OBB data the same bytes give about 40.
            if (lastUnzipProgress != currentUnzipProgress)
            {
                GameActivity.gameHandler.sendMessage(GameActivity.gameHandler.obtainMessage(1002, currentUnzipProgress, 0));
                lastUnzipProgress = currentUnzipProgress;
            }
          }
        }
        finally
        {
          out.close();
        }
      }
      while (true);
    }
    finally
    {
      zipInputStream.close();
    }
    // Marks completion of both phases with the same expressOver directory that expressnlua
    // creates.
    File fileOver = new File(RESOURCE_ROOT_DIRECTORY + "/expressOver");
    if (!fileOver.exists()) {

      fileOver.mkdirs();
    }
  }

  /**
   * Clears the unpacked flag on the calling thread, then unpacks minelor.zip into the external
   * storage root on a new thread. The worker posts 1000 before starting, 1001 on any failure and
   * 1003 after success, and these handler messages are its only result.
   */
  public static void unzipGameData()
  {
    saveBooleanValue(KEY_HAS_UNZIP_DATA, false);
    DebugUtil.LogDebug(TAG, "unzipGameData");
    new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          DebugUtil.LogDebug(TAG, "uzipGameData");
          GameActivity.gameHandler.sendEmptyMessage(1000);
          // Removes previous data, including the listed index files, before the overwriting
          // extraction runs.
          DataUtils.deleteExistingAssetFile(true);
          DataUtils.unzipAssetFile(GameActivity.gameActivity, ZIP_FILE_NAME, Environment.getExternalStorageDirectory().getAbsolutePath(), true);
        }
        catch (Exception e) {
            DebugUtil.LogException(TAG, e);
            String stackTrace = Log.getStackTraceString(e);
            // customParam receives the stack trace, prefixed with the free byte count when the
            // storage size can be read; if that read fails, the bare trace stays.
            CommonUtils.customParam = stackTrace;
            try {
                long[] sdcardSize = DataUtils.getSDCardSize();
                long freeSpace = sdcardSize[1];
                CommonUtils.customParam = "FreeSize:" + freeSpace + ","
                        + CommonUtils.customParam;
            }catch(Exception ee) {
            }
            GameActivity.gameHandler.sendEmptyMessage(1001);
            return;
        }
        // Reached only when unpacking succeeds, so KEY_HAS_UNZIP_DATA stays false after a failure
        // or if the process dies mid-unpack.
        DataUtils.saveBooleanValue(KEY_HAS_UNZIP_DATA, true);
        DataUtils.saveIntValue(KEY_CURRENT_VERSION, DataUtils.appVersion);
        GameActivity.gameHandler.sendEmptyMessage(1003);
      }
    }
    .start();
  }
}
