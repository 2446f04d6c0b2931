package com.talvaria.android.vanguard.Utils;

import android.content.Context;
import android.util.Base64;

import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPAuthenticator;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HttpUrlRequestResult;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;

/**
 * One request per instance. The constructor opens the connection and its body stream, the add
 * methods write to the body, and finish sends the request and reads the reply. The writer is
 * closed in finish, so an instance cannot be reused.
 */
public class HttpUrlUtility
{
	
	/* ============================================================================================
	 * Attributes
	 *=============================================================================================
	 */
	
	private final HttpURLConnection connection;
	private final OutputStream outputStream;
	private final PrintWriter writer;		
	private final URL url;

	private static final String logTag = HttpUrlUtility.class.getSimpleName();
	
	/* ============================================================================================
	 * Constructor
	 *=============================================================================================
	 */
	
	public HttpUrlUtility (Context context, URL urlIn, HTTPAuthenticator authenticatorIn,  String method, String deviceId, String userToken ) throws IOException {		
		Util.installSecurityProvider(context);
        this.url=urlIn;		ExternalLogger.d(context, logTag, "Creating httpUrlUtility for url:" + url.toString());
		this.connection = (HttpURLConnection) url.openConnection();

        // Timeout for connecting set to 15000ms.
        this.connection.setConnectTimeout(15000);
        // Timeout for reading the InputStream set to 10000ms.
        this.connection.setReadTimeout(10000);

        this.connection.setRequestMethod(method);
        // Basic auth is always sent, so authenticatorIn must be non-null.
        String userPass = authenticatorIn.getUserName() + ":" + authenticatorIn.getPassword();
		byte[] base64EncodedBytes = userPass.getBytes();
		this.connection.setRequestProperty("Authorization","Basic " + android.util.Base64.encodeToString(base64EncodedBytes, Base64.NO_WRAP));
		this.connection.setRequestProperty("Accept-Charset", "UTF-8");
		this.connection.setRequestProperty("X-DeviceID", deviceId);
		this.connection.setRequestProperty("X-UserToken", userToken);
		this.connection.setRequestProperty("http.protocol.handle-redirects","false");
		this.connection.setRequestProperty("Content-Type", "application/json");
		this.connection.setUseCaches(false);  
		this.connection.setDoInput(true);
		this.connection.setDoOutput(true);
		// getOutputStream connects, so every request property must be set before this line.
		// Setting one afterwards throws IllegalStateException.
		this.outputStream = connection.getOutputStream();		
		// Autoflush only acts on println, printf and format. append stays buffered until finish
		// flushes it.
		this.writer= new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);

	}
	
	// writes a "name: value" line to the request body
	public void addHeaderField(String name, String value) {
        writer.append(name).append(": ").append(value).append("\r\n");
    }
	
	// will add the stringContent directly to the body
	public void addContentField(String stringContent) {
		writer.append(stringContent);
	}
	

	// will close the request body, send the request, parse out the response and return it
	public HttpUrlRequestResult finish(Context context, HTTPLogger loggerIn) throws IOException {
		// close writer so that it flushes any cached information and sends 
		writer.flush();
        writer.close();
        
        HttpUrlRequestResult res = new HttpUrlRequestResult();
        
        if (loggerIn != null)
        	loggerIn.logStart(connection);
        
        //connect to server now
        int status = connection.getResponseCode();
        String msg = connection.getResponseMessage();
        
        res.setStatusCode(status);
        res.setHeaders(connection.getHeaderFields());
        
        // server returns either 200 or 302 on success
        if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_MOVED_TEMP) {
        	new HttpStatusChecker(context).handleBadStatusCode(res.getStatusCode(), res.getHeaders(), res.getReturnedContent());
        	
        	if (loggerIn != null)
        		loggerIn.logStop(connection, res);
        	
        	ExternalLogger.i(context, logTag, "msg:" + msg);
        	connection.disconnect();
        	// Any status other than 200 or 302 throws after the broadcast and logStop, so the
        	// caller gets no result object for it.
        	throw new IOException(MessageFormat.format(
        	        "{0} failed with HTTP status: {1}", url, status));
        }
        
        try
        {
        	// create input stream to get the content from server
        	BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
        	// use a buffer reader to strings together the response
        	BufferedReader inBR = new BufferedReader(new InputStreamReader(in));
        	// build up a string of server response
        	StringBuilder serverResponse = new StringBuilder();
        	// each line we read will be stored in (read) variable
        	String read;
        	
        	// read every line the server of server's response
        	while ((read = inBR.readLine()) != null) {
        		// Every line gets "\n", including the last, so "a" becomes "a\n". The reader uses
        		// the platform default charset.
        		serverResponse.append(read).append("\n");
        	}
        	
        	// once finished reading responses close buffer reader which also closes underlying input stream
        	inBR.close();        
        	
        	res.setReturnedContent(serverResponse.toString());
        	
        	return res;
        }
        finally
        {
       	    if (loggerIn != null)
       	    	loggerIn.logStop(connection, res);
       	    
        	// Runs even when reading the response throws.
        	connection.disconnect();
        }

	}

}
