/*
 * Links the game's Java activity with a native library. It declares native entry points for the
 * frame loop, lifecycle, input, view settings, GL contexts and path setup. Its static helpers
 * create the GL thread, read packaged resources and switch the accelerometer through
 * GameActivity.gameActivity. The surface settings sit in public static fields that setViewSettings
 * overwrites together. setupPaths finds where the main expansion file would be and passes that
 * path, or an empty string, to native setPaths along with the app and document paths.
 */
package com.minelor.engine.utils.gl;

import android.os.Environment;

import com.minelor.engine.GameActivity;
import com.minelor.engine.UnityGLThread;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

  public class GL2JNILib {

    private static final String TAG = "GL2JNILib";

    /**
     * Replaces the activity's uGLThread with a new UnityGLThread.
     */
    public static void createView() {
        GameActivity.gameActivity.uGLThread = new UnityGLThread();
    }

    // this holds the settings of the glview
    public static int mPixelSize 	  = 16; //16 or 32 for 565 or 8888
    public static int mDepthSize 	  = 16; //24 or 16 usually
    public static int mStencilSize 	  = 0; //usually not used
    public static int mCSAA 	 	  = 0; //0 is off >0 means on
    public static int mDepthNonLinear = 0; //0 linear != 0 nonlinear

    /**
     * Stores all five values exactly as given, with no range checks.
     */
    public static void setViewSettings(int Pixel, int Depth, int Stencil, int CSAA, int DepthNonLinear) {
        mPixelSize 	= Pixel;
        mDepthSize 	= Depth;
        mStencilSize = Stencil;
        mCSAA 		= CSAA;
        mDepthNonLinear = DepthNonLinear;
    }

    /**
     * Returns the bytes of a classpath resource, or null when it is missing or reading fails.
     */
    public static byte[] getResource(String filename)
    {
        try
        {
            // A leading dot is dropped, so "./a.png" becomes "/a.png", which getResourceAsStream
            // looks up from the classpath root and not relative to this class's package.
            if (filename.startsWith(".")) filename = filename.substring(1);

            InputStream is = GL2JNILib.class.getResourceAsStream(filename);

            if (is != null)
            {
                DataInputStream dis = new DataInputStream(is);
                System.out.print ("getResource " + filename + ": " + dis.available() + " bytes");

                byte[] fileData = new byte[ dis.available() ];
                dis.readFully(fileData);
                dis.close();
                return fileData;
            }
        }
        catch(IOException e)
        {
            DebugUtil.LogException(TAG, e);
        }

        return null;
    }

    public static void setupPaths()
    {

    	// For version code 12 and package p this gives main.12.p.obb, the Android naming for a
    	// main expansion file.
    	String obbName = "main." + GameActivity.gameActivity.getAppVersionCode() + "." + GameActivity.gameActivity.getPackageName() +".obb";
    	String packagename = GameActivity.gameActivity.getPackageName();
        File externalStorageDir = Environment.getExternalStorageDirectory();
        String expansionFileDir = "";
		// If the canonical path cannot be resolved, the prefix stays empty and the path built
		// below begins at /Android/obb.
		try {
			expansionFileDir = externalStorageDir.getCanonicalPath();
		} catch (Exception e) {

        }
        expansionFileDir = expansionFileDir+"/Android/obb/"+ packagename +"/" + obbName;
        DebugUtil.LogDebug("devlog", "expansiobFileDir=" + expansionFileDir);

        // When the file exists, the expansion argument is its full path joined to APP_SUB_PATH by
        // "!"; otherwise native code gets an empty string.
        if (new File(expansionFileDir).exists())
        {
            setPaths(DeviceInfo.getAppPath(), DeviceInfo.getDocPath(), expansionFileDir + "!" + DeviceInfo.APP_SUB_PATH);
        }
        else
        {
            setPaths(DeviceInfo.getAppPath(), DeviceInfo.getDocPath(), "");
        }
    }

    public static void enableAccelerometer(boolean enabled, float updateFrequency)
    {
        GameActivity.gameActivity.enableAccelerometer(enabled, updateFrequency);
    }

    /**
     * Returns true for any id without switching anything.
     */
    public static boolean setCurrentContext(int id)
    {
        return true;
    }

    /**
     * Implemented in native code; calling any of these before the library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native void step();
    public static native void init();
    public static native void resize(int w, int h);
    public static native void destroy();
    public static native void orientationChanged(int currentOrientation);
    public static native void stateChanged(boolean active);
    public static native void accelerometerEvent(float x, float y, float z);
    public static native void setPaths(String appPath, String docPath, String expansionPath);

    // view settings
    public static native void getViewSettings();

    // OpenGL ES 2.0 Context Sharing
    public static native void 	initGL();
    public static native void 	setNumExtraContext(int num);
    public static native int  	getNumExtraContext();
    public static native void	touchEvent(int state, int x, int y, int pointNo);

}
