/*
 * Plain data holder whose single list field takes the ads of the pushed body.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.library.bean.AdBean;

import java.util.List;

/**
 * Ads pushed by the server (81012).
 */
public class ReceiveAdMessageRequestBody extends SocketMessageBody {
    public List<AdBean> ads;
}
