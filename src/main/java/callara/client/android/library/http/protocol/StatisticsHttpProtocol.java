/*
 * Unlike the FY_CLIENT interfaces, these calls send three form fields and get a bean back:
 * LoginStatisticsResultBean from /statistics/login and StatisticsResultBean from /statistics/post.
 * The sign must be worked out from the same content and timestamp that are sent beside it.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.bean.LoginStatisticsResultBean;
import callara.client.android.library.bean.StatisticsResultBean;
import callara.client.android.retrofit.http.Field;
import callara.client.android.retrofit.http.POST;

/**
 * The statistics server (JSON answers): each call posts the JSON content, the time it was signed
 * at and the signature of "content@timestamp@" as form fields.
 */
public interface StatisticsHttpProtocol {

    @POST("/statistics/login")
    LoginStatisticsResultBean login(@Field("content") String content, @Field("timestamp") long timestamp, @Field("sign") String sign);

    @POST("/statistics/post")
    StatisticsResultBean post(@Field("content") String content, @Field("timestamp") long timestamp, @Field("sign") String sign);
}
