/*
 * Runs the socket loop's commands for other processes: a client binds, wraps the returned binder
 * through IMessageLooperService.Stub.asInterface and calls disconnect, read thread setup or send.
 * Each binder method passes its arguments unchanged to the process-wide MessageLooperImpl
 * singleton and returns its result.
 */
package callara.client.android.library.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import callara.client.android.library.socket.bean.SocketMessage;

/**
 * Bound service exposing IMessageLooperService; each call goes to the MessageLooperImpl singleton
 * of the process hosting this service (":message", which owns the socket).
 */
public class MessageLooperService extends Service {
    /**
     * One binder per service instance is returned to every bind, so all bound clients share the
     * same object.
     */
    private final IMessageLooperService.Stub mIMessageLooperServiceBinder = new IMessageLooperService.Stub() {

        @Override
        public void disConnect(String tip) throws RemoteException {
            MessageLooperImpl.getInstance().disConnect(tip);
        }

        @Override
        public void setupMessageReadThreadPre() throws RemoteException {
            MessageLooperImpl.getInstance().setupMessageReadThreadPre();
        }

        @Override
        public void setupMessageReadThread() throws RemoteException {
            MessageLooperImpl.getInstance().setupMessageReadThread();
        }

        @Override
        public boolean sendSocketMessage(long messageFlag, SocketMessage socketMessage) throws RemoteException {
            return MessageLooperImpl.getInstance().sendSocketMessage(messageFlag, socketMessage);
        }

        @Override
        public void sendControllerSocketMessage(SocketMessage socketMessage) throws RemoteException {
            MessageLooperImpl.getInstance().sendControllerSocketMessage(socketMessage);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mIMessageLooperServiceBinder;
    }
}
