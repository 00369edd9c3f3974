package core.app.mvp.http;

import java.lang.reflect.Type;

/**
 * Result of one call to the social server, delivered on the main thread by {@link ApiClient}.
 * The request objects of the presenters extend it and forward each outcome to their view.
 *
 * @param <T> type of the response's "data" member (parsed with Gson)
 */
public abstract class ApiCallback<T> {

    /**
     * The Gson type "data" is parsed into. String and Object take the raw value.
     */
    public final Type _dataType;

    protected ApiCallback(Type dataType) {
        _dataType = dataType;
    }

    /**
     * Before the request leaves (main thread).
     */
    public void onStart() {
    }

    /**
     * The server answered code 200.
     */
    public abstract void onSuccess(T data, String msg);

    /**
     * The server answered with another code (its message in msg).
     */
    public abstract void onFailure(int code, String msg);

    /**
     * The server could not be reached or its answer could not be read. Reported as a failure
     * unless overridden.
     */
    public void onError(String msg) {
        onFailure(ApiClient.CODE_NETWORK, msg);
    }

    /**
     * After success, failure or error (main thread).
     */
    public void onFinish() {
    }
}
