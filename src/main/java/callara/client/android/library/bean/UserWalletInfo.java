/*
 * A wallet's coin, diamond and charm counts.
 */
package callara.client.android.library.bean;

public class UserWalletInfo {
    public int coin;
    public int diamond;
    public int charmValue;
}
