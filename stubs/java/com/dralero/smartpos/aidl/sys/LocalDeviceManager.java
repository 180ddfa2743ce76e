/* Stand-in for the Dralero SmartPOS device service (package com.dralero.smartposservice, action
   com.dralero.smartpos.service.MANAGER_SERVICE), not served by any registry: a local AidlDeviceManager whose
   printer (device type 8195) is the recording LocalPrinter; other device types are absent (null). A test hands
   it to BasePrintActivity.onDeviceConnected, or registers it as the answer to that bindService. */
package com.dralero.smartpos.aidl.sys;

import android.os.IBinder;

import com.dralero.smartpos.aidl.printer.LocalPrinter;

public class LocalDeviceManager extends AidlDeviceManager.Stub {
    public static final int DEVICE_TYPE_PRINTER = 8195;

    private final LocalPrinter printer = new LocalPrinter();

    @Override
    public IBinder getDevice(int deviceType) {
        return deviceType == DEVICE_TYPE_PRINTER ? printer.asBinder() : null;
    }
}
