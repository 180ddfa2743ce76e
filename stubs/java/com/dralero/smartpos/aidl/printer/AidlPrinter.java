/* Stand-in for the Dralero SmartPOS printer AIDL (com.dralero.smartpos.aidl.printer.AidlPrinter), not served by any
   registry (vendor AIDL): initPrinter() and printData(list of PrinterParams lines/images), generated-AIDL shape.
   LocalPrinter beside it is a local implementation that records the jobs. */
package com.dralero.smartpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * asInterface hands back the Stub itself when the binder lives in this process and otherwise wraps
 * it in Proxy, which writes the descriptor token and arguments into a Parcel and transacts; on the
 * service side onTransact checks the token, unpacks the list with PrinterParams.CREATOR and calls
 * the implementation.
 */
public interface AidlPrinter extends IInterface {
    void initPrinter() throws RemoteException;

    void printData(List<PrinterParams> data) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinter {
        private static final String DESCRIPTOR = "com.dralero.smartpos.aidl.printer.AidlPrinter";
        static final int TRANSACTION_initPrinter = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_printData = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPrinter asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AidlPrinter) {
                return (AidlPrinter) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_initPrinter:
                    data.enforceInterface(DESCRIPTOR);
                    initPrinter();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_printData:
                    data.enforceInterface(DESCRIPTOR);
                    printData(data.createTypedArrayList(PrinterParams.CREATOR));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements AidlPrinter {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void initPrinter() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_initPrinter, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public void printData(List<PrinterParams> data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeTypedList(data);
                    remote.transact(TRANSACTION_printData, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }
}
