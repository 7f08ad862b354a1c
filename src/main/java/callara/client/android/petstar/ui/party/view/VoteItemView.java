/*
 * Shows one option row of a vote. Before voting it shows an icon next to the option text. After
 * voting it shows a VoteProgressBar with the percentage in place of the icon, and the voter's own
 * choice gets a highlight color. Callers pick the state by calling setNoVote, setProgress or
 * setProgressIsVoted, each of which sets visibility and colors in full, and they set the text
 * through setContent. The static accuracy helper turns a count and a total into the whole-number
 * percentage these progress methods expect.
 */
package callara.client.android.petstar.ui.party.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.petstar.R;
import callara.client.android.utils.java.UriUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import yourpet.client.android.corelibrary.ImageDisplayer;

public class VoteItemView extends LinearLayout {
    private View mIconLayout;
    private VoteProgressBar mProgressBar;
    private View mProgressContent;
    private TextView mProgressText;
    private TextView mProgressPercent;
    private SimpleDraweeView mIcon;
    private TextView mContent;
    public VoteItemView(Context context) {
        super(context);
        initView();
    }

    public VoteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VoteItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(),R.layout.vote_item_layout,this);
        mIconLayout = findViewById(R.id.icon_layout);
        mProgressBar = (VoteProgressBar) findViewById(R.id.progress);
        mProgressContent = findViewById(R.id.percent_content);
        mProgressText = (TextView) findViewById(R.id.progress_text);
        mProgressPercent = (TextView) findViewById(R.id.progress_percent);
        mIcon = (SimpleDraweeView) findViewById(R.id.icon);
        mContent = (TextView) findViewById(R.id.content);
    }

    /**
     * Result state for an option the user did not pick: hides the icon and shows the bar and
     * number in the c666666 color. Only the number is set here; the text of progress_percent comes
     * from the layout.
     */
    public void setProgress(int progress){
        mProgressContent.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.GONE);
        mProgressBar.setProgressColor();
        mProgressBar.setProgress(progress);
        mProgressText.setTextColor(getResources().getColor(R.color.c666666));
        mProgressPercent.setTextColor(getResources().getColor(R.color.c666666));
        mContent.setTextColor(getResources().getColor(R.color.c666666));
        mProgressText.setText(String.valueOf(progress));
    }

    /**
     * Same as setProgress but for the option the user picked, using the voted bar color and the
     * c6786f4 text color.
     */
    public void setProgressIsVoted(int progress){
        mProgressContent.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.GONE);
        mProgressBar.setVotedProgressColor();
        mProgressBar.setProgress(progress);
        mProgressText.setTextColor(getResources().getColor(R.color.c6786f4));
        mProgressPercent.setTextColor(getResources().getColor(R.color.c6786f4));
        mContent.setTextColor(getResources().getColor(R.color.c6786f4));
        mProgressText.setText(String.valueOf(progress));
    }

    /**
     * Pre-vote state: hides the percentage and shows the icon. Unlike the other views, the URL
     * always goes through the image helper with no "http" check.
     */
    public void setNoVote(String url){
        mProgressContent.setVisibility(View.GONE);
        mIcon.setVisibility(View.VISIBLE);
        mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(url)));
        mContent.setTextColor(getResources().getColor(R.color.c666666));
    }

    /**
     * Limits the option text to line lines, ending in an ellipsis.
     */
    public void setContent(String content,int line){
        mContent.setMaxLines(line);
        mContent.setEllipsize(TextUtils.TruncateAt.END);
        mContent.setText(content);
    }

    /**
     * Leaves any max-lines and ellipsis setting from an earlier setContent call in place.
     */
    public void setContent(String content){
        mContent.setText(content);
    }

    public void setIconOnClickListener(callara.client.android.uilibrary.utils.OnClickListener listener){
        mIconLayout.setOnClickListener(listener);
    }

    /**
     * Returns num/total as a whole percent rounded half up, or 0 unless both values are positive.
     * Example: 1 of 3 gives 33.33, formatted as "33", so 33; 2 of 3 gives 66.67, so 67.
     */
    public static int accuracy(double num, double total) {
        int percent = 0;
        if(num > 0 && total > 0){
            try {
                DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();// 初始化
                df.setMaximumFractionDigits(0);
                df.setRoundingMode(RoundingMode.HALF_UP);
                double accuracy_num = num / total * 100;
                // The text follows the default locale's format. The catch leaves percent at 0 when
                // that text does not parse as a plain integer.
                percent = Integer.parseInt(df.format(accuracy_num));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return percent;
    }
}
