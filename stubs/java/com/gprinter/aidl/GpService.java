/* Stand-in for the Gprinter SDK's print-service AIDL (com.gprinter.aidl.GpService), not served by any registry
   (vendor jar): the generated-AIDL shape (interface, Stub with asInterface/onTransact, Proxy) with the four calls
   the app makes. The service side is com.gprinter.service.GpPrintService. */
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GpService extends IInterface {
    /** 0 = not connected ... 3 = connected. */
    int getPrinterConnectStatus(int printerId) throws RemoteException;

    /** GpCom.STATE_* bits, STATE_NO_ERR (0) when ready. */
    int queryPrinterStatus(int printerId, int timeout) throws RemoteException;

    /** Sends base64-encoded ESC/POS bytes; returns an ordinal of GpCom.ERROR_CODE (0 = SUCCESS). */
    int sendEscCommand(int printerId, String base64) throws RemoteException;

    /** GpCom.ESC_COMMAND or GpCom.TSC_COMMAND. */
    int getPrinterCommandType(int printerId) throws RemoteException;

    abstract class Stub extends Binder implements GpService {
        private static final String DESCRIPTOR = "com.gprinter.aidl.GpService";

        /**
         * This stub declares only the four calls the app makes, numbered from
         * FIRST_CALL_TRANSACTION in this order. The vendor's GpService declares further calls,
         * such as opening and closing a port, so these transaction codes belong to this stub alone
         * and need not match what a real Gprinter service expects.
         */
        static final int TRANSACTION_getPrinterConnectStatus = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_queryPrinterStatus = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendEscCommand = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPrinterCommandType = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GpService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof GpService) {
                return (GpService) local;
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
                case TRANSACTION_getPrinterConnectStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getPrinterConnectStatus(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_queryPrinterStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int result = queryPrinterStatus(id, data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendEscCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int result = sendEscCommand(id, data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getPrinterCommandType: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getPrinterCommandType(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements GpService {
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

            private int call(int code, int a, Integer b, String s) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeInt(a);
                    if (b != null) {
                        request.writeInt(b);
                    }
                    if (s != null || code == TRANSACTION_sendEscCommand) {
                        request.writeString(s);
                    }
                    remote.transact(code, request, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public int getPrinterConnectStatus(int printerId) throws RemoteException {
                return call(TRANSACTION_getPrinterConnectStatus, printerId, null, null);
            }

            @Override
            public int queryPrinterStatus(int printerId, int timeout) throws RemoteException {
                return call(TRANSACTION_queryPrinterStatus, printerId, timeout, null);
            }

            @Override
            public int sendEscCommand(int printerId, String base64) throws RemoteException {
                return call(TRANSACTION_sendEscCommand, printerId, null, base64);
            }

            @Override
            public int getPrinterCommandType(int printerId) throws RemoteException {
                return call(TRANSACTION_getPrinterCommandType, printerId, null, null);
            }
        }
    }
}
