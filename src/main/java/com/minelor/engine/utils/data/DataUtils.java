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
   * 52428800 is 50 MiB, the space checked by isStorageSpaceEnough.
   */
  private static final long GAME_NEEDED_SPACE_SIZE = 52428800L;
  public static final String KEY_CURRENT_VERSION = "KEY_CURRENT_VERSION_CODE";
  public static final String KEY_GAME_SET_LANGUAGE = "KEY_USER_SET_LANGUAGE";
  public static final String KEY_HAS_UNZIP_DATA = "KEY_HAS_UNZIP_DATA";
  private static final boolean NEED_CHECKSUM = true;
  private static final String NLUA_ZIP_FILE_NAME = "tap4funnlua.zip";
  /**
   * 26214400 (25 MiB) and 57671680 (55 MiB) are the byte counts used as progress denominators for
   * the asset and OBB passes.
   */
  public static final long RESOURCE_UNZIPPED_SIZE = 26214400L;
  public static final long RESOURCE_UNZIPPED_SIZE_OBB = 57671680L;
  public static final String SP_KEY = "invasion_push_sp";
  private static final String TAG = "DataUtils";
  private static final boolean USE_CRC32 = false;
  private static final String ZIP_FILE_NAME = "minelor.zip";
  private static SharedPreferences.Editor editor;
  private static SharedPreferences preferences;
  public static String RESOURCE_ROOT_DIRECTORY = "";
  private static int appVersion = 0;
  private static boolean isFirstInstall = false;

  /**
   * Each tree is cleared in its own try, so a failure in the app tree still lets the document tree
   * be cleared. In the document tree, only the LOGININFO files survive.
   */
  public static void deleteAllExistingAssetFile()
  {
    String file = DeviceInfo.getExternalStoragePath();
    try
    {
      deleteFileRecursively(file + DeviceInfo.APP_SUB_PATH);
    }
    catch (Exception ex)
    {
    }
    try
    {
      String[] filterFileNames = { "LOGININFO.tfl", "LOGININFO.raw" };
      deleteFileRecursivelySkipFile(file + DeviceInfo.DOC_SUB_PATH, filterFileNames);
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * The app tree is always removed. With removeAll, only the listed cache files in the document
   * tree are deleted as well. Exceptions are logged and not rethrown.
   */
  public static void deleteExistingAssetFile(boolean removeAll)
  {
    String file = DeviceInfo.getExternalStoragePath();
    try
    {
      deleteFileRecursively(file + DeviceInfo.APP_SUB_PATH);
      if (removeAll)
      {
        String[] filterFileNames = { "LOGININFO.tfl", "LOGININFO.raw" };
        String[] deleteFileNames = { "StreamingListSave.tfl", "FileQuickCheckInfo.tfl", "NEXTDOFILEINFO.tfl", "StreamingListCrc.sav", "StreamingListSave.sav" };
        deleteFileRecursivelyOnlyFile(file + DeviceInfo.DOC_SUB_PATH, deleteFileNames);
      }
      return;
    }
    catch (Exception ex)
    {
      DebugUtil.LogException("DataUtils", ex);
    }
  }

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
          DebugUtil.LogDebug("DataUtils", "delete directory: " + file.getPath());
          file.delete();
          return;
        }
        int i = 0;
        // Children are removed first because File.delete fails on a directory that is not empty.
        // Failed deletes are not reported.
        while (i < fileCount)
        {
          String string = fileList[i].getAbsolutePath();
          deleteFileRecursively(string);
          i++;
        }
        DebugUtil.LogDebug("DataUtils", "delete directory: " + file.getPath());
        file.delete();
      }
      else
      {
        DebugUtil.LogDebug("DataUtils", "delete file: " + file.getPath());
        file.delete();
      }
    }
    else
    {
      // A missing path is only logged, never thrown.
      DebugUtil.LogDebug("DataUtils", "delete file does not exist: " + filePath);
    }
  }

  // Deletes only the files whose names are listed in fileNames; directories are kept.
  private static void deleteFileRecursivelyOnlyFile(String filePath, String[] fileNames)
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
          DebugUtil.LogDebug("DataUtils", "delete directory: " + file.getPath());
          return;
        }
        int i = 0;
        while (true)
        {
          if (i < fileCount)
          {
            String string = fileList[i].getAbsolutePath();
            deleteFileRecursivelyOnlyFile(string, fileNames);
            i++;
          }
          else
          {
            DebugUtil.LogDebug("DataUtils", "delete directory: " + file.getPath());
            return;
          }
        }
      }
      else
      {
        DebugUtil.LogDebug("DataUtils", "delete file: " + file.getPath());
        boolean needDeleteFlag = false;

        for(int i = 0; i < fileNames.length; i++)
        {
            String filterFileName = fileNames[i].toString();
            String fileName = file.getName();
            if (fileName.compareTo(filterFileName) == 0)
            {
              needDeleteFlag = true;
              DebugUtil.LogDebug("DataUtils", "skip delete file: " + file.getPath());
            }
        }

        if (needDeleteFlag)
          file.delete();
      }
    }
    else
    {
      DebugUtil.LogDebug("DataUtils", "delete file does not exist: " + filePath);
    }
  }

  /**
   * Deletes every file below filePath except those whose name exactly and case-sensitively matches
   * one in filterFileName. Directories are never removed.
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
          DebugUtil.LogDebug("DataUtils", "delete directory: " + file.getPath());
          return;
        }
        int i = 0;
        while (true)
        {
          if (i < fileCount)
          {
            String string = fileList[i].getAbsolutePath();
            deleteFileRecursivelySkipFile(string, filterFileName);
            i++;
          }
          else
          {
            DebugUtil.LogDebug("DataUtils", "delete directory: " + file.getPath());
            return;
          }
        }
      }
      else
      {
        DebugUtil.LogDebug("DataUtils", "delete file: " + file.getPath());
        boolean needDeleteFlag = true;

        for(int i = 0; i < filterFileName.length; i++)
        {
            String fileName = file.getName();
            String filterFileNameTmp = filterFileName[i].toString();
            if (fileName.compareTo(filterFileNameTmp) == 0)
            {
              DebugUtil.LogDebug("DataUtils", "skip delete file: " + file.getPath());
              needDeleteFlag = false;
            }
        }

        if (needDeleteFlag)
          file.delete();
      }
    }
    else
    {
      DebugUtil.LogDebug("DataUtils", "delete file does not exist: " + filePath);
    }
  }

  /**
   * Resolves an entry against targetDir and throws IOException when the canonical path lands
   * outside it, for example through "../" segments. The prefix carries a trailing separator so
   * that "/x/data" does not match "/x/dataother". The root itself is allowed.
   */
  private static File zipEntryFile(String targetDir, String entryName)
    throws IOException
  {
    File file = new File(targetDir + File.separator + entryName);
    String basePath = new File(targetDir + File.separator).getCanonicalPath();
    String filePath = file.getCanonicalPath();
    String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix))
      throw new IOException("Zip entry outside target directory: " + entryName);
    return file;
  }

  public static void expressnlua(Context context, String targetDir, boolean overwrite)
    throws IOException
  {
    String VERSION = String.valueOf(GameActivity.gameActivity.getAppVersionCode());
    String expansiobFileName = "main." + VERSION + "." + context.getPackageName() + ".obb";
    String PackageName = context.getPackageName();
    String expansiobFileDir = Environment.getExternalStorageDirectory().getCanonicalPath() + "/Android/obb/" + PackageName + "/" + expansiobFileName;
    DebugUtil.LogDebug("guo", "expansiobFileDir=" + expansiobFileDir);
    if (NLUA_ZIP_FILE_NAME != null)
    {
        // The unzip flag stays false from here until the whole archive is written. An exception
        // part way therefore leaves it false.
        deleteExistingAssetFile(true);
      saveBooleanValue("KEY_HAS_UNZIP_DATA", false);
      BufferedInputStream inputStream = new BufferedInputStream(new CheckedInputStream(context.getAssets().open("tap4funnlua.zip"), new Adler32()));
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
            // Entry names may hold the literal USE_BUNDLE_ID_PATH. It is replaced with this app's
            // package name before the path is resolved.
            File newFile = zipEntryFile(targetDir, zipEntry.getName().replace("USE_BUNDLE_ID_PATH", sPackageName));
            if (overwrite || !newFile.exists())
            {
              newFile.mkdir();
              continue;
            }
          }
          else
          {
            File newFile = zipEntryFile(targetDir, zipEntry.getName().replace("USE_BUNDLE_ID_PATH", sPackageName));
            if (!overwrite) if (newFile.exists())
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
                // ZipInputStream.read returns -1 at the end of the current entry, which ends this
                // copy loop. getNextEntry then moves to the next entry.
                int len = zipInputStream.read(buff);
                if (len <= 0) {
                  break;
                }
                out.write(buff, 0, len);
              }
            }
            finally
            {
              out.close();
            }
          }
        }
      }
      finally
      {
        zipInputStream.close();
      }
      saveBooleanValue("KEY_HAS_UNZIP_DATA", true);
      saveIntValue("KEY_CURRENT_VERSION_CODE", appVersion);
      // The expressOver directory is created only after every entry has been written, so its
      // presence marks a finished extraction.
      File expressOverFile = new File(RESOURCE_ROOT_DIRECTORY + "/expressOver");
      if (!expressOverFile.exists()) {
        expressOverFile.mkdirs();
      }
    }
  }

  public static String formatSize(long paramLong)
  {
    return formatSize(paramLong, false);
  }

  /**
   * Each step above 900 divides by 1024 and moves one unit up. Example: 1000 bytes gives "0.98KB",
   * and 5000 bytes gives "4.88KB", or "4.9KB" when short. The decimal separator follows the
   * default locale.
   */
  public static String formatSize(long paramLong, boolean shortFormat)
  {
    float f = (float)paramLong;
    String str = "B";
    if (f > 900.0F)
    {
      str = "KB";
      f /= 1024.0F;
    }
    if (f > 900.0F)
    {
      str = "MB";
      f /= 1024.0F;
    }
    if (f > 900.0F)
    {
      str = "GB";
      f /= 1024.0F;
    }
    if (f > 900.0F)
    {
      str = "TB";
      f /= 1024.0F;
    }
    if (f > 900.0F)
    {
      str = "PB";
      f /= 1024.0F;
    }
    if (f < 1.0F)
      return String.format("%.2f", new Object[] { Float.valueOf(f) }) + str;
    if (f < 10.0F)
    {
      if (shortFormat)
        return String.format("%.1f", new Object[] { Float.valueOf(f) }) + str;
      return String.format("%.2f", new Object[] { Float.valueOf(f) }) + str;
    }
    if (f < 100.0F)
    {
      if (shortFormat)
        return String.format("%.0f", new Object[] { Float.valueOf(f) }) + str;
      return String.format("%.2f", new Object[] { Float.valueOf(f) }) + str;
    }
    return String.format("%.0f", new Object[] { Float.valueOf(f) }) + str;
  }

  public static String getDeviceLanguage()
  {
    return LocaleUtils.getIOSLanguageCodeFromJava(Locale.getDefault().getLanguage());
  }

  public static String getGameSetLanguageCode()
  {
    String str = preferences.getString("KEY_USER_SET_LANGUAGE", getDeviceLanguage());
    DebugUtil.LogInfo("DataUtils", "getCurrentLanguageCode: " + str);
    return str;
  }

  /**
   * Returns {total, available} in bytes. Both are 0 when storage is not mounted.
   */
  public static long[] getSDCardSize()
  {
    long[] SdcardSize = { 0L, 0L };
    if (isStorageMounted())
    {
      StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
      long blockSize = statfs.getBlockSize();
      long blockCount = statfs.getBlockCount();
      long availBlocks = statfs.getAvailableBlocks();
      SdcardSize[0] = (blockCount * blockSize);
      SdcardSize[1] = (blockSize * availBlocks);
    }
    return SdcardSize;
  }

  public static SharedPreferences getSharedPreferences()
  {
    return preferences;
  }

  /**
   * This must run before any preferences or save* call. After purge, preferences and editor are
   * null until init runs again.
   */
  private static void init()
  {
    RESOURCE_ROOT_DIRECTORY = DeviceInfo.getExternalStoragePath() + DeviceInfo.APP_SUB_PATH;
    preferences = GameActivity.gameActivity.getSharedPreferences("invasion_push_sp", 0);
    editor = preferences.edit();
  }

  public static void initGameSettings()
  {
    init();
    // A missing version code (-1) marks a first install.
    if (getSharedPreferences().getInt("KEY_CURRENT_VERSION_CODE", -1) == -1)
      isFirstInstall = true;
    // The defaults are written only while no complete unzip has been recorded.
    if (!preferences.getBoolean("KEY_HAS_UNZIP_DATA", false))
    {
      editor.putBoolean("BUILD", true);
      editor.putBoolean("COMBAT", true);
      editor.putString("KEY_USER_SET_LANGUAGE", getDeviceLanguage());
      editor.commit();
    }
  }

  /**
   * As a side effect this sets appVersion, which the unzip steps later store. When the package
   * lookup fails, appVersion keeps its earlier value.
   */
  public static boolean isAppVersionExpired()
  {
    PackageManager pm = GameActivity.gameActivity.getPackageManager();
    try
    {
      PackageInfo localPackageInfo = pm.getPackageInfo(GameActivity.gameActivity.getPackageName(), 0);
      appVersion = localPackageInfo.versionCode;
    }
    catch (android.content.pm.PackageManager.NameNotFoundException localNameNotFoundException)
    {
      DebugUtil.LogException("DataUtils", localNameNotFoundException);
    }
    if (getSharedPreferences().getInt("KEY_CURRENT_VERSION_CODE", -1) < appVersion)
      return true;
    return false;
  }

  public static boolean isFirstInstall()
  {
    return isFirstInstall;
  }

  public static boolean isStorageMounted()
  {
    if (Environment.getExternalStorageState().compareTo("mounted") == 0)
      return true;
    return false;
  }

  public static boolean isStorageSpaceEnough()
  {
    return isStorageSpaceEnough(0L);
  }

  /**
   * freeSpace is subtracted from the 50 MiB requirement. Example: freeSpace of 10485760 needs only
   * 41943040 bytes available. When storage is unmounted, the available size is 0, so this is false
   * unless freeSpace is at least 52428800.
   */
  public static boolean isStorageSpaceEnough(long freeSpace)
  {
    if (getSDCardSize()[1] >= 52428800L - freeSpace)
      return true;
    return false;
  }

  public static void purge()
  {
    preferences = null;
    editor = null;
  }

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

  public static void unzipAssetFile(Context context, String zipFileName, String targetDir, boolean overwrite)
    throws IOException
  {
    DebugUtil.LogInfo("DataUtils", "unzipAssetFile: " + zipFileName + targetDir);
    File fileRoot = new File(targetDir);
    if (!fileRoot.exists())
      fileRoot.mkdirs();

    String VERSION = String.valueOf(GameActivity.gameActivity.getAppVersionCode());
    String expansiobFileName = "main." + VERSION + "." + context.getPackageName() + ".obb";
    String PackageName = context.getPackageName();
    String expansiobFileDir = Environment.getExternalStorageDirectory().getCanonicalPath() + "/Android/obb/" + PackageName + "/" + expansiobFileName;
    DebugUtil.LogDebug("guo", "expansiobFileDir=" + expansiobFileDir);
    DebugUtil.LogDebug("guo", "expansiobFileDir=" + expansiobFileDir);
    File Packagefile = new File(expansiobFileDir);
    // Set once any data has been written from the OBB file; this changes the progress scale below.
    boolean canReadObb = false;
    // This follows the expansion file layout
    // /Android/obb/<package>/main.<versionCode>.<package>.obb. When that file is absent, only the
    // asset zip is extracted.
    if (Packagefile.exists())
    {
        DebugUtil.LogDebug("guo", "fuck file exist");
        FileInputStream fInputStream = new FileInputStream(Packagefile);
        CheckedInputStream checkInputStream = new CheckedInputStream(fInputStream, new Adler32());
        BufferedInputStream inputStream = new BufferedInputStream(checkInputStream);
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
            if (!overwrite) if (newFile.exists())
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
                  fUnzipSize += (float)len;

                  // The OBB part covers the first 30% of the progress.
                  int currentUnzipProgress = (int)(30.0F * fUnzipSize / 57671680.0F);

                  // A message is posted only when the integer percentage changes, not for every
                  // 20480-byte chunk. In the asset pass, lastUnzipProgress starts at 0 while the
                  // first value is at least 30, so the first write always posts.
                  if (lastUnzipProgress != currentUnzipProgress)
                  {
                      GameActivity.gameHandler.sendMessage(GameActivity.gameHandler.obtainMessage(1002, currentUnzipProgress, 0));
                      lastUnzipProgress = currentUnzipProgress;
                  }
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

    // The bundled asset zip is always extracted after the OBB. With overwrite set, asset files
    // replace OBB files of the same name. Without it, files already on disk are kept.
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
        if (!overwrite) if (newFile.exists())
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
              fUnzipSize += (float)len;

              // The asset part covers the remaining 70% of the progress.
              int currentUnzipProgress = (int)(70.0F * fUnzipSize / (canReadObb ? 26214400L : 83886080L)) + 30;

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
    File fileOver = new File(RESOURCE_ROOT_DIRECTORY + "/expressOver");
    if (!fileOver.exists()) {

      fileOver.mkdirs();
    }
  }

  public static void unzipGameData()
  {
    // The flag is cleared before the worker starts, so a crash or failure part way leaves it
    // false. It is set again only after a full extraction. The handler gets 1000 before the work,
    // 1001 on any exception and 1003 on success.
    saveBooleanValue("KEY_HAS_UNZIP_DATA", false);
    DebugUtil.LogDebug("DataUtils", "unzipGameData");
    new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          DebugUtil.LogDebug("DataUtils", "uzipGameData");
          GameActivity.gameHandler.sendEmptyMessage(1000);
          DataUtils.deleteExistingAssetFile(true);
          DataUtils.unzipAssetFile(GameActivity.gameActivity, "minelor.zip", Environment.getExternalStorageDirectory().getAbsolutePath(), true);
        }
        catch (Exception e) {
            DebugUtil.LogException("DataUtils", e);
            String stackTrace = Log.getStackTraceString(e);
            // On failure, customParam carries the stack trace, prefixed with the free external
            // bytes when these can be read.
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
        DataUtils.saveBooleanValue("KEY_HAS_UNZIP_DATA", true);
        // Stores appVersion, which isAppVersionExpired set. If that has not run, the stored code
        // is 0.
        DataUtils.saveIntValue("KEY_CURRENT_VERSION_CODE", DataUtils.appVersion);
        GameActivity.gameHandler.sendEmptyMessage(1003);
      }
    }
    .start();
  }
}
