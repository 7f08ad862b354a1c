package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A review of a help question.
 */
public class ExpertHelpReviewBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int isExpert;
    public UserBean user;
    public int cell;
    public long reviewTime;
    public String content;
    public int usefulCount;
    public int replyCount;
    public List<ExpertHelpReviewReplyBean> replyList;
    public long id;
    public int type;
    public int separationType;
    public int isUseful;

    /** isUseful 1 means the current user marked the review useful, 2 not. */
    public boolean isUseful() {
        return isUseful == 1;
    }

    public void setUseful(boolean useful) {
        isUseful = useful ? 1 : 2;
    }
}
