/*
 * Connects the app to the shop back end and to an external payment service. Each public method
 * builds one HTTP request with ApiExecutor, waits for its result, turns the JSON reply into domain
 * objects and reports the outcome through ApiObservable. Nearly every call follows the same frame:
 * it announces the event with stateChangedBegin and runs the request. It then builds an ApiEvent
 * carrying either the parsed data or, via constructedExceptionEvent, an ApiException, and
 * publishes it with stateChangedWithCompletedEvent in a finally block, so listeners hear of
 * completion even when parsing throws. State shared between calls lives in Config: login and
 * loginToExternalService store the tokens, GUID and flags that later calls read, so login has to
 * run first. Most shop calls send USER_TOKEN, while category, service and payment calls send
 * EXTERNAL_TOKEN, and the category loaders also drive the shared ImageAcquisitionEngine and wait
 * for the images they queued.
 */
package com.vallanor.Backend.Api;

import android.content.Context;

import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Config.ConfigEnum;
import com.vallanor.Backend.Logic.Agent;
import com.vallanor.Backend.Logic.Bonus;
import com.vallanor.Backend.Logic.ImageAcquisitionEngine;
import com.vallanor.Backend.Logic.LoginUserRequest;
import com.vallanor.Backend.Logic.Member;
import com.vallanor.Backend.Logic.MemberTransactionRequest;
import com.vallanor.Backend.Logic.Player.Player;
import com.vallanor.Backend.Logic.Player.PlayerSetScore;
import com.vallanor.Backend.Logic.Player.PlayerStatusEnum;
import com.vallanor.Backend.Logic.Report.CommissionDetailReportObject;
import com.vallanor.Backend.Logic.Report.CommissionReportObject;
import com.vallanor.Backend.Logic.Report.CreditLimitObject;
import com.vallanor.Backend.Logic.Report.SetScoreReportObject;
import com.vallanor.Backend.Logic.Service.Service;
import com.vallanor.Backend.Logic.Service.ServiceCategory;
import com.vallanor.Backend.Logic.Service.ServiceCategoryEngine;
import com.vallanor.Backend.Logic.Service.ServiceList;
import com.vallanor.Backend.Logic.Service.ServiceOptionEnum;
import com.vallanor.Backend.Logic.Service.ServiceSubCategory;
import com.vallanor.Backend.Logic.Service.ServiceTransaction;
import com.vallanor.Backend.Logic.Service.ServiceTypeEnum;
import com.vallanor.Backend.Logic.Vendor;
import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;
import com.vallanor.Util.Common.Pair;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServerEngine
{
    /**
     * Lazily filled by getInstance and then reused. The constructor is also public, so building an
     * engine directly bypasses this cached instance.
     */
    private static ApiServerEngine _instance;

    /**
     * Fallback key for server error text; extractErrorMessage reads it only after the
     * RESPONSE_ERROR_MESSAGE_KEY_COMMON lookup fails.
     */
    private final String RESPONSE_ERROR_MESSAGE_KEY = "error_description";
    /**
     * First key extractErrorMessage tries on an error body, e.g. {"message":"Invalid user"} yields
     * Invalid user as the exception text.
     */
    private final String RESPONSE_ERROR_MESSAGE_KEY_COMMON = "message";
    private final String PHONE_NUMBER_KEY = "phone_number";
    private final String BEARER_TOKEN_KEY = "bearer_token";
    private final String ID_KEY = "id";
    /**
     * Capitalised variant of ID_KEY, read only from commission report rows, whose id field arrives
     * as Id.
     */
    private final String ID_ALT_KEY = "Id";
    private final String WALLET_BALANCE_KEY = "wallet_balance";
    private final String TOTAL_REWARD_POINT_KEY = "total_reward_point";
    private final String TEMPORARY_PIN = "temporary_pin";
    private final String TOTAL_CREDIT_KEY = "total_credit";
    private final String MEMBER_CARD_ID_KEY = "member_card_id";
    private final String CREDIT_LIMIT_KEY = "credit_limit";
    private final String USERNAME_KEY = "username";
    /**
     * Same wire name as PASSWORD_KEY. This constant is used for the external login form, password
     * changes and reading player passwords back from replies.
     */
    private final String PASSWORD = "password";
    private final String APP_ID_KEY = "app_id";
    private final String GUID_KEY = "guid";
    private final String ROLE_KEY = "role";
    private final String VENDOR_ID_KEY = "vendor_id";
    private final String VENDOR_NAME_KEY = "vendor_name";
    private final String VENDOR_USERNAME_KEY = "vendor_username";
    private final String NAME_KEY = "name";
    private final String PLAYER_ID_KEY = "player_id";
    private final String SCORE_KEY = "score";
    private final String ACCESS_TOKEN = "access_token";
    private final String REFRESH_TOKEN_KEY = "refresh_token";
    private final String REGION_KEY = "region";
    private final String SHOP_TYPE_KEY = "shoptype";
    /**
     * Used both as the login field name and as the grant_type value, so the login form carries
     * grant_type=password alongside the username and password.
     */
    private final String PASSWORD_KEY = "password";
    private final String GRANT_TYPE_KEY = "grant_type";
    private final String CLIENT_ID_KEY = "client_id";
    private final String CLIENT_SECRET_KEY = "client_secret";
    private final String SELECTED_VENDOR_KEY = "selected_vendor";
    private final String MEMBER_ID_KEY = "MemberId";
    private final String MEMBER_ID_KEY_ALT = "member_id";
    private final String REWARD_CLAIMED_KEY = "RewardClaimed";
    private final String CONFIRM_MY_ID_KEY = "ConfirmMyId";
    private final String CONFIRM_MY_ID_KEY_ALT = "confirm_my_id";
    private final String IP_ADDRESS_KEY = "IpAddress";
    private final String IP_ADDRESS_KEY_ALT = "ip";
    private final String CAN_CREATE_MEMBER_KEY = "can_create_member";
    private final String CAN_ADD_PLAYER_KEY = "can_add_player";
    private final String CAN_RELOAD_KEY = "can_reload";
    private final String BONUS_LIST_KEY = "bonus_list";
    private final String AGENT_RELOAD_KEY = "agent_reload";
    private final String PROMOTION_ITEM_ID_KEY = "promotion_item_id";
    private final String BONUS_NAME_KEY = "bonus_name";
    private final String CLAIM_DATE_KEY = "claimed_date";
    private final String BONUS_AMOUNT_KEY = "bonus_amount";
    /**
     * Body flag that isRequestSuccess combines with the response's own success flag; it is read as
     * text, so only a value spelling true in any case counts.
     */
    private final String RESPONSE_STATUS_KEY = "success";
    private final String DATA_KEY = "data";
    private final String COUNT_KEY = "count";
    private final String DETAIL_KEY = "details";
    private final String VENDOR_SHOP_KEY = "vendor_shops";
    private final String PLAYER_ID_KEY_ALT = "playerid";
    private final String SHOP_ID_KEY = "shop_id";
    private final String START_DATE_KEY = "startdate";
    private final String END_DATE_KEY = "enddate";
    private final String OPERATED_SHOP_KEY = "operatedshops";
    private final String OPERATED_SHOP_KEY_ALT = "operated_shop";
    private final String PLAYER_SHOP_KEY = "player_shop";
    private final String MEMBERSHIP_KEY = "membership";
    private final String PHONE_KEY = "phone";
    private final String VENDOR_KEY = "vendor";
    private final String TYPE_KEY = "type";
    private final String STATUS_KEY = "status";
    private final String DISABLED_KEY = "disable";
    private final String CREATION_DATE_KEY = "creation_date";
    /**
     * Role value that marks a shop account in the login reply. It is compared ignoring case, and
     * only this role stores the session values in Config.
     */
    private final String ROLE_SHOP = "shop";
    private final String UPDATED_AT_KEY = "updated_at";
    private final String CATEGORY_CODE_KEY = "sc_code";
    private final String CATEGORY_ID_KEY = "sc_id";
    private final String CATEGORY_NAME_KEY = "sc_name";
    private final String IMAGE_KEY = "img";
    private final String CATEGORY_IMAGE_KEY = "sc_img";
    private final String INITIAL_AMOUNT_KEY = "initial_amount";
    private final String MACHINE_ID_KEY = "machine_id";
    private final String AMOUNT_KEY = "amount";
    private final String SERVICE_ID_KEY = "service_id";
    /**
     * Public so callers can compare service types with it. epayPayment matches it ignoring case to
     * decide whether account_no is sent and whether pin fields are read back.
     */
    public final String SERVICE_TYPE_PIN = "pin";
    private final String ACCOUNT_NO_KEY = "account_no";
    /**
     * Same wire name as DETAIL_KEY. This one reads the text result of a payment, while DETAIL_KEY
     * reads the nested details object of shop replies.
     */
    private final String DETAILS_KEY = "details";
    private final String TRANS_REF_KEY = "trans_ref";
    private final String RESPONSE_CODE_KEY = "response_code";
    private final String PIN_KEY = "pin";
    private final String PIN_EXPIRY_KEY = "pin_expiry";
    private final String SERVICE_KEY = "services";
    private final String SUB_CATEGORY_ID_KEY = "ssc_id";
    private final String SUB_CATEGORY_NAME_KEY = "ssc_name";
    private final String SERVICE_NAME_KEY = "service_name";
    private final String MIN_DENOM_KEY = "min_denom";
    private final String MAX_DENOM_KEY = "max_denom";
    private final String MIN_AMOUNT_CENTS_KEY = "min_amount_cents";
    private final String MAX_AMOUNT_CENTS_KEY = "max_amount_cents";
    private final String INPUT_KEY = "input";
    private final String PRODUCT_CODE_KEY = "product_code";
    private final String ACCOUNT_NUMBER_KEY = "account_number";
    private final String SERVICE_CATEGORY_KEY = "service_category";
    private final String SELECTION_TEXT_KEY = "selection_text";
    /**
     * The value "1" that marks an input option as enabled.
     */
    private final String ENABLED_VALUE = "1";
    private final String INITIAL_SCORE_LIMIT_KEY = "inttial_score_limit";
    private final String VENDOR_PLAYER_ID_KEY = "VendorPlayerId";
    private final String WITHDRAWAL_DATE_KEY = "WithdrawDate";
    private final String WITHDRAWAL_AMOUNT_KEY = "WithdrawAmount";
    private final String PERCENTAGE_KEY = "Percentage";
    private final String PROFIT_KEY = "ProfitCredited";
    private final String SEARCH_TYPE = "searchType";
    private final String TRANSACTION_CODE_KEY = "code";
    private final String TRANSACTION_TYPE_ID_KEY = "transactionTypeId";
    private final String TRANSACTION_MEMBER_ID = "memberId";
    private final String TRANSACTION_PLAYER_ID = "playerId";
    private final String TRANSACTION_SCORE_TRANSACTION_ID = "scoreTransactionId";
    private final String TRANSACTION_REMARK = "remark";
    private final String TRANSACTION_APPROVED_BY = "approvedBy";
    private final String TRANSACTION_CREATED_BY = "createdBy";
    private final String TRANSACTION_CREATED_TIME = "createdTime";
    private final String TRANSACTION_UPDATED_TIME = "updatedTime";
    private final String TRANSACTION_STATUS_STRING = "statusString";
    private final String TRANSACTION_MEMBER_USERNAME = "memberUsername";
    private final String TRANSACTION_PLAYER_USERNAME = "playerUsername";
    private final String TRANSACTION_PLAYER_VENDOR = "playerVendor";
    private final String TRANSACTION_EXPIRED_TIME = "expiredTime";
    private final String TRANSACTION_TYPE_NAME = "transactionTypeName";
    private final String VERSION_CODE_KEY = "VersionCode";
    private final String TRANSACTION_ID_ALT_KEY = "transactionId";
    private final String IS_USER_VERIFICATION_ENABLE = "isUserVerificationEnable";
    private final String DEVICE_TOKEN = "device_token";
    private final String TOTAL_COUNT_KEY = "totalCount";
    private final String MANAGER_ID_KEY = "managerId";
    private final String SHOP_NAME_KEY = "shopName";
    private final String MANAGER_NAME_KEY = "managerName";
    private final String ALT_CREDIT_LIMIT_KEY = "creditLimit";
    private final String STATUS_NAME_KEY = "statusName";
    private final String ALT_SHOP_ID_KEY = "shopId";
    private final String TAC = "tac";
    private final String ALT_SHOP_LIMIT_KEY = "shopLimit";
    private final String DATE_KEY = "date";
    private final String OCCUR_TIME = "occurTime";
    private final String LOCATION = "location";
    private final String TEXT = "text";
    private final String ADDITIONAL = "additional";
    private final String VENDOR_NAME_ALT_KEY = "vendorName";
    private final String PLAYER_KEY = "players";
    private final String REGION_ID_KEY = "regionId";
    private final String REGION_NAME_KEY = "regionName";
    /**
     * Same wire name as ALT_CREDIT_LIMIT_KEY; this is the constant searchAgent reads the agent's
     * limit with.
     */
    private final String AGENT_CREDIT_LIMIT_KEY = "creditLimit";
    private final String CREDIT_KEY = "credit";
    private final String ANDROID_URL = "downloadUrlAndroid";
    private final String IOS_URL = "downloadUrlIOS";
    private final String CREATED_DATE_TIME_KEY = "createdDateTime";

    /**
     * Application context from ApplicationUtil, used only to load the localised fallback error
     * text in constructedExceptionEvent.
     */
    private Context _context;

    /**
     * Image loader that the category and sub-category loads reset, feed and wait on. Both use it
     * in the order init, acquire per changed item, set expected count, then wait.
     */
    private ImageAcquisitionEngine _imageEngine;

    /**
     * Captures the context and image engine once; the instance keeps them for its whole lifetime,
     * so every getInstance caller works with the same pair.
     */
    public ApiServerEngine() {
        _context = ApplicationUtil.getCommonContext();
        _imageEngine = ImageAcquisitionEngine.getInstance();
    }

    /**
     * Synchronized so two threads making the first call cannot each create an engine; later calls
     * return the cached one.
     */
    public static synchronized ApiServerEngine getInstance() {
        if (_instance == null) {
            _instance = new ApiServerEngine();
        }
        return _instance;
    }

    /**
     * Signs in with the password grant, stores the shop session in Config and then signs in to the
     * external service. isVerifyApprove 0 marks a first attempt, in which the server may answer
     * with a code instead of a session, and any other value skips that check. The LOGIN event
     * carries a Pair of result and, for pending approval, the LoginUserRequest that
     * cancelLoginRequest takes. The result stays LOGIN_FAILED unless a later branch changes it.
     */
    public void login(String username, String password, int isVerifyApprove) throws Exception {
        boolean isFirstTimeLogin = false;
        // The default event already refers to this Pair, and the code below mutates it and rewraps
        // it in new events, so setFirst also changes what the default event would report.
        Pair<ApiLoginResponseEnum, LoginUserRequest> loginUserDetail = new Pair<>(ApiLoginResponseEnum.LOGIN_FAILED, null);
        ApiEvent apiEvent = new ApiEvent(loginUserDetail, ApiEventEnum.LOGIN, false);
        // Only 0 makes this a first attempt, e.g. the two-argument overload passes 0, while a call
        // with 1 after approval goes straight to role handling.
        isFirstTimeLogin = (isVerifyApprove == 0) ? true :false;

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.LOGIN);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.X_WWW_FORM);
            api.setPostType(PostTypeEnum.POST);
            HashMap<String, String> params = new HashMap<>();
            params.put(USERNAME_KEY, username);
            params.put(PASSWORD_KEY, password);
            params.put(GRANT_TYPE_KEY, PASSWORD_KEY);
            params.put(CLIENT_ID_KEY, Config.getInstance().getStringValue(ConfigEnum.CLIENT_ID));
            params.put(CLIENT_SECRET_KEY, Config.getInstance().getStringValue(ConfigEnum.CLIENT_SECRET));
            params.put(VERSION_CODE_KEY, "1.0.26");
            params.put(DEVICE_TOKEN, Config.getInstance().getStringValue(ConfigEnum.FCM_KEY));
            api.setURL(ApiConfig.getLoginApiUrl());
            api.setParameters(params);
            // get() waits for the request's result before anything is parsed; every method here
            // waits the same way.
            ApiResponse response = api.execute().get();
            boolean isShopLogin = false;

            // isRequestSuccess needs both the response's own success flag and a body whose success
            // field is not false. A failed reply falls to the else branch, which still tries the
            // external login.
            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                // a pending-approval or locked reply skips the external login below
                if (jsonObject.has("code") && isFirstTimeLogin) {
                    // In this branch any code other than 102 or 423 leaves isFirstTimeLogin true
                    // and the result at LOGIN_FAILED, so the external login is skipped as well.
                    if(jsonObject.getInt("code") == 102) {
                        JSONObject loginRequestJsonObject = jsonObject.getJSONObject("approvalData");
                        loginUserDetail.setFirst(ApiLoginResponseEnum.LOGIN_PENDING_APPROVAL);
                        // requestId and userId come from approvalData; requestId is what
                        // cancelLoginRequest later sends to cancel the pending request.
                        loginUserDetail.setSecond(new LoginUserRequest(loginRequestJsonObject.getInt("requestId") ,loginRequestJsonObject.getString("userId")));
                        apiEvent = new ApiEvent(loginUserDetail, ApiEventEnum.LOGIN, false);
                    } else if (jsonObject.getInt("code") == 423) {
                        loginUserDetail.setFirst(ApiLoginResponseEnum.LOGIN_FAILED_WITH_REQUEST_LOCKED);
                        apiEvent = new ApiEvent(loginUserDetail, ApiEventEnum.LOGIN, false);
                    }

                }
                else {
                    // getString throws JSONException if role is missing, which ends the login with
                    // the default LOGIN_FAILED event. A non-shop role stores nothing and leaves
                    // isFirstTimeLogin as it was: on a first attempt the external login is then
                    // skipped, otherwise it runs and the result becomes LOGIN_FAILED.
                    if (jsonObject.getString(ROLE_KEY).equalsIgnoreCase(ROLE_SHOP)) {

                        Config.getInstance().setValue(ConfigEnum.USER_GUID, jsonObject.getString(GUID_KEY));
                        // The refresh token is optional; when the reply lacks it, this method
                        // leaves the stored USER_REFRESH_TOKEN untouched.
                        if (jsonObject.has(REFRESH_TOKEN_KEY)) {
                            Config.getInstance().setValue(ConfigEnum.USER_REFRESH_TOKEN, jsonObject.getString(REFRESH_TOKEN_KEY));
                        }
                        // USER_TOKEN is the bearer token almost every later shop call sends, and
                        // USER_GUID identifies the shop in their queries and confirm fields.
                        Config.getInstance().setValue(ConfigEnum.USER_TOKEN, jsonObject.getString(ACCESS_TOKEN));
                        Config.getInstance().setValue(ConfigEnum.USER_NAME, username);
                        Config.getInstance().setValue(ConfigEnum.USER_REGION, jsonObject.getString(REGION_KEY));
                        Config.getInstance().setValue(ConfigEnum.USER_GUID, jsonObject.getString(GUID_KEY));
                        Config.getInstance().setValue(ConfigEnum.USER_SHOP_TYPE, jsonObject.getString(SHOP_TYPE_KEY));
                        Config.getInstance().setValue(ConfigEnum.USER_ROLE, jsonObject.getString(ROLE_KEY));
                        isShopLogin = true;
                        // Clearing the flag lets the external login below run even on a first
                        // attempt, which LOGIN_SUCCESS requires.
                        isFirstTimeLogin = false;
                    }
                }
            }
            else {
                // A rejected primary login still goes on to the external login; if that succeeds
                // the result is LOGIN_FAILED with USER_IN_EXTERNAL_MODE switched on.
                isFirstTimeLogin = false;
            }

            // Reached when the attempt is not a first one, after a shop login, or after a failed
            // primary reply. The external sign-in must succeed for any LOGIN_SUCCESS.
            if (!isFirstTimeLogin) {
                ApiResponse externalResponse = loginToExternalService();
                if (isRequestSuccess(externalResponse)) {
                    // Both sign-ins decide the result, e.g. a shop session plus an external
                    // success gives LOGIN_SUCCESS, while an external success without a shop
                    // session gives LOGIN_FAILED and sets external mode.
                    loginUserDetail.setFirst((isShopLogin) ? ApiLoginResponseEnum.LOGIN_SUCCESS : ApiLoginResponseEnum.LOGIN_FAILED);
                    apiEvent = new ApiEvent(loginUserDetail, ApiEventEnum.LOGIN, false);
                    if (!isShopLogin) {
                        Config.getInstance().setValue(ConfigEnum.USER_IN_EXTERNAL_MODE, String.valueOf(true));
                    }
                    // Persists the shop values and the external flag; in this method the write
                    // happens only after the external sign-in succeeds.
                    Config.getInstance().writeSettings();
                }
                else {
                    // The external reply's error replaces the Pair event, so listeners receive an
                    // ApiException instead of a result code.
                    apiEvent = constructedExceptionEvent(externalResponse, ApiEventEnum.LOGIN);
                }
            }

        } finally {
            // Because this runs in finally, a thrown JSONException still delivers the last event
            // built, while the exception itself propagates to the caller.
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Convenience overload that always treats the attempt as first-time, so approval-pending and
     * locked codes are honoured.
     */
    public void login(String username, String password) throws Exception {
        login(username, password, 0);
    }

    /**
     * Signs in to the external service with credentials stored in Config and saves its bearer
     * token as EXTERNAL_TOKEN, which the category, service and payment calls send. Unlike the
     * other calls it publishes no event and returns the raw response for login to judge. The token
     * sits under data.bearer_token, and get(...).toString() accepts it whatever JSON type it has.
     */
    public ApiResponse loginToExternalService() throws Exception {
        ApiExecutor api = new ApiExecutor();
        api.setContentType(ContentTypeEnum.X_WWW_FORM);
        api.setPostType(PostTypeEnum.POST);

        HashMap<String, String> params = new HashMap<>();
        params.put(USERNAME_KEY, Config.getInstance().getStringValue(ConfigEnum.EXTERNAL_USER_NAME));
        params.put(PASSWORD, Config.getInstance().getStringValue(ConfigEnum.EXTERNAL_PASSWORD));
        params.put(APP_ID_KEY, Config.getInstance().getStringValue(ConfigEnum.EXTERNAL_APP_ID));

        api.setURL(ApiConfig.getExternalServiceLoginUrl());
        api.setParameters(params);
        ApiResponse response = api.execute().get();

        if (isRequestSuccess(response)) {
            JSONObject jsonObject = new JSONObject(response.getResponseMessage());
            JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
            Config.getInstance().setValue(ConfigEnum.EXTERNAL_TOKEN, dataObject.get(BEARER_TOKEN_KEY).toString());
            Config.getInstance().writeSettings();
        }

        return response;
    }

    /**
     * Looks up a member by phone number or scanned card code and publishes the Member. Credit is
     * filled only when the reply marks is_member true.
     */
    public void searchMember(String code) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.SEARCH_MEMBER, false);

        try {
            // a code made of repeated 8-character blocks is reduced to its first block
            if (code.length() % 8 == 0) {
                String firstBlock = "";
                int repeatCount = 0;
                for (int i = 0; i < code.length() / 8; i++) {
                    if (firstBlock.isEmpty()) {
                        // On the first pass i is 0, so this takes characters 0 to 7.
                        firstBlock = code.substring(i, 8);
                    } else {
                        int start = i * 8;
                        if (code.substring(start, start + 8).equalsIgnoreCase(firstBlock)) {
                            repeatCount++;
                        }
                    }
                }
                // Only a 24-character code is shortened, since repeatCount counts later blocks
                // equal to the first. For example ABCD1234abcd1234ABCD1234 gives 2 and becomes
                // ABCD1234, while a 16-character code gives at most 1 and a 32-character code
                // gives 3, so both are sent unchanged.
                if (repeatCount == 2) {
                    code = code.substring(0, 8);
                }
            }

            // The begin notice follows normalisation; if code is null the length check throws
            // first, and finally still publishes the default completion event.
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.SEARCH_MEMBER);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            Map<String, Object> params = new HashMap<>();
            // The normalised code is always sent in the phone_number field, whether it came from
            // typing or scanning.
            params.put(PHONE_NUMBER_KEY, code);

            api.setURL(ApiConfig.getSearchMemberApiUrl());
            api.setJsonParams(params);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
                // true asks extractMember to check is_member, so a non-member still comes back
                // with id, card, phone, points and temporary pin but no credit.
                Member member = extractMember(dataObject, true);
                apiEvent = new ApiEvent(member, ApiEventEnum.SEARCH_MEMBER, false);
            }
            else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.SEARCH_MEMBER);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Resolves a scanned code that can stand for either a pending member transaction or a member.
     * The reply's searchType picks which object the SEARCH_SCANNED_CODE event carries, so
     * listeners must check the data's type.
     */
    public void searchScannedCode(String code) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.SEARCH_SCANNED_CODE, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.SEARCH_SCANNED_CODE);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.GET);

            api.setURL(ApiConfig.getScannedCodeUrl() + "?code=" + code);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);

                // Only the exact value TRANSACTION_REQUEST_SEARCH yields a transaction; any other
                // searchType is parsed as a member, and a missing key throws.
                if (dataObject.getString(SEARCH_TYPE).equals("TRANSACTION_REQUEST_SEARCH")) {
                    MemberTransactionRequest memberTransactionRequest = null;

                    // Every field except playerId must be present, and a JSON null playerId
                    // becomes Java null. Created and updated times are parsed with the
                    // yyyy-MM-dd'T'HH:mm:ss pattern while expiredTime stays text. The same mapping
                    // is repeated in settleTransactionRequest and getTransactionRequest, so a
                    // change here belongs there too.
                    memberTransactionRequest = new MemberTransactionRequest(
                            dataObject.getString(ID_KEY),
                            dataObject.getString(TRANSACTION_CODE_KEY),
                            dataObject.getInt(TRANSACTION_TYPE_ID_KEY),
                            dataObject.getDouble(AMOUNT_KEY),
                            dataObject.getString(TRANSACTION_MEMBER_ID),
                            !dataObject.isNull(TRANSACTION_PLAYER_ID) ? dataObject.getString(TRANSACTION_PLAYER_ID) : null,
                            dataObject.getInt(STATUS_KEY),
                            dataObject.getString(TRANSACTION_SCORE_TRANSACTION_ID),
                            dataObject.getString(TRANSACTION_REMARK),
                            dataObject.getString(TRANSACTION_APPROVED_BY),
                            dataObject.getString(TRANSACTION_CREATED_BY),
                            ApplicationUtil.convertStringToDate(dataObject.getString(TRANSACTION_CREATED_TIME), "yyyy-MM-dd'T'HH:mm:ss"),
                            ApplicationUtil.convertStringToDate(dataObject.getString(TRANSACTION_UPDATED_TIME), "yyyy-MM-dd'T'HH:mm:ss"),
                            dataObject.getString(TRANSACTION_STATUS_STRING),
                            dataObject.getString(TRANSACTION_MEMBER_USERNAME),
                            dataObject.getString(TRANSACTION_PLAYER_USERNAME),
                            dataObject.getString(TRANSACTION_PLAYER_VENDOR),
                            dataObject.getString(TRANSACTION_EXPIRED_TIME),
                            dataObject.getString(TRANSACTION_TYPE_NAME),
                            dataObject.getString(TAC));

                    apiEvent = new ApiEvent(memberTransactionRequest, ApiEventEnum.SEARCH_SCANNED_CODE, false);
                }
                else
                {
                    // Scanned members skip the is_member check, so credit is always read and
                    // isMember is set true.
                    Member member = extractMember(dataObject, false);
                    apiEvent = new ApiEvent(member, ApiEventEnum.SEARCH_SCANNED_CODE, false);
                }

            }
            else
            {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.SEARCH_SCANNED_CODE);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }
    /**
     * Fetches one agent by an id appended directly to the agent URL and publishes an Agent with
     * region, credit limit and current credit.
     */
    public void searchAgent(String agentId) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.SEARCH_AGENT, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.SEARCH_AGENT);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.GET);

            api.setURL(ApiConfig.getSearchAgentUrl() + agentId);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONArray dataArray = jsonObject.getJSONArray(DATA_KEY);
                // Exactly one row counts as found; an empty array or several matches both end in
                // the No data found error.
                if (dataArray.length() == 1) {
                    JSONObject dataObject = dataArray.getJSONObject(0);
                    Agent agent = new Agent(dataObject.getString(ID_KEY), dataObject.getString(USERNAME_KEY), dataObject.getInt(REGION_ID_KEY), dataObject.getString(REGION_NAME_KEY), dataObject.getDouble(AGENT_CREDIT_LIMIT_KEY), dataObject.getDouble(CREDIT_KEY));
                    apiEvent = new ApiEvent(agent, ApiEventEnum.SEARCH_AGENT, false);
                }
                else
                {
                    // The replaced body is plain text, so extractErrorMessage cannot parse it and
                    // returns it unchanged as the exception message.
                    response.setResponseMessage("No data found");
                    apiEvent = constructedExceptionEvent(response, ApiEventEnum.SEARCH_AGENT);
                }
            }
            else
            {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.SEARCH_AGENT);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Settles a member transaction request. The code, numeric status and shop password go as a
     * form post, and the updated request comes back in the event.
     */
    public void settleTransactionRequest(String code, int status, String password) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.SETTLE_TRANSACTION_REQUEST, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.SETTLE_TRANSACTION_REQUEST);

            ApiExecutor api = new ApiExecutor();
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            api.setContentType(ContentTypeEnum.X_WWW_FORM);
            api.setPostType(PostTypeEnum.POST);
            HashMap<String, String> params = new HashMap<>();
            params.put(TRANSACTION_CODE_KEY, code);
            params.put(STATUS_KEY, String.valueOf(status));
            params.put(PASSWORD_KEY, password);
            api.setParameters(params);
            api.setURL(ApiConfig.getSettleTransactionRequest());
            ApiResponse response = api.execute().get();
            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
                MemberTransactionRequest memberTransactionRequest = null;

                memberTransactionRequest = new MemberTransactionRequest(
                        dataObject.getString(ID_KEY),
                        dataObject.getString(TRANSACTION_CODE_KEY),
                        dataObject.getInt(TRANSACTION_TYPE_ID_KEY),
                        dataObject.getDouble(AMOUNT_KEY),
                        dataObject.getString(TRANSACTION_MEMBER_ID),
                        !dataObject.isNull(TRANSACTION_PLAYER_ID) ? dataObject.getString(TRANSACTION_PLAYER_ID) : null,
                        dataObject.getInt(STATUS_KEY),
                        dataObject.getString(TRANSACTION_SCORE_TRANSACTION_ID),
                        dataObject.getString(TRANSACTION_REMARK),
                        dataObject.getString(TRANSACTION_APPROVED_BY),
                        dataObject.getString(TRANSACTION_CREATED_BY),
                        ApplicationUtil.convertStringToDate(dataObject.getString(TRANSACTION_CREATED_TIME), "yyyy-MM-dd'T'HH:mm:ss"),
                        ApplicationUtil.convertStringToDate(dataObject.getString(TRANSACTION_UPDATED_TIME), "yyyy-MM-dd'T'HH:mm:ss"),
                        dataObject.getString(TRANSACTION_STATUS_STRING),
                        dataObject.getString(TRANSACTION_MEMBER_USERNAME),
                        dataObject.getString(TRANSACTION_PLAYER_USERNAME),
                        dataObject.getString(TRANSACTION_PLAYER_VENDOR),
                        dataObject.getString(TRANSACTION_EXPIRED_TIME),
                        dataObject.getString(TRANSACTION_TYPE_NAME),
                        dataObject.getString(TAC));

                apiEvent = new ApiEvent(memberTransactionRequest, ApiEventEnum.SETTLE_TRANSACTION_REQUEST, false);
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.SETTLE_TRANSACTION_REQUEST);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Reads a transaction request by code and reports it under SETTLE_TRANSACTION_REQUEST, the
     * same event type settleTransactionRequest uses, so listeners for that type receive both.
     */
    public void getTransactionRequest(String code) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.SETTLE_TRANSACTION_REQUEST, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.SETTLE_TRANSACTION_REQUEST);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.GET);

            api.setURL(ApiConfig.getTransactionRequestUrl()+ "?code=" + code);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
                MemberTransactionRequest memberTransactionRequest = null;

                memberTransactionRequest = new MemberTransactionRequest(
                        dataObject.getString(ID_KEY),
                        dataObject.getString(TRANSACTION_CODE_KEY),
                        dataObject.getInt(TRANSACTION_TYPE_ID_KEY),
                        dataObject.getDouble(AMOUNT_KEY),
                        dataObject.getString(TRANSACTION_MEMBER_ID),
                        !dataObject.isNull(TRANSACTION_PLAYER_ID) ? dataObject.getString(TRANSACTION_PLAYER_ID) : null,
                        dataObject.getInt(STATUS_KEY),
                        dataObject.getString(TRANSACTION_SCORE_TRANSACTION_ID),
                        dataObject.getString(TRANSACTION_REMARK),
                        dataObject.getString(TRANSACTION_APPROVED_BY),
                        dataObject.getString(TRANSACTION_CREATED_BY),
                        ApplicationUtil.convertStringToDate(dataObject.getString(TRANSACTION_CREATED_TIME), "yyyy-MM-dd'T'HH:mm:ss"),
                        ApplicationUtil.convertStringToDate(dataObject.getString(TRANSACTION_UPDATED_TIME), "yyyy-MM-dd'T'HH:mm:ss"),
                        dataObject.getString(TRANSACTION_STATUS_STRING),
                        dataObject.getString(TRANSACTION_MEMBER_USERNAME),
                        dataObject.getString(TRANSACTION_PLAYER_USERNAME),
                        dataObject.getString(TRANSACTION_PLAYER_VENDOR),
                        dataObject.getString(TRANSACTION_EXPIRED_TIME),
                        dataObject.getString(TRANSACTION_TYPE_NAME),
                        dataObject.getString(TAC));

                apiEvent = new ApiEvent(memberTransactionRequest, ApiEventEnum.SETTLE_TRANSACTION_REQUEST, false);
            }
            else
            {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.SETTLE_TRANSACTION_REQUEST);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Calls the same endpoint as getTransactionRequest but keeps only the tac string, published as
     * a GET_TRANSACTION_TAC event; tac must be present or getString throws.
     */
    public void getTransactionTAC(String code) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.GET_TRANSACTION_TAC, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.GET_TRANSACTION_TAC);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.GET);

            api.setURL(ApiConfig.getTransactionRequestUrl()+ "?code=" + code);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
                String tac = dataObject.getString(TAC);
                apiEvent = new ApiEvent(tac, ApiEventEnum.GET_TRANSACTION_TAC, false);
            }
            else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.GET_TRANSACTION_TAC);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Reads the logged-in shop, identified by the USER_GUID that login stored. It saves the four
     * permission flags in Config as the strings the server sends and publishes the shop name.
     */
    public void getShopInfo() throws  Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.READ_SHOP, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.READ_SHOP);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.GET);

            api.setURL(ApiConfig.getShopInfoUrl() + "?id=" + Config.getInstance().getStringValue(ConfigEnum.USER_GUID));
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
                JSONObject detailObject = dataObject.getJSONObject(DETAIL_KEY);
                // The flags are only set with setValue; no writeSettings call follows in this
                // method.
                Config.getInstance().setValue(ConfigEnum.CAN_CREATE_MEMBER, detailObject.getString(CAN_CREATE_MEMBER_KEY));
                Config.getInstance().setValue(ConfigEnum.CAN_CREATE_PLAYER, detailObject.getString(CAN_ADD_PLAYER_KEY));
                Config.getInstance().setValue(ConfigEnum.CAN_RELOAD, detailObject.getString(CAN_RELOAD_KEY));
                Config.getInstance().setValue(ConfigEnum.AGENT_RELOAD, detailObject.getString(AGENT_RELOAD_KEY));
                apiEvent = new ApiEvent(detailObject.getString(NAME_KEY), ApiEventEnum.READ_SHOP, false);
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.READ_SHOP);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Checks a member's pin with the server. Both values are URL-encoded as UTF-8, so characters
     * such as & or + cannot split the query. On success the event carries the pin that was
     * checked, not data from the reply.
     */
    public void validateMember(String memID, String pin) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.VERIFY_PIN, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.VERIFY_PIN);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.GET);

            api.setURL(ApiConfig.getMemberAccountValidationUrl() + "?Password=" + URLEncoder.encode(pin, "UTF-8") + "&memID=" + URLEncoder.encode(memID, "UTF-8"));
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                apiEvent = new ApiEvent(pin, ApiEventEnum.VERIFY_PIN, false);
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.VERIFY_PIN);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Loads the bonuses a member is entitled to. The default event holds bonusList and the list is
     * filled in place, so success publishes that same event, while failure replaces it with an
     * error event.
     */
    public void getMemberBonusList(String memberId) throws Exception {
        List<Bonus> bonusList = new ArrayList<>();
        ApiEvent apiEvent = new ApiEvent(bonusList, ApiEventEnum.GET_BONUS_LIST, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.GET_BONUS_LIST);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.GET);

            api.setURL(ApiConfig.getMemberEntitledBonusUrl() + "?MemberId=" + memberId);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
                JSONArray bonus_list = dataObject.getJSONArray(BONUS_LIST_KEY);
                for (int i = 0; i < bonus_list.length(); i++) {
                    JSONObject object = bonus_list.getJSONObject(i);
                    // claimed_date must exist. A JSON null means not yet claimed and becomes null,
                    // and anything else is kept as the server's text.
                    String date = JSONObject.NULL != object.get(CLAIM_DATE_KEY) ? object.getString(CLAIM_DATE_KEY) : null;
                    bonusList.add(new Bonus(object.getInt(PROMOTION_ITEM_ID_KEY), object.getString(BONUS_NAME_KEY), object.getDouble(BONUS_AMOUNT_KEY), date));
                }
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.GET_BONUS_LIST);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Reads a shop's credit limit for the given GUID and stores memberAppUrl in Config along the
     * way; the event carries credit_limit as a double.
     */
    public void getShopLimit(String shopGuid) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.READ_SHOP_LIMIT, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.READ_SHOP_LIMIT);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.GET);

            api.setURL(ApiConfig.getShopLimitUrl() + "?id=" + shopGuid);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
                JSONObject detailObject = dataObject.getJSONObject(DETAIL_KEY);
                Config.getInstance().setValue(ConfigEnum.MEMBER_APP_DOWNLOAD_URL, detailObject.getString("memberAppUrl"));
                apiEvent = new ApiEvent(detailObject.getDouble(CREDIT_LIMIT_KEY), ApiEventEnum.READ_SHOP_LIMIT, false);
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.READ_SHOP_LIMIT);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Lists vendors attached to the shop from data.details.vendor_shops, each with an empty short
     * name. The list is published and also returned, and after a failed request it comes back
     * empty.
     */
    public List<Vendor> getShopVendorList() throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.READ_SHOP_VENDOR, false);
        List<Vendor> vendor = new ArrayList<>();

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.READ_SHOP_VENDOR);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.GET);

            api.setURL(ApiConfig.getShopVendorUrl());
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
                JSONObject detailObject = dataObject.getJSONObject(DETAIL_KEY);
                JSONArray vendorShop = detailObject.getJSONArray(VENDOR_SHOP_KEY);
                for (int i = 0; i < vendorShop.length(); i++) {
                    JSONObject object = vendorShop.getJSONObject(i);

                    vendor.add(new Vendor(object.getString(VENDOR_ID_KEY), object.getString(VENDOR_NAME_KEY), ""));
                }
                apiEvent = new ApiEvent(vendor, ApiEventEnum.READ_SHOP_VENDOR, false);
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.READ_SHOP_VENDOR);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
        return vendor;
    }

    /**
     * Lists vendors for the logged-in user, found by USER_GUID, from a flat data array that
     * includes short names. The list is returned and published in the same way as
     * getShopVendorList.
     */
    public List<Vendor> getShopVendor() throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.READ_SHOP_VENDOR, false);
        List<Vendor> vendor = new ArrayList<>();

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.READ_SHOP_VENDOR);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.GET);

            api.setURL(ApiConfig.getShopFilteredAttachVendorUrl() + "?userId=" + Config.getInstance().getStringValue(ConfigEnum.USER_GUID));
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONArray dataArray = jsonObject.getJSONArray(DATA_KEY);

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject object = dataArray.getJSONObject(i);
                    vendor.add(new Vendor(object.getString("vendorId"), object.getString(VENDOR_NAME_ALT_KEY), object.getString("vendorShortName")));
                }
                apiEvent = new ApiEvent(vendor, ApiEventEnum.READ_SHOP_VENDOR, false);
            }
            else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.READ_SHOP_VENDOR);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
        return vendor;
    }

    /**
     * Loads players grouped by vendor for a user and calls setRetryEnabled(false) for this
     * request. The event holds dataList from the start and is never replaced, so a failed request
     * also publishes it, empty and without an exception.
     */
    public void getPlayersV2(String userId) throws Exception {
        List<Pair<Vendor,List<Player>>> dataList = new ArrayList<>();
        ApiEvent apiEvent = new ApiEvent(dataList, ApiEventEnum.READ_PLAYER_LIST, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.READ_PLAYER_LIST);

            ApiExecutor api = new ApiExecutor();
            api.setRetryEnabled(false);
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.GET);

            api.setURL(ApiConfig.getShopVendorV2() + "?userId=" + userId);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONArray vendorArray = jsonObject.getJSONArray(DATA_KEY);
                for (int i = 0; i < vendorArray.length(); i++) {
                    JSONObject vendorObject = vendorArray.getJSONObject(i);
                    List<Player> playerList = new ArrayList<>();

                    Vendor vendor = new Vendor(vendorObject.getString(ID_KEY), vendorObject.getString(VENDOR_NAME_ALT_KEY), vendorObject.getString("shortName"));
                    // The pair is added before its players are parsed, so a vendor with no listed
                    // players still appears with an empty list.
                    dataList.add(new Pair<>(vendor, playerList));
                    JSONArray playerArray = vendorObject.getJSONArray(PLAYER_KEY);
                    for (int j = 0; j < playerArray.length(); j++) {
                        JSONObject playerObject = playerArray.getJSONObject(j);
                        // This reply carries no score, so each player starts at 0.0.
                        Player player = new Player(playerObject.getString(ID_KEY), 0.0);
                        // Status 1 becomes ACTIVE and 0 becomes BLOCKED; any other status leaves
                        // the player out of the list.
                        if (playerObject.getInt(STATUS_KEY) == 1 || playerObject.getInt(STATUS_KEY) == 0) {
                            player.setUsername(playerObject.getString(USERNAME_KEY));
                            player.setVendor(vendor);
                            playerList.add(player);
                            if (playerObject.getInt(STATUS_KEY) == 1) {
                                player.setStatus(PlayerStatusEnum.ACTIVE);
                            }
                            else {
                                player.setStatus(PlayerStatusEnum.BLOCKED);
                            }
                        }
                    }
                }
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Refreshes the given player in place, querying by its username. The first reply entry equal
     * to it by Player.equals is copied in with update. With no match the player stays as it was
     * and the event still carries it.
     */
    public void getPlayer(Player player) throws Exception {
        ApiEvent apiEvent = new ApiEvent(player, ApiEventEnum.READ_PLAYER, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.READ_PLAYER);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.GET);

            api.setURL(ApiConfig.getPlayerDetailUrl() + "?vendorPlayerId=" + player.getUsername());
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONArray playerData = jsonObject.getJSONArray(DATA_KEY);

                for (int i = 0; i < playerData.length(); i++) {
                    JSONObject detailObject = playerData.getJSONObject(i);
                    // Each entry is parsed with the player's own vendor, because the reply's
                    // vendor is not read.
                    Player playerCompare = extractPlayer(detailObject, player.getVendor());
                    if (player.equals(playerCompare)) {
                        player.update(playerCompare);
                        break;
                    }
                }
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.READ_PLAYER);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Loads one player by id with score, username, vendor and status; disabled true becomes
     * BLOCKED and false becomes ACTIVE.
     */
    public void getPlayerDetailsById(String id) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.READ_PLAYER, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.READ_PLAYER);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.GET);

            api.setURL(ApiConfig.getGetPlayerDetailsById() + "?id=" + id);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject playerDetail = jsonObject.getJSONObject(DATA_KEY);
                // gameScore becomes the player's score and vendorPlayerid becomes its username.
                Player player = new Player(playerDetail.getString(ID_KEY), playerDetail.getDouble("gameScore"));
                player.setUsername(playerDetail.getString("vendorPlayerid"));

                if (playerDetail.getBoolean("disabled")) {
                    player.setStatus(PlayerStatusEnum.BLOCKED);
                }
                else {
                    player.setStatus(PlayerStatusEnum.ACTIVE);
                }

                player.setVendor(new Vendor(playerDetail.getString("vendorId"), playerDetail.getString(VENDOR_NAME_ALT_KEY), playerDetail.getString("vendorShortName")));
                apiEvent = new ApiEvent(player, ApiEventEnum.READ_PLAYER, false);
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.READ_PLAYER);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Creates a player with the given id under a vendor. The reply goes through extractPlayer,
     * which sets status from a (block) marker and strips bracketed tags from the username.
     */
    public void createPlayer(String playerId, Vendor vendor) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.CREATE_PLAYER, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.CREATE_PLAYER);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            Map<String, Object> params = new HashMap<>();
            params.put(ID_KEY, playerId);
            params.put(SELECTED_VENDOR_KEY, vendor.getId());

            api.setURL(ApiConfig.getCreatePlayerUrl());
            api.setJsonParams(params);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
                Player player = extractPlayer(dataObject, vendor);
                apiEvent = new ApiEvent(player, ApiEventEnum.CREATE_PLAYER, false);
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.CREATE_PLAYER);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Creates a player under vendorId and, when initialTopUp is a positive number, sets that score
     * on the new player with a second request. The second request starts only after creation
     * succeeds and uses the player_id the server returns.
     */
    public void createPlayerWithInitialTopUp(String vendorId, String initialTopUp) throws  Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.CREATE_PLAYER, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.CREATE_PLAYER);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            Map<String, Object> params = new HashMap<>();
            params.put(SELECTED_VENDOR_KEY, vendorId);

            api.setURL(ApiConfig.getCreatePlayerUrl());
            api.setJsonParams(params);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                // Parsed only after creation succeeds. An empty string means 0.0 and skips the
                // top-up, while text that is not a number throws NumberFormatException after the
                // player already exists.
                Double amount = (initialTopUp.isEmpty()) ? 0.0 : Double.parseDouble(initialTopUp);
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
                Player player = new Player(dataObject.getString(PLAYER_ID_KEY), 0.0);
                player.setUsername(dataObject.getString(VENDOR_USERNAME_KEY));
                player.setPassword(dataObject.getString(PASSWORD));
                player.setAndroidUrl(dataObject.getString(ANDROID_URL));
                player.setIosUrl(dataObject.getString(IOS_URL));
                player.setCreatedDateTime(dataObject.getString(CREATED_DATE_TIME_KEY));

                // Only a positive amount triggers the set-score call; 0 or a negative amount
                // leaves the score at 0.0.
                if (amount > 0) {
                    api = new ApiExecutor();
                    api.setContentType(ContentTypeEnum.JSON);
                    api.setPostType(PostTypeEnum.POST);
                    params = new HashMap<>();
                    params.put(VENDOR_ID_KEY, vendorId);
                    params.put(PLAYER_ID_KEY,dataObject.getString(PLAYER_ID_KEY));
                    params.put(SCORE_KEY, amount);
                    // confirm_my_id carries the shop's USER_GUID, the same value playerSetScore
                    // sends to the same endpoint.
                    params.put(CONFIRM_MY_ID_KEY_ALT, Config.getInstance().getStringValue(ConfigEnum.USER_GUID));
                    api.setURL(ApiConfig.getPlayerSetScoreUrl());
                    api.setJsonParams(params);
                    api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
                    ApiResponse apiResponse = api.execute().get();
                    if (isRequestSuccess(apiResponse)) {
                        JSONObject scoreObject = new JSONObject(apiResponse.getResponseMessage());
                        JSONObject dataScore = scoreObject.getJSONObject(DATA_KEY);
                        // The score the server reports replaces the initial 0.0.
                        player.setScore(dataScore.getDouble(SCORE_KEY));
                    } else {
                        apiEvent = constructedExceptionEvent(apiResponse, ApiEventEnum.CREATE_PLAYER);
                    }
                }

                apiEvent = new ApiEvent(player, ApiEventEnum.CREATE_PLAYER, false);
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.CREATE_PLAYER);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Toggles a player's blocked state. The request body is the same in both directions; on
     * success the local status is flipped to match, and on failure it is left unchanged. Unless an
     * error replaces it, the event carries the player.
     */
    public void blockOrUnblockPlayer(Player player) throws Exception {
        ApiEvent apiEvent = new ApiEvent(player, ApiEventEnum.BLOCK_OR_UNLOCK_PLAYER, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.BLOCK_OR_UNLOCK_PLAYER);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            Map<String, Object> params = new HashMap<>();
            params.put(PLAYER_ID_KEY, player.getId());
            params.put(SELECTED_VENDOR_KEY, player.getVendor().getId());

            api.setURL(ApiConfig.getBlockPlayerUrl());
            api.setJsonParams(params);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                if (player.isActive()) {
                    player.setStatus(PlayerStatusEnum.BLOCKED);
                } else {
                    player.setStatus(PlayerStatusEnum.ACTIVE);
                }
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.BLOCK_OR_UNLOCK_PLAYER);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Asks the server to reset the password for id. Success publishes an event with no data, and
     * failure publishes an exception event.
     */
    public void resetPassword(String id) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.RESET_PASSWORD, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.RESET_PASSWORD);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            Map<String, Object> params = new HashMap<>();
            params.put(ID_KEY, id);

            api.setURL(ApiConfig.getResetPasswordUrl());
            api.setJsonParams(params);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (!isRequestSuccess(response)) {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.RESET_PASSWORD);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Resets a player's password. The new password and the optional download links and creation
     * time are copied onto the player, and missing links become empty strings.
     */
    public void resetPlayerPassword(String id, Player player) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.RESET_PLAYER_PASSWORD, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.RESET_PLAYER_PASSWORD);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            Map<String, Object> params = new HashMap<>();
            params.put(PLAYER_ID_KEY, player.getId());
            params.put(SELECTED_VENDOR_KEY, player.getVendor().getId());
            params.put(ID_KEY, id);

            api.setURL(ApiConfig.getResetPlayerPasswordUrl());
            api.setJsonParams(params);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
                player.setPassword(dataObject.getString(PASSWORD));
                String androidUrl = dataObject.has(ANDROID_URL) ? dataObject.getString(ANDROID_URL) : "";
                String iosUrl = dataObject.has(IOS_URL) ? dataObject.getString(IOS_URL) : "";
                String createdTime = dataObject.has(CREATED_DATE_TIME_KEY) ? dataObject.getString(CREATED_DATE_TIME_KEY) : "";
                player.setAndroidUrl(androidUrl);
                player.setIosUrl(iosUrl);
                player.setCreatedDateTime(createdTime);
                apiEvent = new ApiEvent(player, ApiEventEnum.RESET_PLAYER_PASSWORD, false);
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.RESET_PLAYER_PASSWORD);
            }


        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Deletes a player on the server. The local Player object is not touched, and success
     * publishes an event with no data.
     */
    public void deletePlayer(Player player) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.DELETE_PLAYER, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.DELETE_PLAYER);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            Map<String, Object> params = new HashMap<>();
            params.put(PLAYER_ID_KEY, player.getId());
            params.put(SELECTED_VENDOR_KEY, player.getVendor().getId());

            api.setURL(ApiConfig.getDeletePlayerUrl());
            api.setJsonParams(params);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (!isRequestSuccess(response)) {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.DELETE_PLAYER);
            }
        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Changes a password using a temporary pin; as with resetPassword, only a failure puts
     * anything into the event.
     */
    public void changePassword(String id,String temporaryPin, String password) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.CHANGE_PASSWORD, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.CHANGE_PASSWORD);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            Map<String, Object> params = new HashMap<>();
            params.put(ID_KEY, id);
            params.put(TEMPORARY_PIN,temporaryPin);
            params.put(PASSWORD, password);

            api.setURL(ApiConfig.getChangePasswordApiUrl());
            api.setJsonParams(params);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (!isRequestSuccess(response)) {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.CHANGE_PASSWORD);
            }
        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }


    /**
     * Claims a member's reward points for the shop. The member id is sent both as MemberId and as
     * id, with the shop GUID as ConfirmMyId, and the reply is read as a PlayerSetScore.
     */
    public void claimReward(Member member, double amount) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.MEMBER_CLAIM_REWARD, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.MEMBER_CLAIM_REWARD);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            Map<String, Object> params = new HashMap<>();
            params.put(REWARD_CLAIMED_KEY, amount);
            params.put(MEMBER_ID_KEY, member.getId());
            params.put(CONFIRM_MY_ID_KEY, Config.getInstance().getStringValue(ConfigEnum.USER_GUID));
            params.put(ID_KEY, member.getId());

            api.setURL(ApiConfig.getMemberClaimRewardUrl());
            api.setJsonParams(params);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
                // All eleven fields must be present or getString/getDouble throws; the same
                // mapping appears in playerSetScore and memberSetCredit.
                PlayerSetScore setScore = new PlayerSetScore(dataObject.getString(MEMBER_ID_KEY_ALT), dataObject.getDouble(SCORE_KEY), dataObject.getString(IP_ADDRESS_KEY_ALT), dataObject.getString(PLAYER_ID_KEY), dataObject.getString(VENDOR_ID_KEY), dataObject.getString(SHOP_ID_KEY), dataObject.getString(CONFIRM_MY_ID_KEY_ALT), dataObject.getString(TRANSACTION_ID_ALT_KEY), dataObject.getString(ID_KEY), dataObject.getString(TRANSACTION_CODE_KEY), dataObject.getString(TRANSACTION_EXPIRED_TIME));
                apiEvent = new ApiEvent(setScore, ApiEventEnum.MEMBER_CLAIM_REWARD, false);
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.MEMBER_CLAIM_REWARD);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Updates a member's phone and card id. On success the values the server stored are copied
     * back onto the same Member, so it reflects any change the server made.
     */
    public void changeMemberDetail(Member member) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.CHANGE_MEMBER_DETAIL, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.CHANGE_MEMBER_DETAIL);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            Map<String, Object> params = new HashMap<>();
            params.put(ID_KEY, member.getId());
            params.put(PHONE_NUMBER_KEY, member.getPhoneNumber());
            params.put(MEMBER_CARD_ID_KEY, member.getMemberId());

            api.setURL(ApiConfig.getChangeMemberDetailUrl());
            api.setJsonParams(params);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
                member.setMemberId(dataObject.getString(MEMBER_CARD_ID_KEY));
                member.setPhoneNumber(dataObject.getString(PHONE_NUMBER_KEY));
                apiEvent = new ApiEvent(member, ApiEventEnum.CHANGE_MEMBER_DETAIL, false);
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.CHANGE_MEMBER_DETAIL);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Sets a score on a player for its vendor. With a member, the member id is sent; without one,
     * the player's password goes as pin and member_id is empty.
     */
    public void playerSetScore(Member member, Player player, double amount) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.PLAYER_SET_SCORE, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.PLAYER_SET_SCORE);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            Map<String, Object> params = new HashMap<>();
            params.put(VENDOR_ID_KEY, player.getVendor().getId());
            params.put(PLAYER_ID_KEY, player.getId());
            params.put(SCORE_KEY, amount);
            params.put(CONFIRM_MY_ID_KEY_ALT, Config.getInstance().getStringValue(ConfigEnum.USER_GUID));
            if (member == null) {
                params.put(PIN_KEY,player.getPassword());
                params.put(MEMBER_ID_KEY_ALT, "");
            }
            else {
                params.put(MEMBER_ID_KEY_ALT, member.getId());
            }

            params.put(MEMBER_ID_KEY_ALT, (member != null) ? member.getId() : "");
            api.setURL(ApiConfig.getPlayerSetScoreUrl());
            api.setJsonParams(params);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
                PlayerSetScore playerSetScore = new PlayerSetScore(dataObject.getString(MEMBER_ID_KEY_ALT), dataObject.getDouble(SCORE_KEY), dataObject.getString(IP_ADDRESS_KEY_ALT), dataObject.getString(PLAYER_ID_KEY), dataObject.getString(VENDOR_ID_KEY), dataObject.getString(SHOP_ID_KEY), dataObject.getString(CONFIRM_MY_ID_KEY_ALT), dataObject.getString(TRANSACTION_ID_ALT_KEY), dataObject.getString(ID_KEY), dataObject.getString(TRANSACTION_CODE_KEY), dataObject.getString(TRANSACTION_EXPIRED_TIME));
                apiEvent = new ApiEvent(playerSetScore, ApiEventEnum.PLAYER_SET_SCORE, false);
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.PLAYER_SET_SCORE);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Reloads credit onto a member from the shop with score and member_id; the reply has the
     * PlayerSetScore shape.
     */
    public void memberSetCredit(Member member, double amount) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.MEMBER_SET_CREDIT, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.MEMBER_SET_CREDIT);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            Map<String, Object> params = new HashMap<>();
            params.put(SCORE_KEY, amount);
            params.put(MEMBER_ID_KEY_ALT, member.getId());

            api.setURL(ApiConfig.getShopReloadCreditUrl());
            api.setJsonParams(params);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
                PlayerSetScore setScore = new PlayerSetScore(dataObject.getString(MEMBER_ID_KEY_ALT), dataObject.getDouble(SCORE_KEY), dataObject.getString(IP_ADDRESS_KEY_ALT), dataObject.getString(PLAYER_ID_KEY), dataObject.getString(VENDOR_ID_KEY), dataObject.getString(SHOP_ID_KEY), dataObject.getString(CONFIRM_MY_ID_KEY_ALT), dataObject.getString(TRANSACTION_ID_ALT_KEY), dataObject.getString(ID_KEY), dataObject.getString(TRANSACTION_CODE_KEY), dataObject.getString(TRANSACTION_EXPIRED_TIME));
                apiEvent = new ApiEvent(setScore, ApiEventEnum.MEMBER_SET_CREDIT, false);
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.MEMBER_SET_CREDIT);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Claims one bonus for a member. The user, promotion id and device IP go in the query string
     * of a POST with no body, and on success the event carries the bonus passed in.
     */
    public void claimBonus(String memberId, Bonus bonus) throws Exception {
        ApiEvent apiEvent = new ApiEvent(bonus, ApiEventEnum.MEMBER_CLAIM_BONUS, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.MEMBER_CLAIM_BONUS);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            api.setURL(ApiConfig.getMemberClaimBonusUrl() + "?userid=" + memberId + "&promotionid=" + bonus.getId() + "&ip=" + ApplicationUtil.getIpAddress());
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (!isRequestSuccess(response)) {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.MEMBER_CLAIM_BONUS);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Sends a credit amount to an agent whose id is appended to the URL; on success the event
     * carries the requested amount.
     */
    public void agentSetCredit(Agent agent, double amount) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.AGENT_SET_CREDIT, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.AGENT_SET_CREDIT);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            Map<String, Object> params = new HashMap<>();
            params.put(AMOUNT_KEY, amount);

            api.setURL(ApiConfig.getAgentSetCreditUrl() + agent.getId());
            api.setJsonParams(params);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                // Read only to require a data object: a reply without one throws JSONException
                // here.
                jsonObject.getJSONObject(DATA_KEY);
                apiEvent = new ApiEvent(amount, ApiEventEnum.AGENT_SET_CREDIT, false);
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.AGENT_SET_CREDIT);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Loads set-score records for the logged-in shop over the last day, optionally for one player
     * id. Rows go into the list the default event already holds.
     */
    public void getSetScoreReport(String pid) throws Exception {
        List<SetScoreReportObject> setScoreRpList = new ArrayList<>();
        ApiEvent apiEvent = new ApiEvent(setScoreRpList, ApiEventEnum.MEMBER_SET_SCORE_REPORT, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.MEMBER_SET_SCORE_REPORT);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            Calendar cal = Calendar.getInstance();
            // The start is this moment one day ago, e.g. a call at 10:00 covers 10:00 the previous
            // day up to now.
            cal.add(Calendar.DATE, -1);

            Map<String, Object> params = new HashMap<>();
            params.put(START_DATE_KEY, ApplicationUtil.convertDateToString(cal.getTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
            params.put(END_DATE_KEY, ApplicationUtil.getCurrentTimeComplete());

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(Config.getInstance().getStringValue(ConfigEnum.USER_GUID));
            params.put(OPERATED_SHOP_KEY, jsonArray);

            // A null or empty pid leaves the filter out, so every player of the shop is included.
            if (pid != null && !pid.isEmpty()) {
                params.put(PLAYER_ID_KEY_ALT, pid);
            }

            // Page and size are fixed in the query, so at most 20 rows come back.
            api.setURL(ApiConfig.getSetScoreReportUrl() + "?pagenum=1&pagesize=20");
            api.setJsonParams(params);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONArray dataArray = jsonObject.getJSONArray(DATA_KEY);

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    // Each row needs all seven fields, and creation_date is parsed with the
                    // yyyy-MM-dd'T'HH:mm:ss pattern.
                    SetScoreReportObject setScoreReport = new SetScoreReportObject(dataObject.getString(MEMBERSHIP_KEY), dataObject.getString(PHONE_KEY), dataObject.getString(PLAYER_ID_KEY), dataObject.getString(VENDOR_KEY), dataObject.getString(STATUS_KEY), ApplicationUtil.convertStringToDate(dataObject.getString(CREATION_DATE_KEY), "yyyy-MM-dd'T'HH:mm:ss"), dataObject.getDouble(SCORE_KEY));
                    setScoreRpList.add(setScoreReport);
                }
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.MEMBER_SET_SCORE_REPORT);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Pages the shop credit-limit request log, optionally filtered by date range and status text.
     * It publishes a Pair of total count and the page's rows.
     */
    public void getCreditLimitRequestLog(Date startDate, Date endDate, String search, int pageNumber) throws Exception {

        // Offset of 10 rows per page counted from page 1: page 1 gives 0 and page 3 gives 20,
        // while page 0 or below gives 0.
        int count = pageNumber > 1 ? (pageNumber - 1) * 10 : 0;
        // Page 1 and up ask for 10 rows; page 0 or below asks for 1, so page 0 sends StartCount 0
        // and PageSize 1.
        int pageSize = pageNumber > 0 ? 10 : 1;

        // Until a reply arrives, the first element holds the offset rather than a total.
        Pair<Integer,List<CreditLimitObject>> creditLimitList = new Pair<>(count,new ArrayList<CreditLimitObject>());
        ApiEvent apiEvent = new ApiEvent(creditLimitList, ApiEventEnum.CREDIT_LIMIT_REQUEST_LOG, false);
        List<CreditLimitObject> creditLimitRows = creditLimitList.getSecond();

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.CREDIT_LIMIT_REQUEST_LOG);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            Map<String, Object> params = new HashMap<String, Object>();
            // Page n (from 1) of 10 rows; page 0 (the pending check) asks the newest row alone. The server's "totalCount" goes into
            // the pair's first element.
            params.put("StartCount", count);
            params.put("PageSize", pageSize);
            // A null date sends an empty string. Otherwise the start date is pinned to the
            // beginning of its day and the end date to its last second, so both end days are
            // covered whole.
            params.put(START_DATE_KEY, startDate == null ? "" : ApplicationUtil.convertDateToString(startDate, "yyyy-MM-dd'T'00:00:00.SSS'Z'"));
            params.put(END_DATE_KEY, endDate == null ? "" : ApplicationUtil.convertDateToString(endDate, "yyyy-MM-dd'T'23:59:59.SSS'Z'"));
            params.put(STATUS_KEY, search == null ? "" : search);

            api.setJsonParams(params);
            api.setURL(ApiConfig.getShopCreditLimitLog());
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                // The reply nests both the row array and totalCount inside the outer data object.
                JSONObject jsonObject = new JSONObject(response.getResponseMessage()).getJSONObject("data");
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                creditLimitList.setFirst(jsonObject.getInt("totalCount"));

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject dataObject = jsonArray.getJSONObject(i);
                    CreditLimitObject creditLimit =
                            new CreditLimitObject(
                                dataObject.getInt("status")
                                ,dataObject.getString("statusName")
                                ,dataObject.getDouble("shopLimit")
                                ,ApplicationUtil.convertStringToDate(dataObject.getString("date"),"yyyy-MM-dd'T'HH:mm:ss")
                                ,dataObject.getString("shopName")
                                ,dataObject.getString("managerName")
                            );
                    creditLimit.setId(dataObject.getInt(ID_KEY));
                    creditLimitRows.add(creditLimit);
                }
            }
            else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.CREDIT_LIMIT_REQUEST_LOG);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Approves or rejects a credit-limit request, sending the decision and request id in the query
     * string; success publishes an event with no data.
     */
    public void approveOrRejectCreditLimitRequest(int approveOrReject, int requestId) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.CREDIT_LIMIT_APPROVAL, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.CREDIT_LIMIT_APPROVAL);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            api.setURL(ApiConfig.approveOrRejectShopCreditLimit()+"?status="+approveOrReject+"&id="+requestId);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (!isRequestSuccess(response)) {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.CREDIT_LIMIT_APPROVAL);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Pages the agent commission report for the shop between two whole days, 10 rows per page. The
     * event's Pair receives the count and the rows.
     */
    public void getAgentCommissionReport(Date startDate, Date endDate, int pageNumber) throws Exception {

        Pair<Integer,List<CommissionReportObject>> data = new Pair<>(0,new ArrayList<CommissionReportObject>());

        ApiEvent apiEvent = new ApiEvent(data, ApiEventEnum.AGENT_COMMISSION_REPORT, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.AGENT_COMMISSION_REPORT);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            Map<String, Object> params = new HashMap<>();
            params.put(START_DATE_KEY, ApplicationUtil.convertDateToString(startDate, "yyyy-MM-dd'T'00:00:00.SSS'Z'"));
            params.put(END_DATE_KEY, ApplicationUtil.convertDateToString(endDate, "yyyy-MM-dd'T'23:59:59.SSS'Z'"));

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(Config.getInstance().getStringValue(ConfigEnum.USER_GUID));
            params.put(OPERATED_SHOP_KEY, jsonArray);

            // pageNumber goes out as given, unlike getCreditLimitRequestLog, which turns its page
            // into an offset.
            api.setURL(ApiConfig.getAgentCommissionReportUrl()+ "?pagenum=" +pageNumber+ "&pagesize=10");
            api.setJsonParams(params);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONArray dataArray = new JSONObject(response.getResponseMessage()).getJSONArray(DATA_KEY);
                // count sits at the top level of the reply beside the data array, so the body is
                // parsed a second time to read it.
                data.setFirst(new JSONObject(response.getResponseMessage()).getInt(COUNT_KEY));
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    // Rows are read with Id capitalised and the initial score limit under
                    // INITIAL_SCORE_LIMIT_KEY as written.
                    CommissionReportObject commissionReport = new CommissionReportObject(dataObject.getString(MEMBERSHIP_KEY), dataObject.getString(ID_ALT_KEY), dataObject.getString(PHONE_KEY), dataObject.getString(PLAYER_ID_KEY), dataObject.getString(VENDOR_KEY), dataObject.getString(STATUS_KEY), ApplicationUtil.convertStringToDate(dataObject.getString(CREATION_DATE_KEY), "yyyy-MM-dd'T'HH:mm:ss"), dataObject.getDouble(SCORE_KEY), dataObject.getDouble(INITIAL_SCORE_LIMIT_KEY));
                    data.getSecond().add(commissionReport);
                }
            }
            else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.AGENT_COMMISSION_REPORT);
            }
        } finally {
                ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Loads the withdrawal lines behind one rollover entry. Each row gives date, vendor player id,
     * amount, percentage and credited profit.
     */
    public void  getAgentCommissionDetailReport(String rollOverId) throws Exception {
        List<CommissionDetailReportObject> commissionDetailList = new ArrayList<>();
        ApiEvent apiEvent = new ApiEvent(commissionDetailList, ApiEventEnum.AGENT_COMMISSION_DETAIL_REPORT, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.AGENT_COMMISSION_DETAIL_REPORT);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.GET);

            api.setURL(ApiConfig.getAgentCommissionDetailReportUrl(rollOverId));
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONArray jsonArray = new JSONObject(response.getResponseMessage()).getJSONArray(DATA_KEY);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject dataObject = jsonArray.getJSONObject(i);
                    CommissionDetailReportObject commissionDetailReport = new CommissionDetailReportObject(ApplicationUtil.convertStringToDate(dataObject.getString(WITHDRAWAL_DATE_KEY), "yyyy-MM-dd'T'HH:mm:ss"), dataObject.getString(VENDOR_PLAYER_ID_KEY), dataObject.getDouble(WITHDRAWAL_AMOUNT_KEY), dataObject.getDouble(PERCENTAGE_KEY), dataObject.getDouble(PROFIT_KEY));
                    commissionDetailList.add(commissionDetailReport);
                }
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.AGENT_COMMISSION_DETAIL_REPORT);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Creates a member from card id and phone. Success replaces the event data with the member
     * built from the reply and failure with an error, so the passed Member is published only if
     * something throws first.
     */
    public void createMember(Member member) throws Exception {
        ApiEvent apiEvent = new ApiEvent(member, ApiEventEnum.CREATE_MEMBER, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.CREATE_MEMBER);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);

            Map<String, Object> params = new HashMap<>();
            params.put(MEMBER_CARD_ID_KEY, member.getMemberId());
            params.put(PHONE_NUMBER_KEY, member.getPhoneNumber());

            api.setURL(ApiConfig.getCreateMemberUrl());
            api.setJsonParams(params);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
                // No is_member check here, so the new member gets credit and isMember true.
                Member createdMember = extractMember(dataObject, false);
                apiEvent = new ApiEvent(createdMember, ApiEventEnum.CREATE_MEMBER, false);
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.CREATE_MEMBER);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Sends shop feedback as a form post. The event's data is false until the server confirms,
     * then true.
     */
    public void shopSubmitFeedback(Date date, String location, String additional) throws Exception {
        ApiEvent apiEvent = new ApiEvent(false, ApiEventEnum.SHOP_SUBMIT_FEEDBACK, false);

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
            // The time of day comes from now, not from date, e.g. a date on one day submitted at
            // 14:05:09 sends that day followed by 14:05:09.
            String timeOfDay = sdf.format(new Date());
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.SHOP_SUBMIT_FEEDBACK);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.X_WWW_FORM);
            api.setPostType(PostTypeEnum.POST);

            HashMap<String, String> params = new HashMap<>();
            params.put(OCCUR_TIME, ApplicationUtil.convertDateToString(date, "yyyy-MM-dd ") + timeOfDay);
            params.put(LOCATION, location);
            params.put(ADDITIONAL, additional);

            api.setParameters(params);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            api.setURL(ApiConfig.getShopFeedbackUrl());
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                apiEvent = new ApiEvent(true, ApiEventEnum.SHOP_SUBMIT_FEEDBACK, false);
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.SHOP_SUBMIT_FEEDBACK);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Loads page 1 of the players the shop created, 10 rows. playerId and vendorId arrive as
     * numbers and are turned into strings, and createdAt is optional.
     */
    public void getPlayerCreationHistory() throws Exception {
        List<Player> players = new ArrayList<>();
        ApiEvent apiEvent = new ApiEvent(players, ApiEventEnum.PLAYER_CREATION_HISTORY, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.PLAYER_CREATION_HISTORY);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.GET);

            api.setURL(ApiConfig.getShopPlayerCreationUrl() + "?pagenum=1&pagesize=10");
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
                JSONArray dataArray = dataObject.getJSONArray(DATA_KEY);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject playerObject = dataArray.getJSONObject(i);
                    Player player = new Player(String.valueOf(playerObject.getInt("playerId")));
                    player.setUsername(playerObject.getString(USERNAME_KEY));
                    player.setCreatedDateTime(playerObject.has("createdAt") ? playerObject.getString("createdAt") : "");
                    player.setVendor(new Vendor(String.valueOf(playerObject.getInt("vendorId")), playerObject.getString(VENDOR_NAME_ALT_KEY), playerObject.getString("vendorShortName")));
                    players.add(player);
                }
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.PLAYER_CREATION_HISTORY);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Loads the sub-categories of one service category with the external token and merges them
     * into the engine. Images are downloaded only for sub-categories that are new or whose
     * updated_at changed, and the call waits for those downloads before finishing.
     */
    public void loadSubCategoryList(int categoryId, ServiceCategoryEngine engine) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.CATEGORY_RETRIEVING, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.CATEGORY_RETRIEVING);

            String url = ApiConfig.getReadSubCategoryUrl() + "/" + String.valueOf(categoryId);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.GET);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.EXTERNAL_TOKEN));
            api.setURL(url);
            ApiResponse response = api.execute().get();
            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONArray dataArray = jsonObject.getJSONArray(DATA_KEY);
                int waitImageComplete = 0;

                // Resets the image engine before any image of this batch is queued.
                _imageEngine.init();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    Pair<Boolean, ServiceSubCategory> result = readSubCategoryFromJsonObject(dataObject);
                    // result.getFirst() is the needs-update flag; the engine returns the instance
                    // it keeps, and that instance is the one that receives the image.
                    ServiceSubCategory subCategory = engine.replaceOrAddCurrentSubCategory(result.getSecond(), result.getFirst());
                    if (result.getFirst()) {
                        ++waitImageComplete;
                        _imageEngine.acquireProductImage(subCategory.getSubCategoryImageUrl(), subCategory);
                    }
                }
                // Set after queuing so the count covers every request, e.g. 5 rows of which 2
                // changed gives 2; waitExecutorComplete then blocks until those images finish.
                _imageEngine.setExpectedImageCount(waitImageComplete);
                _imageEngine.waitExecutorComplete();

            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.CATEGORY_RETRIEVING);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Loads the top-level service categories with the external token and refreshes images for new
     * or changed ones, in the same init, acquire, count, wait order as loadSubCategoryList.
     */
    public void getServiceCategoryList(ServiceCategoryEngine engine) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.SERVICE_CATEGORY_RETRIEVING, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.SERVICE_CATEGORY_RETRIEVING);

            String url = ApiConfig.getReadCategoryUrl();
            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.GET);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.EXTERNAL_TOKEN));
            api.setURL(url);

            ApiResponse response = api.execute().get();
            if (isRequestSuccess(response)) {
                _imageEngine.init();

                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONArray dataArray = jsonObject.getJSONArray(DATA_KEY);
                int waitImageComplete = 0;

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    Pair<Boolean, ServiceCategory> result = readCategoryFromJsonObject(dataObject);
                    ServiceCategory category = engine.replaceOrAddCategory(result.getSecond(), result.getFirst());
                    if (result.getFirst()) {
                        ++waitImageComplete;
                        _imageEngine.acquireProductImage(category.getCategoryUrl(), category);
                    }
                }
                _imageEngine.setExpectedImageCount(waitImageComplete);
                _imageEngine.waitExecutorComplete();

            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.SERVICE_CATEGORY_RETRIEVING);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Loads the services of one sub-category id. It stores the selection_text labels on the
     * sub-category, then builds a service list for each PIN, ETU or PMT block present in the
     * reply.
     */
    public void loadServiceList(int id, ServiceCategoryEngine engine) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.SERVICE_RETRIEVING, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.SERVICE_RETRIEVING);

            String url = ApiConfig.getReadServiceCategoryUrl() + "/" + String.valueOf(id);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.GET);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.EXTERNAL_TOKEN));
            api.setURL(url);

            ApiResponse response = api.execute().get();

            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);

                String serviceCategory = dataObject.getString(SERVICE_CATEGORY_KEY);
                // selection_text is an array of labels, copied into optionTag in order.
                JSONArray selectionText = dataObject.getJSONArray(SELECTION_TEXT_KEY);
                String[] optionTag = new String[selectionText.length()];
                for (int i = 0; i < selectionText.length(); i++) {
                    optionTag[i] = selectionText.getString(i);
                }
                // Relies on the engine already holding a sub-category with this id; a null here
                // would make the next call throw.
                ServiceSubCategory subCategory = engine.getServiceSubCategoryById(id);
                subCategory.tempSetServiceType(optionTag);

                // Each type is added only if its lowercased type name is a key of data; absent
                // types add nothing.
                if (dataObject.has(ServiceTypeEnum.PIN.getType().toLowerCase())) {
                    extractService(dataObject, ServiceTypeEnum.PIN, engine, id, serviceCategory);
                }
                if (dataObject.has(ServiceTypeEnum.ETU.getType().toLowerCase())) {
                    extractService(dataObject, ServiceTypeEnum.ETU, engine, id, serviceCategory);
                }
                if (dataObject.has(ServiceTypeEnum.PMT.getType().toLowerCase())) {
                    extractService(dataObject, ServiceTypeEnum.PMT, engine, id, serviceCategory);
                }

            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.SERVICE_RETRIEVING);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Builds one ServiceList for the given tag from the matching block of data and hands it to the
     * sub-category with id serviceId. Each service needs ssc_id, id, name, both denomination
     * bounds, a product code and both cent bounds, and every service gets the shared
     * service_category text. Any JSON error propagates to loadServiceList, whose finally still
     * publishes its event.
     */
    private void extractService(JSONObject dataObject, ServiceTypeEnum tag, ServiceCategoryEngine engine, int serviceId, String serviceCategory) throws Exception {
        try {
            ServiceList serviceList = new ServiceList();
            serviceList.setTag(tag);
            // The type block is fetched by the name ServiceTypeEnum maps from the tag's id, and
            // its services array is required.
            JSONObject typeObject = dataObject.getJSONObject(ServiceTypeEnum.getNameById(tag.getId()));
            JSONArray serviceObject = typeObject.getJSONArray(SERVICE_KEY);

            for (int i = 0; i < serviceObject.length(); i++) {
                JSONObject itemObject = serviceObject.getJSONObject(i);

                Service service = null;

                if (itemObject != null) {
                    service = new Service(itemObject.getInt(SUB_CATEGORY_ID_KEY)
                            , itemObject.getInt(ID_KEY)
                            , itemObject.getString(SERVICE_NAME_KEY)
                            , itemObject.getDouble(MIN_DENOM_KEY)
                            , itemObject.getDouble(MAX_DENOM_KEY)
                            , itemObject.getString(PRODUCT_CODE_KEY)
                            , itemObject.getInt(MIN_AMOUNT_CENTS_KEY)
                            , itemObject.getInt(MAX_AMOUNT_CENTS_KEY)
                            , serviceCategory
                    );

                    serviceList.getServiceList().add(service);
                }
            }

            // input is optional. When present, both phone_number and account_number must exist,
            // and each enables its option only when it equals ENABLED_VALUE, so 0 or any other
            // value leaves that option off.
            if (typeObject.has(INPUT_KEY)) {
                JSONObject optionObject = typeObject.getJSONObject(INPUT_KEY);
                if (optionObject != null) {
                    boolean isPhoneActive = optionObject.getString(PHONE_NUMBER_KEY).equals(ENABLED_VALUE);
                    boolean isAccountActive = optionObject.getString(ACCOUNT_NUMBER_KEY).equals(ENABLED_VALUE);
                    if (isPhoneActive) {
                        serviceList.addToAvailableOptions(ServiceOptionEnum.PHONE);
                    }
                    if (isAccountActive) {
                        serviceList.addToAvailableOptions(ServiceOptionEnum.ACCOUNT);
                    }
                }
            }

            ServiceSubCategory currentSubCategory = engine.getServiceSubCategoryById(serviceId);
            currentSubCategory.addToServiceList(serviceList);

        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Pays for a service through the external service with a form post, mutating and returning the
     * given transaction. The transaction is also the event data, so listeners see that same
     * object.
     */
    public ServiceTransaction epayPayment(int serviceId, ServiceTransaction transaction) throws Exception {
        ApiEvent apiEvent = new ApiEvent(transaction, ApiEventEnum.SERVICE_CHECKOUT, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.SERVICE_CHECKOUT);

            ApiExecutor api = new ApiExecutor();
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.EXTERNAL_TOKEN));
            api.setContentType(ContentTypeEnum.X_WWW_FORM);
            api.setPostType(PostTypeEnum.POST);
            HashMap<String, String> params = new HashMap<>();
            // initial_amount is sent as the double's plain text, while amount goes in whole cents.
            params.put(INITIAL_AMOUNT_KEY, String.valueOf(transaction.getInitialAmount()));
            // The amount goes out in whole cents, truncated toward zero from its decimal form, so 12.5 becomes
            // 1250 and any fraction of a cent is dropped.
            params.put(AMOUNT_KEY, String.valueOf(new BigDecimal(String.valueOf(transaction.getAmount())).movePointRight(2).intValue()));
            params.put(MACHINE_ID_KEY, Config.getInstance().getStringValue(ConfigEnum.EXTERNAL_MACHINE_ID));
            params.put(SERVICE_ID_KEY, String.valueOf(serviceId));
            params.put(TYPE_KEY, transaction.getType().toUpperCase());
            // Every type except pin, compared ignoring case, sends account_no; pin purchases send
            // no account.
            if (!transaction.getType().toUpperCase().equals(SERVICE_TYPE_PIN.toUpperCase())) {
                params.put(ACCOUNT_NO_KEY, transaction.getAccountNo());
            }
            api.setParameters(params);
            api.setURL(ApiConfig.getEpayTransactionUrl());
            ApiResponse response = api.execute().get();
            if (isRequestSuccess(response)) {
                JSONObject jsonObject = new JSONObject(response.getResponseMessage());
                JSONObject dataObject = jsonObject.getJSONObject(DATA_KEY);
                // A reply that passes isRequestSuccess can still carry response_code, which marks
                // the payment failed. Without it, details and trans_ref are required, plus pin and
                // pin_expiry for pin purchases.
                if (!dataObject.has(RESPONSE_CODE_KEY)) {
                    transaction.setSuccessful(true);
                    transaction.setDetails(dataObject.getString(DETAILS_KEY));
                    transaction.setTransRef(dataObject.getString(TRANS_REF_KEY));
                    if (transaction.getType().toUpperCase().equals(SERVICE_TYPE_PIN.toUpperCase())) {
                        transaction.setPin(dataObject.getString(PIN_KEY));
                        transaction.setPinExpiry(dataObject.getString(PIN_EXPIRY_KEY));
                    }
                } else {
                    transaction.setSuccessful(false);
                }
            } else {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.SERVICE_CHECKOUT);
            }

        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
        // Returned after the event is published, with the success flag and reply fields filled
        // when the reply was read.
        return transaction;
    }

    /**
     * Cancels a pending login approval; requestId comes from the LoginUserRequest that login
     * publishes on code 102, and Status is always 2.
     */
    public void cancelLoginRequest(int requestId) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, ApiEventEnum.CANCEL_LOGIN, false);

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.CANCEL_LOGIN);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.JSON);
            api.setPostType(PostTypeEnum.POST);
            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            api.setURL(ApiConfig.getCancelLoginRequestUrl()+"?Id="+requestId+"&Status=2");
            ApiResponse response = api.execute().get();
            if (!isRequestSuccess(response)) {
                apiEvent = constructedExceptionEvent(response, ApiEventEnum.CANCEL_LOGIN);
            }
        } finally {
            ApiObservable.getInstance().stateChangedWithCompletedEvent(apiEvent);
        }
    }

    /**
     * Sends a shop emergency alert and ignores the reply. Listeners get stateChangedEnd with no
     * ApiEvent, so no success or error is reported.
     */
    public void triggerEmergencyNotification() throws Exception {

        try {
            ApiObservable.getInstance().stateChangedBegin(null, ApiEventEnum.SHOP_EMERGENCY);

            ApiExecutor api = new ApiExecutor();
            api.setContentType(ContentTypeEnum.X_WWW_FORM);
            api.setPostType(PostTypeEnum.POST);

            api.setAuthToken(Config.getInstance().getStringValue(ConfigEnum.USER_TOKEN));
            api.setURL(ApiConfig.getShopEmergencyUrl());
            api.execute().get();
        } finally {
            ApiObservable.getInstance().stateChangedEnd(null, ApiEventEnum.SHOP_EMERGENCY);
        }
    }

    /**
     * Builds a ServiceCategory from one row, with the image URL formed from the image domain
     * followed by sc_img. It flags the category for update when the engine has none with this id
     * or when its last updated time differs from updated_at, ignoring case.
     */
    private Pair<Boolean, ServiceCategory> readCategoryFromJsonObject(JSONObject dataObject) throws JSONException {

        ServiceCategory category = new ServiceCategory(
                dataObject.getInt(ID_KEY)
                , dataObject.getString(CATEGORY_CODE_KEY)
                , dataObject.getString(CATEGORY_NAME_KEY)
                , dataObject.getInt(STATUS_KEY)
                , ApiConfig.getReadImageDomain() + dataObject.getString(CATEGORY_IMAGE_KEY)
        );

        category.setUpdatedAtTime(dataObject.getString(UPDATED_AT_KEY));

        ServiceCategory existingCategory = ServiceCategoryEngine.getInstance().getServiceCategoryById(category.getCategoryId());
        // A null from the engine counts as new; equal timestamps mean the cached category and its
        // image can stay.
        boolean needsUpdate = existingCategory != null ? !existingCategory.getLastUpdatedTime().equalsIgnoreCase(category.getLastUpdatedTime()): true;

        return new Pair<>(needsUpdate, category);
    }

    /**
     * Applies the same merge rule as readCategoryFromJsonObject to a sub-category row, taking the
     * image path from img.
     */
    private Pair<Boolean, ServiceSubCategory> readSubCategoryFromJsonObject(JSONObject dataObject) throws JSONException {

        ServiceSubCategory subCategory = new ServiceSubCategory();
        subCategory.setCategoryId(dataObject.getInt(CATEGORY_ID_KEY));
        subCategory.setSubCategoryId(dataObject.getInt(ID_KEY));
        subCategory.setSubCategoryImageUrl(ApiConfig.getReadImageDomain() + dataObject.getString(IMAGE_KEY));
        subCategory.setSubCategoryStatus(dataObject.getInt(STATUS_KEY));
        subCategory.setSubCategoryName(dataObject.getString(SUB_CATEGORY_NAME_KEY));
        subCategory.setSubCategoryStatus(dataObject.getInt(STATUS_KEY));
        subCategory.setLastUpdatedTime(dataObject.getString(UPDATED_AT_KEY));

        ServiceSubCategory existingSubCategory = ServiceCategoryEngine.getInstance().getServiceSubCategoryById(subCategory.getSubCategoryId());
        boolean needsUpdate = existingSubCategory != null ? !existingSubCategory.getLastUpdatedTime().equalsIgnoreCase(subCategory.getLastUpdatedTime()): true;

        return new Pair<>(needsUpdate, subCategory);
    }

    /**
     * Turns a failed response into an event carrying an ApiException. A 404 gets the app's generic
     * unexpected-error text, a 401 also marks the event fatal, and any other code uses the
     * server's error text.
     */
    private ApiEvent constructedExceptionEvent(ApiResponse response, ApiEventEnum eventEnum) throws Exception {
        ApiEvent apiEvent = new ApiEvent(null, eventEnum, false, false);
        if (response.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            apiEvent.setException(new ApiException(_context.getResources().getString(R.string.res_unexpected_error)));
        } else {
            if (response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                apiEvent.setFatalError();
            }
            apiEvent.setException(new ApiException(extractErrorMessage(response.getResponseMessage())));
        }
        return apiEvent;
    }

    /**
     * Pulls error text from a JSON body: message first, then error_description, else the raw body
     * unchanged. For example {"error_description":"expired"} gives expired, and plain text stays
     * as it is.
     */
    private String extractErrorMessage(String errorMessage) throws JSONException {
        try {
            errorMessage = new JSONObject(errorMessage).getString(RESPONSE_ERROR_MESSAGE_KEY_COMMON);
        } catch (Exception e) {
            try {
                errorMessage = new JSONObject(errorMessage).getString(RESPONSE_ERROR_MESSAGE_KEY);
            } catch (Exception ex) {
            }
        }
        return errorMessage;
    }

    /**
     * Success needs both the response's own flag and the body's success field. For example a
     * successful response with {"success":false} is a failure, while a body that is not JSON or
     * has no success key leaves the response's flag alone.
     */
    private boolean isRequestSuccess(ApiResponse response) {
        boolean isRequestSuccess = response.isRequestSuccess();
        try {
            // getString turns a JSON boolean into its text, and Boolean.valueOf treats only true,
            // in any case, as true.
            Boolean isSuccess = Boolean.valueOf(new JSONObject(response.getResponseMessage()).getString(RESPONSE_STATUS_KEY));
            isRequestSuccess = isRequestSuccess && isSuccess.booleanValue();
        } catch (Exception e) {
        }
        return isRequestSuccess;
    }

    /**
     * Builds a Member from id, card id, phone and reward points. When verification is asked for,
     * credit and isMember are set only if is_member is true; without it they are always set.
     * temporary_pin must be present in both cases.
     */
    private Member extractMember(JSONObject dataObject, boolean isNeedConditionToVerify) throws JSONException {
        Member member = new Member(dataObject.getString(ID_KEY), dataObject.getString(MEMBER_CARD_ID_KEY), dataObject.getString(PHONE_NUMBER_KEY));
        member.setRewardedPoint(dataObject.getDouble(TOTAL_REWARD_POINT_KEY));

        if (!isNeedConditionToVerify || dataObject.getBoolean("is_member")) {
            member.setMemberCredit(dataObject.getDouble(TOTAL_CREDIT_KEY));
            member.setIsMember(true);
        }

        member.setTemporaryPin(dataObject.getString(TEMPORARY_PIN));

        return member;
    }

    /**
     * Builds a Player from player_id and wallet_balance, and the vendor username decides status:
     * any (block) marker, in any case, makes the player BLOCKED. Password, download links and
     * creation time are optional and default to empty strings.
     */
    private Player extractPlayer(JSONObject dataObject, Vendor vendor) throws JSONException {
        String vendorUsername = dataObject.getString(VENDOR_USERNAME_KEY);
        Player player = new Player(dataObject.getString(PLAYER_ID_KEY), dataObject.getDouble(WALLET_BALANCE_KEY));
        if (vendorUsername.toLowerCase().contains("(block)")) {
            player.setStatus(PlayerStatusEnum.BLOCKED);
        } else {
            player.setStatus(PlayerStatusEnum.ACTIVE);
        }
        player.setVendor(vendor);
        // Removes the exact (Block) tag, then everything from the first ( to the last ), then
        // trims. For example ab12 (Block) gives ab12, and ab(x)cd(y) gives ab.
        player.setUsername(vendorUsername.replace("(Block)", "").replaceAll("\\(.*\\)", "").trim());
        player.setPassword(dataObject.has(PASSWORD) ?dataObject.getString(PASSWORD) : "");
        String androidUrl = dataObject.has(ANDROID_URL) ? dataObject.getString(ANDROID_URL) : "";
        String iosUrl = dataObject.has(IOS_URL) ? dataObject.getString(IOS_URL) : "";
        String createdTime = dataObject.has(CREATED_DATE_TIME_KEY) ? dataObject.getString(CREATED_DATE_TIME_KEY) : "";
        player.setAndroidUrl(androidUrl);
        player.setIosUrl(iosUrl);
        player.setCreatedDateTime(createdTime);
        return player;
    }
}
