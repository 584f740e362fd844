/*
 * Binder interface that lets another process ask for the hotspot clients currently connected. Stub
 * is the serving side: asInterface returns the local object when caller and service share a
 * process, and otherwise wraps the binder in Proxy. Proxy marshals the call as transaction 1 and
 * unmarshals the typed list that the Stub's onTransact writes.
 */
package com.leo.wifi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.leo.wifi.hotspot.HotspotClientScanResult;

import java.util.List;

public interface IWifiMonitor extends IInterface {

	List<HotspotClientScanResult> getConnectedClients() throws RemoteException;

	static abstract class Stub extends Binder implements IWifiMonitor {
		private static final String DESCRIPTOR = "com.leo.wifi.IWifiMonitor";

		static final int TRANSACTION_getConnectedHotspotClientList = 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IWifiMonitor asInterface(IBinder obj) {
			if (obj == null)
				return null;

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// queryLocalInterface finds the object registered by attachInterface in the
			// constructor, and only within the same process.
			if (iin != null && iin instanceof IWifiMonitor) {
				return ((IWifiMonitor) iin);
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
				case INTERFACE_TRANSACTION : {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_getConnectedHotspotClientList : {
					// Rejects parcels that do not start with the token the Proxy writes through
					// writeInterfaceToken.
					data.enforceInterface(DESCRIPTOR);
					List<HotspotClientScanResult> list = getConnectedClients();
					// writeNoException must come before the list because the Proxy calls
					// readException before reading it.
					reply.writeNoException();
					reply.writeTypedList(list);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IWifiMonitor {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public List<HotspotClientScanResult> getConnectedClients() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes a blocking two-way call, so reply is filled by the time
					// transact returns.
					mRemote.transact(TRANSACTION_getConnectedHotspotClientList, data, reply, 0);
					reply.readException();
					return reply.createTypedArrayList(HotspotClientScanResult.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
