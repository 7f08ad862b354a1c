/*
 * Android bound service that exposes IMessageReceiverService through a binder. Each call is
 * forwarded to the MessageReceiverImpl singleton, except two: the account check reads the
 * logged-in account from AccountManager, and the session host is read from the preferences cache.
 * The looper uses these calls to decide whether and where to connect and whether to write, and to
 * report connection, receive, send and heartbeat events.
 */
package callara.client.android.library.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.store.local.sharepre.utils.SystemPreferencesStore;

public class MessageReceiverService extends Service {
    /**
     * Built once per service instance; every bind gets this same stub.
     */
    private final IMessageReceiverService.Stub mIMessageReceiverServiceBinder = new IMessageReceiverService.Stub() {


        @Override
        public void reset() throws RemoteException {
            MessageReceiverImpl.getInstance().reset();
        }

        @Override
        public boolean accountAvailable() throws RemoteException {
            // True only for a logged-in account that is neither a visitor nor expired; while
            // false, the read thread keeps waiting and does not connect.
            Account account = AccountManager.getInstance().getLoginAccount();
            return !account.isVistor() && !account.isAccountExpire();
        }

        @Override
        public String getSessionHost() throws RemoteException {
            // connect splits this string on ':' and needs exactly a host and a port; an empty
            // value makes each connect attempt fail.
            return SystemPreferencesStore.getInstance().getSessionHostCache(BaseApplication.app);
        }

        @Override
        public boolean writeable(SocketMessage socketMessage) throws RemoteException {
            return MessageReceiverImpl.getInstance().writeable(socketMessage);
        }

        @Override
        public void onConnected() throws RemoteException {
            MessageReceiverImpl.getInstance().onConnected();
        }

        @Override
        public void onDisConnect() throws RemoteException {
            MessageReceiverImpl.getInstance().onDisConnect();
        }

        @Override
        public void onHeartTime() throws RemoteException {
            MessageReceiverImpl.getInstance().onHeartTime();
        }

        @Override
        public void onReceive(SocketMessage socketMessage) throws RemoteException {
            MessageReceiverImpl.getInstance().onReceive(socketMessage);
        }

        @Override
        public void onSendMessageFail(SocketMessage socketMessage) throws RemoteException {
            MessageReceiverImpl.getInstance().onSendMessageFail(socketMessage);
        }

        @Override
        public void onSendMessageSuccess(SocketMessage socketMessage) throws RemoteException {
            MessageReceiverImpl.getInstance().onSendMessageSuccess(socketMessage);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mIMessageReceiverServiceBinder;
    }
}
