/*
 * Declares a Binder interface with one remote call that takes an optional Bundle and returns one.
 * asInterface hands callers either the local implementation or a proxy around a remote binder. The
 * proxy and onTransact marshal the call the same way: interface token, a 0 or 1 presence flag,
 * then the Bundle when present.
 */
package com.dravelor.recorder.referrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerService extends IInterface {
	Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    /**
     * Server side; a subclass implements getInstallReferrer and onTransact unpacks incoming calls
     * into it.
     */
    abstract class InstallReferrerStub extends Binder implements InstallReferrerService {
        private static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
        static final int TRANSACTION_getInstallReferrer = IBinder.FIRST_CALL_TRANSACTION;

		public InstallReferrerStub() {
		}

		/**
		 * Returns null for a null binder, the object itself when it lives in this process and
		 * implements the interface, and otherwise a proxy.
		 */
		public static InstallReferrerService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                return (localInterface == null || !(localInterface instanceof InstallReferrerService)) ? (InstallReferrerService)new InstallReferrerProxy(iBinder) : (InstallReferrerService)localInterface;
            }

		}

		@Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int i2) throws RemoteException {
        switch (i) {
            case TRANSACTION_getInstallReferrer /*1*/:
                Bundle bundle;
                // Rejects parcels written for a different interface token before any data is read.
                parcel.enforceInterface(DESCRIPTOR);

                // The flag written by the proxy says whether a Bundle follows; 0 means null.
                if (parcel.readInt() != 0) {
                    bundle = Bundle.CREATOR.createFromParcel(parcel);
                } else {
                    bundle = null;
                }

                bundle = getInstallReferrer(bundle);
                // Written before the result so the proxy's readException sees success and then
                // reads the flag.
                parcel1.writeNoException();

                if (bundle != null) {
                    parcel1.writeInt(1);
                    // The return-value write flag is used because the Bundle is sent back as a
                    // call result.
                    bundle.writeToParcel(parcel1, 1);
                } else {
                    parcel1.writeInt(0);
                }

                return true;
            case 1598968902: // IBinder.INTERFACE_TRANSACTION
                parcel1.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(i, parcel, parcel1, i2);
        }
		}

		/**
		 * Client side; forwards calls to the remote binder using the same layout onTransact
		 * expects.
		 */
		private static class InstallReferrerProxy implements InstallReferrerService {
            private IBinder remote;

			InstallReferrerProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

			@Override
            public IBinder asBinder() {
                return this.remote;
            }

			@Override
            public Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel parcel;
                Parcel parcel2;
                Bundle bundle2;

                parcel = Parcel.obtain();
                parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(InstallReferrerStub.DESCRIPTOR);
                    if (bundle != null) {
                        parcel.writeInt(1);
                        bundle.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    this.remote.transact(InstallReferrerStub.TRANSACTION_getInstallReferrer, parcel, parcel2, 0);
                    // Rethrows an exception reported by the remote side before the result is read.
                    parcel2.readException();

                    if (parcel2.readInt() != 0) {
                        bundle2 = Bundle.CREATOR.createFromParcel(parcel2);
                    } else {
                        bundle2 = null;
                    }
                    return bundle2;
                } finally {
                    // Both parcels come from Parcel.obtain and are recycled even when transact or
                    // reading throws.
                    parcel2.recycle();
                    parcel.recycle();
                }
			}
		}
	}
}
