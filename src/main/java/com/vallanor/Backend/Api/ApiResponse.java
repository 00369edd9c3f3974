/*
 * Holds the status code and body text of one request. isRequestSuccess accepts only 200, 201 and
 * 202, so another 2xx code such as 204 counts as unsuccessful even though ApiExecutor read its
 * body from the normal stream.
 */
package com.vallanor.Backend.Api;

import java.net.HttpURLConnection;

public class ApiResponse
{
    private int _responseCode;
    private String _responseMessage;

    public int getResponseCode()
    {
        return _responseCode;
    }

    public String getResponseMessage()
    {
        return _responseMessage;
    }

    public void setResponseCode(int responseCode)
    {
        this._responseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage)
    {
        this._responseMessage = responseMessage;
    }

    public boolean isRequestSuccess()
    {
        if (_responseCode == HttpURLConnection.HTTP_OK ||
                _responseCode == HttpURLConnection.HTTP_CREATED ||
                _responseCode == HttpURLConnection.HTTP_ACCEPTED)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
