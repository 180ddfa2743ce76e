/* Stand-in for the Dralero SmartPOS printer AIDL (com.dralero.smartpos.aidl.printer.AidlPrinterStateChangeListener),
   not served by any registry (vendor AIDL): the print-state callback the app subclasses through Stub. */
package com.dralero.smartpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlPrinterStateChangeListener extends IInterface {
    void onPrintFinish() throws RemoteException;

    void onPrintOutOfPaper() throws RemoteException;

    void onPrintError(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinterStateChangeListener {
        private static final String DESCRIPTOR = "com.dralero.smartpos.aidl.printer.AidlPrinterStateChangeListener";
        static final int TRANSACTION_onPrintFinish = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onPrintOutOfPaper = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onPrintError = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPrinterStateChangeListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AidlPrinterStateChangeListener) {
                return (AidlPrinterStateChangeListener) local;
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
                case TRANSACTION_onPrintFinish:
                    data.enforceInterface(DESCRIPTOR);
                    onPrintFinish();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPrintOutOfPaper:
                    data.enforceInterface(DESCRIPTOR);
                    onPrintOutOfPaper();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPrintError:
                    data.enforceInterface(DESCRIPTOR);
                    onPrintError(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements AidlPrinterStateChangeListener {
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

            private void call(int code, Integer arg) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    if (arg != null) {
                        request.writeInt(arg);
                    }
                    remote.transact(code, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public void onPrintFinish() throws RemoteException {
                call(TRANSACTION_onPrintFinish, null);
            }

            @Override
            public void onPrintOutOfPaper() throws RemoteException {
                call(TRANSACTION_onPrintOutOfPaper, null);
            }

            @Override
            public void onPrintError(int errorCode) throws RemoteException {
                call(TRANSACTION_onPrintError, errorCode);
            }
        }
    }
}
