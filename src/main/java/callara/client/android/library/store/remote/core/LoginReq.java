/*
 * Plain holder for one login call: the constructor copies its six arguments into the public fields
 * in the same order, with no checks, and every field stays writable afterwards.
 */
package callara.client.android.library.store.remote.core;

/**
 * What a Login request carries: the login type (Account.LOGIN_TYPE_*), the user name and password
 * for a mobile login, or the third-party token and its expiry time.
 */
public class LoginReq {
	public int loginType;
	public String userName;
	public String passWord;
	public String token;
	public long expireTime;
	public String countryCode;

	public LoginReq(int loginType, String userName, String passWord, String token, long expireTime, String countryCode) {
		this.loginType = loginType;
		this.userName = userName;
		this.passWord = passWord;
		this.token = token;
		this.expireTime = expireTime;
		this.countryCode = countryCode;
	}
}
