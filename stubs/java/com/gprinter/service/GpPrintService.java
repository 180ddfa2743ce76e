/* Stand-in for the Gprinter SDK's print service (com.gprinter.service.GpPrintService), not served by any registry
   (vendor jar). An android Service whose onBind returns a GpService.Stub. There is no Bluetooth/USB port here: each
   printer port (0..2) has a connect state, 0 (not connected) until a test or tool sets it with
   setConnectState(port, CONNECT_STATE_CONNECTED = 3); on a connected port queryPrinterStatus answers
   STATE_NO_ERR and sendEscCommand base64-decodes the ESC/POS job and keeps it (printedJobs()); on a port that is
   not connected it answers STATE_OFFLINE / ERROR_CODE.PORT_IS_NOT_OPEN and keeps nothing. */
package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GpPrintService extends Service {
    public static final int CONNECT_STATE_NONE = 0;
    public static final int CONNECT_STATE_CONNECTED = 3;
    public static final int MAX_PRINTER_CNT = 3;

    private static final int[] connectState = new int[MAX_PRINTER_CNT];
    private static final int[] commandType = {GpCom.ESC_COMMAND, GpCom.ESC_COMMAND, GpCom.ESC_COMMAND};
    private static final List<byte[]> jobs = new ArrayList<>();

    private final GpService.Stub binder = new GpService.Stub() {
        @Override
        public int getPrinterConnectStatus(int printerId) {
            return connectState(printerId);
        }

        @Override
        public int queryPrinterStatus(int printerId, int timeout) {
            return connectState(printerId) == CONNECT_STATE_CONNECTED ? GpCom.STATE_NO_ERR : GpCom.STATE_OFFLINE;
        }

        @Override
        public int sendEscCommand(int printerId, String base64) {
            if (connectState(printerId) != CONNECT_STATE_CONNECTED) {
                return GpCom.ERROR_CODE.PORT_IS_NOT_OPEN.ordinal();
            }
            byte[] data;
            try {
                data = Base64.decode(base64, Base64.DEFAULT);
            } catch (RuntimeException e) {
                return GpCom.ERROR_CODE.INVALID_DATA.ordinal();
            }
            synchronized (jobs) {
                jobs.add(data);
            }
            return GpCom.ERROR_CODE.SUCCESS.ordinal();
        }

        @Override
        public int getPrinterCommandType(int printerId) {
            return printerId >= 0 && printerId < MAX_PRINTER_CNT ? commandType[printerId] : GpCom.ESC_COMMAND;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private static synchronized int connectState(int printerId) {
        return printerId >= 0 && printerId < MAX_PRINTER_CNT ? connectState[printerId] : CONNECT_STATE_NONE;
    }

    /** Sets a port's connect state (3 = connected, 0 = not), as the vendor's port dialog would after openPort. */
    public static synchronized void setConnectState(int printerId, int state) {
        connectState[printerId] = state;
    }

    /** The decoded ESC/POS jobs received so far (any port), oldest first. */
    public static List<byte[]> printedJobs() {
        synchronized (jobs) {
            return Collections.unmodifiableList(new ArrayList<>(jobs));
        }
    }

    /** Forgets the jobs and disconnects every port. */
    public static synchronized void reset() {
        synchronized (jobs) {
            jobs.clear();
        }
        for (int i = 0; i < MAX_PRINTER_CNT; i++) {
            connectState[i] = CONNECT_STATE_NONE;
            commandType[i] = GpCom.ESC_COMMAND;
        }
    }
}
