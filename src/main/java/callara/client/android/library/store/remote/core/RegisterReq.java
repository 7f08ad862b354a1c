/*
 * Plain holder for one register call: the constructor copies its seven arguments into the public
 * fields in order, unchecked; verifyCode and countryCode are adjacent String parameters, so
 * callers must keep that order.
 */
package callara.client.android.library.store.remote.core;

/**
 * What a Register request carries: the register type (Account.LOGIN_TYPE_*), user name and
 * password, the SMS verify code of a mobile registration, or the third-party token and expiry.
 */
public class RegisterReq {
	public int registerType;
	public String userName;
	public String passWord;
	public String token;
	public long expireTime;
	public String verifyCode;
	public String countryCode;

	public RegisterReq(int registerType, String userName, String passWord, String token, long expireTime, String verifyCode, String countryCode) {
		this.registerType = registerType;
		this.userName = userName;
		this.passWord = passWord;
		this.token = token;
		this.expireTime = expireTime;
		this.verifyCode = verifyCode;
		this.countryCode = countryCode;
	}
}
