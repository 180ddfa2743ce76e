/*
 * Defines a second Binder IPC contract for a memory card with five operations, close, open, read,
 * write and status, in which addresses and lengths are single bytes. Stub decodes incoming calls
 * in onTransact and dispatches them to the service's implementation, while Proxy encodes calls on
 * the client side and sends them with transact. asInterface returns the local Stub when caller and
 * service share a process, and a Proxy otherwise. The transaction codes are numbered differently
 * from the other memory card interface here: close is 1 and open is 2.
 */
package com.dralero.smartpos.aidl.memcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlMemAT24C02 extends IInterface {
  boolean close() throws RemoteException;
  
  boolean open() throws RemoteException;
  
  /**
   * The address and length are Java bytes, so values above 127 must be cast and arrive signed. For
   * example, (byte) 200 is sent and received as -56.
   */
  byte[] read(byte address, byte length) throws RemoteException;
  
  byte status() throws RemoteException;
  
  /**
   * The length travels separately from data, and the Stub passes both to the implementation as
   * received, without comparing length with data.length.
   */
  boolean write(byte address, byte length, byte[] data) throws RemoteException;
  
  public static abstract class Stub extends Binder implements AidlMemAT24C02 {
    private static final String DESCRIPTOR = "com.dralero.smartpos.aidl.memcard.AidlMemAT24C02";
    
    /**
     * Proxy uses these codes as literals in its transact calls, so the constants and the literals
     * must change together.
     */
    static final int TRANSACTION_close = 1;
    
    static final int TRANSACTION_open = 2;
    
    static final int TRANSACTION_read = 3;
    
    static final int TRANSACTION_status = 5;
    
    static final int TRANSACTION_write = 4;
    
    public Stub() {
      // Registering under the descriptor lets asInterface find this object locally through
      // queryLocalInterface.
      attachInterface(this, "com.dralero.smartpos.aidl.memcard.AidlMemAT24C02");
    }
    
    public static AidlMemAT24C02 asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("com.dralero.smartpos.aidl.memcard.AidlMemAT24C02");
      // A same-process caller gets the Stub directly and skips Parcel marshalling. Any other
      // caller gets a Proxy.
      if (iInterface != null && iInterface instanceof AidlMemAT24C02)
        return (AidlMemAT24C02)iInterface; 
      return new Proxy(binder);
    }
    
    public IBinder asBinder() {
      return (IBinder)this;
    }
    
    /**
     * Each nested if peels off one code from 1 to 5. The innermost branch answers
     * INTERFACE_TRANSACTION and passes anything else to Binder's default. The handled bodies sit
     * after the closing braces, so the outermost body is close (code 1) and the deepest is status
     * (code 5).
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code != 1) {
        if (code != 2) {
          if (code != 3) {
            if (code != 4) {
              if (code != 5) {
                // 1598968902 is INTERFACE_TRANSACTION, answered with the descriptor
                if (code != 1598968902)
                  return super.onTransact(code, data, reply, flags); 
                reply.writeString("com.dralero.smartpos.aidl.memcard.AidlMemAT24C02");
                return true;
              } 
              data.enforceInterface("com.dralero.smartpos.aidl.memcard.AidlMemAT24C02");
              byte status = status();
              reply.writeNoException();
              reply.writeByte(status);
              return true;
            } 
            data.enforceInterface("com.dralero.smartpos.aidl.memcard.AidlMemAT24C02");
            // The reads follow Proxy.write's order: address byte, length byte, then the data
            // array.
            byte address = data.readByte();
            byte length = data.readByte();
            boolean written = write(address, length, data.createByteArray());
            reply.writeNoException();
            reply.writeInt(written ? 1 : 0);
            return true;
          } 
          data.enforceInterface("com.dralero.smartpos.aidl.memcard.AidlMemAT24C02");
          byte address = data.readByte();
          byte length = data.readByte();
          byte[] bytes = read(address, length);
          reply.writeNoException();
          // A null result is written as length -1 and comes back as null in Proxy.read.
          reply.writeByteArray(bytes);
          return true;
        } 
        data.enforceInterface("com.dralero.smartpos.aidl.memcard.AidlMemAT24C02");
        boolean opened = open();
        reply.writeNoException();
        reply.writeInt(opened ? 1 : 0);
        return true;
      } 
      data.enforceInterface("com.dralero.smartpos.aidl.memcard.AidlMemAT24C02");
      boolean closed = close();
      reply.writeNoException();
      reply.writeInt(closed ? 1 : 0);
      return true;
    }
    
    private static class Proxy implements AidlMemAT24C02 {
      /**
       * Every call is forwarded to this remote binder, and asBinder returns it.
       */
      private IBinder mRemote;
      
      Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      public boolean close() throws RemoteException {
        // Both Parcels are recycled in finally, so they go back to the pool even if transact
        // throws.
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          request.writeInterfaceToken("com.dralero.smartpos.aidl.memcard.AidlMemAT24C02");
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
      
      public String getInterfaceDescriptor() {
        return "com.dralero.smartpos.aidl.memcard.AidlMemAT24C02";
      }
      
      public boolean open() throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          request.writeInterfaceToken("com.dralero.smartpos.aidl.memcard.AidlMemAT24C02");
          this.mRemote.transact(2, request, reply, 0);
          reply.readException();
          if (reply.readInt() != 0)
            return true; 
          return false;
        } finally {
          reply.recycle();
          request.recycle();
        } 
      }
      
      public byte[] read(byte address, byte length) throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          request.writeInterfaceToken("com.dralero.smartpos.aidl.memcard.AidlMemAT24C02");
          // readByte on the Stub side gets the same signed value back.
          request.writeByte(address);
          request.writeByte(length);
          this.mRemote.transact(3, request, reply, 0);
          reply.readException();
          byte[] bytes = reply.createByteArray();
          return bytes;
        } finally {
          reply.recycle();
          request.recycle();
        } 
      }
      
      public byte status() throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          request.writeInterfaceToken("com.dralero.smartpos.aidl.memcard.AidlMemAT24C02");
          this.mRemote.transact(5, request, reply, 0);
          // readException must come before readByte, because the Stub writes the no-exception
          // marker first.
          reply.readException();
          byte status = reply.readByte();
          return status;
        } finally {
          reply.recycle();
          request.recycle();
        } 
      }
      
      public boolean write(byte address, byte length, byte[] data) throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          boolean result;
          request.writeInterfaceToken("com.dralero.smartpos.aidl.memcard.AidlMemAT24C02");
          request.writeByte(address);
          request.writeByte(length);
          // The array is written after the two bytes and carries its own length prefix.
          request.writeByteArray(data);
          this.mRemote.transact(4, request, reply, 0);
          reply.readException();
          int value = reply.readInt();
          // Any nonzero int counts as success, matching the 1 or 0 written in onTransact.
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
