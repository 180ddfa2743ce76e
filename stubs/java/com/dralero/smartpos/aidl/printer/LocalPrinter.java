/* Stand-in for the Dralero SmartPOS printer device (the service side of AidlPrinter), not served by any registry:
   records each printData job (a copy of the list of PrinterParams) in a static list a test reads with
   printedJobs(). initPrinter() only marks the device ready (isInitialized()); printing does not wait for it,
   since the app initializes on a background thread and may print at once. */
package com.dralero.smartpos.aidl.printer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalPrinter extends AidlPrinter.Stub {
    private static final List<List<PrinterParams>> jobs = new ArrayList<>();

    private volatile boolean initialized;

    @Override
    public void initPrinter() {
        initialized = true;
    }

    @Override
    public void printData(List<PrinterParams> data) {
        synchronized (jobs) {
            jobs.add(Collections.unmodifiableList(new ArrayList<>(data != null ? data : new ArrayList<PrinterParams>())));
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Every job printed so far, oldest first; each is the list of lines/images sent. */
    public static List<List<PrinterParams>> printedJobs() {
        synchronized (jobs) {
            return Collections.unmodifiableList(new ArrayList<>(jobs));
        }
    }

    /** The text lines of a job, one per TEXT item, joined with '\n'. */
    public static String textOf(List<PrinterParams> job) {
        StringBuilder sb = new StringBuilder();
        for (PrinterParams p : job) {
            if (p.dataType == PrinterParams.DATATYPE.TEXT) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(p.text != null ? p.text : "");
            }
        }
        return sb.toString();
    }

    public static void reset() {
        synchronized (jobs) {
            jobs.clear();
        }
    }
}
