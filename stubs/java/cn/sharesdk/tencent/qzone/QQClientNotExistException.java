// Stand-in for ShareSDK's QQClientNotExistException (ShareSDK's QQ/QZone share service, not served by any
// registry): the error a QZone share reports when the QQ client is not installed on the device.
package cn.sharesdk.tencent.qzone;

public class QQClientNotExistException extends Exception {
    public QQClientNotExistException() {
        super("QQ client is not installed");
    }
}
