/*
 * Wraps a DebateBar together with a support button and an oppose button, each an icon plus text.
 * It inflates its children into itself on construction. Taps on either button are reported as a
 * boolean through OnSupportListener. setLeftProgress and noProgress both update the bar and
 * restyle the buttons to show which side, if any, the user picked. The bar's icon is switched
 * through setDarwable.
 */
package callara.client.android.petstar.ui.party.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.petstar.R;

public class DebateItemView extends LinearLayout {
    private DebateBar mDebatebarView;
    private ImageView mSupportIconView;
    private ImageView mUnSupportIconView;
    private TextView mSupportTextView;
    private TextView mUnSupportTextView;
    private View mSupportLayout;
    private View mUnSupportLayout;
    private DebateItemView.OnSupportListener mListener;

    public DebateItemView(Context context) {
        super(context);
        initView();
    }

    public DebateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DebateItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates with this as parent, so the children become this layout's children and the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.debate_bar_layout, this);
        mDebatebarView = (DebateBar) findViewById(R.id.debateBar);
        mSupportIconView = (ImageView) findViewById(R.id.support_icon);
        mUnSupportIconView = (ImageView) findViewById(R.id.un_support_icon);
        mSupportTextView = (TextView) findViewById(R.id.support_text);
        mUnSupportTextView = (TextView) findViewById(R.id.un_support_text);
        mSupportLayout = findViewById(R.id.support_layout);
        mUnSupportLayout = findViewById(R.id.un_support_layout);

        // One shared listener tells the two buttons apart by view id; other ids are ignored.
        View.OnClickListener onClickListener = new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                switch (v.getId()) {
                    case R.id.support_layout:
                        // Taps made before setOnSupportListener is called are dropped.
                        if(mListener != null){
                            mListener.onSupport(true);
                        }
                        break;
                    case R.id.un_support_layout:
                        if(mListener != null){
                            mListener.onSupport(false);
                        }
                        break;
                }
            }
        };
        mSupportLayout.setOnClickListener(onClickListener);
        mUnSupportLayout.setOnClickListener(onClickListener);
    }

    /**
     * Always updates the bar; with its one-argument overload the bar animates on the first call
     * after noProgress. Button colors change only when isSupport is true. isLeft then picks which
     * button is highlighted, and the other is greyed out. When isSupport is false, the buttons
     * keep whatever styling they had before.
     */
    public void setLeftProgress(float progress,boolean isSupport,boolean isLeft) {
        mDebatebarView.setLeftProgress(progress);
        if(isSupport){
            if(isLeft){
                mUnSupportTextView.setTextColor(getResources().getColor(R.color.c999999));
                mSupportTextView.setTextColor(getResources().getColor(R.color.f993ff));
                mSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_blue);
                mUnSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_unsupport_grey);
            }else {
                mUnSupportTextView.setTextColor(getResources().getColor(R.color.f6708a));
                mSupportTextView.setTextColor(getResources().getColor(R.color.c999999));
                mSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_support_grey);
                mUnSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_red);
            }
        }
    }

    /**
     * Passes through to DebateBar.setDrawable: true shows the KO icon, false the VS icon.
     */
    public void setDarwable(boolean isPartyEnd) {
        mDebatebarView.setDrawable(isPartyEnd);
    }

    /**
     * Returns the bar to its neutral line and shows both buttons in full color with black text, so
     * neither side looks chosen.
     */
    public void noProgress(){
        mDebatebarView.noProgress();
        mUnSupportTextView.setTextColor(getResources().getColor(R.color.black));
        mSupportTextView.setTextColor(getResources().getColor(R.color.black));
        mSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_blue);
        mUnSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_red);
    }

    public void setOnSupportListener(OnSupportListener listener){
        mListener = listener;
    }

    /**
     * onSupport receives true for the support button and false for the opposing one.
     */
    public  interface OnSupportListener{
        void onSupport(boolean isSupport);
    }
}
