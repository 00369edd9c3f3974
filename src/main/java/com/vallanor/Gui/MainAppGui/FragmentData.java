/*
 * Serializable holder for values passed between settings screens: the target menu fragment plus
 * optional category, member, player, agent and commission model data, each set and read through
 * plain accessors. Unset references read back as null and the category ID as 0.
 */
package com.vallanor.Gui.MainAppGui;

import com.vallanor.Backend.Logic.Agent;
import com.vallanor.Backend.Logic.Member;
import com.vallanor.Backend.Logic.Player.Player;
import com.vallanor.Backend.Logic.Service.ServiceSubCategory;
import com.vallanor.Gui.MainServices.SettingMenuFragmentEnum;

import java.io.Serializable;

public class FragmentData implements Serializable {

    /**
     * Fixed key string exposed to callers that store an instance by key.
     */
    public static final String EXTRA_DATA_KEY = "extraData";

    private SettingMenuFragmentEnum _fragmentEnum;
    private ServiceSubCategory _subCategory;
    private int _catId;
    /**
     * Java serialization also writes these object fields, so a non-null value whose class is not
     * Serializable makes writing this object fail with NotSerializableException.
     */
    private Member _member;
    private Player _player;
    private Agent _agent;
    private String _commModelId;

    public void setSubCategory(ServiceSubCategory serviceSubCategory) {
        _subCategory = serviceSubCategory;
    }

    public ServiceSubCategory getSubCategory() {
        return _subCategory;
    }

    public void setCategoryId(int catId) {
        _catId = catId;
    }

    public int getCategoryId() {
        return _catId;
    }

    public void setTargetFragment(SettingMenuFragmentEnum fragmentEnum) {
        _fragmentEnum = fragmentEnum;
    }

    public SettingMenuFragmentEnum getTargetFragment() {
        return _fragmentEnum;
    }

    public void setMember(Member member) {
        _member = member;
    }

    public Member getMember() {
        return _member;
    }

    public void setPlayer(Player player) {
        _player = player;
    }

    public Player getPlayer() {
        return _player;
    }

    public String getCommissionModelId() {
        return _commModelId;
    }

    public void setCommissionModelId(String commModelId) {
        _commModelId = commModelId;
    }

    public void setAgent(Agent agent) {
        _agent = agent;
    }

    public Agent getAgent() {
        return _agent;
    }
}
