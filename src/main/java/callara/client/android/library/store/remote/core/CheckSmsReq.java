/*
 * Plain data holder for a country code, a verification code, a mobile number and an integer type,
 * all set at once by the constructor.
 */
package callara.client.android.library.store.remote.core;

public class CheckSmsReq {
	public String countryCode;
	public String verifyCode;
	public String mobile;
	public int type;

	public CheckSmsReq(String countryCode, String verifyCode, String mobile, int type) {
		super();
		this.countryCode = countryCode;
		this.verifyCode = verifyCode;
		this.mobile = mobile;
		this.type = type;
	}
}
