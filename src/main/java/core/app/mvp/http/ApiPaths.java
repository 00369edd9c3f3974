/*
 * Holds the path of each social-server call as a constant. The models pass one to ApiClient.post,
 * which appends it to the base URL and sends the request body as a JSON POST.
 */
package core.app.mvp.http;

/**
 * The social server's paths, one per call; all are POST with a JSON body (stubs/social-api.md).
 */
public final class ApiPaths {

    /**
     * Each path starts with "/" because ApiClient appends it directly to a base URL with its
     * trailing slashes removed. For example, the default base plus "/api/login" gives the login
     * address.
     */
    public static final String LOGIN = "/api/login";
    public static final String SEND_CODE = "/api/sendCode";
    public static final String REGISTER = "/api/register";
    public static final String PASSWORD_RESET = "/api/password/reset";
    public static final String LOG_OFF = "/api/logoff";

    public static final String USER_INFO = "/api/user/info";
    public static final String USER_UPDATE = "/api/user/update";
    public static final String USER_DETAIL = "/api/user/detail";
    public static final String USER_BLACK = "/api/user/black";
    public static final String IDENTITY = "/api/identity";
    public static final String HOBBY_LIST = "/api/hobby/list";
    public static final String HOBBY_SET = "/api/hobby/set";

    public static final String FOLLOW = "/api/follow";
    public static final String FANS = "/api/fans";
    public static final String FOLLOWS = "/api/follows";

    public static final String DYNAMIC_LIST = "/api/dynamic/list";
    public static final String DYNAMIC_MINE = "/api/dynamic/mine";
    public static final String DYNAMIC_DETAIL = "/api/dynamic/detail";
    public static final String DYNAMIC_ZAN = "/api/dynamic/zan";
    public static final String DYNAMIC_RELEASE = "/api/dynamic/release";
    public static final String DYNAMIC_DELETE = "/api/dynamic/delete";

    public static final String REPORT_ITEMS = "/api/report/items";
    public static final String REPORT = "/api/report";

    public static final String FEEDBACK_TYPES = "/api/feedback/types";
    public static final String FEEDBACK = "/api/feedback";
    public static final String FEEDBACK_RECORDS = "/api/feedback/records";

    /**
     * Every model that extends UploadModel reaches this path, so the dynamic, feedback and user
     * models can all ask for an upload token.
     */
    public static final String UPLOAD_TOKEN = "/api/upload/token";

    /**
     * The class cannot be instantiated; it only holds constants.
     */
    private ApiPaths() {
    }
}
