/*
 * Binder contract between the socket side and MessageReceiverService, carrying connection events,
 * messages and a few queries. A caller gets an implementation through Stub.asInterface: in the
 * same process it is the Stub itself, called directly, and otherwise a Proxy that writes each call
 * into a Parcel. Proxy.call writes the interface token, optionally a SocketMessage behind a
 * presence marker, and sends the transaction. Stub.onTransact checks the token, reads the same
 * fields in the same order, runs the method and writes the result. Both sides must use the same
 * transaction codes and argument order, or calls reach the wrong method or read garbage.
 */
package callara.client.android.library.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import callara.client.android.library.socket.bean.SocketMessage;

/**
 * Binder interface of MessageReceiverService, in the shape aidl generates (Stub, Proxy, Parcel
 * transactions), with the calls MessageLooperImpl makes.
 */
public interface IMessageReceiverService extends IInterface {

    void reset() throws RemoteException;

    boolean accountAvailable() throws RemoteException;

    String getSessionHost() throws RemoteException;

    boolean writeable(SocketMessage socketMessage) throws RemoteException;

    void onConnected() throws RemoteException;

    void onDisConnect() throws RemoteException;

    void onHeartTime() throws RemoteException;

    void onReceive(SocketMessage socketMessage) throws RemoteException;

    void onSendMessageFail(SocketMessage socketMessage) throws RemoteException;

    void onSendMessageSuccess(SocketMessage socketMessage) throws RemoteException;

    abstract class Stub extends Binder implements IMessageReceiverService {
        private static final String DESCRIPTOR = "callara.client.android.library.message.IMessageReceiverService";
        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION. The range check in onTransact relies
         * on reset being the lowest and onSendMessageSuccess the highest, so a new method needs
         * the next code and a wider check.
         */
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_accountAvailable = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getSessionHost = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_writeable = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onConnected = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onDisConnect = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onHeartTime = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onReceive = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onSendMessageFail = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onSendMessageSuccess = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process, so they skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process yields the Stub itself; any other
         * binder is wrapped in a new Proxy on every call.
         */
        public static IMessageReceiverService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMessageReceiverService) {
                return (IMessageReceiverService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before the range check, because its code lies
            // outside this interface's own codes.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range, such as the system's ping or dump codes, are
            // left to Binder's own handling.
            if (code < TRANSACTION_reset || code > TRANSACTION_onSendMessageSuccess) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws if the caller's token names another interface, so no method runs for a
            // mismatched caller.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_reset:
                    reset();
                    reply.writeNoException();
                    break;
                case TRANSACTION_accountAvailable: {
                    boolean result = accountAvailable();
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0; the Proxy reads any nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_getSessionHost: {
                    String result = getSessionHost();
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                }
                case TRANSACTION_writeable: {
                    boolean result = writeable(readMessage(data));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_onConnected:
                    onConnected();
                    reply.writeNoException();
                    break;
                case TRANSACTION_onDisConnect:
                    onDisConnect();
                    reply.writeNoException();
                    break;
                case TRANSACTION_onHeartTime:
                    onHeartTime();
                    reply.writeNoException();
                    break;
                case TRANSACTION_onReceive:
                    onReceive(readMessage(data));
                    reply.writeNoException();
                    break;
                case TRANSACTION_onSendMessageFail:
                    onSendMessageFail(readMessage(data));
                    reply.writeNoException();
                    break;
                // Only TRANSACTION_onSendMessageSuccess can reach this branch, because the range
                // check admits just the ten known codes and the other nine have their own cases.
                default:
                    onSendMessageSuccess(readMessage(data));
                    reply.writeNoException();
                    break;
            }
            return true;
        }

        /**
         * Mirrors the marker Proxy.call writes: 0 means the message was null, anything else means
         * a parcelled SocketMessage follows and is rebuilt through its CREATOR.
         */
        private static SocketMessage readMessage(Parcel data) {
            return data.readInt() != 0 ? SocketMessage.CREATOR.createFromParcel(data) : null;
        }

        private static class Proxy implements IMessageReceiverService {
            /**
             * The remote binder every call is sent through; asBinder returns it, so two Proxies
             * over one binder compare by it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Writes the token and the optional message, runs the transaction and returns the
             * reply positioned after the exception header; the caller recycles it.
             */
            private Parcel call(int code, boolean withMessage, SocketMessage socketMessage) throws RemoteException {
                // Both parcels come from the system pool; data is always returned in finally,
                // while reply goes back to the pool here only on failure.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (withMessage) {
                        // The int marker lets a null message cross the process boundary;
                        // readMessage on the Stub side turns 0 back into null.
                        if (socketMessage != null) {
                            data.writeInt(1);
                            socketMessage.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                    }
                    // Flags 0 makes a blocking call, so even the void callbacks wait until the
                    // service's method has returned.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply; otherwise it
                    // consumes the no-exception header, so the next read is the result.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            @Override
            public void reset() throws RemoteException {
                // Void calls have nothing to read from the reply, so it is recycled at once.
                call(TRANSACTION_reset, false, null).recycle();
            }

            @Override
            public boolean accountAvailable() throws RemoteException {
                Parcel reply = call(TRANSACTION_accountAvailable, false, null);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public String getSessionHost() throws RemoteException {
                Parcel reply = call(TRANSACTION_getSessionHost, false, null);
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public boolean writeable(SocketMessage socketMessage) throws RemoteException {
                Parcel reply = call(TRANSACTION_writeable, true, socketMessage);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public void onConnected() throws RemoteException {
                call(TRANSACTION_onConnected, false, null).recycle();
            }

            @Override
            public void onDisConnect() throws RemoteException {
                call(TRANSACTION_onDisConnect, false, null).recycle();
            }

            @Override
            public void onHeartTime() throws RemoteException {
                call(TRANSACTION_onHeartTime, false, null).recycle();
            }

            @Override
            public void onReceive(SocketMessage socketMessage) throws RemoteException {
                call(TRANSACTION_onReceive, true, socketMessage).recycle();
            }

            @Override
            public void onSendMessageFail(SocketMessage socketMessage) throws RemoteException {
                call(TRANSACTION_onSendMessageFail, true, socketMessage).recycle();
            }

            @Override
            public void onSendMessageSuccess(SocketMessage socketMessage) throws RemoteException {
                call(TRANSACTION_onSendMessageSuccess, true, socketMessage).recycle();
            }
        }
    }
}
