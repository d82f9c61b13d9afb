/*
 * Declares the identity check the Mars service calls across processes, together with its binder
 * plumbing. Stub turns incoming transactions back into calls on the implementation, and Proxy
 * packs each call into a Parcel for the remote Stub. MarsCallback drives one identify round:
 * isReady, then reset, getChallenge, getSignature, getStatus and getVersion to build the request,
 * and verify on the answer. Both sides have to agree on the descriptor, the transaction codes and
 * the order in which arguments and results are written.
 */
package app.share;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the long-link identity check that the app gives to the Mars service.
 */
public interface MarsIdentityCheck extends IInterface {

	/**
	 * Drops the last challenge and builds a new identify request.
	 */
	void reset() throws RemoteException;

	/**
	 * The identify request to send.
	 */
	byte[] getChallenge() throws RemoteException;

	/**
	 * The signature of the last challenge.
	 */
	byte[] getSignature() throws RemoteException;

	/**
	 * Returned by MarsCallback as the result of building the identify request.
	 */
	int getVersion() throws RemoteException;

	/**
	 * Checks the server's answer to the identify request.
	 */
	boolean verify(byte[] resp, byte[] challenge) throws RemoteException;

	/**
	 * Written by MarsCallback as the command id of the identify request.
	 */
	int getStatus() throws RemoteException;

	/**
	 * While false, MarsCallback skips the identify step.
	 */
	boolean isReady() throws RemoteException;

	abstract class Stub extends Binder implements MarsIdentityCheck {

		private static final String DESCRIPTOR = "com.meldalia.mars.remote.IMarsIdentityCheck";

		public Stub() {
			// Registers this object under the descriptor so asInterface in the same process gets
			// it back directly, without a proxy.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local object when the binder lives in this process, else a proxy; null for null.
		 */
		public static MarsIdentityCheck asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// queryLocalInterface returns null for a remote binder, which then gets wrapped in a
			// Proxy.
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof MarsIdentityCheck) {
				return (MarsIdentityCheck) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Every call case first checks the interface token that Proxy writes, then writes the
			// no-exception marker before any result, matching Proxy, which reads the exception
			// first.
			switch (code) {
			case INTERFACE_TRANSACTION:
				// Answers the platform's descriptor query with the same string enforceInterface
				// checks.
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_RESET: {
				data.enforceInterface(DESCRIPTOR);
				this.reset();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_GET_CHALLENGE: {
				data.enforceInterface(DESCRIPTOR);
				byte[] result = this.getChallenge();
				reply.writeNoException();
				reply.writeByteArray(result);
				return true;
			}
			case TRANSACTION_GET_SIGNATURE: {
				data.enforceInterface(DESCRIPTOR);
				byte[] result = this.getSignature();
				reply.writeNoException();
				reply.writeByteArray(result);
				return true;
			}
			case TRANSACTION_GET_VERSION: {
				data.enforceInterface(DESCRIPTOR);
				int result = this.getVersion();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_VERIFY: {
				data.enforceInterface(DESCRIPTOR);
				// The two arrays are read in the order Proxy writes them: answer first, then
				// challenge.
				boolean result = this.verify(data.createByteArray(), data.createByteArray());
				reply.writeNoException();
				// Booleans travel as an int, 1 or 0; Proxy treats any nonzero value as true.
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_GET_STATUS: {
				data.enforceInterface(DESCRIPTOR);
				int result = this.getStatus();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_IS_READY: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isReady();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			}
			// Other codes, including the platform's own transactions, are left to Binder.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements MarsIdentityCheck {
			/**
			 * The remote binder every call is sent to; asBinder returns it so registrations can be
			 * matched by binder.
			 */
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void reset() throws RemoteException {
				// Both Parcels come from the pool and are recycled in finally even when transact
				// or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_RESET, data, reply, 0);
					// readException rethrows an exception the remote implementation reported.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public byte[] getChallenge() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_GET_CHALLENGE, data, reply, 0);
					reply.readException();
					// A null array written by the Stub comes back as null.
					return reply.createByteArray();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public byte[] getSignature() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_GET_SIGNATURE, data, reply, 0);
					reply.readException();
					return reply.createByteArray();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getVersion() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_GET_VERSION, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean verify(byte[] resp, byte[] challenge) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeByteArray(resp);
					data.writeByteArray(challenge);
					remote.transact(TRANSACTION_VERIFY, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getStatus() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_GET_STATUS, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isReady() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_IS_READY, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * Codes are positional from FIRST_CALL_TRANSACTION, the same in both processes.
		 */
		static final int TRANSACTION_RESET = IBinder.FIRST_CALL_TRANSACTION + 0;
		/**
		 * Adding or reordering methods shifts these codes, so both processes have to be built from
		 * the same definition.
		 */
		static final int TRANSACTION_GET_CHALLENGE = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_GET_SIGNATURE = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_GET_VERSION = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_VERIFY = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_GET_STATUS = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_IS_READY = IBinder.FIRST_CALL_TRANSACTION + 6;
	}
}
