/*
 * Sends one HTTP request on an AsyncTask background thread and returns its status code and body as
 * an ApiResponse. Callers set the fields first through the setters: URL, method, content type, an
 * optional bearer token, and either form or JSON parameters. The task is then executed, and
 * doInBackground reads only those fields and ignores its arguments. For a POST, the content type
 * decides whether the encoded form string or the JSON object is sent as the body. A connection
 * failure is reported to the shared ApiObservable and, like any other exception, becomes a 400
 * response carrying the exception message.
 */
package com.vallanor.Backend.Api;

import android.content.Context;
import android.os.AsyncTask;

import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiExecutor extends AsyncTask<String, Void, ApiResponse>
{
    private final String REQUEST_PROPERTY_KEY = "Content-Type";
    private final String AUTHORIZATION_PROPERTY_KEY = "Authorization";
    private final String BEARER_PROPERTY_KEY = "Bearer ";
    /**
     * Used for both the connect and the read timeout, in milliseconds, so each may wait up to 60
     * seconds.
     */
    private final int CONNECTION_TIMEOUT = 60000;
    /**
     * With the count at 0 the request loop in doInBackground runs exactly once, so _retryEnabled
     * changes nothing at this value.
     */
    private final int MAX_RETRY_COUNT = 0;
    /**
     * Built by setParameters as encoded key=value pairs joined by '&'; it is sent only for form
     * POSTs.
     */
    private String _formParams = "";
    private String _url = "";
    private Context _context;
    /**
     * Both the content type and the post type must be set before execution, since doInBackground
     * dereferences them directly.
     */
    private ContentTypeEnum _currentRequestContentType;
    private PostTypeEnum _currentRequestPostType;
    private String _authToken = "";
    private boolean _retryEnabled = false;
    private JSONObject _jsonParam;

    public ApiExecutor()
    {
        // The context is used only to look up the connection-failure message string.
        _context = ApplicationUtil.getCommonContext();
        _formParams = "";
        _currentRequestContentType = null;
        _currentRequestPostType = null;
        _authToken = "";
        _url = "";
        _jsonParam = new JSONObject();
    }

    public void setRetryEnabled(boolean retryEnabled)
    {
        _retryEnabled = retryEnabled;
    }

    /**
     * Appends each entry as encoded key=value followed by '&', then drops the final character; for
     * entries a=1 and b="x y" this gives a=1&b=x%20y, in the map's iteration order. The trim
     * assumes at least one entry was appended.
     */
    public void setParameters(HashMap<String, String> params)
    {
        for(Map.Entry<String, String> param: params.entrySet())
        {
            String key = param.getKey();
            String value = param.getValue();
            _formParams += (encodeFormText(key) + "=" + encodeFormText(value)) + "&";
        }
        _formParams = _formParams.substring(0, _formParams.length() - 1);
    }

    /**
     * URLEncoder writes spaces as '+', so those are rewritten as %20, while a literal '+' was
     * already encoded as %2B; "a b+c" becomes a%20b%2Bc. A null value goes through String.valueOf
     * and is sent as the text null.
     */
    private static String encodeFormText(String text)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(text), "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds entries to the single JSON body held by this instance; repeated calls merge, and a key
     * given again overwrites its earlier value.
     */
    public void setJsonParams(Map<String, Object> params) throws JSONException
    {
        for(Map.Entry<String, Object> param: params.entrySet())
        {
            String key = param.getKey();
            Object value = param.getValue();
            _jsonParam.put(key, value);
        }
    }

    public void setURL(String url)
    {
        _url = url;
    }

    public void setContentType(ContentTypeEnum contentType)
    {
        _currentRequestContentType = contentType;
    }

    public void setPostType(PostTypeEnum postType)
    {
        _currentRequestPostType = postType;
    }

    public void setAuthToken(String authToken)
    {
        _authToken = authToken;
    }

    @Override
    protected ApiResponse doInBackground(String... arg0)
    {
        ApiResponse toReturn = new ApiResponse();
        HttpURLConnection conn = null;
        try
        {
            URL url = new URL(_url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(CONNECTION_TIMEOUT);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            // getName gives the method text GET or POST that HttpURLConnection expects.
            conn.setRequestMethod(_currentRequestPostType.getName());
            conn.setRequestProperty(REQUEST_PROPERTY_KEY, _currentRequestContentType.getName());
            if(_currentRequestPostType.equals(PostTypeEnum.POST))
            {
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // Fixed-length streaming needs the exact byte count before the body is written, so
                // the same UTF-8 bytes that will be sent are measured; the form text is
                // percent-encoded ASCII, so its count matches what the writer emits.
                int length = _currentRequestContentType.equals(ContentTypeEnum.JSON) ?
                        _jsonParam.toString().getBytes(StandardCharsets.UTF_8).length :
                        _formParams.getBytes(StandardCharsets.UTF_8).length;
                conn.setFixedLengthStreamingMode(length);
            }
            // The header is added only for a non-empty token, as "Bearer " followed by the token.
            if(_authToken != null && !_authToken.isEmpty())
            {
                conn.setRequestProperty(AUTHORIZATION_PROPERTY_KEY, BEARER_PROPERTY_KEY + _authToken);
            }
            for (int i = 0; i <= MAX_RETRY_COUNT; i++)
            {
                if (!_retryEnabled && i > 0)
                {
                    break;
                }

                try
                {
                    // The method, headers and streaming mode must all be set before connect,
                    // because the connection rejects such changes once connected.
                    conn.connect();

                    // A GET sends no body; a POST writes the form string or the JSON bytes,
                    // matching the length declared above.
                    if (_currentRequestContentType.equals(ContentTypeEnum.X_WWW_FORM) && _currentRequestPostType.equals(PostTypeEnum.POST))
                    {
                        OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                        writer.write(_formParams);
                        writer.flush();
                        writer.close();
                    }
                    else if (_currentRequestContentType.equals(ContentTypeEnum.JSON) && _currentRequestPostType.equals(PostTypeEnum.POST))
                    {
                        DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                        os.write(_jsonParam.toString().getBytes(StandardCharsets.UTF_8));
                        os.flush();
                        os.close();
                    }

                    // getResponseCode waits for the server's status and does not throw for 4xx or
                    // 5xx codes, so those count as normal responses here.
                    toReturn.setResponseCode(conn.getResponseCode());
                    break;
                }
                catch (Exception ex)
                {
                    // If sending failed but the server still returned a status, that code is kept
                    // and the body is read below.
                    try
                    {
                        toReturn.setResponseCode(conn.getResponseCode());
                        break;
                    }
                    catch (Exception ex2)
                    {
                        // On the last attempt, observers are told the server could not be reached.
                        // The localized message is then thrown, and the outer catch turns it into
                        // a 400 response.
                        if (i == MAX_RETRY_COUNT)
                        {
                            ApiObservable.getInstance().stateChangedWithCompletedEvent(new ApiEvent(null, ApiEventEnum.FAILED_TO_CONNECT_TO_SERVER, false));
                            throw new Exception(_context.getString(R.string.res_failed_to_connect_to_server));
                        }
                    }
                }
            }

            String jsonString = "";
            // Any 2xx code reads the normal stream, and every other code reads the error stream.
            // Lines are joined without separators.
            if (toReturn.getResponseCode() >= HttpURLConnection.HTTP_OK && toReturn.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE)
            {
                StringBuilder builder = new StringBuilder();
                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                String readLine;
                while ((readLine = reader.readLine()) != null)
                {
                    builder = builder.append(readLine);
                }
                jsonString = builder.toString();
                streamReader.close();
                reader.close();
            }
            else
            {
                // Non-2xx bodies come from the error stream, because getInputStream throws for
                // those codes.
                BufferedInputStream bufferedInputStream = new BufferedInputStream(conn.getErrorStream());
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(bufferedInputStream));
                StringBuilder builder = new StringBuilder();
                String line = "";
                while ((line = streamReader.readLine()) != null)
                {
                    builder.append(line);
                }
                jsonString = builder.toString();
            }
            toReturn.setResponseMessage(jsonString);
        }
        catch (Exception exc)
        {
            // Every failure, including a malformed URL and the connection failure thrown above, is
            // reported as 400 with the exception text, so the code alone does not separate it from
            // a real 400.
            toReturn.setResponseCode(HttpURLConnection.HTTP_BAD_REQUEST);
            toReturn.setResponseMessage(exc.getMessage());
        }
        finally
        {
            if (conn != null)
            {
                // Disconnect runs on every path, and on success only after the body has been fully
                // read.
                conn.disconnect();
            }
        }
        return toReturn;
    }
}
