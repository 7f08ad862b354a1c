/*
 * Collects a pet type, a dog's weight and a birth month from picker windows, asks the server for
 * the converted age, and opens AgeConvertResultActivity with the answer. The chosen values live in
 * activity fields that the picker callbacks write and the done button reads. The dog and cat tabs
 * only switch mPetType and which content block is visible, so values picked on the other tab are
 * kept. On done, the required values are checked for zero, a progress dialog runs during the
 * request, and its dismissal cancels that request.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.publicview.ChoicePetAgeWindow;
import callara.client.android.petstar.ui.publicview.ChoicePetWeightWindow;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class AgeConvertActivity extends PetstarActivity {

    /**
     * Type codes sent to the server and passed to the result screen, which compares the extra
     * against these same constants.
     */
    public static final int PET_TYPE_DOG = 1;
    public static final int PET_TYPE_CAT = 2;

    private TitleBar mTitleBar;
    private TextView mDogChoiceView;
    private TextView mCatChoiceView;
    private TextView mDogWeightTextView;
    private TextView mDogAgeTextView;
    private TextView mCatAgeTextView;
    private Button mDoneButton;

    /**
     * The dog tab is the active type until the cat tab is tapped.
     */
    private int mPetType = PET_TYPE_DOG;
    /**
     * Zero means nothing picked yet, and the done button refuses to send while a needed value is
     * zero. Each field holds the last picker result and is handed back to its picker as the
     * initial selection.
     */
    private int mDefaultDogWeight;
    private int mDefaultDogMonth;
    private int mDefaultCatMonth;

    /**
     * A null activity is ignored, so callers need no check.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AgeConvertActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age_convert);
        // Must run before the pickers can open, since each picker is shown anchored to mTitleBar.
        initTitleBar();

        mDogChoiceView = (TextView) findViewById(R.id.dog);
        mCatChoiceView = (TextView) findViewById(R.id.cat);
        mDogWeightTextView = (TextView) findViewById(R.id.dog_weight_txt);
        mDogAgeTextView = (TextView) findViewById(R.id.dog_age_txt);
        mCatAgeTextView = (TextView) findViewById(R.id.cat_age_txt);
        mDoneButton = (Button) findViewById(R.id.done);

        // Only the active type, the visible content block and the tab colours change; weight and
        // month values picked earlier stay in their fields.
        mDogChoiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mPetType = PET_TYPE_DOG;
                findViewById(R.id.dog_content).setVisibility(View.VISIBLE);
                findViewById(R.id.cat_content).setVisibility(View.GONE);
                mDogChoiceView.setTextColor(getResources().getColor(R.color.vi));
                mCatChoiceView.setTextColor(getResources().getColor(R.color.black));
            }
        });
        mCatChoiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                mPetType = PET_TYPE_CAT;
                findViewById(R.id.dog_content).setVisibility(View.GONE);
                findViewById(R.id.cat_content).setVisibility(View.VISIBLE);
                mDogChoiceView.setTextColor(getResources().getColor(R.color.black));
                mCatChoiceView.setTextColor(getResources().getColor(R.color.vi));
            }
        });

        // A new weight picker is created on each tap and opened at the last chosen weight. Its
        // callback keeps the numeric weight for the request and puts the picker's label on screen,
        // which later becomes the weight text of the result screen.
        getUIModule().setViewInertOnClickListener(R.id.dog_weight_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ChoicePetWeightWindow choicePetWeightWindow = new ChoicePetWeightWindow(getActivity());
                choicePetWeightWindow.setOnChoiceWeightListener(new ChoicePetWeightWindow.OnChoiceWeightListener() {
                    @Override
                    public void onChoice(ChoicePetWeightWindow pannel, int weight, String choiceWeightName) {
                        mDefaultDogWeight = weight;
                        mDogWeightTextView.setText(choiceWeightName);
                    }
                });
                choicePetWeightWindow.show(mTitleBar, mDefaultDogWeight);
            }
        });
        
        // Dog and cat keep separate month fields, so switching type never carries a month over;
        // the cat picker below follows the same pattern with mDefaultCatMonth.
        getUIModule().setViewInertOnClickListener(R.id.dog_age_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ChoicePetAgeWindow choiceAgeWindow = new ChoicePetAgeWindow(getActivity());
                choiceAgeWindow.setOnChoiceCityListener(new ChoicePetAgeWindow.OnChoiceBirthMonthListener() {
                    @Override
                    public void onChoice(ChoicePetAgeWindow pannel, int month, String choiceAge) {
                        mDogAgeTextView.setText(choiceAge);
                        mDefaultDogMonth = month;
                    }
                });
                choiceAgeWindow.show(mTitleBar, mDefaultDogMonth);
            }
        });

        
        getUIModule().setViewInertOnClickListener(R.id.cat_age_layout, new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ChoicePetAgeWindow choiceAgeWindow = new ChoicePetAgeWindow(getActivity());
                choiceAgeWindow.setOnChoiceCityListener(new ChoicePetAgeWindow.OnChoiceBirthMonthListener() {
                    
                    @Override
                    public void onChoice(ChoicePetAgeWindow pannel, int month, String choiceAge) {
                        mCatAgeTextView.setText(choiceAge);
                        mDefaultCatMonth = month;
                    }
                });
                choiceAgeWindow.show(mTitleBar, mDefaultCatMonth);
            }
        });

        mDoneButton.setOnClickListener(new OnClickListener() {

            // Holds the controller of the current request so the progress dialog's dismiss
            // listener can cancel it.
            Controller lastController;

            @Override
            public void onClickNotFast(View v) {
                // A dog needs both weight and month, a cat only a month. Each missing value shows
                // its own toast and returns before any request is made.
                if (mPetType == PET_TYPE_DOG) {
                    if (mDefaultDogWeight == 0) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_976));
                        return;
                    }
                    if (mDefaultDogMonth == 0) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_63));
                        return;
                    }
                } else if (mPetType == PET_TYPE_CAT) {
                    if (mDefaultCatMonth == 0) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_484));
                        return;
                    }
                }
                // The weight argument is mDefaultDogWeight for both types, and the month argument
                // is picked by type; for example a cat request carries mDefaultCatMonth and
                // whatever dog weight was last chosen, or 0.
                ServicesController.getInstance().ageConvert(getLoginAccount(), mPetType, mDefaultDogWeight, mPetType == PET_TYPE_DOG? mDefaultDogMonth : mDefaultCatMonth, new Listener<AgeConvertBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        lastController = controller;
                        // Dismissing the dialog, by the user or by dismissDialog in onNext or
                        // onError, cancels lastController through cancelController.
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3),new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancelController(lastController);
                            }
                        });
                    }

                    @Override
                    public void onNext(Controller controller, AgeConvertBean data) {
                        getDialogModule().dismissDialog();
                        // The result screen gets the label text shown here, not the numeric
                        // values; only the dog launch adds the weight label, which the result
                        // screen needs for its dog sentence.
                        if (mPetType == PET_TYPE_DOG) {
                            AgeConvertResultActivity.launch(getActivity(), mPetType, mDogAgeTextView.getText().toString(), mDogWeightTextView.getText().toString(), data);
                        } else if (mPetType == PET_TYPE_CAT) {
                            AgeConvertResultActivity.launch(getActivity(), mPetType, mCatAgeTextView.getText().toString(), data);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // The dialog is dismissed before the toast so the error detail is not
                        // shown under a progress dialog.
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                });
            }
        });
    }

    /**
     * Sets up the title bar with a back view that closes the activity and a hidden right view.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_60));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                finish();
            }
        });
    }
}
