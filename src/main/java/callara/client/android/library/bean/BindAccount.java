package callara.client.android.library.bean;

public class BindAccount {
    public int isRegAccount;
    public int type;
    public String account;
    public String thridName;
}
