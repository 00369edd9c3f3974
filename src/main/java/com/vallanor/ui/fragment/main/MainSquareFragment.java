/*
 * Shows a square screen with four tabs, each a DynamicFragment that receives an int under the
 * "main_square_dynamic" argument. initData builds the four pages in a fixed order, gives them to a
 * ViewPager2 through FragmentAdapter, and links a TabLayout whose labels come from titleArray by
 * position. The presenter is created but never called here.
 */
package com.vallanor.ui.fragment.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindArray;
import butterknife.BindView;

import com.vallanor.R;
import com.vallanor.adapter.viewpager2.FragmentAdapter;
import com.vallanor.ui.fragment.DynamicFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ssm.mvp.view.fragment.MvpFragment;

import shared.app.mvp.presenter.MainSquarePresenter;
import shared.app.mvp.view.MainSquareView;

import java.util.ArrayList;
import java.util.List;

public class MainSquareFragment extends MvpFragment<MainSquarePresenter, MainSquareView> implements MainSquareView {


    @BindView(R.id.main_square_tab)
    public TabLayout mainSquareTab;
    @BindView(R.id.main_square_vp)
    public ViewPager2 mainSquareVp;
    @BindArray(R.array.main_square_tab)
    public String[] titleArray;

    public List<Fragment> fragmentList = new ArrayList<>();

    @Override
    public void initData() {
        Fragment fragment_0 = new DynamicFragment();
        Bundle bundle_0 = new Bundle();
        // The argument values in tab order are 5, 1, 2 and 4 for positions 0 to 3; DynamicFragment
        // reads them.
        bundle_0.putInt("main_square_dynamic", 5);
        fragment_0.setArguments(bundle_0);

        Fragment fragment_1 = new DynamicFragment();
        Bundle bundle_1 = new Bundle();
        bundle_1.putInt("main_square_dynamic", 1);
        fragment_1.setArguments(bundle_1);

        Fragment fragment_2 = new DynamicFragment();
        Bundle bundle_2 = new Bundle();
        bundle_2.putInt("main_square_dynamic", 2);
        fragment_2.setArguments(bundle_2);

        Fragment fragment_3 = new DynamicFragment();
        Bundle bundle_3 = new Bundle();
        bundle_3.putInt("main_square_dynamic", 4);
        fragment_3.setArguments(bundle_3);


        // The order pages are added in sets each page's tab position and therefore its title.
        fragmentList.add(fragment_0);
        fragmentList.add(fragment_1);
        fragmentList.add(fragment_2);
        fragmentList.add(fragment_3);

        // fragmentList is never cleared, so calling initData again would add four more pages.
        mainSquareVp.setAdapter(new FragmentAdapter(this,fragmentList));
        // titleArray must hold at least four entries, otherwise titleArray[3] throws
        // ArrayIndexOutOfBoundsException when the last tab is labelled.
        TabLayoutMediator mediator = new TabLayoutMediator(mainSquareTab, mainSquareVp, (tab, position) -> tab.setText(titleArray[position]));
        // attach needs the ViewPager2 to already have an adapter; TabLayoutMediator throws if it
        // does not, so setAdapter must come first.
        mediator.attach();
    }

    /**
     * @return 创建Presenter
     */
    @Override
    public MainSquarePresenter createPresenter() {
        return new MainSquarePresenter();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * @return 界面函数
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_square;
    }
}
