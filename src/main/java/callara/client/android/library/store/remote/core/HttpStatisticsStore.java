/*
 * Sends usage statistics to a remote endpoint and turns any failure into a ClientException. Each
 * method serialises its bean to JSON with GsonUtils and takes the current time in milliseconds. It
 * signs content plus timestamp through NativeLibUtil.sign2 and calls the matching
 * StatisticsHttpProtocol method built by HttpProtocolFactory. The methods return the parsed
 * response directly, so each call waits for the network.
 */
package callara.client.android.library.store.remote.core;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.LoginStatisticsBean;
import callara.client.android.library.bean.LoginStatisticsResultBean;
import callara.client.android.library.bean.StatisticsBean;
import callara.client.android.library.bean.StatisticsListBean;
import callara.client.android.library.bean.StatisticsResultBean;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.protocol.StatisticsHttpProtocol;

import yourpet.client.android.corelibrary.GsonUtils;
import yourpet.client.android.sign.NativeLibUtil;

public class HttpStatisticsStore {
	public HttpStatisticsStore() {
	}

	/**
	 * Copies every argument into a LoginStatisticsBean, with appId fixed to 1, and returns the
	 * server's parsed reply.
	 */
	public LoginStatisticsResultBean login(long ycid, String mac, int plat, String osVersion, String language, String deviceName, String dpi,
			String net, int packetId, int appVersion, String openUuid, String imsi, String carrier, long uid, long cityId) throws ClientException {
		try {
			LoginStatisticsBean statistics = new LoginStatisticsBean();
			statistics.ycid = ycid;
			statistics.mac = mac;
			statistics.plat = plat;
			statistics.osVersion = osVersion;
			statistics.language = language;
			statistics.deviceName = deviceName;
			statistics.dpi = dpi;
			statistics.net = net;
			statistics.packetId = packetId;
			statistics.appVersion = appVersion;
			statistics.openUuid = openUuid;
			statistics.imsi = imsi;
			statistics.carrier = carrier;
			statistics.uid = uid;
			statistics.cityId = cityId;
			statistics.appId = 1;

			// The same serialised string is both sent and signed, so it must not be rebuilt
			// between those two steps.
			String content = GsonUtils.getInstance().parse(statistics);
			long timestamp = System.currentTimeMillis();

			// The signed text is content, "@", timestamp, "@". For example, content {"a":1} at
			// time 1000 signs {"a":1}@1000@, and that same timestamp is sent alongside.
			return HttpProtocolFactory.getInstance()
					.newJsonConverterProtocol("http://statistics.example", StatisticsHttpProtocol.class)
					.login(content, timestamp, NativeLibUtil.getInstance().sign2(BaseApplication.app.getApplicationContext(), false,
							content + "@" + timestamp + "@", 2));
		} catch (Exception e) {
			// Every failure, whether from the network, parsing or signing, is replaced by the
			// filter's default exception, so the original cause is not passed on.
			throw HttpExceptionFilter.getInstance().getDefaultHttpException();
		}
	}

	public boolean postSingle(StatisticsBean statisticsBean) throws ClientException {
		try {
			String content = GsonUtils.getInstance().parse(statisticsBean);
			long timestamp = System.currentTimeMillis();
			StatisticsResultBean resultBean = HttpProtocolFactory.getInstance()
					.newJsonConverterProtocol("http://statistics.example", StatisticsHttpProtocol.class)
					.post(content, timestamp, NativeLibUtil.getInstance().sign2(BaseApplication.app.getApplicationContext(), false,
							content + "@" + timestamp + "@", 2));

			// Only a status of exactly 200 in the response body counts as success; any other value
			// returns false instead of throwing.
			return resultBean.status == 200;
		} catch (Exception e) {
			throw HttpExceptionFilter.getInstance().getDefaultHttpException();
		}
	}

	/**
	 * Same flow as postSingle, but it serialises a list bean and sends it through the same post
	 * endpoint.
	 */
	public boolean postMultil(StatisticsListBean statisticsListBean) throws ClientException {
		try {
			String content = GsonUtils.getInstance().parse(statisticsListBean);
			long timestamp = System.currentTimeMillis();
			StatisticsResultBean resultBean = HttpProtocolFactory.getInstance()
					.newJsonConverterProtocol("http://statistics.example", StatisticsHttpProtocol.class)
					.post(content, timestamp, NativeLibUtil.getInstance().sign2(BaseApplication.app.getApplicationContext(), false,
							content + "@" + timestamp + "@", 2));

			return resultBean.status == 200;
		} catch (Exception e) {
			throw HttpExceptionFilter.getInstance().getDefaultHttpException();
		}
	}
}
