package callara.client.android.library.http.bean;

public class GetLatestSharesBean {
}
