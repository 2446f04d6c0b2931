/*
 * Argument object for AsyncTaskLinkPolicy, whose doTaskInBackground serialises getObjRequest with
 * Gson as the request body; both fields stay null until their setters run.
 */
package com.talvaria.android.vanguard.policy;

import android.content.Context;

import com.talvaria.android.vanguard.webservicepojo.LinkPolicyRequest;

public class LinkPolicyDetailsArgs
{
	private Context context;
	private LinkPolicyRequest objRequest;
	
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public LinkPolicyRequest getObjRequest() {
		return objRequest;
	}
	public void setObjRequest(LinkPolicyRequest objRequest) {
		this.objRequest = objRequest;
	}
}
