/*
 * Turns a method, URL, headers and fields into one OkHttp request, runs it asynchronously on a
 * shared client and posts the outcome to the listener on the Activity's UI thread. A request that
 * can't be built is reported at once and never sent.
 */
package GARRORIA.XyZ;

import android.app.Activity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Does RequestNetwork's HTTP work with one shared OkHttp client. */
public class RequestNetworkController {
	
	private static RequestNetworkController instance;
	private final OkHttpClient client = new OkHttpClient();
	
	/**
	 * Created lazily under the class lock, so every caller shares one client and its connection
	 * pool.
	 */
	public static synchronized RequestNetworkController getInstance() {
		if (instance == null) {
			instance = new RequestNetworkController();
		}
		return instance;
	}
	
	public void execute(final Activity _activity, String _method, String _url, HashMap<String, Object> _headers,
			HashMap<String, Object> _params, final String _tag, final RequestNetwork.RequestListener _listener) {
		final Request request;
		try {
			Request.Builder builder = new Request.Builder();
			for (Map.Entry<String, Object> header : _headers.entrySet()) {
				builder.addHeader(header.getKey(), String.valueOf(header.getValue()));
			}
			// Exact, case-sensitive match: only "GET" puts the fields in the query string, and
			// every other method sends them as a form body.
			if (_method.equals("GET")) {
				HttpUrl.Builder url = HttpUrl.get(_url).newBuilder();
				for (Map.Entry<String, Object> param : _params.entrySet()) {
					url.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
				}
				builder.url(url.build()).get();
			} else {
				FormBody.Builder form = new FormBody.Builder();
				for (Map.Entry<String, Object> param : _params.entrySet()) {
					form.add(param.getKey(), String.valueOf(param.getValue()));
				}
				builder.url(_url).method(_method, form.build());
			}
			request = builder.build();
		} catch (Exception e) {
			_activity.runOnUiThread(() -> _listener.onErrorResponse(_tag, e.getMessage()));
			return;
		}
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call _call, IOException _e) {
				_activity.runOnUiThread(() -> _listener.onErrorResponse(_tag, _e.getMessage()));
			}
			
			@Override
			public void onResponse(Call _call, Response _response) throws IOException {
				// The status code is not checked, so any reply, a 404 included, goes to onResponse
				// with its body.
				final String body = _response.body().string();
				final HashMap<String, Object> headers = new HashMap<>();
				for (String name : _response.headers().names()) {
					headers.put(name, _response.header(name));
				}
				_response.close();
				_activity.runOnUiThread(() -> _listener.onResponse(_tag, body, headers));
			}
		});
	}
}
