/*
 * Collects headers and fields for one screen and hands them, with the method and URL, to the
 * shared RequestNetworkController, which makes the call and answers through RequestListener.
 */
package GARRORIA.XyZ;

import android.app.Activity;

import java.util.HashMap;

public class RequestNetwork {
	
	/**
	 * Both setters store the caller's map itself, so changes the caller makes before
	 * startRequestNetwork still reach the request.
	 */
	private HashMap<String, Object> params = new HashMap<>();
	private HashMap<String, Object> headers = new HashMap<>();
	private final Activity activity;
	
	public RequestNetwork(Activity _activity) {
		activity = _activity;
	}
	
	public void setHeaders(HashMap<String, Object> _headers) {
		headers = _headers;
	}
	
	/** Only type 0 is used: the fields go as a form body on POST and as the query otherwise. */
	public void setParams(HashMap<String, Object> _params, int _requestType) {
		params = _params;
	}
	
	/** Headers and fields are read before this returns; the listener is called on the UI thread. */
	public void startRequestNetwork(String _method, String _url, String _tag, RequestListener _listener) {
		RequestNetworkController.getInstance().execute(activity, _method, _url, headers, params, _tag, _listener);
	}
	
	public interface RequestListener {
		void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders);
		void onErrorResponse(String _tag, String _message);
	}
}
