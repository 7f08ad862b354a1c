package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * An expert who answers help questions.
 */
public class ExpertBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String icon;
    public String name;
    public String title;
    public long uid;
    public String specialty;
    public String companyIntroduction;
    public String introduction;
    public String companyName;
    public int gender;

    public boolean isBoy() {
        return gender == 1;
    }
}
