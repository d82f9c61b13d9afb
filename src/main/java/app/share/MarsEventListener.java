package app.share;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the Mars service tells the app's process about its lifecycle.
 * Registered with MarsService2.addListener by ServiceProxy.
 */
public interface MarsEventListener extends IInterface {

	/**
	 * The service is going away; the client binds again.
	 */
	void onLifecycleEvent() throws RemoteException;

	abstract class Stub extends Binder implements MarsEventListener {

		private static final String DESCRIPTOR = "com.meldalia.mars.remote.IMarsEventListener";

		static final int TRANSACTION_ON_LIFECYCLE_EVENT = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local object when the binder lives in this process, else a proxy; null for null.
		 */
		public static MarsEventListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof MarsEventListener) {
				return (MarsEventListener) local;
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
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_ON_LIFECYCLE_EVENT: {
				data.enforceInterface(DESCRIPTOR);
				this.onLifecycleEvent();
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements MarsEventListener {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onLifecycleEvent() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_ON_LIFECYCLE_EVENT, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
