/*
 * Defines a fixed set of API event types, each pairing a sequential integer index with a string
 * resource id for its message. The constants are built in declaration order from one shared static
 * counter, so their indices run from 0 at RETRYING to 40 at FAILED_TO_CONNECT_TO_SERVER.
 */
package com.vallanor.Backend.Api;

import com.vallanor.R;
import com.vallanor.Util.Common.Enum;

public class ApiEventEnum extends Enum {

    /**
     * Must stay declared above the constants, because static fields initialise top to bottom: it
     * is -1 before RETRYING runs ++_index and receives 0. Inserting a constant in the middle
     * shifts the index of every constant after it.
     */
    private static int _index = -1;

    /**
     * Resource ids are not unique: many constants share res_please_wait, and both player read
     * events share res_reading_player. Identify an event by its constant or index, not by this
     * value.
     */
    private int _message;

    /**
     * The constructor is public, so an instance created elsewhere chooses its own index and can
     * repeat one already taken by a constant below. The index is passed unchanged to the Enum
     * superclass.
     */
    public ApiEventEnum(int index, int message) {
        super(index);
        this._message = message;
    }

    public int getMessageId() {
        return this._message;
    }

    public static ApiEventEnum RETRYING = new ApiEventEnum(++_index, R.string.res_retying);

    public static ApiEventEnum LOGIN = new ApiEventEnum(++_index, R.string.res_login_message);

    public static ApiEventEnum CHANGE_MEMBER_DETAIL = new ApiEventEnum(++_index, R.string.res_editing_member_detail);

    public static ApiEventEnum SEARCH_MEMBER = new ApiEventEnum(++_index, R.string.res_searching_member);

    public static ApiEventEnum RESET_PASSWORD = new ApiEventEnum(++_index, R.string.res_resetting_password);

    public static ApiEventEnum CHANGE_PASSWORD = new ApiEventEnum(++_index, R.string.res_changing_password);

    public static ApiEventEnum VERIFY_PIN = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum GET_BONUS_LIST = new ApiEventEnum(++_index, R.string.res_acquiring_bonus);

    public static ApiEventEnum READ_SHOP_LIMIT = new ApiEventEnum(++_index, R.string.res_reading_shop_limit);

    public static ApiEventEnum READ_SHOP_VENDOR = new ApiEventEnum(++_index, R.string.res_reading_shop_vendor);

    public static ApiEventEnum READ_PLAYER_LIST = new ApiEventEnum(++_index, R.string.res_reading_player);

    /**
     * Index 11; it shares its message with READ_PLAYER_LIST at index 10.
     */
    public static ApiEventEnum READ_PLAYER = new ApiEventEnum(++_index, R.string.res_reading_player);

    public static ApiEventEnum CREATE_PLAYER = new ApiEventEnum(++_index, R.string.res_creating_player);

    public static ApiEventEnum BLOCK_OR_UNLOCK_PLAYER = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum DELETE_PLAYER = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum RESET_PLAYER_PASSWORD = new ApiEventEnum(++_index, R.string.res_resetting_password);

    public static ApiEventEnum MEMBER_CLAIM_REWARD = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum PLAYER_SET_SCORE = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum MEMBER_CLAIM_BONUS = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum MEMBER_SET_SCORE_REPORT = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum AGENT_COMMISSION_REPORT = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum AGENT_COMMISSION_DETAIL_REPORT = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum CREATE_MEMBER = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum READ_SHOP = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum SHOP_EMERGENCY = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum CANCEL_LOGIN = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum SEARCH_SCANNED_CODE = new ApiEventEnum(++_index, R.string.res_search_scanned_code);

    public static ApiEventEnum SETTLE_TRANSACTION_REQUEST = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum CREDIT_LIMIT_REQUEST_LOG= new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum CREDIT_LIMIT_APPROVAL = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum GET_TRANSACTION_TAC = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum MEMBER_SET_CREDIT = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum SHOP_SUBMIT_FEEDBACK = new ApiEventEnum(++_index, R.string.res_submitting_feedback);

    public static ApiEventEnum SEARCH_AGENT = new ApiEventEnum(++_index, R.string.res_searching_agent);

    public static ApiEventEnum AGENT_SET_CREDIT = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum PLAYER_CREATION_HISTORY = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum SERVICE_CHECKOUT = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum CATEGORY_RETRIEVING = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum SERVICE_RETRIEVING = new ApiEventEnum(++_index, R.string.res_please_wait);

    public static ApiEventEnum SERVICE_CATEGORY_RETRIEVING = new ApiEventEnum(++_index, R.string.res_please_wait);

    /**
     * Last constant, index 40. The counter stays at 40, so a constant added below would receive
     * 41.
     */
    public static ApiEventEnum FAILED_TO_CONNECT_TO_SERVER = new ApiEventEnum(++_index, R.string.res_please_wait);

}
