package callara.client.android.exception;

/**
 * The error every controller reports to its Listener. It carries a server code (0 when the
 * failure did not come from the server), the text to show, and the cause when one exists.
 */
public class ClientException extends RuntimeException {

    private int mCode;
    private String mDetail;
    private Throwable mException;

    public ClientException() {
        super();
    }

    public ClientException(String detail) {
        super(detail);
        mDetail = detail;
    }

    public ClientException(Throwable e) {
        super(e);
        mException = e;
        mDetail = e == null ? null : e.getMessage();
    }

    public ClientException(int code, String detail) {
        super(detail);
        mCode = code;
        mDetail = detail;
    }

    public int getCode() {
        return mCode;
    }

    public String getDetail() {
        return mDetail;
    }

    public Throwable getException() {
        return mException;
    }
}
