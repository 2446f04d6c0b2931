/*
 * Pairs a Context with a LinkPolicyRequest in one argument object, with the same shape as
 * LinkPolicyDetailsArgs; both fields stay null until their setters run.
 */
package com.talvaria.android.vanguard.policy;

import android.content.Context;

import com.talvaria.android.vanguard.webservicepojo.LinkPolicyRequest;

public class GetPolicyDetailsArgs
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
