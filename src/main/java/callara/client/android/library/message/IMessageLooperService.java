/*
 * Carries calls to the message looper across processes. A service-side Stub turns incoming binder
 * transactions into calls on its own methods, and the Proxy that asInterface hands out elsewhere
 * writes the same arguments into a Parcel and transacts them. Both sides must agree on the
 * transaction codes and on the order in which each call's values are written and read: first the
 * interface token, then the arguments, with each SocketMessage preceded by an int that is 1 when
 * present and 0 for null. Every call is two-way, so the caller waits for the reply.
 */
package callara.client.android.library.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import callara.client.android.library.socket.bean.SocketMessage;

/**
 * Binder interface of MessageLooperService, in the shape aidl generates (Stub, Proxy, Parcel
 * transactions), with the calls MessagingApplication and MessageSenderImpl make.
 */
public interface IMessageLooperService extends IInterface {

    void disConnect(String tip) throws RemoteException;

    void setupMessageReadThreadPre() throws RemoteException;

    void setupMessageReadThread() throws RemoteException;

    boolean sendSocketMessage(long messageFlag, SocketMessage socketMessage) throws RemoteException;

    void sendControllerSocketMessage(SocketMessage socketMessage) throws RemoteException;

    abstract class Stub extends Binder implements IMessageLooperService {
        private static final String DESCRIPTOR = "callara.client.android.library.message.IMessageLooperService";
        /**
         * Codes are numbered in declaration order from FIRST_CALL_TRANSACTION. The range check in
         * onTransact relies on sendControllerSocketMessage having the highest code, so adding a
         * call means changing its code and that check together.
         */
        static final int TRANSACTION_disConnect = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setupMessageReadThreadPre = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setupMessageReadThread = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_sendSocketMessage = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_sendControllerSocketMessage = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface finds it when the
            // caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMessageLooperService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the Stub itself is returned and calls are direct; otherwise a
            // Proxy wraps the binder. A null binder gives null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMessageLooperService) {
                return (IMessageLooperService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered before the range check, because its
            // code lies outside this interface's range.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_disConnect || code > TRANSACTION_sendControllerSocketMessage) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token differs from DESCRIPTOR, so a
            // mismatched client fails before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_disConnect:
                    disConnect(data.readString());
                    break;
                case TRANSACTION_setupMessageReadThreadPre:
                    setupMessageReadThreadPre();
                    break;
                case TRANSACTION_setupMessageReadThread:
                    setupMessageReadThread();
                    break;
                case TRANSACTION_sendSocketMessage: {
                    long flag = data.readLong();
                    // Reads the presence int first; 0 means the proxy sent null and no message
                    // bytes follow.
                    SocketMessage message = data.readInt() != 0 ? SocketMessage.CREATOR.createFromParcel(data) : null;
                    boolean result = sendSocketMessage(flag, message);
                    // This case returns on its own because the boolean must follow the
                    // no-exception marker, which the Proxy reads inside call before it reads the
                    // int.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Only sendControllerSocketMessage can reach default, since the range check above
                // lets through just the five known codes.
                default:
                    sendControllerSocketMessage(data.readInt() != 0 ? SocketMessage.CREATOR.createFromParcel(data) : null);
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IMessageLooperService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends data and waits; readException rethrows an exception the Stub side reported.
             * data is always recycled but reply only on failure, so callers must recycle the
             * returned reply themselves.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flag 0 makes this a two-way call, so transact returns only after onTransact
                    // has filled reply.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                // The token written here is what enforceInterface checks on the Stub side.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private static void writeMessage(Parcel data, SocketMessage socketMessage) {
                if (socketMessage != null) {
                    data.writeInt(1);
                    socketMessage.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            @Override
            public void disConnect(String tip) throws RemoteException {
                Parcel data = obtain();
                data.writeString(tip);
                call(TRANSACTION_disConnect, data).recycle();
            }

            @Override
            public void setupMessageReadThreadPre() throws RemoteException {
                call(TRANSACTION_setupMessageReadThreadPre, obtain()).recycle();
            }

            @Override
            public void setupMessageReadThread() throws RemoteException {
                call(TRANSACTION_setupMessageReadThread, obtain()).recycle();
            }

            @Override
            public boolean sendSocketMessage(long messageFlag, SocketMessage socketMessage) throws RemoteException {
                Parcel data = obtain();
                data.writeLong(messageFlag);
                writeMessage(data, socketMessage);
                Parcel reply = call(TRANSACTION_sendSocketMessage, data);
                // Any non-zero int counts as true, matching the 1 or 0 the Stub writes.
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public void sendControllerSocketMessage(SocketMessage socketMessage) throws RemoteException {
                Parcel data = obtain();
                writeMessage(data, socketMessage);
                call(TRANSACTION_sendControllerSocketMessage, data).recycle();
            }
        }
    }
}
