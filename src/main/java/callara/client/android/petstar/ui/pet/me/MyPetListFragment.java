/*
 * Shows the user's pets in a RecyclerView and, in choose mode, returns the tapped pet to the
 * calling activity. Arguments from newMyPetsInstance set the mode and which pet gets the check
 * mark. The adapter builds a PetItem for each row plus one footer that starts AddPetActivity for a
 * result. Data arrives through setData, and in choose mode a pet added from the footer is passed
 * back through onActivityResult under the same key a row tap uses.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.adapteritem.AddPetItem;
import callara.client.android.petstar.ui.pet.adapteritem.EmptyPetItem;
import callara.client.android.petstar.ui.pet.adapteritem.PetItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.stickyrecyclerview.DividerDecoration;

import java.util.List;

public class MyPetListFragment extends PetstarFragment {
    private RecyclerView mRecyclerView;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    private boolean mIsChoose;
    private long mDefaultChoicePetId;
    /**
     * Ties results in onActivityResult to the AddPetActivity launches made from either footer.
     */
    private static final int REQUEST_CODE_CHOICE_PET = 30585;

    public static MyPetListFragment newMyPetsInstance(boolean isChooseMode, long petId) {
        MyPetListFragment fragment = new MyPetListFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_choose", isChooseMode);
        args.putLong("pet_id", petId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets no arguments, so the list opens outside choose mode with pet id 0.
     */
    public static MyPetListFragment newMyPetsInstance() {
        return new MyPetListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_pet_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When no arguments were set, mIsChoose stays false and mDefaultChoicePetId stays 0.
        if (getArguments() != null) {
            mIsChoose = getArguments().getBoolean("is_choose");
            mDefaultChoicePetId = getArguments().getLong("pet_id");
        }

        mRecyclerView = (RecyclerView) view.findViewById(R.id.pets_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        // A null animator turns off item animations when rows change.
        mRecyclerView.setItemAnimator(null);

        // The adapter starts with no data until setData is called.
        mPetsRecyclerAdapter = new PetsRecyclerAdapter(null);
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);
    }

    /**
     * The adapter exists only after onViewCreated, so this must not be called before the view is
     * created.
     */
    public void setData(List<PetBean> petBeanList) {
        mPetsRecyclerAdapter.setData(petBeanList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_PET && resultCode == Activity.RESULT_OK) {
            PetBean petBean = (PetBean) data.getSerializableExtra("result");
            // Outside choose mode a newly added pet is ignored here. In choose mode it is handed
            // back exactly like a tapped row, and the host activity closes.
            if (petBean != null && mIsChoose) {
                Intent intent = new Intent();
                intent.putExtra("result_from_choose", petBean);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    private class PetsRecyclerAdapter extends CommonRcvAdapter<PetBean> {

        protected PetsRecyclerAdapter(List<PetBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int type) {
            return new PetItem() {
                @Override
                public boolean isChooseMode() {
                    return mIsChoose;
                }

                @Override
                public long getChoosePetId() {
                    return mDefaultChoicePetId;
                }

                @Override
                public void onClickItem(PetBean model, int position) {
                    if (mIsChoose) {
                        Intent intent = new Intent();
                        intent.putExtra("result_from_choose", model);
                        MyPetListFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                        MyPetListFragment.this.getActivity().finish();
                    } else {
                        // Outside choose mode a tap opens the pet's space page with the logged-in
                        // user's uid and user bean.
                        PetSpaceActivity.launch(MyPetListFragment.this.getActivity(), model.id,
                                MyPetListFragment.this.getLoginAccount().getUid(),
                                MyPetListFragment.this.getLoginAccount().makeUserBean());
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The footer is chosen from the state at the moment it is created: an empty list in
            // choose mode gets EmptyPetItem and anything else gets AddPetItem. Both footers open
            // AddPetActivity with the same request code.
            if (mIsChoose && isDataEmpty()) {
                return new EmptyPetItem(MyPetListFragment.this.getContext(), mRecyclerView) {
                    @Override
                    public void onBindViews(View root) {
                        super.onBindViews(root);
                        root.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AddPetActivity.launchForResult(MyPetListFragment.this, REQUEST_CODE_CHOICE_PET);
                            }
                        });
                    }
                };
            } else {
                return new AddPetItem(MyPetListFragment.this.getContext(), mRecyclerView) {
                    @Override
                    public void onBindViews(View root) {
                        super.onBindViews(root);
                        root.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AddPetActivity.launchForResult(MyPetListFragment.this, REQUEST_CODE_CHOICE_PET);
                            }
                        });
                    }
                };
            }
        }
    }
}
