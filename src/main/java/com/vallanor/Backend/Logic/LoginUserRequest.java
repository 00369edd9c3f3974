/*
 * Holds a request number and a user id, set only by the constructor since there are no setters.
 */
package com.vallanor.Backend.Logic;

public class LoginUserRequest {

    private int _requestId;

    private String _userId;

    public LoginUserRequest(int requestId, String userId) {
        _requestId = requestId;
        _userId  = userId;
    }

    public int getRequestId() {
        return _requestId;
    }

    public String getUserId() {
        return _userId;
    }
}
