/*
 * Defines the calls the app's process makes on the Mars service and carries them between processes
 * over Binder. A caller turns the service's IBinder into this interface with Stub.asInterface.
 * Across processes that gives a Proxy, whose methods write the interface token and arguments into
 * a Parcel, send them under a fixed transaction code, and read back any exception and the result.
 * On the service side, Stub.onTransact checks the token, reads the arguments in the same order,
 * calls the implementing subclass and writes the reply. Both sides share DESCRIPTOR and the
 * TRANSACTION_ codes, so each Proxy method's write order must match the read order in its case.
 */
package app.share;

import android.os.Bundle;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the Mars service (MarsService), called by ServiceProxy in the app's process.
 */
public interface MarsService2 extends IInterface {

	/**
	 * Sends the task; the result is the service's task id, 0 when it was not taken.
	 */
	int execute(MarsTask task, Bundle info) throws RemoteException;

	/**
	 * Cancels the task that execute gave this id (CommandSender.dispatchEvent).
	 */
	void setLevel(int level) throws RemoteException;

	/**
	 * Makes the service (re)connect its links.
	 */
	void start() throws RemoteException;

	/**
	 * Drops the links and pending tasks of the signed-out account.
	 */
	void release() throws RemoteException;

	/**
	 * Adds a receiver of pushed messages.
	 */
	void addFilter(MarsPushMessageFilter filter) throws RemoteException;

	/**
	 * Removes a filter added with addFilter. When the caller is in another process, the Stub wraps
	 * the incoming binder in a new Proxy on every call. An implementation can therefore match it
	 * to the added filter only through asBinder(), not by object identity.
	 */
	void removeFilter(MarsPushMessageFilter filter) throws RemoteException;

	/**
	 * Adds a listener of the service's lifecycle.
	 */
	void addListener(MarsEventListener listener) throws RemoteException;

	/**
	 * Removes a listener added with addListener. As with removeFilter, a remote caller's listener
	 * arrives as a new Proxy each call and can be matched only through asBinder().
	 */
	void removeListener(MarsEventListener listener) throws RemoteException;

	/**
	 * Tells the service the signed-in user.
	 */
	void logEvent(long uid, String info) throws RemoteException;

	/**
	 * Sets the check the long link runs when it connects.
	 */
	void setIdentityCheck(MarsIdentityCheck check) throws RemoteException;

	/**
	 * The client has registered everything; the service may connect.
	 */
	void onClientReady() throws RemoteException;

	/**
	 * Whether the client has told the service it is ready (onClientReady).
	 */
	boolean isConnected() throws RemoteException;

	/**
	 * Whether the service is running.
	 */
	boolean isRunning() throws RemoteException;

	/**
	 * 1 when the app is in the foreground, 0 in the background.
	 */
	void setMode(int mode) throws RemoteException;

	/**
	 * The result of the identity check.
	 */
	void setEnabled(boolean enabled) throws RemoteException;

	/**
	 * Base class for the service's implementation. A subclass that fills in the interface methods
	 * serves callers in its own process directly and answers Binder transactions from other
	 * processes through onTransact.
	 */
	abstract class Stub extends Binder implements MarsService2 {

		/**
		 * Written first into every request and checked there by enforceInterface; asInterface also
		 * looks up the local object under this string, so both sides must use the same value.
		 */
		private static final String DESCRIPTOR = "com.meldalia.mars.remote.IMarsService";

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface
			// returns it to a caller in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local object when the binder lives in this process, else a proxy; null for null.
		 */
		public static MarsService2 asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// For a binder living in this process, this finds the Stub itself, and calls then skip
			// Parcel marshalling entirely. Across processes it finds nothing, and a Proxy wraps
			// the binder instead.
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof MarsService2) {
				return (MarsService2) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			// The Stub is itself the binder handed to other processes.
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Each case mirrors one Proxy method: enforceInterface rejects a Parcel whose leading
			// token is not DESCRIPTOR, then the arguments are read in the order the Proxy wrote
			// them.
			switch (code) {
			// Answers the framework's query for the interface name with DESCRIPTOR.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_EXECUTE: {
				data.enforceInterface(DESCRIPTOR);
				// Arguments are read left to right: first the task binder, then the Bundle's
				// presence flag. A flag of 1 is followed by the Bundle's contents; 0 stands for a
				// null Bundle. This is the layout Proxy.execute writes.
				int result = this.execute(MarsTask.MarsTaskStub.asInterface(data.readStrongBinder()), (data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null));
				// writeNoException must come before the result, because the Proxy calls
				// readException before readInt.
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_SET_LEVEL: {
				data.enforceInterface(DESCRIPTOR);
				this.setLevel(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_START: {
				data.enforceInterface(DESCRIPTOR);
				this.start();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_RELEASE: {
				data.enforceInterface(DESCRIPTOR);
				this.release();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_ADD_FILTER: {
				data.enforceInterface(DESCRIPTOR);
				// The incoming binder becomes a MarsPushMessageFilter; for a client in another
				// process this is a Proxy through which the service calls back into that client.
				this.addFilter(MarsPushMessageFilter.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_REMOVE_FILTER: {
				data.enforceInterface(DESCRIPTOR);
				this.removeFilter(MarsPushMessageFilter.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_ADD_LISTENER: {
				data.enforceInterface(DESCRIPTOR);
				this.addListener(MarsEventListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_REMOVE_LISTENER: {
				data.enforceInterface(DESCRIPTOR);
				this.removeListener(MarsEventListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_LOG_EVENT: {
				data.enforceInterface(DESCRIPTOR);
				// Read as a long followed by a String, the order in which Proxy.logEvent writes
				// them.
				this.logEvent(data.readLong(), data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_SET_IDENTITY_CHECK: {
				data.enforceInterface(DESCRIPTOR);
				this.setIdentityCheck(MarsIdentityCheck.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_ON_CLIENT_READY: {
				data.enforceInterface(DESCRIPTOR);
				this.onClientReady();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_IS_CONNECTED: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isConnected();
				reply.writeNoException();
				// Booleans travel as an int, 1 or 0; the Proxy treats any nonzero value as true.
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_IS_RUNNING: {
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isRunning();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_SET_MODE: {
				data.enforceInterface(DESCRIPTOR);
				this.setMode(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_SET_ENABLED: {
				data.enforceInterface(DESCRIPTOR);
				// Any nonzero int is read as true; the Proxy sends 1 or 0.
				this.setEnabled(data.readInt() != 0);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above go to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client side, used when the service runs in another process. Each method obtains a
		 * request and a reply Parcel from the pool and makes one blocking transaction (flags 0,
		 * not one-way). Both Parcels are recycled in finally, even when the transaction throws.
		 */
		private static class Proxy implements MarsService2 {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public int execute(MarsTask task, Bundle info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null task goes out as a null binder rather than failing here.
					data.writeStrongBinder(task != null ? task.asBinder() : null);
					// The leading 1 or 0 tells onTransact whether Bundle contents follow, so a
					// null Bundle arrives on the service side as null.
					if (info != null) {
						data.writeInt(1);
						info.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_EXECUTE, data, reply, 0);
					// readException rethrows an exception the service wrote into the reply in
					// place of writeNoException; only when there is none does the result int
					// follow.
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setLevel(int level) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(level);
					remote.transact(TRANSACTION_SET_LEVEL, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void start() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Carries only the interface token; start takes no arguments.
					remote.transact(TRANSACTION_START, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void release() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_RELEASE, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void addFilter(MarsPushMessageFilter filter) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The filter's binder is what travels, so a Stub created in this process
					// reaches the service as a Proxy it can call back through.
					data.writeStrongBinder(filter != null ? filter.asBinder() : null);
					remote.transact(TRANSACTION_ADD_FILTER, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void removeFilter(MarsPushMessageFilter filter) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(filter != null ? filter.asBinder() : null);
					remote.transact(TRANSACTION_REMOVE_FILTER, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void addListener(MarsEventListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					remote.transact(TRANSACTION_ADD_LISTENER, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void removeListener(MarsEventListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					remote.transact(TRANSACTION_REMOVE_LISTENER, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void logEvent(long uid, String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(uid);
					// Parcel.writeString accepts null, and the service then reads back null.
					data.writeString(info);
					remote.transact(TRANSACTION_LOG_EVENT, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setIdentityCheck(MarsIdentityCheck check) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(check != null ? check.asBinder() : null);
					remote.transact(TRANSACTION_SET_IDENTITY_CHECK, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onClientReady() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_ON_CLIENT_READY, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isConnected() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_IS_CONNECTED, data, reply, 0);
					reply.readException();
					// Any nonzero reply counts as true.
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isRunning() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_IS_RUNNING, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setMode(int mode) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(mode);
					remote.transact(TRANSACTION_SET_MODE, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setEnabled(boolean enabled) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Sent as 1 or 0; onTransact maps any nonzero value back to true.
					data.writeInt(enabled ? 1 : 0);
					remote.transact(TRANSACTION_SET_ENABLED, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * Codes are positional from FIRST_CALL_TRANSACTION, the same in both processes.
		 */
		static final int TRANSACTION_EXECUTE = IBinder.FIRST_CALL_TRANSACTION + 0;
		/**
		 * Each code must keep matching its case in onTransact and the Proxy method that sends it.
		 * Inserting a call in the middle would shift every later code, so new calls are numbered
		 * after the last one.
		 */
		static final int TRANSACTION_SET_LEVEL = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_START = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_RELEASE = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_ADD_FILTER = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_REMOVE_FILTER = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_ADD_LISTENER = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_REMOVE_LISTENER = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_LOG_EVENT = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_SET_IDENTITY_CHECK = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_ON_CLIENT_READY = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_IS_CONNECTED = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_IS_RUNNING = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_SET_MODE = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_SET_ENABLED = IBinder.FIRST_CALL_TRANSACTION + 14;
	}
}
