/*
 * Defines a fixed set of menu screens as static instances of an enum-like class. Each instance
 * carries an index from the inherited counter, a string resource for its title and an image
 * resource for its icon. The instances are created in declaration order when the class
 * initializes, so the counter gives out consecutive indexes in the order of the fields below.
 * Callers read the title through getResId and the icon through getImageResId.
 */
package com.vallanor.Gui.MainServices;

import com.vallanor.Gui.MainAppGui.MainFragmentEnum;
import com.vallanor.R;

public class SettingMenuFragmentEnum extends MainFragmentEnum {
	/**
	 * Title string resource id, returned by getResId.
	 */
	private int _titleResId;
	/**
	 * Icon resource id; it is 0 for entries declared without an icon.
	 */
	private int _imageResId;
	
    /*Enum Instances*/
	public static SettingMenuFragmentEnum MAIN_SETTING_MENU_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_application_name,0);
	public static SettingMenuFragmentEnum SEARCH_MEMBER_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_search_member,R.mipmap.search_member);
	public static SettingMenuFragmentEnum CHANGE_PASSWORD_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_change_password,0);
	public static SettingMenuFragmentEnum MEMBER_DETAIL_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_member_detail,R.mipmap.search_member);
	public static SettingMenuFragmentEnum PLAYER_DETAIL_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_player_detail,0);
	public static SettingMenuFragmentEnum MEMBER_RELOAD_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_reload,R.mipmap.reload);
	public static SettingMenuFragmentEnum CREATE_MEMBER_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_create_member,R.mipmap.create_member);
	public static SettingMenuFragmentEnum MEMBER_CLAIM_BONUS_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_claim_bonus,R.mipmap.claim_bonus);
	public static SettingMenuFragmentEnum CHANGE_MEMBER_DETAIL_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_edit_member_detail,0);
	public static SettingMenuFragmentEnum SET_SCORE_REPORT_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_set_score_report,R.mipmap.report);
	public static SettingMenuFragmentEnum AGENT_COMMISSION_REPORT_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_agent_comm_report,R.mipmap.agent_comm);
	public static SettingMenuFragmentEnum AGENT_COMMISSION_DETAIL_REPORT_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_win_loss_detail_report,0);
	public static SettingMenuFragmentEnum CREDIT_LIMIT_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_credit_limit_approval,R.mipmap.credit_limit);
	public static SettingMenuFragmentEnum SEARCH_AGENT_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_search_agent,R.mipmap.agent_reload);
	public static SettingMenuFragmentEnum AGENT_DETAIL_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_agent_detail,0);
	public static SettingMenuFragmentEnum PRINTER_SETTING_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_printer,R.mipmap.printer_btn);
	public static SettingMenuFragmentEnum PLAYER_RELOAD_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_player_reload,0);
	public static SettingMenuFragmentEnum CREATE_PLAYER_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_create_player,R.mipmap.create_player);
	public static SettingMenuFragmentEnum PLAYER_CREATION_HISTORY_FRAGMENT = new SettingMenuFragmentEnum(++_index, R.string.res_player_creation_history,0);
	
	
	/**
	 * Stores the two resource ids as given and passes the index to the superclass constructor.
	 */
	public SettingMenuFragmentEnum(int index,int titleResId,int imageResId) {
		super(index);
		_titleResId = titleResId;
		_imageResId = imageResId;
	}
	
	/**
	 * Despite its name, this returns the title string resource and not a general resource id.
	 */
	public int getResId(){
		return _titleResId;
	}

	/**
	 * Returns 0 for entries such as CHANGE_PASSWORD_FRAGMENT that were given no icon.
	 */
	public int getImageResId() {
		return _imageResId;
	}
}
