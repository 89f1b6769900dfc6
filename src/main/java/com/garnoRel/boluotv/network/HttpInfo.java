/*
 * Describes one GET request: the URL, the value sent in the User-Data header, the callback that
 * receives the outcome, and the time it was queued.
 */
package com.garnoRel.boluotv.network;

public class HttpInfo
{
	private String _strUrl;
	private String _strHeader;
	private HttpDataResponse _response;
	/**
	 * Milliseconds from System.currentTimeMillis, set by addTask and used to expire requests after
	 * five minutes.
	 */
	private long startTime;
	
	public long getStartTime()
	{
		return startTime;
	}



	public String getHeader()
	{
		return _strHeader;
	}

	public String getUrl()
	{
		return _strUrl;
	}
	public void setStartTime(long startTime)
	{
		this.startTime=startTime;
	}
	public HttpDataResponse getResponse()
	{
		return _response;
	}
	public void setResponse(HttpDataResponse response)
	{
		_response = response;
	}
	public HttpInfo(String url, String strHeader, HttpDataResponse response)
	{
		_strHeader = strHeader;
		_response = response;
		_strUrl = url;
	}

	@Override
	public boolean equals(Object other)
	{

		// Two requests are equal when their URLs match exactly; the header and callback are
		// ignored.
		if (other instanceof HttpInfo)
		{
			HttpInfo key = (HttpInfo) other;
			if (key.getUrl().compareTo(getUrl()) == 0)
			{
				return true;
			}
		}
		return false;

	}
}
