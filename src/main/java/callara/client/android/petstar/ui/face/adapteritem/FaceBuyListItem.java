/*
 * Binds one row of the face-buy list: name, icon, price, optional original price and purchase
 * date, plus a download button whose look reflects whether the face is already on the device or a
 * download is running. onBindViews looks the views up once, onSetViews wires the button, and
 * onUpdateViews redraws all of them on each bind. Subclasses decide what a button press does
 * through onClickDownloadButton.
 */
package callara.client.android.petstar.ui.face.adapteritem;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class FaceBuyListItem extends AdapterItem<FaceBean> {

    private TextView faceName;
    private TextView costs;
    private TextView downloadButton;
    private TextView authorContent;
    private ImageView goldIcon;
    private TextView oldGold;
    private RelativeLayout oldGoldLayout;

    private ProgressBar downloadProgressBar;

    private SimpleDraweeView faceIcon;

    public abstract void onClickDownloadButton(FaceBean faceBean);

    /**
     * Passes model, the item bound at click time, so a recycled row reports the face it currently
     * shows.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClickNotFast(View v) {
            onClickDownloadButton(model);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.face_buy_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        faceName = (TextView) root.findViewById(R.id.face_name);
        costs = (TextView) root.findViewById(R.id.costs);
        downloadButton = (TextView) root.findViewById(R.id.download_button);
        authorContent = (TextView) root.findViewById(R.id.author_content);
        downloadProgressBar = (ProgressBar) root.findViewById(R.id.download_progress);
        goldIcon = (ImageView) root.findViewById(R.id.gold_icon);
        faceIcon = (SimpleDraweeView) root.findViewById(R.id.face_icon);
        oldGold = (TextView) root.findViewById(R.id.original_price);
        oldGoldLayout = (RelativeLayout) root.findViewById(R.id.original_price_ly);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        downloadButton.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(FaceBean faceBean, int position) {
        super.onUpdateViews(faceBean, position);

        // Order of checks: unpacked face source present gives the downloaded state; no local zip
        // gives the download state; a zip with a running task gives a progress bar; otherwise the
        // download state again.
        if (AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(AccountManager.getInstance().getLoginAccount(), faceBean)) {
            faceDownload(true);
        } else {
            File downloadFile = AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().getLocalZip(faceBean);
            if (!FileUtils.checkFile(downloadFile)) {
                faceDownload(false);
            } else {
                BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(faceBean.downloadUrl);

                if (task != null) {
                    // Example: 512 of 2048 bytes gives 0.25, shown as 25. A zero total or zero
                    // progress shows 0, which also avoids dividing by zero.
                    int totalBytes = task.getSmallFileTotalBytes();
                    int soFarBytes = task.getSmallFileSoFarBytes();
                    if (totalBytes == 0 || soFarBytes == 0) {
                        faceProgress(0);
                    } else {
                        // Converting to float keeps the fraction; integer division would give 0
                        // until the download completes.
                        float fraction = Float.valueOf(soFarBytes) / Float.valueOf(totalBytes);
                        faceProgress((int) (fraction * 100));
                    }
                } else {
                    // FileDownloader's stored progress for this url and path is read, but both
                    // outcomes show the plain download button.
                    int downloadId = FileDownloadUtils.generateId(faceBean.downloadUrl, downloadFile.getAbsolutePath());
                    long current = FileDownloader.getImpl().getSoFar(downloadId);
                    long total = FileDownloader.getImpl().getTotal(downloadId);
                    if (total > 0 && current == total) {
                        faceDownload(false);
                    } else {
                        faceDownload(false);
                    }
                }
            }
        }

        faceName.setText(faceBean.name);

        // Three price cases: a gold price shows the amount in amber with the gold icon and the
        // original price if oldGold is set; free with an oldGold shows pet_text_897 in red next to
        // the original price; free with no oldGold shows pet_text_1006 in amber.
        if(faceBean.gold > 0){
            costs.setText(String.valueOf(faceBean.gold));
            costs.setTextColor(Color.parseColor("#" + "ffb321"));
            goldIcon.setVisibility(View.VISIBLE);
            if(faceBean.oldGold > 0){
                oldGoldLayout.setVisibility(View.VISIBLE);
                oldGold.setText(String.valueOf(faceBean.oldGold));
            }else {
                // Hidden explicitly because recycled rows may still show an earlier face's
                // original price.
                oldGoldLayout.setVisibility(View.GONE);
            }
        }else {
            goldIcon.setVisibility(View.GONE);
            if (faceBean.oldGold > 0) {
                costs.setText(PetStringUtil.getString(R.string.pet_text_897));
                costs.setTextColor(Color.parseColor("#" + "f2473d"));
                oldGoldLayout.setVisibility(View.VISIBLE);
                oldGold.setText(String.valueOf(faceBean.oldGold));
            }else {
                costs.setText(PetStringUtil.getString(R.string.pet_text_1006));
                costs.setTextColor(Color.parseColor("#" + "ffb321"));
                oldGoldLayout.setVisibility(View.GONE);
            }
        }
        faceIcon.setImageURI(Uri.parse(faceBean.icon));
        // buyTime is read by Date as milliseconds since the epoch and printed as a day in the
        // device's default time zone.
        Date date=new Date(faceBean.buyTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        authorContent.setText(format.format(date));

    }

    /**
     * True shows the grey pet_text_946 button and false the active pet_text_494 one; both hide the
     * progress bar that faceProgress may have shown on a recycled row.
     */
    public void faceDownload(boolean isDownload) {
        if(isDownload){
            downloadButton.setBackgroundDrawable(BaseApplication.app.getResources().getDrawable(R.drawable.corners_download_background_gray));
            downloadButton.setTextColor(BaseApplication.app.getResources().getColor(R.color.c999999));
            downloadButton.setText(PetStringUtil.getString(R.string.pet_text_946));
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.GONE);
        }else {
            downloadButton.setBackgroundDrawable(BaseApplication.app.getResources().getDrawable(R.drawable.corners_download_background));
            downloadButton.setTextColor(BaseApplication.app.getResources().getColor(R.color.white));
            downloadButton.setText(PetStringUtil.getString(R.string.pet_text_494));
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the button with a progress bar on a 0 to 100 scale, matching the percentage
     * computed in onUpdateViews.
     */
    public void faceProgress(int progress) {
        downloadButton.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.VISIBLE);
        downloadProgressBar.setMax(100);
        downloadProgressBar.setProgress(progress);
    }

    /**
     * Row clicks do nothing; only the download button acts.
     */
    @Override
    public void onClickItem(FaceBean faceBean, int position) {
    }

    @Override
    public void onLongClickItem(FaceBean faceBean, int position) {

    }
}
