/*
 * Builds absolute endpoint URLs for the backend services by joining a base address with a fixed
 * path. Each base address comes from a JVM system property and falls back to a built-in default:
 * one for the primary API host, one for an external services host and one for the image host.
 * Every getter keeps no state beyond these static strings and returns a new concatenation, so
 * callers just pick the getter for the endpoint they need. Only the commission detail getter takes
 * an argument and adds a query parameter.
 */
package com.vallanor.Backend.Api;

public class ApiConfig {

    /**
     * Read once when the class is initialised, so setting epay.api.url after any member of this
     * class has been used has no effect. No slash is trimmed or added, so a configured base ending
     * in / joined with /Member/CreateMember gives a double slash.
     */
    private static final String API_DOMAIN_PATH = System.getProperty("epay.api.url", "http://api.primary.example");

    private static final String API_LOGIN = "/oauth2/token";

    private static final String API_VALIDATE_MEMBER_CREDENTIAL = "/Member/ValidateMember";

    private static final String API_SEARCH_MEMBER = "/Member/SearchForMember";

    private static final String API_GET_PLAYER_DETAIL = "/Player/GetPlayer";

    private static final String API_CREATE_PLAYER = "/Player/CreatePlayer";

    private static final String API_GET_SCANNED_CODE = "/member/ScanQRCode";

    private static final String API_DELETE_PLAYER = "/Player/DeletePlayer";

    private static final String API_RESET_PLAYER_PASSWORD = "/Player/ResetPlayerPassword";

    private static final String API_PLAYER_SET_SCORE = "/Player/PlayerSetScore";

    private static final String API_BLOCK_PLAYER = "/Player/DisablePlayer";

    private static final String API_GET_SHOP_FILTERED_ATTACH_VENDOR = "/shop/attached-vendor-api";

    private static final String API_GET_SHOP_LIMIT = "/Shop/GetShopLimit";

    private static final String API_SEARCH_AGENT = "/agent/search/";

    private static final String API_GET_USER_ENTITLED_BONUS = "/Member/GetUserEntitledBonus";

    private static final String API_MEMBER_CLAIM_REWARD = "/Reward/ClaimReward";

    private static final String API_MEMBER_CLAIM_BONUS = "/Member/ClaimBonus";

    private static final String API_MEMBER_SET_SCORE_REPORT = "/Report/GetSetScoreReport";

    private static final String API_AGENT_COMMISSION_REPORT = "/Report/GetAgentCommissionReport";

    private static final String API_GET_TRANSACTION_REQUEST = "/member/GetTransactionRequest";

    private static final String API_GET_SHOP_INFO = "/Shop/GetShopInfo";

    private static final String API_SHOP_EMERGENCY = "/Shop/ShopEmergency";

    private static final String API_SHOP_FEEDBACK = "/Shop/feedback";

    private static final String API_AGENT_SET_CREDIT= "/agent/setCredit/";

    private static final String API_RESET_PASSWORD = "/Member/ResetMemberPassword";

    private static final String API_CHANGE_PASSWORD = "/Member/ChangePassword";
    //edit member account
    private static final String API_CHANGE_MEMBER = "/Member/EditMember";

    //create member
    private static final String API_CREATE_MEMBER = "/Member/CreateMember";

    private static final String API_CANCEL_LOGIN_REQUEST = "/api/CancelLoginRequest";

    private static final String API_GET_SHOP_VENDOR = "/Shop/GetShopVendors2";
    /**
     * A separate path from API_GET_SHOP_VENDOR with its own getter, getShopVendorV2; both resolve
     * against the primary host.
     */
    private static final String API_GET_SHOP_VENDOR_V2 = "/Shop/member-info";

    private static final String API_GET_PLAYER_LIST = "/Player/GetPlayersWithoutInfo";

    private static final String API_SETTLE_TRANSACTION_REQUEST = "/shop/SettleTransactionRequest";

    private static final String API_SHOP_RELOAD_CREDIT = "/Shop/PerformCreditReload";

    private static final String API_GET_SHOP_PLAYER_CREATION = "/shop/shop-players";

    public static String getSearchAgentUrl() {
        return API_DOMAIN_PATH + API_SEARCH_AGENT;
    }

    public static String getShopPlayerCreationUrl() {
        return API_DOMAIN_PATH + API_GET_SHOP_PLAYER_CREATION;
    }

    public static String getShopReloadCreditUrl() {
        return API_DOMAIN_PATH + API_SHOP_RELOAD_CREDIT;
    }

    public static String getSettleTransactionRequest() {
        return API_DOMAIN_PATH + API_SETTLE_TRANSACTION_REQUEST;
    }

    public static String getPlayersUrl() {
        return API_DOMAIN_PATH + API_GET_PLAYER_LIST;
    }

    public static String getShopVendorUrl() {
        return API_DOMAIN_PATH + API_GET_SHOP_VENDOR;
    }

    public static String getShopVendorV2(){
        return API_DOMAIN_PATH + API_GET_SHOP_VENDOR_V2;
    }

    public static String getCancelLoginRequestUrl() {
        return API_DOMAIN_PATH + API_CANCEL_LOGIN_REQUEST;
    }

    public static String getCreateMemberUrl() {
        return API_DOMAIN_PATH + API_CREATE_MEMBER;
    }

    public static String getChangePasswordApiUrl() {
        return API_DOMAIN_PATH + API_CHANGE_PASSWORD;
    }

    public static String getChangeMemberDetailUrl() {
        return API_DOMAIN_PATH + API_CHANGE_MEMBER;
    }

    public static String getLoginApiUrl() {
        return API_DOMAIN_PATH + API_LOGIN;
    }

    public static String getResetPasswordUrl() {
        return API_DOMAIN_PATH + API_RESET_PASSWORD;
    }

    public static String getAgentSetCreditUrl() {
        return API_DOMAIN_PATH + API_AGENT_SET_CREDIT;
    }

    public static String getMemberAccountValidationUrl() {
        return API_DOMAIN_PATH + API_VALIDATE_MEMBER_CREDENTIAL;
    }

    public static String getSearchMemberApiUrl() {
        return API_DOMAIN_PATH + API_SEARCH_MEMBER;
    }

    public static String getShopLimitUrl(){
        return API_DOMAIN_PATH + API_GET_SHOP_LIMIT;
    }

    public static String getShopInfoUrl(){
        return API_DOMAIN_PATH + API_GET_SHOP_INFO;
    }

    public static String getTransactionRequestUrl(){
        return API_DOMAIN_PATH + API_GET_TRANSACTION_REQUEST;
    }

    public static String getShopEmergencyUrl(){
        return API_DOMAIN_PATH + API_SHOP_EMERGENCY;
    }

    public static String getMemberClaimRewardUrl(){
        return API_DOMAIN_PATH + API_MEMBER_CLAIM_REWARD;
    }


    public static String getPlayerSetScoreUrl(){
        return API_DOMAIN_PATH + API_PLAYER_SET_SCORE;
    }


    public static String getMemberClaimBonusUrl(){
        return API_DOMAIN_PATH + API_MEMBER_CLAIM_BONUS;
    }


    public static String getSetScoreReportUrl(){
        return API_DOMAIN_PATH + API_MEMBER_SET_SCORE_REPORT;
    }

    public static String getAgentCommissionReportUrl(){
        return API_DOMAIN_PATH + API_AGENT_COMMISSION_REPORT;
    }

    public static String getShopFilteredAttachVendorUrl(){
        return API_DOMAIN_PATH + API_GET_SHOP_FILTERED_ATTACH_VENDOR;
    }

    public static String getShopFeedbackUrl(){
        return API_DOMAIN_PATH + API_SHOP_FEEDBACK;
    }

    public static String getAgentCommissionDetailReportUrl(String rollOverId) {
        return API_DOMAIN_PATH + API_AGENT_COMMISSION_DETAIL_REPORT + "?rollOverId=" + rollOverId;
    }

    /**
     * Declared below the method that reads it, which works because a static method can only run
     * once the class is initialised, and a final String literal is a compile-time constant in any
     * case.
     */
    private static final String API_AGENT_COMMISSION_DETAIL_REPORT = "/Report/GetRolloverWithdrawDetails";

    public static String getMemberEntitledBonusUrl() {
        return API_DOMAIN_PATH + API_GET_USER_ENTITLED_BONUS;
    }

    private static final String API_GET_PLAYER_DETAILS_BY_ID = "/player/GetPlayerDetails";

    public static String getGetPlayerDetailsById(){ return API_DOMAIN_PATH + API_GET_PLAYER_DETAILS_BY_ID;}

    public static String getCreatePlayerUrl(){ return API_DOMAIN_PATH + API_CREATE_PLAYER;}

    public static String getPlayerDetailUrl() {
        return API_DOMAIN_PATH + API_GET_PLAYER_DETAIL;
    }

    public static String getDeletePlayerUrl(){
        return API_DOMAIN_PATH + API_DELETE_PLAYER;
    }

    public static String getResetPlayerPasswordUrl() {return API_DOMAIN_PATH + API_RESET_PLAYER_PASSWORD;}

    public static String getScannedCodeUrl() {return API_DOMAIN_PATH + API_GET_SCANNED_CODE;}

    public static String getBlockPlayerUrl() {return API_DOMAIN_PATH + API_BLOCK_PLAYER;}

    /**
     * Second base address, read from epay.external.url at class initialisation and including port
     * 9800 by default. Only the external login, epay transaction and three services list getters
     * use it; every other getter goes to API_DOMAIN_PATH.
     */
    private static final String API_EXTERNAL_API_DOMAIN_PATH = System.getProperty("epay.external.url", "http://api.services.example:9800");

    /**
     * These path constants are public, so other code can read a bare path without any base; the
     * getters supply the full URL.
     */
    public static final String API_EXTERNAL_SERVICE_LOGIN = "/login";
    public static String getExternalServiceLoginUrl() {
        return API_EXTERNAL_API_DOMAIN_PATH + API_EXTERNAL_SERVICE_LOGIN;
    }

    public static final String API_EPAY_TRANSACTION = "/epay/transaction";
    public static String getEpayTransactionUrl() {
        return API_EXTERNAL_API_DOMAIN_PATH + API_EPAY_TRANSACTION;
    }

    /**
     * Shop credit-limit logs and approval resolve against the primary host, even though they are
     * declared among the external-host entries.
     */
    public static final String API_SHOP_CREDIT_LIMIT_LOG = "/Shop/ShopLimitRequestLogs";
    public static String getShopCreditLimitLog() {
        return API_DOMAIN_PATH + API_SHOP_CREDIT_LIMIT_LOG;
    }

    public static final String API_SHOP_CREDIT_LIMIT_REQUEST = "/Shop/ApproveOrRejectSetShopLimitRequest";
    /**
     * Despite its action-like name, it only returns a URL string, like the other getters.
     */
    public static String approveOrRejectShopCreditLimit() {
        return API_DOMAIN_PATH + API_SHOP_CREDIT_LIMIT_REQUEST;
    }

    //ServiceCategory
    public static final String API_READ_CATEGORY = "/services/category/list";
    public static String getReadCategoryUrl() {
        return API_EXTERNAL_API_DOMAIN_PATH + API_READ_CATEGORY;
    }

    //Service category read
    public static final String API_READ_SERVICE_CATEGORY = "/services/list";
    public static String getReadServiceCategoryUrl() {
        return API_EXTERNAL_API_DOMAIN_PATH + API_READ_SERVICE_CATEGORY;
    }

    private static final String API_READ_SUBCATEGORY = "/services/subcategory/list";
    public static String getReadSubCategoryUrl() {
        return API_EXTERNAL_API_DOMAIN_PATH + API_READ_SUBCATEGORY;
    }


    /**
     * Returned unchanged by getReadImageDomain with no path added. Its default ends in a slash,
     * unlike the two API bases, and the field is public as well.
     */
    public static final String API_READ_IMAGE_DOMAIN = System.getProperty("epay.image.url", "http://admin.services.example/");
    public static String getReadImageDomain() {
        return API_READ_IMAGE_DOMAIN;
    }

}
