/*
 * Status holder passed from each setup step to the listener, built only through the static
 * factories. success() produces OK just like ok(), so the factories never create a SUCCESS result.
 */
package com.talvaria.android.vanguard.setup;

class Result
{

	public static enum Status
	{
		OK,
		ERROR,
		TERMINATE,
		SUCCESS,
		RETRY,
		INTERNET_CONNECTION_REQUIRED
	};

	private Exception error;
	/**
	 * Despite the name, holds the whole status rather than a flag.
	 */
	private Status ok;

	private Result(Status status)
	{
		this.ok = status;
	}

	public static Result ok()
	{
		return new Result(Status.OK);
	}

	public static Result error()
	{
		return new Result(Status.ERROR);
	}

	public static Result terminate()
	{
		return new Result(Status.TERMINATE);
	}
	
	public static Result success()
	{
		return new Result(Status.OK);
	}
	
	public static Result retry()
	{
		return new Result(Status.RETRY);
	}
	
	public static Result internetRequired()
	{
		return new Result(Status.INTERNET_CONNECTION_REQUIRED);
	}
	
	public boolean isOk()
	{
		return this.hasStatus(Status.OK);
	}
	
	public boolean isTerminate()
	{
		return this.hasStatus(Status.TERMINATE);
	}
	
	public boolean isRetry()
	{
		return this.hasStatus(Status.RETRY);
	}
	
	public boolean isInternetRequired()
	{
		return this.hasStatus(Status.INTERNET_CONNECTION_REQUIRED);
	}
	
	public boolean hasStatus(Status status)
	{
		// A null status matches nothing, so every is-check returns false.
		return this.ok != null && this.ok == status;
	}

	public void setError(Exception e)
	{
		this.error = e;
	}

}
