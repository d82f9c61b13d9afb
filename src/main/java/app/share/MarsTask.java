/*
 * Binder interface with four calls: a Bundle getter, a byte-array fetch, a byte-array submit
 * returning an int, and a two-int configure. MarsTaskStub is the receiving side; onTransact checks
 * the interface token, calls the matching method and writes the result into reply. MarsTaskProxy
 * is the calling side and marshals arguments into a Parcel in the same order. Both sides dispatch
 * on the TRANSACTION_ codes at the end of the interface, so changing a method's arguments or reply
 * means changing both sides together.
 */
package app.share;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface MarsTask extends IInterface {

	public abstract Bundle getInfo() throws RemoteException;

	public abstract byte[] fetchResult() throws RemoteException;

	public abstract int submitPayload(byte[] payload) throws RemoteException;

	public abstract void configure(int param, int version)
			throws RemoteException;

	abstract class MarsTaskStub extends Binder implements MarsTask {

		private static final String TITLE = "com.meldalia.mars.remote.IMarsTask";

		public MarsTaskStub() {

			attachInterface(this, TITLE);
		}

		/**
		 * In the same process queryLocalInterface returns the stub itself, so calls skip
		 * marshalling; otherwise each call goes through a proxy.
		 */
		public static MarsTask asInterface(IBinder obj) {

			if (obj == null) {
				return null;
			}

			IInterface localInterface = obj.queryLocalInterface(MarsTaskStub.TITLE);
			if (localInterface != null && localInterface instanceof MarsTask) {
				return (MarsTask) localInterface;
			}

			return new MarsTaskProxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {

			switch (code) {
			// Answers descriptor queries with TITLE.
			case INTERFACE_TRANSACTION: {
				reply.writeString(MarsTaskStub.TITLE);
				return true;
			}

			case TRANSACTION_GET_INFO: {
				// Rejects the parcel unless its first entry is the token written by
				// writeInterfaceToken on the proxy side.
				data.enforceInterface(MarsTaskStub.TITLE);
				Bundle obj = this.getInfo();
				reply.writeNoException();
				// A leading int tells the proxy whether a Bundle follows: 1 means present, 0 means
				// null. getInfo reads it in that order.
				if (obj != null) {
					reply.writeInt(1);
					obj.writeToParcel(reply,
							Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}

			case TRANSACTION_FETCH_RESULT: {
				data.enforceInterface(MarsTaskStub.TITLE);
				byte[] result = this.fetchResult();
				reply.writeNoException();
				reply.writeByteArray(result);
				return true;
			}

			case TRANSACTION_SUBMIT_PAYLOAD: {
				data.enforceInterface(MarsTaskStub.TITLE);
				int i = this.submitPayload(data.createByteArray());
				reply.writeNoException();
				reply.writeInt(i);
				return true;
			}

			case TRANSACTION_CONFIGURE: {
				data.enforceInterface(MarsTaskStub.TITLE);
				// Arguments are read in the order the proxy wrote them, so the first int becomes
				// param and the second version.
				this.configure(data.readInt(), data.readInt());
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		static class MarsTaskProxy implements MarsTask {

			private IBinder remote;

			MarsTaskProxy(IBinder binder) {
				this.remote = binder;
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			@Override
			public Bundle getInfo() throws RemoteException {
				Bundle state = null;
				Parcel input = Parcel.obtain();
				Parcel output = Parcel.obtain();
				try {
					input.writeInterfaceToken(MarsTaskStub.TITLE);
					this.remote.transact(TRANSACTION_GET_INFO, input,
							output, 0);
					// Rethrows on this side an exception the stub reported; writeNoException on
					// the stub side writes the marker that lets this pass.
					output.readException();
					int flag_has_state = output.readInt();
					if (flag_has_state != 0) {
						state = Bundle.CREATOR.createFromParcel(output);
					} else {
						state = null;
					}
				} finally {
					// Both parcels are recycled in finally so they go back to the pool even when
					// transact or readException throws.
					output.recycle();
					input.recycle();
				}

				return state;
			}

			@Override
			public byte[] fetchResult() throws RemoteException {
				byte[] result = null;
				Parcel input = Parcel.obtain();
				Parcel output = Parcel.obtain();
				try {
					input.writeInterfaceToken(MarsTaskStub.TITLE);
					this.remote.transact(TRANSACTION_FETCH_RESULT,
							input, output, 0);
					output.readException();
					// A null array written by the stub comes back as null.
					result = output.createByteArray();
				} finally {
					output.recycle();
					input.recycle();
				}

				return result;
			}

			@Override
			public int submitPayload(byte[] payload)
					throws RemoteException {
				// Overwritten by the reply; if the call throws, the exception propagates and this
				// default is never returned.
				int result = -1;
				Parcel input = Parcel.obtain();
				Parcel output = Parcel.obtain();
				try {
					input.writeInterfaceToken(MarsTaskStub.TITLE);
					input.writeByteArray(payload);
					this.remote.transact(TRANSACTION_SUBMIT_PAYLOAD,
							input, output, 0);
					output.readException();
					result = output.readInt();
				} finally {
					output.recycle();
					input.recycle();
				}

				return result;
			}

			@Override
			public void configure(int val1, int val2) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(MarsTaskStub.TITLE);
					data.writeInt(val1);
					data.writeInt(val2);
					this.remote.transact(MarsTaskStub.TRANSACTION_CONFIGURE,
							data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	static final int TRANSACTION_GET_INFO = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_FETCH_RESULT = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_SUBMIT_PAYLOAD = IBinder.FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_CONFIGURE = IBinder.FIRST_CALL_TRANSACTION + 3;
}
