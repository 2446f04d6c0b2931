package com.talvaria.android.vanguard.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPAuthenticator;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Static helpers that build and run HTTP requests through one shared Apache HttpClient. Every
 * request passes through executeRequest. That method adds the API key, version and User-Agent
 * headers. It records failures in the returned HTTPRequestResult instead of throwing them.
 */
public class HTTPUtils
{
	public static final String									ENCODING_UTF8					= "UTF-8";

	private static final String									logTag							= HTTPUtils.class
																										.getSimpleName();

	public static final int										NO_INTERNET_CONNECTION			= 98304;							// 0x00018000

	/**
	 * Indicates whether a HTTP connection is possible.
	 * 
	 * @param context
	 *            The application context.
	 * @param wifiOnly
	 *            <code>true</code>: only a Wi-Fi connection is taken into account.
	 * @return <code>true</code>: A HTTP connection is possible.
	 *         <p>
	 *         <code>false</code>: A HTTP connection is not possible.
	 */
	public static boolean isHTTPConnectionPossible(final Context context, final boolean wifiOnly)
	{
		boolean connectionPossible = false;
		
		// A null context throws here, before getSystemService is reached.
		if (context == null)
			throw new IllegalArgumentException("Null Context Used");

		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

		// Check can connect over mobile.
		// android.Manifest.permission.ACCESS_NETWORK_STATE
		// android.Manifest.permission.INTERNET

		boolean mobileNetwork = false;

		// When wifiOnly is false, the active network of any type counts, so an active Wi-Fi
		// network also passes this check.
		if (!wifiOnly)
		{			
			NetworkInfo mobileInfo = conMgr.getActiveNetworkInfo();
			
			if (mobileInfo != null)
			{
				mobileNetwork = (mobileInfo.isAvailable() && mobileInfo.isConnected());
			}
		}

		// Check can connect over Wifi.

		boolean wifiNetwork = false;

		// Wi-Fi is checked in both modes. The result is true if either check sees a network that
		// is both available and connected.
		NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (wifiInfo != null)
		{
			wifiNetwork = (wifiInfo.isAvailable() && wifiInfo.isConnected());
		}

		connectionPossible = (mobileNetwork || wifiNetwork);

		return connectionPossible;		
	}
	
	/**
	 * Indicate if device is connected to a Wi-Fi network.
	 * @param context
	 * @return
	 */
	public static boolean isOnWifi(Context context)
	{
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiInfo != null && wifiInfo.isConnected();
	}

	/**
	 * For JSON requests  - Executes a POST HTTP request and returns the data via a stream.
	 * 
	 * <p/>
	 * The <b>HTTPLogger</b>  object is used for logging in debug mode. The caller needs to ensure that this is 
	 * is set to null or logging disabled when running in production mode.
	 * 
	 * @param context 
	 *            The context of the provided object.
	 * @param URLIn
	 *            The URL where the POST is to be sent.
	 *          
	 * @param sendCompressed              
	 * 			  Indicates if the entity provided in entityIn is to be sent in a compressed format.
	 * @param returnCompressed
	 * 			  Indicates if the return stream is compressed.
	 * @param authenticatorIn 
	 *            Authenticate the user in basic auth against the implied encoding.
	 * @param entityIn  
	 *              The POST payload in String format  
	 * @param postIn
	 *            The previously instantiated POST (so headers can be added if needed).
	 * @param HTTPLoggerIn
	 *            An optional logger that can be used to instrument the GET request.
	 *            This parameter can be null.
	 *            
	 * @return An HTTPRequestResult object.
	 */
	public static HTTPRequestResult processJSONRequest(final Context context,final String URLIn,final boolean sendCompressed,final boolean returnCompressed,
			final HTTPAuthenticator authenticatorIn,final String entityIn,final HttpPost postIn,final HTTPLogger HTTPLoggerIn)
	{
		// The caller's HttpPost is used as given, and headers it already carries are kept. URLIn
		// is only checked for being blank; it is never applied to postIn.
		return(executePost(context,URLIn, sendCompressed, returnCompressed, authenticatorIn, entityIn, postIn,HTTPLoggerIn));
	}
	
	/**
	 * 	Processes a JSON request.  The HttpPost request will be created using the URLIn parameter
	 * @param context
	 * @param URLIn
	 * @param sendCompressed
	 * @param returnCompressed
	 * @param authenticatorIn
	 * @param entityIn
	 * @param HTTPLoggerIn
	 * @return
	 */
	public static HTTPRequestResult processJSONRequest(final Context context,final String URLIn,final boolean sendCompressed,final boolean returnCompressed,
			final HTTPAuthenticator authenticatorIn,final String entityIn,final HTTPLogger HTTPLoggerIn)
	{
		// Here the post is built from URLIn, so the checked URL and the request target are always
		// the same.
		return(executePost(context,URLIn, sendCompressed, returnCompressed, authenticatorIn, entityIn, new HttpPost(URLIn),HTTPLoggerIn));
	}
	
	/**
	 * Executes a GET HTTP request to the indicated URL and returns the data via a stream.
	 * 
	 * <p/>
	 * The <b>HTTPLogger</b>  object is used for logging in debug mode. The caller needs to ensure that this is 
	 * is set to null or logging disabled when running in production mode.
	 * 
	 * @param context 
	 *            The context of the provided object.
	 * @param URLIn
	 *            The URL to be retrieved.
	 * @param returnCompressed
	 * 			 Indicates if the return stream is compressed.
	 * @param HTTPLoggerIn
	 *            An optional logger that can be used to instrument the GET request.
	 *            This parameter can be null.
	 *            
	 * @return An HTTPRequestResult object.
	 */
	public static HTTPRequestResult processGETRequest(final Context context,final String URLIn,final boolean returnCompressed,
			final HTTPLogger HTTPLoggerIn)
	{
		if (URLIn == null)
			throw(new IllegalArgumentException());
		
		// Sends a GET with no Authorization or Content-Type header. The shared headers are still
		// added by executeRequest.
		return(executeRequest(context,new HttpGet(URLIn),returnCompressed,HTTPLoggerIn));
	}
	
	/**
	 * Executes a GET HTTP request to the indicated URL and returns the data via a stream.
	 * 
	 * <p/>
	 * The <b>HTTPLogger</b>  object is used for logging in debug mode. The caller needs to ensure that this is 
	 * is set to null or logging disabled when running in production mode.
	 * 
	 * @param context 
	 *            The context of the provided object.
	 * @param URLIn
	 *            The URL to be retrieved.
	 * @param returnCompressed
	 * 			 Indicates if the return stream is compressed.
	 * @param authenticatorIn 
	 *            Authenticate the user in basic auth against the implied encoding.
	 * @param HTTPLoggerIn
	 *            An optional logger that can be used to instrument the GET request.
	 *            This parameter can be null.
	 * @param isJsonContent
	 * 			  if true will set header Content-Type to application/json;charset=UTF-8
	 *            
	 * @return An HTTPRequestResult object.
	 */
	public static HTTPRequestResult processGETRequest(final Context context,final String URLIn,final boolean returnCompressed,
			final HTTPAuthenticator authenticatorIn,final HTTPLogger HTTPLoggerIn, final boolean isJsonContent)
	{
		if (URLIn == null)
			throw(new IllegalArgumentException());

		HttpGet httpGet = new HttpGet(URLIn);
		
		if (authenticatorIn != null)
		{
			if (!StringUtils.isNullOrWhiteSpace(authenticatorIn.getAccessToken()) || 
					StringUtils.isNullOrWhiteSpace(authenticatorIn.getUserName()) || 
					StringUtils.isNullOrWhiteSpace(authenticatorIn.getPassword()))
			{
				httpGet.addHeader("Authorization", "Bearer " + authenticatorIn.getAccessToken());
			}
			else
			{
				if (authenticatorIn.getUserName().trim().length() > 0)
				{
					String userPass = authenticatorIn.getUserName() + ":" + authenticatorIn.getPassword();
					// NO_WRAP keeps the Base64 value on one line, since a line break inside it
					// would end the header.
					byte[] base64EncodedBytes = userPass.getBytes();
					
					httpGet.addHeader("Authorization","Basic " + Base64.encodeToString(base64EncodedBytes, Base64.NO_WRAP));
				}
			}
		}

		if (isJsonContent)
		{
			httpGet.addHeader("Content-Type", "application/json;charset=UTF-8");
		}
		
		return(executeRequest(context,httpGet,returnCompressed,HTTPLoggerIn));
	}
	
	/**
	 * Process a HTTP POST
	 * @param context 			The application context
	 * @param URLIn				The url to approach
	 * @param postArgsIn		Post args to issue
	 * @param headersIn			Extra headers to include
	 * @param HTTPLoggerIn		OPtional HTTP Logger.  To be called only if debug mode is set
	 * @return A valid HTTPRequestResult object is returned.  Ensures inspection of the 
	 * 			result object for this status code is necessary.
	 */
	public static HTTPRequestResult processPOSTRequest(
									final Context context,
									final String URLIn,
									final HashMap<String,String> postArgsIn,
									final HashMap<String,String> headersIn,
									final boolean returnCompressed,
									final HTTPLogger HTTPLoggerIn)
	{

		if (URLIn == null)
			throw(new IllegalArgumentException());
		
		// postArgsIn must be non-null here, although createPostRequest accepts null. headersIn may
		// be null.
		if (postArgsIn == null)
			throw(new IllegalArgumentException());
		

		HTTPRequestResult res = new HTTPRequestResult();
		
		try
		{
			// Only the form-encoding failure is caught here. Network failures are already stored
			// in the result by executeRequest.
			res = executeRequest(context,createPostRequest(URLIn,postArgsIn,headersIn),returnCompressed,HTTPLoggerIn);
		} 
		catch (UnsupportedEncodingException encodeEx)
		{
			ExternalLogger.e(context, logTag, "Argument Encoding Exception on HTTP Request " + encodeEx.toString());

			// On an encoding failure the result holds only the exception, with no status code or
			// stream.
			res.setException(encodeEx);			
		} 

		return(res);
	}
	
	/**
	 * Opens the URL with the default connection settings. None of the shared headers or timeouts
	 * from executeRequest apply here.
	 */
	public static String getUrlContents(String theUrl)
	{
	    String content = "";

	    // any failure yields an empty string
	    try
	    {
	        content = convertStreamToString(new URL(theUrl).openConnection().getInputStream());
	    }
	    catch(Exception e)
	    {

	    }
	    return content;
	}
	
	
	/**
	 * Reads the whole stream as UTF-8 and always closes it. readLine drops line terminators and
	 * lines are joined with no separator, so "a\nb" becomes "ab". An I/O error part way through
	 * returns whatever was read before it.
	 */
	public static String convertStreamToString(InputStream is) throws UnsupportedEncodingException
	{
		/*
		 * To convert the InputStream to String we use the BufferedReader.readLine() method. We iterate until the BufferedReader return null which means there's no more data to read. Each line will appended to a StringBuilder and returned as String.
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,ENCODING_UTF8));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
		} catch (IOException e)
		{
			Log.e("TalvariaUtilities", "HTTPUtils: convertStreamToString() - I/O Exception", e);
		} finally
		{
			try
			{
				is.close();
			} catch (IOException e)
			{
				Log.e("TalvariaUtilities", "HTTPUtils: convertStreamToString() - I/O Exception", e);
			}
		}
		return sb.toString();
	}
	
	public static String getCustomUserAgent(Context context) {
	  // Density is formatted with two decimals, so 1.5 gives "1.50". A comma from the default
	  // locale is turned into a dot, so "1,50" also becomes "1.50".
	  String scale = String.format("%.2f", context.getResources().getDisplayMetrics().density).replace(",", ".");
      return String.format("%s/%s Vanguard/%s (%s; Android %s; Scale/%s)", sanitizeHeaderValue(context.getResources().getString(R.string.app_name)), context.getResources().getString(R.string.app_version_name), "25.1.13.0.1945", Build.MODEL, Build.VERSION.RELEASE, scale);
	}

    /**
     * Replaces characters one for one, so the length never changes. Tab (9) is kept. Every other
     * code from 0 to 31, including newline and carriage return, becomes a space. So does
     * everything from 127 up: "Café" gives "Caf ".
     */
    private static String sanitizeHeaderValue(String headerValue) {
        // A valid header value is any text character (octets 1-127) or separators (tab, space, newline,
        // comma). Characters above 127 are considered "extended characters". The spec does not prescribe a handling,
        // some libs ignore them, some error out, so we replace them with a space.
        StringBuffer value = new StringBuffer();
        char aChar;
        for (int i = 0, length = headerValue.length(); i < length; ++i) {
            aChar = headerValue.charAt(i);
            if ((aChar <= 31 && aChar != 9) || aChar >= 127) {
                // don't allow any other control character
                value.append(" ");
            }
            else {
                value.append(aChar);
            }
        }
        return value.toString();
    }
	
	//================================================================================================================
	// PRIVATE METHODS
	//================================================================================================================
	
	
	private static HTTPRequestResult executeRequest(final Context context,HttpUriRequest requestIn,boolean returnCompressedIn,final HTTPLogger HTTPLoggerIn)
	{
		HttpResponse httpResponse = null;

		// The security provider is installed on every call, before any header is built or the
		// request runs.
		Util.installSecurityProvider(context);

		if (requestIn == null)
			throw(new IllegalArgumentException());
		
		HTTPRequestResult res = new HTTPRequestResult();
		
		//Set the API key on all requests
		requestIn.addHeader("X-Api-Key" ,SdkSettingUtil.getStringSetting(context, SdkSetting.API_KEY));
		requestIn.addHeader("X-API-Service-Version" ,"1.0");
		requestIn.addHeader("X-API-Version" ,"1.0");
		// addHeader appends rather than replaces, so a header the caller already set with one of
		// these names is sent twice.
		requestIn.addHeader("User-Agent", getCustomUserAgent(context));

		try
		{
			if (returnCompressedIn)
			{
				requestIn.addHeader("Accept-Encoding", "gzip");
			}
			
			if (HTTPLoggerIn != null)
			{
				HTTPLoggerIn.logStart(requestIn);
			}

			// Get the shared thread safe HttpClient
			DefaultHttpClient httpClient = getThreadSafeClient();
			
			// Make the Request
			httpResponse = httpClient.execute(requestIn);

			HttpEntity entity = httpResponse.getEntity();

			if (entity != null)
			{
				// The content stream is stored unread. It stays tied to a pooled connection until
				// it is consumed or closed.
				res.setStream(entity.getContent());
			}
			
			res.setStatusCode(httpResponse.getStatusLine().getStatusCode());
			res.setHeaders(httpResponse.getAllHeaders());

			// Only 4xx responses reach HttpStatusChecker. 5xx and success codes return with no
			// broadcast.
			if ((res.getStatusCode() >= 400) && (res.getStatusCode() < 500)) {
			      HttpStatusChecker http = new HttpStatusChecker(context);
			      http.handleBadStatusCode(res.getStatusCode(), res.getHeaders(), res.getBytes(), StringUtils.DEFAULT_STREAM_ENCODING);
			}
		} 
		catch (ConnectTimeoutException connectEx)
		{
			// None of the catches rethrow, so the caller must check the result's exception. Status
			// code and stream stay unset when the failure comes before a response.
			ExternalLogger.e(context, logTag, "Timeout Exception on HTTP Request " + connectEx.toString());

			res.setException(connectEx);
		} 
		catch (ClientProtocolException protectEx)
		{
			ExternalLogger.e(context, logTag, "Protocol Exception on HTTP Request " + protectEx.toString());

			res.setException(protectEx);			
		} 
		catch (IOException ioEx)
		{
			ExternalLogger.e(context, logTag, "IO Exception on HTTP Request " + ioEx.toString());

			res.setException(ioEx);		
		} 		
		catch (Exception ex)
		{
			// Handle normally but log it
			
			ExternalLogger.e(context, logTag, "Exception on HTTP Request " + ex.toString());

			res.setException(ex);		
		}
		finally
		{
			if (HTTPLoggerIn != null)
			{
				// logStop runs on every path, and httpResponse is still null when execute failed.
				HTTPLoggerIn.logStop(httpResponse);
			}				
		}

		return (res);
	}
	
	private static DefaultHttpClient sharedClient = null;

	
	/**
	 * Lazily creates one client that all requests share. It has 20 s connect and socket timeouts
	 * and at most 20 connections per route. The first client only supplies params and a scheme
	 * registry. The client that is kept uses a ThreadSafeClientConnManager built from them.
	 */
	public static synchronized DefaultHttpClient getThreadSafeClient() {
		if (sharedClient == null) {
			sharedClient = new DefaultHttpClient();
			ClientConnectionManager mgr = sharedClient.getConnectionManager();
			HttpParams params = sharedClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRoute() {
				public int getMaxForRoute(HttpRoute httproute)
			      { 
			        return 20; 
			      }
			});
			// params carries the timeouts set above, so they apply to the replacement client as
			// well.
			sharedClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
			return sharedClient;
		} else {
			return sharedClient;
		}
	}
	
	
	private static HTTPRequestResult executePost(final Context context,final String URLIn,final boolean sendCompressedIn,final boolean returnCompressedIn,
			final HTTPAuthenticator authenticatorIn,final String entityIn,final HttpPost postIn,final HTTPLogger HTTPLoggerIn)
	{
		// Only the URL is validated; postIn is used without a null check.
		if (StringUtils.isNullOrWhiteSpace(URLIn))
			throw (new IllegalArgumentException("Null or White Space URL"));
		
		HTTPRequestResult res = new HTTPRequestResult();
		
		if (sendCompressedIn)
		{
			// A compressed body is sent as raw bytes from createCompressedByteArray, not as a JSON
			// string entity.
			postIn.addHeader("Content-Type", "raw");
			byte[] entity = StringUtils.createCompressedByteArray(context, entityIn, ENCODING_UTF8);
			postIn.setEntity(new ByteArrayEntity(entity));
		}
		else
		{
			// A null or blank body sends the POST with no entity and no Content-Type.
			if (!StringUtils.isNullOrWhiteSpace(entityIn))
			{
				postIn.addHeader("Content-Type", "application/json");
				
				try
				{
					postIn.setEntity(new StringEntity(entityIn,ENCODING_UTF8));
				} 
				catch (UnsupportedEncodingException encodeEx)
				{
					ExternalLogger.e(context, logTag, "Argument Encoding Exception on HTTP Request " + encodeEx.toString());

					res.setException(encodeEx);					
				} 


			}
		}			

		if (authenticatorIn != null)
		{
			// Check for an access token.  If so use that over the password if provided (new style authentication)
			if (!StringUtils.isNullOrWhiteSpace(authenticatorIn.getAccessToken()) || 
					StringUtils.isNullOrWhiteSpace(authenticatorIn.getUserName()) || 
					StringUtils.isNullOrWhiteSpace(authenticatorIn.getPassword()))
			{
				postIn.addHeader("Authorization", "Bearer " + authenticatorIn.getAccessToken());
			}
			else
			{
				if (authenticatorIn.getUserName().trim().length() > 0)
				{
					String userPass = authenticatorIn.getUserName() + ":" + authenticatorIn.getPassword();
					byte[] base64EncodedBytes = userPass.getBytes();
					
					postIn.addHeader("Authorization","Basic " + Base64.encodeToString(base64EncodedBytes, Base64.NO_WRAP));
				}
			}
		}
		
		
		return(executeRequest(context,postIn,returnCompressedIn,HTTPLoggerIn));
	}
	
	
	private static HttpPost createPostRequest(String URLIn,HashMap<String,String> postArgsIn,HashMap<String,String> headersIn) throws UnsupportedEncodingException
	{
		HttpPost post = new HttpPost(URLIn);

		// Form fields are encoded with ENCODING_UTF8.
		if (postArgsIn != null)
		{
		   	// Now put the http post arguments in (if present).
			
			List<NameValuePair> postArguments = new ArrayList<NameValuePair>(postArgsIn.size());

			for (Map.Entry<String, String> entry : postArgsIn.entrySet())
			{
				postArguments.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));				
			}

			post.setEntity(new UrlEncodedFormEntity(postArguments, ENCODING_UTF8));
		}


		if (headersIn != null)
		{
			// Now create the headers...
			
			for (Map.Entry<String, String> entry : headersIn.entrySet())
			{
				// HashMap iteration order is unspecified, so headers and form fields go out in no
				// fixed order.
				post.addHeader(entry.getKey(),entry.getValue());				
			}

		}

		
		return(post);		
	}
	
	
	/**
	 * Builds a query string with a leading "?", encoding keys and values as UTF-8. {"a":"x y"}
	 * gives "?a=x+y", and an empty map gives "". A null key or value makes URLEncoder.encode
	 * throw. Pair order follows the HashMap and is unspecified.
	 */
	public static String convertMapToUrlEncoded(HashMap<String,String> args)
			throws UnsupportedEncodingException
	{
		boolean first = true;

		StringBuilder params = new StringBuilder();

		for (Map.Entry<String, String> entry : args.entrySet())
		{
			if (first)
			{
				params.append("?");
				
				first = false;
			}
			else
			{
				params.append("&");
			}

			params.append(URLEncoder.encode(entry.getKey(), HTTPUtils.ENCODING_UTF8));
			params.append("=");
			params.append(URLEncoder.encode(entry.getValue(), HTTPUtils.ENCODING_UTF8));
		}

		return (params.toString());
	}
}
