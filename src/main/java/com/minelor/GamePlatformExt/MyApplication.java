/*
 * An Application that stores itself in m_instance during onCreate, so m_instance is null before
 * that.
 */
package com.minelor.GamePlatformExt;

import com.minelor.engine.utils.system.GameApplication;

public class MyApplication extends GameApplication {
    public static MyApplication m_instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        m_instance = this;
    }
}
