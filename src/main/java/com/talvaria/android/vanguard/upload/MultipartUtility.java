package com.talvaria.android.vanguard.upload;

import android.content.Context;
import android.util.Base64;

import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.Utils.HttpStatusChecker;
import com.talvaria.android.vanguard.Utils.Util;
import com.talvaria.android.wunelliutilities.HTTPAuthenticator;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HttpUrlRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * This utility class provides an abstraction to send requests along with attachment(s) to a
 * server.
 */
public class MultipartUtility {
    /**
     * Use in order: constructor (opens the connection and body stream), then form and file parts,
     * then finish() exactly once. After finish() the stream is closed and nothing more can be
     * added.
     */
    private final URL url;
    private final String boundary;
    private final PrintWriter writer;
    private final OutputStream outputStream;
    private final HttpURLConnection connection;
    private Context context;

    /**
     * This constructor initializes a new HTTP POST request with content type
     * set to multipart/form-data
     * @param requestURL
     * @param authenticator
     * @param httpLogger
     * @param requestProperties
     * @param context
     * @throws IOException
     */
    public MultipartUtility(URL requestURL, HTTPAuthenticator authenticator, HTTPLogger httpLogger, Map<String, String> requestProperties, Context context) throws IOException {

        // Runs before openConnection so the connection is made with the installed provider.
        Util.installSecurityProvider(context);

        this.url = requestURL;
        this.context = context;

        // Generate a unique boundary
        this.boundary = "****" + System.currentTimeMillis();

        // open a connection and set the request method and headers
        this.connection = (HttpURLConnection) requestURL.openConnection();

        // 15 s to connect and 10 s between reads. The read timeout also bounds the wait in
        // finish() for the response.
        this.connection.setConnectTimeout(15000);
        this.connection.setReadTimeout(10000);
        this.connection.setRequestMethod("POST");

        this.connection.setRequestProperty("Accept-Charset", "UTF-8");
        this.connection.setRequestProperty("Connection", "Keep-Alive");
        this.connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + this.boundary);
        this.connection.setRequestProperty("User-Agent", HTTPUtils.getCustomUserAgent(context));

        // Without an access token but with a user name and password, use Basic Authentication; otherwise use the Bearer token.
        if(authenticator != null) {

            // Basic is used only when the access token is blank and both user name and password
            // are non-blank. In every other case a Bearer header is sent with whatever
            // getAccessToken() returns.
            if( !StringUtils.isNullOrWhiteSpace(authenticator.getAccessToken()) || StringUtils.isNullOrWhiteSpace(authenticator.getUserName()) || StringUtils.isNullOrWhiteSpace(authenticator.getPassword())) {
                this.connection.setRequestProperty("Authorization", "Bearer " + authenticator.getAccessToken());
            }
            else if( !StringUtils.isNullOrWhiteSpace(authenticator.getUserName()) ) {
                if(authenticator.getUserName().trim().length() > 0) {
                    // NO_WRAP keeps the encoded credentials on one line. A line break would
                    // corrupt the header value.
                    String cred = Base64.encodeToString((authenticator.getUserName() + ":" + authenticator.getPassword()).getBytes(), Base64.NO_WRAP);
                    this.connection.setRequestProperty("Authorization", "Basic " + cred);
                }
            }


        }

        if (requestProperties != null) {
            for (String key : requestProperties.keySet()) {
                // Applied after the defaults, so caller entries replace same-named headers,
                // including Content-Type and Authorization.
                this.connection.setRequestProperty(key, requestProperties.get(key));
            }
        }

        this.connection.setUseCaches(false);
        this.connection.setDoInput(true);
        this.connection.setDoOutput(true);

        if(httpLogger != null) {
            // Logged after all headers are set. Request properties cannot be changed once the
            // output stream below is opened.
            httpLogger.logStart(connection);
        }

        this.outputStream = connection.getOutputStream();
        this.writer = new PrintWriter(new OutputStreamWriter(this.outputStream, "UTF-8"), true);

    }

    /**
     * A helper method to add a form field to the message. The form field is
     * added as a String
     *
     * @param name the name of the form field
     * @param value the value of the form field
     */
    public void addFormField(String name, String value) {

        // Add the boundary info
        this.writer.append("\r\n").append("--").append(this.boundary).append("\r\n");

        // Form field definition
        this.writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append("\r\n");
        // Every form field is labelled application/json, whatever the value holds.
        this.writer.append("Content-Type: application/json").append("\r\n");

        // Form field value
        this.writer.append("\r\n");
        // No CRLF follows the value. The next part or finish() starts with "\r\n", and that ends
        // this part.
        this.writer.append(value);

    }

    /**
     * A helper method to construct & flush the header for a File Part when sent inside a request.
     * @param withName The Name of the File to be uploaded. This is not the filesystem name, but instead the expected name as referenced by the receiving server.
     * @param contentType The Content Type of the file, i.e. 'text/plain'.
     * @param fileName The filesystem name of the file.
     */
    private void writeFilePartHeader(String withName, String contentType, String fileName) {

        // Add the boundary info
        this.writer.append("\r\n").append("--").append(this.boundary).append("\r\n");

        // Form field definition
        this.writer.append("Content-Disposition: form-data; name=\"").append(withName).append("\"; filename=").append("\"").append(fileName).append("\"").append("\r\n");
        this.writer.append("Content-Type: ").append(contentType).append("\r\n");

        // Form field value
        this.writer.append("\r\n");
        // Autoflush only fires on println/printf, not append. The flush is required before file
        // bytes go straight to outputStream, or the header would land after the content.
        this.writer.flush();

    }

    /**
     * A helper method to add a File to the request.
     * @param withName The Name of the File to be uploaded. This is not the filesystem name, but instead the expected name as referenced by the receiving server.
     * @param contentType The Content Type of the file, i.e. 'text/plain'.
     * @param uploadFile The file to be added to the request.
     * @throws IOException
     */
    public void addFilePart(String withName, String contentType, File uploadFile) throws IOException {

        writeFilePartHeader(withName, contentType, uploadFile.getName());

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(uploadFile);
            byte[] buffer = new byte[1024];
            int bytesRead = -1;

            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                // Raw bytes bypass the writer and are copied 1 KB at a time.
                this.outputStream.write(buffer, 0, bytesRead);
            }

            this.outputStream.flush();

        }
        finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * A helper method to add a File to the request.
     * @param withName The Name of the File to be uploaded. This is not the filesystem name, but instead the expected name as referenced by the receiving server.
     * @param contentType The Content Type of the file, i.e. 'text/plain'.
     * @param fileName The file system name of the file.
     * @param upload The Byte[] content of the file to be added to the request.
     * @throws IOException
     */
    public void addFilePart(String withName, String contentType, String fileName, byte[] upload) throws IOException {

        writeFilePartHeader(withName, contentType, fileName);

        this.outputStream.write(upload);
        this.outputStream.flush();

    }

    /**
     * Adds a header field to the request. A header is a
     * key-value pair
     * .
     * @param name
     *            name of the header field
     * @param value
     *            value of the header field
     */
    public void addHeaderField(String name, String value) {
        // This writes a line into the body at the current position. It does not set an HTTP header
        // on the connection.
        this.writer.append(name).append(": ").append(value).append("\r\n");
    }

    /**
     * Completes the request - must be called after adding all fileparts
     * @throws IOException
     */
    public String finish(HTTPLogger httpLogger, int expectedHttpResult) throws IOException {

        // The closing delimiter is "--boundary--". Closing the writer also closes outputStream.
        this.writer.append("\r\n").append("--").append(this.boundary).append("--");
        this.writer.flush();
        this.writer.close();

        // This sends the request and blocks until the status line arrives.
        int responseCode = this.connection.getResponseCode();

        HttpUrlRequestResult requestResult = new HttpUrlRequestResult();
        requestResult.setStatusCode(responseCode);
        requestResult.setHeaders(this.connection.getHeaderFields());

        if(responseCode != expectedHttpResult) {
            // Handle any error reporting by status code.
            HttpStatusChecker checker = new HttpStatusChecker(context);
            checker.handleBadStatusCode(requestResult.getStatusCode(), requestResult.getHeaders(), requestResult.getReturnedContent());

            if(httpLogger != null) {
                httpLogger.logStop(this.connection, requestResult);
            }

            this.connection.disconnect();

            // On this path the response body is never read.
            throw new IOException(MessageFormat.format("{0} failed with HTTP status: {1}", this.url, responseCode));

        }

        try {

            BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
            // Decoded with the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(bis));
            String inputLine = "";
            StringBuilder response = new StringBuilder();
            while ((inputLine = br.readLine()) != null) {
                // Every line gets "\n", so CRLF endings become "\n" and the result always ends
                // with a newline.
                response.append(inputLine).append("\n");
            }

            br.close();

            requestResult.setReturnedContent(response.toString());

            return response.toString();

        } finally {

            // Runs whether or not reading the body threw, so the stop is logged and the connection
            // is released in both cases.
            if(httpLogger != null) {
                httpLogger.logStop(this.connection, requestResult);
            }
            this.connection.disconnect();

        }

    }

}
