package app.share;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the Mars service hands pushed messages to the app's process.
 * Registered with MarsService2.addFilter by ServiceProxy.
 */
public interface MarsPushMessageFilter extends IInterface {

	/**
	 * Receives one pushed message: its command id and body. True when the message was consumed.
	 */
	boolean filter(int taskId, byte[] buffer) throws RemoteException;

	abstract class Stub extends Binder implements MarsPushMessageFilter {

		private static final String DESCRIPTOR = "com.meldalia.mars.remote.IMarsPushMessageFilter";

		static final int TRANSACTION_FILTER = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local object when the binder lives in this process, else a proxy; null for null.
		 */
		public static MarsPushMessageFilter asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof MarsPushMessageFilter) {
				return (MarsPushMessageFilter) local;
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
			case TRANSACTION_FILTER: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.filter(data.readInt(), data.createByteArray());
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements MarsPushMessageFilter {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public boolean filter(int taskId, byte[] buffer) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(taskId);
					data.writeByteArray(buffer);
					remote.transact(TRANSACTION_FILTER, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
