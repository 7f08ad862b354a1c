/*
 * Inherits every field of UserInfoBean and adds three; sessionHost has to be split at the colon to
 * get host and port.
 */
package callara.client.android.library.http.bean;

/**
 * The answer to a login or registration: the account's info, its uid, the chat server's
 * "host:port", and the session id (taken from the response's common result).
 */
public class LoginBean extends UserInfoBean {
    public long uid;
    public String sessionHost;
    public String sessionId;
}
