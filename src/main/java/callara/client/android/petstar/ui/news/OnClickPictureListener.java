/*
 * Callback a news picture page uses to report a tap on its picture.
 */
package callara.client.android.petstar.ui.news;

/**
 * Told when the picture of a news page is tapped.
 */
public interface OnClickPictureListener {
    void onClick();
}
