/*
 * Defines a binder interface for querying a device identifier, a VAID string and a support flag,
 * each in a plain form and a per-package form. Stub is the service side: a subclass implements the
 * six methods, and onTransact unpacks each incoming call and writes the result into the reply.
 * Proxy is the client side: each method packs its argument into a Parcel, sends it through the
 * remote binder and reads the reply. Both sides must agree on the descriptor, the transaction
 * codes and the order of values in each Parcel.
 */
package app.identifier.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceIdInterface extends IInterface {
    String getDeviceId() throws RemoteException;

    String getVaid() throws RemoteException;

    boolean isSupported() throws RemoteException;

    String getDeviceIdForPackage(String str) throws RemoteException;

    String getVaidForPackage(String str) throws RemoteException;

    boolean isSupportedForPackage(String str) throws RemoteException;

    public static abstract class Stub extends Binder implements IDeviceIdInterface {
        /**
         * Proxy writes this descriptor as the interface token and onTransact checks it, so a
         * caller using any other string fails enforceInterface; both ends must carry the same
         * value.
         */
        private static final String DESCRIPTOR = "org.repackage.com.zui.deviceidservice.IDeviceidInterface";
        /**
         * Each code pairs a Proxy method with its onTransact case; renumbering one side without
         * the other routes calls to the wrong method.
         */
        static final int TRANSACTION_getDeviceId = 1;
        static final int TRANSACTION_getVaid = 2;
        static final int TRANSACTION_isSupported = 3;
        static final int TRANSACTION_getDeviceIdForPackage = 4;
        static final int TRANSACTION_getVaidForPackage = 5;
        static final int TRANSACTION_isSupportedForPackage = 6;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process so
         * nothing is parceled, and otherwise a Proxy that forwards each call over the binder.
         */
        public static IDeviceIdInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IDeviceIdInterface)) {
                return (IDeviceIdInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getDeviceId:
                    // Throws unless the incoming Parcel begins with the matching interface token.
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getDeviceId();
                    // The no-exception marker must come before the result because Proxy calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_getVaid:
                    data.enforceInterface(DESCRIPTOR);
                    String _result2 = getVaid();
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                case TRANSACTION_isSupported:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result3 = isSupported();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; Proxy turns any
                    // nonzero value back into true.
                    reply.writeInt(_result3 ? 1 : 0);
                    return true;
                case TRANSACTION_getDeviceIdForPackage:
                    data.enforceInterface(DESCRIPTOR);
                    // The package string is read from the same position where Proxy wrote it,
                    // right after the token.
                    String _result4 = getDeviceIdForPackage(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result4);
                    return true;
                case TRANSACTION_getVaidForPackage:
                    data.enforceInterface(DESCRIPTOR);
                    String _result5 = getVaidForPackage(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result5);
                    return true;
                case TRANSACTION_isSupportedForPackage:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result6 = isSupportedForPackage(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result6 ? 1 : 0);
                    return true;
                // Answers the descriptor query without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDeviceIdInterface {
            /**
             * The remote binder that carries every call; asBinder returns it so the proxy can be
             * passed on.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public String getDeviceId() throws RemoteException {
                // Both Parcels come from a shared pool and go back in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flags 0 makes this a blocking call that waits for the service's reply.
                    this.mRemote.transact(Stub.TRANSACTION_getDeviceId, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply, before the result
                    // is read.
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getVaid() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getVaid, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isSupported() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_isSupported, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getDeviceIdForPackage(String callingPackage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The argument is written after the token, in the order onTransact reads it.
                    _data.writeString(callingPackage);
                    this.mRemote.transact(Stub.TRANSACTION_getDeviceIdForPackage, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getVaidForPackage(String callingPackage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(callingPackage);
                    this.mRemote.transact(Stub.TRANSACTION_getVaidForPackage, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isSupportedForPackage(String callingPackage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(callingPackage);
                    this.mRemote.transact(Stub.TRANSACTION_isSupportedForPackage, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
