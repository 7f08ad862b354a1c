/*
 * The comment payload arrives untyped, and each getter turns it back into one concrete class by
 * writing it to JSON and reading that JSON as the class asked for. Nothing checks type against
 * that class, so the caller picks the getter that matches type.
 */
package callara.client.android.library.bean;

import yourpet.client.android.corelibrary.GsonUtils;

/**
 * A comment someone made on the user's content; type says what was commented, and targetObject
 * holds the comment in the form of that type until a getter reads it.
 */
public class UserCommentBean {
    public UserBean user;
    public int type;
    public Object targetObject;

    public UserShareReviewBean getUserShareReviewBean() {
        return get(UserShareReviewBean.class);
    }

    public UserMomentsPostCommentBean getUserMomentsPostCommentBean() {
        return get(UserMomentsPostCommentBean.class);
    }

    public UserNewsCommentBean getUserNewsCommentBean() {
        return get(UserNewsCommentBean.class);
    }

    public UserPartyCommentBean getUserPartyCommentBean() {
        return get(UserPartyCommentBean.class);
    }

    public UserExpertHelpCommentBean getUserExpertHelpCommentBean() {
        return get(UserExpertHelpCommentBean.class);
    }

    public UserAdoptCommentBean getUserAdoptCommentBean() {
        return get(UserAdoptCommentBean.class);
    }

    public UserMateCommentBean getUserMateCommentBean() {
        return get(UserMateCommentBean.class);
    }

    /**
     * Serializes targetObject and parses the text into clazz on every call, so each call gives a
     * new object and changes to it never reach targetObject.
     */
    private <T> T get(Class<T> clazz) {
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(clazz, json);
    }
}
