/*
 * Supplies the wizard's ViewPager from an index-keyed map of page fragments and gathers the pages'
 * input into one Member. Pages call setMemberId and setPhoneNumber, and the registering page reads
 * the result with getNewMember. Navigation moves the controlled ViewPager directly.
 */
package com.vallanor.Gui.MainServices.MemberDetail.CreateMember;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vallanor.Backend.Logic.Member;
import com.vallanor.Gui.MainServices.BaseSettingMenuFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public class CreateMemberWizardPagerAdapter extends FragmentPagerAdapter {

    private int _index;
    /**
     * getCount reports this value, so it must equal the number of entries in _wizardFragmentMap;
     * getItem returns null for any position without an entry.
     */
    private int WIZARD_TOTAL_PAGE = 1;

    private Map<Integer, Fragment> _wizardFragmentMap = new LinkedHashMap<>();

    private CreateMemberStepOne _stepOneWizard;
    private CreateMemberStepTwo _stepTwoWizard;

    private BaseSettingMenuFragment _parentFrag;
    private ViewPager _controlPager;

    private Member _member;

    public CreateMemberWizardPagerAdapter(ViewPager controlPager, FragmentManager fm, BaseSettingMenuFragment parentFrag) {
        super(fm);

        _index = 0;
        _parentFrag = parentFrag;
        _controlPager = controlPager;

        _stepTwoWizard = new CreateMemberStepTwo(this, _parentFrag);

        _member = new Member();

        // The post-increment puts this page at key 0 and leaves _index at 1 for a following page.
        _wizardFragmentMap.put(_index++, _stepTwoWizard);
    }

    @Override
    public int getCount() {
        return WIZARD_TOTAL_PAGE;
    }

    @Override
    public Fragment getItem(int position) {
        return _wizardFragmentMap.get(position);
    }

    public void goNextPage(){
        // ViewPager keeps the item within 0..getCount()-1, so with one page a move from 0 stays on
        // page 0.
        _controlPager.setCurrentItem(_controlPager.getCurrentItem()+1);
    }

    public void goPreviousPage(){
        if(_controlPager.getCurrentItem() == 0){
            // At page 0, back means leaving the wizard, so it goes to the activity's back
            // handling.
            _parentFrag.getActivity().onBackPressed();
        } else{
            _controlPager.setCurrentItem(_controlPager.getCurrentItem()-1);
        }

    }

    public void setMemberId(String cardId){
        _member.setMemberId(cardId);
    }

    public void setPhoneNumber(String phoneNumber) { _member.setPhoneNumber(phoneNumber); }

    /**
     * Returns the same Member object every time, not a copy, so later setter calls change what
     * callers already hold.
     */
    public Member getNewMember(){ return _member; }
}
