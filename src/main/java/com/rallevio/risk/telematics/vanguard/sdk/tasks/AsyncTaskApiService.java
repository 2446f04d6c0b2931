/*
 * Runs one HTTP call described by a VGDHttpRequest on an AsyncTask worker thread with OkHttp, then
 * hands the outcome to a listener in onPostExecute. doInBackground checks connectivity and builds
 * a client whose three timeouts all come from the request. It adds default headers the request
 * lacks, attaches any body, executes the call and wraps either the response or a VGDError in a
 * VGDHttpTaskResult. A logging interceptor fills the shared logBuffer, which is cleared before
 * each request and sent to ExternalLogger when an HTTP logger is configured.
 */
package com.rallevio.risk.telematics.vanguard.sdk.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Pair;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDHttpCompleteListener;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpRequest;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpResponse;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpTaskResult;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.Utils.HttpStatusChecker;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.AccessTokenManager;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.users.WrongThreadException;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class AsyncTaskApiService extends AsyncTask<Void, Void, VGDHttpTaskResult> {
	
	/**
	 * Uses the runtime class name, so subclasses log under their own name.
	 */
	private final String logTag = getClass().getSimpleName();
	
    private IVGDHttpCompleteListener completeListener = null;
    private VGDHttpRequest apiRequest = null;

    /**
     * Holds every line the interceptor logs for one call, with credential values masked.
     */
    private StringBuilder logBuffer = new StringBuilder();
    
    protected Context mContext;

    /**
     * Only the listener is checked here; the request is stored as given and first used in
     * doInBackground.
     */
    public AsyncTaskApiService(Context context, VGDHttpRequest request, IVGDHttpCompleteListener listener) {
        mContext = context;
        this.completeListener = listener;
        if(this.completeListener == null){
            throw new IllegalArgumentException("A listener must be provided.");
        }
        this.apiRequest = request;
    }

    @Override
    protected VGDHttpTaskResult doInBackground(Void... params) {
    	VGDHttpTaskResult result = null;
    	
    	if(HTTPUtils.isHTTPConnectionPossible(mContext, false)){
        	
    		logBuffer.setLength(0);
    		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
				@Override
				public void log(String message) {
					// this code assumes we are only called from a background thread
					if(message.regionMatches(true, 0, "Authorization:", 0, 14)
							|| message.regionMatches(true, 0, "X-Api-Key:", 0, 10)){
						// Keeps the header name up to the colon and drops the value, so
						// "Authorization: Bearer abc" is logged as "Authorization: ██". The match
						// ignores case, and its lengths 14 and 10 are the lengths of the two
						// prefixes.
						message = message.substring(0, message.indexOf(':') + 1) + " ██";
					}
					logBuffer.append(message).append("\n");
				}
			});
    		// BODY level logs headers and bodies, so the masking above is what keeps key and token
    		// values out of the buffer.
    		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

    		OkHttpClient client = new OkHttpClient.Builder()
    				.addInterceptor(loggingInterceptor)
    				.connectTimeout(apiRequest.getTimeoutInSeconds(), TimeUnit.SECONDS)
    				.writeTimeout(apiRequest.getTimeoutInSeconds(), TimeUnit.SECONDS)
    				.readTimeout(apiRequest.getTimeoutInSeconds(), TimeUnit.SECONDS)
    				.build();

    		Request.Builder requestBuilder = new Request.Builder();
    		
    		String url = apiRequest.getUrl(mContext);
    		requestBuilder.url(url);
    		
    		// The default headers are skipped for any name already present in the request's header
    		// map (exact key match), so request values replace the defaults instead of being added
    		// next to them.
    		addStandardHeaders(this.apiRequest, requestBuilder);
    		
    		// add request specific headers
    		for(String headerName : this.apiRequest.getHeaders().keySet()){
    			requestBuilder.addHeader(headerName, this.apiRequest.getHeaders().get(headerName));
    		}

    		// Methods that neither require nor permit a body, such as GET, are sent with no body.
    		if(!HttpMethod.requiresRequestBody(apiRequest.getMethod().name())
				&& !HttpMethod.permitsRequestBody(apiRequest.getMethod().name())){
    			
    			requestBuilder.method(apiRequest.getMethod().name(), (RequestBody)null);
    			
    		} else {
	    		// A body and a Content-Type header must come together; either one without the
	    		// other throws here, on the worker thread.
	    		if(apiRequest.getBody() == null && apiRequest.getHeaders().containsKey("Content-Type")){
	    			throw new IllegalArgumentException("method " + apiRequest.getMethod().name() + " must have a body.");
	    		}
	    		if(apiRequest.getBody() != null && !apiRequest.getHeaders().containsKey("Content-Type")){
	    			throw new IllegalArgumentException("method " + apiRequest.getMethod().name() + " must have a Content-Type.");
	    		}
	    		
	    		if(apiRequest.getBody() != null && apiRequest.getHeaders().containsKey("Content-Type")){
	    			RequestBody body = RequestBody.create(MediaType.parse(apiRequest.getHeaders().get("Content-Type")), apiRequest.getBody());
					requestBuilder.method(apiRequest.getMethod().name(), body);
	    		} else{
					requestBuilder.method(apiRequest.getMethod().name(), null);
	    		}
    		}

    		try {
    			
    			Response response = client.newCall(requestBuilder.build()).execute();
    			
    			if(SettingsUtils.getHttpLogger(mContext) != null){
        			ExternalLogger.d(mContext, logTag, logBuffer.toString());
    			}
    			
        		// bytes() reads the whole body at once, so the status checker and responseFrom
        		// both get the same bytes.
        		byte[] responseBytes = response.body().bytes();
    			
    			// Only status 200 skips the checker, so 201 or 204 also pass through it.
    			// Afterwards the code falls through, and a non-200 response still reaches the
    			// listener as a response with no error unless the checker throws.
    			if(200 != response.code()){
    				// let the status checker handle non-OK responses
    				new HttpStatusChecker(mContext).handleBadStatusCode(response.code(), toApacheHeaders(response.headers()), responseBytes, StringUtils.DEFAULT_STREAM_ENCODING);
    			}
    			
    			result = new VGDHttpTaskResult(VGDHttpResponse.responseFrom(this.apiRequest.getUrl(mContext), response, responseBytes), null);
    			
    		} catch (IOException e) {
    			if(SettingsUtils.getHttpLogger(mContext) != null){
        			ExternalLogger.d(mContext, logTag, logBuffer.toString());
    			}

    			ExternalLogger.ex(mContext, logTag, e);
    			result = new VGDHttpTaskResult(null, new VGDError(-1, "IO Exception on HTTP Request "+e.toString()));
    		}
    	} else {
    		result = new VGDHttpTaskResult(null, new VGDError(HTTPUtils.NO_INTERNET_CONNECTION, "No internet connection"));
    	}

        return result;
    }
    
    /**
     * OkHttp's get returns the last value for a name, so repeated headers collapse: two Set-Cookie
     * lines give one Header holding the second value.
     */
    private Header[] toApacheHeaders(Headers headers) {
    	List<Header> apacheHeaders = new ArrayList<Header>();
    	if(headers != null){
    		for(String key : headers.names()){
    			if(key != null && headers.get(key) != null){
    	    		apacheHeaders.add(new BasicHeader(key, headers.get(key)));
    			}
    		}
    	}
    	Header[] headerArray = apacheHeaders.toArray(new Header[]{});
		return headerArray;
	}

	/**
	 * Runs after doInBackground. Each branch there sets result before returning, and the
	 * constructor rules out a null listener.
	 */
	protected void onPostExecute(VGDHttpTaskResult taskResult) {
        if (this.completeListener != null) {
            this.completeListener.onComplete(taskResult.getResponse(), taskResult.getError());
        }
    }
	
	/**
	 * Protected so subclasses can change the defaults. It reads settings and may fetch a token, so
	 * it is called from doInBackground.
	 */
	protected void addStandardHeaders(VGDHttpRequest request, Request.Builder requestBuilder){
		if(!request.getHeaders().containsKey("X-Api-Key")){
			requestBuilder.addHeader("X-Api-Key", SdkSettingUtil.getStringSetting(mContext, SdkSetting.API_KEY));
		}
		if(!request.getHeaders().containsKey("X-API-Service-Version")){
			requestBuilder.addHeader("X-API-Service-Version", "1.0");
		}
		if(!request.getHeaders().containsKey("X-API-Version")){
			requestBuilder.addHeader("X-API-Version", "1.0");
		}
		if(!request.getHeaders().containsKey("User-Agent")){
			requestBuilder.addHeader("User-Agent", HTTPUtils.getCustomUserAgent(mContext));
		}
		
		// Authorization is added only when the request has none and there is an active user. A
		// WrongThreadException is logged, and the request then goes out without Authorization.
		if(!request.getHeaders().containsKey("Authorization") && UserUtils.getActiveUser(mContext) != null){
			if(UserUtils.isOAuth2Enable(mContext)){
				AccessTokenManager accessTokenManager = AccessTokenManager.getInstance();
				String accessToken;
				try {
					accessToken = accessTokenManager.getValidToken(mContext);
					requestBuilder.addHeader("Authorization", "Bearer " + accessToken);
				} catch (WrongThreadException e) {
					ExternalLogger.ex(mContext, logTag, e);
				}
			} else {
				//Builds authentication headers
		        Pair<String, String> serviceCredentials = SettingsUtils.getServiceCredentials(mContext);
		        String userName = serviceCredentials.first;
		        String password = serviceCredentials.second;
		        String credentials = userName + ":" + password;
		        // NO_WRAP keeps the Base64 text free of line breaks, which would break the header.
		        // For example, "a:b" becomes "Basic YTpi". getBytes uses the platform default
		        // charset.
		        String authString = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
		        requestBuilder.addHeader("Authorization", authString);
			}
		}
	}
}
