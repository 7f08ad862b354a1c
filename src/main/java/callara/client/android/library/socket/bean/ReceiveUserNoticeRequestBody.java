/*
 * Plain data holder whose single list field takes the notices of the pushed body.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.library.bean.UserNoticeBean;

import java.util.List;

/**
 * User notices pushed by the server (81013).
 */
public class ReceiveUserNoticeRequestBody extends SocketMessageBody {
    public List<UserNoticeBean> notices;
}
