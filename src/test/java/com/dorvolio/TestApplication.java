package com.dorvolio;

import com.dorvolio.base.PrprApplication;
import com.dorvolio.server.AppServer;

/**
 * The app as the tests and the start command run it: the server replacement running and the app
 * pointed at it, and a native library folder for Fresco's SoLoader, which Robolectric leaves unset.
 */
public class TestApplication extends PrprApplication {

    @Override
    public void onCreate() {
        if (System.getProperty("dorvolio.server") == null) {
            System.setProperty("dorvolio.server", "http://127.0.0.1:" + AppServer.start(0) + "/");
        }
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        // Retrofit hands callbacks to the main looper only on a VM named Dalvik, as on a device.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new retrofit2.Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        super.onCreate();
    }
}
