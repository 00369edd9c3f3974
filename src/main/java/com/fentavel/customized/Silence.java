/*
 * Carries three integer-returning calls across a Binder: install an apk, uninstall a package, and
 * query progress. A caller turns an IBinder into a Silence with Stub.asInterface; outside the
 * service's process it gets a Proxy, which writes the interface token and any string argument into
 * a Parcel and sends it under a transaction code. The service subclasses Stub, whose onTransact
 * checks the token, reads the argument, calls the matching method, and writes back a no-exception
 * marker and the int result.
 */
package com.fentavel.customized;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the system service com.fentavel.customized.SilenceService, which installs
 * and uninstalls packages for Sys. Written in the form the AIDL tool gives: Stub is the service
 * side, Stub.asInterface gives the caller side.
 */
public interface Silence extends IInterface {

    /**
     * Starts installing the apk at path.
     */
    int runInstall(String path) throws RemoteException;

    /**
     * Starts uninstalling the package pkgName.
     */
    int runUninstall(String pkgName) throws RemoteException;

    /**
     * Status of the install or uninstall in progress; 1 while it runs.
     */
    int queryInstallStatus() throws RemoteException;

    abstract class Stub extends Binder implements Silence {
        /**
         * Interface token that the proxy writes first and enforceInterface checks; both sides must
         * use the same string, or calls are rejected.
         */
        private static final String DESCRIPTOR = "com.fentavel.customized.Silence";

        /**
         * Transaction codes shared by proxy and stub; renumbering them breaks calls to a service
         * built with the old numbers.
         */
        static final int TRANSACTION_runInstall = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_runUninstall = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_queryInstallStatus = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on it returns it,
            // which lets asInterface skip the proxy within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the service runs in this process, otherwise a proxy; null for a
         * null binder.
         */
        public static Silence asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof Silence) {
                return (Silence) iin;
            }
            return new Proxy(obj);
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
                case TRANSACTION_runInstall: {
                    // Throws SecurityException when the parcel's token does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int result = runInstall(data.readString());
                    // The proxy calls readException before readInt, so the marker must be written
                    // before the result.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_runUninstall: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = runUninstall(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_queryInstallStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = queryInstallStatus();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    // Codes not listed here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements Silence {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int runInstall(String path) throws RemoteException {
                return callWithString(TRANSACTION_runInstall, path);
            }

            @Override
            public int runUninstall(String pkgName) throws RemoteException {
                return callWithString(TRANSACTION_runUninstall, pkgName);
            }

            @Override
            public int queryInstallStatus() throws RemoteException {
                // Parcels come from a pool and are returned in the finally block, whether or not
                // the call throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous: it waits for the service's reply.
                    mRemote.transact(TRANSACTION_queryInstallStatus, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Shared by runInstall and runUninstall, whose requests have the same layout: the
             * token, then one string.
             */
            private int callWithString(int code, String arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(arg);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
