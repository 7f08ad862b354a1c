/*
 * Plain data holder; its single field is filled from the pushed JSON body.
 */
package callara.client.android.library.socket.bean;

/**
 * Body of the kicked-by-administrator push (81017), with the text shown to the user.
 */
public class AdminkickMessageRequestBody extends SocketMessageBody {
    public String content;
}
