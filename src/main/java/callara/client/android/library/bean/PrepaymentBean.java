/*
 * Prepayment data: a token id and a type.
 */
package callara.client.android.library.bean;

public class PrepaymentBean {
    public String tokenId;
    public int type;
}
