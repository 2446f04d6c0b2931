package com.talvaria.android.vanguard.Utils;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.Base64;

import com.talvaria.android.wunelliutilities.HTTPAuthenticator;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Builds one authenticated POST with a JSON content type and streams its body. Each instance sends
 * a single request, because finish closes the writer, so create a new one per call.
 */
public class HttpUrlUtils {
    private URL serverUrl;
    private HttpURLConnection connection;
    private PrintWriter writer;
    private Context context;

    /**
     * This constructor initializes a new HTTP POST request with content type
     * set to application/json
     *
     * @param serverUrl
     * @throws IOException
     */
    public HttpUrlUtils(final Context context, final URL serverUrl, final HTTPAuthenticator httpAuthenticator, final ArrayList<Pair<String, String>> additionalHeaders) throws IOException {
        // Runs before the connection is opened so that, on older devices, the request uses the
        // updated security provider.
        Util.installSecurityProvider(context);
        this.serverUrl = serverUrl;
        this.context = context;

        connection = (HttpURLConnection) serverUrl.openConnection();
        // Waits up to 15 s to connect, then up to 10 s between reads of the response.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");

        // encode user name and password
        final String userNamePassword = String.format("%1$s:%2$s", httpAuthenticator.getUserName(), httpAuthenticator.getPassword());
        // NO_WRAP keeps the Base64 text on one line; a wrapped value would put a line break inside
        // the header. Example: "ab:cd" becomes "Basic YWI6Y2Q=". The bytes use the platform
        // default charset.
        final String authorization = "Basic " + android.util.Base64.encodeToString(userNamePassword.getBytes(), android.util.Base64.NO_WRAP);
        connection.setRequestProperty("Authorization", authorization);

        connection.setRequestProperty("Accept-Charset", "UTF-8");

        // Caller headers are applied after Authorization and Accept-Charset, so one with the same
        // name replaces them. Content-Type is set afterwards and always wins.
        for(Pair<String,String> additionalHeader : additionalHeaders)
            connection.setRequestProperty(additionalHeader.first, additionalHeader.second);

        connection.setRequestProperty("Content-Type", "application/json");

        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Every request property must be set before getOutputStream below, which connects. Setting
        // one afterwards throws an IllegalStateException.
        connection.setDoOutput(true);

        // NOTE: cannot use try-with-resources as our outputstream and writer
        // must
        // remain open for method to work

        OutputStream outputStream = connection.getOutputStream();
        // Auto-flush applies only to println, printf and format, so text added with append stays
        // buffered until finish flushes it.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);
    }

    /**
     * Writes a "name: value" line to the request body
     *
     * @param name  field name
     * @param value field value
     */
    public void addHeaderField(final String name, final String value) {
        // This writes into the request body, not into the HTTP headers.
        writer.append(name).append(": ").append(value).append("\r\n");
    }

    /**
     * Writes the body of the request to send to the server
     *
     * @param body body of request
     */
    public void addContent(final String body) {
        writer.append(body);
    }


    /**
     * Completes the request and receives response from the server.
     * @return response json String
     * @throws IOException
     */
    public String finish() throws IOException {
        // Closing the writer also closes the connection's output stream, so nothing more can be
        // written after this.
        writer.flush();
        writer.close();

        // checks server's status code first
        int status = connection.getResponseCode();
        // A 302 is read like a 200 and its body is returned.
        if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_MOVED_TEMP) {
            try {
                final BufferedInputStream responseInputStream = new BufferedInputStream(connection.getInputStream());
                final BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseInputStream));
                final StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = responseStreamReader.readLine()) != null) {
                    // Lines are rejoined with "\n", so CRLF endings become LF, and a non-empty
                    // result always ends with a newline.
                    stringBuilder.append(line).append("\n");
                }
                responseStreamReader.close();
                return stringBuilder.toString();
            } finally {
                connection.disconnect();
            }
        } else {
            // we have a bad status code, log and throw exception
            try {
                HttpStatusChecker httpStatusChecker = new HttpStatusChecker(context);
                // Any other status goes to HttpStatusChecker and is then raised as an IOException
                // naming the URL and the status.
                httpStatusChecker.handleBadStatusCode(status, connection.getHeaderFields(), connection.getResponseMessage());

                throw new IOException(String.format("%1$s failed with HTTP status: %2$s", serverUrl, status));
            } finally {
                connection.disconnect();
            }
        }
    }
}
