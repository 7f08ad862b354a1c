/*
 * Shows one face from a FaceBean as a list row and keeps its download button in step with that
 * face's download state. onBindViews caches the row's views and onSetViews wires the button.
 * onUpdateViews reads both, so it needs them to have run first. On each update the row takes one
 * of three button states (downloaded, downloadable, in progress) from the account's face store and
 * the download controller, then fills in the icon, name, type badge, status tag and price. A
 * button tap hands the bound model to the subclass through onClickDownloadButton, and the subclass
 * can redraw the button with faceDownload or faceProgress.
 */
package callara.client.android.petstar.ui.face.adapteritem;

import android.net.Uri;
import android.text.TextUtils;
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

public abstract class FaceListItem extends AdapterItem<FaceBean> {

    private SimpleDraweeView faceIcon;
    private TextView faceName;
    private TextView dynamic;
    private TextView costs;
    private ImageView goldIcon;
    private TextView downloadButton;
    /**
     * Holds the NEW or HOT tag chosen from the model's status.
     */
    private TextView state;
    private ProgressBar downloadProgressBar;
    private TextView oldGold;
    /**
     * Holds the original-price text and is shown or hidden as a whole.
     */
    private RelativeLayout oldGoldLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.face_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        faceIcon = (SimpleDraweeView) root.findViewById(R.id.face_icon);
        faceName = (TextView) root.findViewById(R.id.face_name);
        dynamic = (TextView) root.findViewById(R.id.face_dynamic);
        costs = (TextView) root.findViewById(R.id.costs);
        goldIcon = (ImageView) root.findViewById(R.id.gold_icon);
        downloadButton = (TextView) root.findViewById(R.id.download_button);
        state = (TextView) root.findViewById(R.id.state);
        downloadProgressBar = (ProgressBar) root.findViewById(R.id.download_progress);
        oldGold = (TextView) root.findViewById(R.id.original_price);
        oldGoldLayout = (RelativeLayout) root.findViewById(R.id.original_price_ly);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Only the download button gets a listener here, so row taps reach onClickItem, which is
        // empty.
        downloadButton.setOnClickListener(mOnClickListener);
    }

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClickNotFast(View v) {
            // model is the AdapterItem field for the bound FaceBean and is read at tap time, so a
            // reused row reports the face it shows now.
            onClickDownloadButton(model);
        }
    };

    /**
     * Subclasses decide what a tap does and can update the button afterwards with faceDownload or
     * faceProgress.
     */
    public abstract void onClickDownloadButton(FaceBean faceBean);

    /**
     * true gives the gray background, c999999 text and pet_text_946. false gives the normal
     * background, white text and pet_text_494. Both branches show the button and hide the progress
     * bar, which undoes faceProgress.
     */
    public void faceDownload(boolean hasDownload) {
        if (hasDownload) {
            downloadButton.setBackgroundDrawable(BaseApplication.app.getResources().getDrawable(R.drawable.corners_download_background_gray));
            downloadButton.setTextColor(BaseApplication.app.getResources().getColor(R.color.c999999));
            downloadButton.setText(PetStringUtil.getString(R.string.pet_text_946));
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.GONE);
        } else {
            downloadButton.setBackgroundDrawable(BaseApplication.app.getResources().getDrawable(R.drawable.corners_download_background));
            downloadButton.setTextColor(BaseApplication.app.getResources().getColor(R.color.white));
            downloadButton.setText(PetStringUtil.getString(R.string.pet_text_494));
            downloadButton.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The max is fixed at 100, so progress is a percentage; for example, 25 fills a quarter of the
     * bar.
     */
    public void faceProgress(int progress) {
        downloadButton.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.VISIBLE);
        downloadProgressBar.setMax(100);
        downloadProgressBar.setProgress(progress);
    }

    @Override
    public void onUpdateViews(FaceBean model, int position) {
        super.onUpdateViews(model, position);
        // The checks run from most to least finished: an existing local source for this face means
        // it is downloaded, and otherwise the local zip decides the next step.
        if(AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(AccountManager.getInstance().getLoginAccount(), model)){
            faceDownload(true);
        }else {
            File downloadFile = AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().getLocalZip(model);
            // When FileUtils.checkFile rejects the zip, the face counts as not downloaded and the
            // download button is shown.
            if(!FileUtils.checkFile(downloadFile)) {
                faceDownload(false);
            } else {
                // A zip exists, so a live task for the same URL is looked up to show its progress.
                BaseDownloadTask downloadTask = DownloadController.getInstance().getRunningDownloadTask(model.downloadUrl);
                if (downloadTask != null) {
                    int total = downloadTask.getSmallFileTotalBytes();
                    int progress = downloadTask.getSmallFileSoFarBytes();
                    // A zero total would divide by zero, and zero bytes so far gives 0 anyway, so
                    // both cases show an empty bar until the size is known.
                    if (total == 0 || progress == 0) {
                        faceProgress(0);
                    } else {
                        // Float division keeps the fraction until the cast truncates it: 300 of
                        // 1200 bytes gives 0.25 * 100 = 25. Integer division would give 0 for any
                        // unfinished download.
                        int downloadProgress = (int) (Float.valueOf(progress) / Float.valueOf(total) * 100);
                        faceProgress(downloadProgress);
                    }
                } else {
                    // With no live task, the id is rebuilt from the URL and zip path with
                    // FileDownloadUtils.generateId, and the stored byte counts are read; either
                    // result leaves the download button shown.
                    int id = FileDownloadUtils.generateId(model.downloadUrl, downloadFile.getAbsolutePath());
                    long fileTatal = FileDownloader.getImpl().getSoFar(id);
                    long fileSizeMB = FileDownloader.getImpl().getTotal(id);
                    if(fileSizeMB > 0
                            && fileTatal == fileSizeMB){
                        faceDownload(false);
                    }else{
                        faceDownload(false);
                    }
                }
            }
        }
        // An empty icon skips the call, so the view keeps whatever image it already shows.
        if (!TextUtils.isEmpty(model.icon)) {
            faceIcon.setImageURI(Uri.parse(model.icon));
        }
        faceName.setText(model.name);
        // Only type 2 shows the dynamic marker; every other type hides it.
        dynamic.setVisibility(model.type == 2 ? View.VISIBLE : View.GONE);
        // Status 0 hides the tag, and 1 and 2 show NEW or HOT; any other status leaves the tag's
        // text and visibility as they were.
        switch (model.status) {
        case 0:
            state.setVisibility(View.GONE);
            break;
        case 1:
            // 新上线
            state.setVisibility(View.VISIBLE);
            state.setText("NEW");
            break;
        case 2:
            // 热门
            state.setVisibility(View.VISIBLE);
            state.setText("HOT");
            break;
        default:
            break;
        }
        // 设置价格  
        if (model.gold > 0) {
            // A positive gold price shows in ffb321 with the gold icon, plus the original price
            // when oldGold is positive; for example, gold 50 and oldGold 80 shows 50 beside 80.
            costs.setTextColor(BaseApplication.app.getResources().getColor(R.color.ffb321));
            costs.setText(String.valueOf(model.gold));
            goldIcon.setVisibility(View.VISIBLE);
            if(model.oldGold > 0){
                oldGoldLayout.setVisibility(View.VISIBLE);
                oldGold.setText(String.valueOf(model.oldGold));
            } else {
                oldGoldLayout.setVisibility(View.GONE);
            }
        } else {
            // With no gold price, a positive oldGold shows pet_text_897 in f2473d beside the
            // original price; otherwise pet_text_1006 shows in ffb321 with no original price.
            if(model.oldGold > 0){
                costs.setText(PetStringUtil.getString(R.string.pet_text_897));
                costs.setTextColor(BaseApplication.app.getResources().getColor(R.color.f2473d));
                oldGoldLayout.setVisibility(View.VISIBLE);
                oldGold.setText(String.valueOf(model.oldGold));
            } else {
                costs.setText(PetStringUtil.getString(R.string.pet_text_1006));
                costs.setTextColor(BaseApplication.app.getResources().getColor(R.color.ffb321));
                oldGoldLayout.setVisibility(View.GONE);
            }
            // Each price branch sets the text, colour and both visibilities itself, so nothing
            // carries over from a face bound earlier to these views.
            goldIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Row taps and long presses do nothing; only the download button acts.
     */
    @Override
    public void onClickItem(FaceBean model, int position) {

    }

    @Override
    public void onLongClickItem(FaceBean model, int position) {

    }
}
