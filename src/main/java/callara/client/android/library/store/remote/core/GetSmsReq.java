/*
 * Plain data holder for a country code, a mobile number and an integer type, all set together by
 * the constructor.
 */
package callara.client.android.library.store.remote.core;

public class GetSmsReq {
	public String countryCode;
	public String mobile;
	public int type;

	public GetSmsReq(String countryCode, String mobile, int type) {
		this.countryCode = countryCode;
		this.mobile = mobile;
		this.type = type;
	}
}
