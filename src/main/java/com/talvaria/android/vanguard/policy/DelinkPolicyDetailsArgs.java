/*
 * Carries a Context and a DelinkPolicyRequest together as one argument object, through plain
 * getters and setters; both fields stay null until set.
 */
package com.talvaria.android.vanguard.policy;

import android.content.Context;

import com.talvaria.android.vanguard.webservicepojo.DelinkPolicyRequest;

public class DelinkPolicyDetailsArgs
{
	private Context context;
	private DelinkPolicyRequest objRequest;
	
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public DelinkPolicyRequest getObjRequest() {
		return objRequest;
	}
	public void setObjRequest(DelinkPolicyRequest objRequest) {
		this.objRequest = objRequest;
	}
}
