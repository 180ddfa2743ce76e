/*
 * Defines a Binder IPC contract for a memory card in another process: open, close, status, reset,
 * password verification, and reads and writes at an address, each with a protected and an
 * unprotected form. Stub is the receiving side: a service subclasses it and implements the nine
 * methods, and onTransact decodes each incoming call by its transaction code, runs the matching
 * method and writes the result into the reply. Proxy is the calling side: each method packs its
 * arguments into a Parcel, sends it through transact with the same code and unpacks the reply.
 * asInterface chooses between the two, so a client gets either the service object itself or a
 * Proxy. Both sides must agree on the descriptor, the codes and the order of values in each
 * Parcel.
 */
package com.dralero.smartpos.aidl.memcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method can throw RemoteException when the call crosses processes and the binder fails.
 * Boolean results travel as an int, 1 or 0.
 */
public interface AidlMem4428 extends IInterface {
    boolean open() throws RemoteException;

    boolean close() throws RemoteException;

    byte status() throws RemoteException;

    boolean reset() throws RemoteException;

    boolean verifyPsw(byte[] password) throws RemoteException;

    /**
     * The address and length are sent as two ints, in that order. The result is null if the
     * service returns null, because a Parcel carries null arrays.
     */
    byte[] noProtectRead(int address, int length) throws RemoteException;

    byte[] protectRead(int address, int length) throws RemoteException;

    boolean noProtectWrite(int address, byte[] data) throws RemoteException;

    boolean protectWrite(int address, byte[] data) throws RemoteException;

    public static abstract class Stub extends Binder implements AidlMem4428 {
        /**
         * This is the interface token checked on every call. The methods below repeat the same
         * literal instead of using this field, so renaming the interface means changing every
         * copy.
         */
        private static final String DESCRIPTOR = "com.dralero.smartpos.aidl.memcard.AidlMem4428";

        /**
         * There is one transaction code per method. Proxy sends the same numbers as literals, so
         * changing a constant here also means changing the matching transact call.
         */
        static final int TRANSACTION_close = 2;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it when the caller is in the same process.
            attachInterface(this, "com.dralero.smartpos.aidl.memcard.AidlMem4428");
        }

        static final int TRANSACTION_noProtectRead = 6;

        static final int TRANSACTION_noProtectWrite = 8;

        static final int TRANSACTION_open = 1;

        static final int TRANSACTION_protectRead = 7;

        static final int TRANSACTION_protectWrite = 9;

        static final int TRANSACTION_reset = 4;

        static final int TRANSACTION_status = 3;

        static final int TRANSACTION_verifyPsw = 5;

        public static AidlMem4428 asInterface(IBinder binder) {
            // A null binder gives null, not a Proxy wrapping null.
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface("com.dralero.smartpos.aidl.memcard.AidlMem4428");
            // If the binder lives in this process, queryLocalInterface returns the Stub itself and
            // calls reach it directly without marshalling. Otherwise a Proxy wraps the remote
            // binder.
            return (iInterface != null && iInterface instanceof AidlMem4428) ? (AidlMem4428) iInterface : new Proxy(binder);
        }

        public IBinder asBinder() {
            // The Stub is itself the Binder, so it returns itself.
            return (IBinder) this;
        }

        /**
         * This runs on the service side for each incoming call and returns true when the code was
         * handled. Unknown codes fall to Binder's default handling. Each branch checks the
         * interface token, reads the arguments in the order Proxy wrote them, calls the method,
         * writes a no-exception marker and then writes the result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            // 1598968902 is INTERFACE_TRANSACTION, answered with the descriptor
            if (code != 1598968902) {
                byte status;
                int address;
                int length;
                byte[] bytes;
                switch (code) {
                    default:
                        return super.onTransact(code, data, reply, flags);
                    case 9:
                        // enforceInterface throws SecurityException if the token at the front of
                        // the Parcel does not match this descriptor.
                        data.enforceInterface("com.dralero.smartpos.aidl.memcard.AidlMem4428");
                        address = data.readInt();
                        // The address int is read before the byte array because Proxy writes them
                        // in that order. Swapping the reads would misparse the Parcel.
                        result = protectWrite(address, data.createByteArray());
                        // The no-exception marker must come before the result, because Proxy calls
                        // readException before it reads the value.
                        reply.writeNoException();
                        // The boolean is encoded as an int: true is sent as 1 and false as 0.
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 8:
                        data.enforceInterface("com.dralero.smartpos.aidl.memcard.AidlMem4428");
                        address = data.readInt();
                        result = noProtectWrite(address, data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 7:
                        data.enforceInterface("com.dralero.smartpos.aidl.memcard.AidlMem4428");
                        address = data.readInt();
                        length = data.readInt();
                        bytes = protectRead(address, length);
                        reply.writeNoException();
                        // A null array is written with a length of -1, and Proxy's createByteArray
                        // turns that back into null.
                        reply.writeByteArray(bytes);
                        return true;
                    case 6:
                        data.enforceInterface("com.dralero.smartpos.aidl.memcard.AidlMem4428");
                        address = data.readInt();
                        length = data.readInt();
                        bytes = noProtectRead(address, length);
                        reply.writeNoException();
                        reply.writeByteArray(bytes);
                        return true;
                    case 5:
                        data.enforceInterface("com.dralero.smartpos.aidl.memcard.AidlMem4428");
                        // The password is the only argument, read as a length-prefixed byte array.
                        result = verifyPsw(data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 4:
                        data.enforceInterface("com.dralero.smartpos.aidl.memcard.AidlMem4428");
                        result = reset();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 3:
                        data.enforceInterface("com.dralero.smartpos.aidl.memcard.AidlMem4428");
                        status = status();
                        reply.writeNoException();
                        // The status travels as a single byte and is read back with readByte on
                        // the Proxy side.
                        reply.writeByte(status);
                        return true;
                    case 2:
                        data.enforceInterface("com.dralero.smartpos.aidl.memcard.AidlMem4428");
                        result = close();
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 1:
                        // Code 1 (open) breaks out of the switch and is handled by the block that
                        // follows it, not inside a case.
                        break;
                }
                data.enforceInterface("com.dralero.smartpos.aidl.memcard.AidlMem4428");
                boolean opened = open();
                reply.writeNoException();
                reply.writeInt(opened ? 1 : 0);
                return true;
            }
            reply.writeString("com.dralero.smartpos.aidl.memcard.AidlMem4428");
            return true;
        }

        private static class Proxy implements AidlMem4428 {
            /**
             * This is the binder of the remote service. Every call is forwarded to it, and
             * asBinder hands it back.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public boolean close() throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.dralero.smartpos.aidl.memcard.AidlMem4428");
                    // Flags 0 makes this a two-way call that blocks until the service has written
                    // its reply.
                    this.mRemote.transact(2, request, reply, 0);
                    // readException rethrows any exception the service reported, before a result
                    // is read.
                    reply.readException();
                    // Any nonzero int counts as true, which matches the 1 or 0 the Stub writes.
                    if (reply.readInt() != 0)
                        return true;
                    return false;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.dralero.smartpos.aidl.memcard.AidlMem4428";
            }

            public byte[] noProtectRead(int address, int length) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.dralero.smartpos.aidl.memcard.AidlMem4428");
                    request.writeInt(address);
                    request.writeInt(length);
                    // Code 6 is the unprotected read. Code 7 in protectRead sends the same address
                    // and length.
                    this.mRemote.transact(6, request, reply, 0);
                    reply.readException();
                    // This is null when the service returned a null array.
                    byte[] bytes = reply.createByteArray();
                    return bytes;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public boolean noProtectWrite(int address, byte[] data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result;
                    request.writeInterfaceToken("com.dralero.smartpos.aidl.memcard.AidlMem4428");
                    request.writeInt(address);
                    // The address goes first, then the data with its length prefix, mirroring the
                    // reads in case 8 of onTransact.
                    request.writeByteArray(data);
                    this.mRemote.transact(8, request, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public boolean open() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.dralero.smartpos.aidl.memcard.AidlMem4428");
                    this.mRemote.transact(1, request, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return true;
                    return false;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public byte[] protectRead(int address, int length) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.dralero.smartpos.aidl.memcard.AidlMem4428");
                    request.writeInt(address);
                    request.writeInt(length);
                    this.mRemote.transact(7, request, reply, 0);
                    reply.readException();
                    byte[] bytes = reply.createByteArray();
                    return bytes;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public boolean protectWrite(int address, byte[] data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result;
                    request.writeInterfaceToken("com.dralero.smartpos.aidl.memcard.AidlMem4428");
                    request.writeInt(address);
                    request.writeByteArray(data);
                    // Code 9 is the protected write. The Parcel layout is identical to
                    // noProtectWrite; only the code differs.
                    this.mRemote.transact(9, request, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public boolean reset() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.dralero.smartpos.aidl.memcard.AidlMem4428");
                    // Reset sends no arguments beyond the interface token.
                    this.mRemote.transact(4, request, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return true;
                    return false;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public byte status() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.dralero.smartpos.aidl.memcard.AidlMem4428");
                    this.mRemote.transact(3, request, reply, 0);
                    reply.readException();
                    // The reply holds only the status byte after the exception marker.
                    byte status = reply.readByte();
                    return status;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public boolean verifyPsw(byte[] password) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result;
                    request.writeInterfaceToken("com.dralero.smartpos.aidl.memcard.AidlMem4428");
                    // The password is written as a length-prefixed array. A null password arrives
                    // at the service as null.
                    request.writeByteArray(password);
                    this.mRemote.transact(5, request, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }
}
