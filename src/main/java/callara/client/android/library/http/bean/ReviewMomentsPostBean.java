/*
 * Pairs a long id with one ImageUrlBean, with no logic.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ImageUrlBean;

public class ReviewMomentsPostBean {
    public long id;
    public ImageUrlBean imageUrl;
}
