/*
 * Base for the API requests: a subclass supplies onSuccess and onError, send builds a request
 * through buildRequest and hands it to DownloadManager, and the two listener objects pass Volley's
 * answer back. Errors first go to retryOrFail, which may schedule RetryTask to call send again
 * from a Timer thread, so onError comes only when retrying ends. retryCount is never reset after
 * construction, so the retries cover the object's whole life.
 */
package tv.twitch.android.service;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import java.util.Timer;
import java.util.TimerTask;

public abstract class KrakenRequest {
	protected Response.ErrorListener errorListener;
	protected Response.Listener responseListener;
	protected int maxRetries, retryCount;
	protected Context context;
	protected String url;
	protected DownloadManager.SimpleRequest request;
	private boolean retriedOnServerError;
	protected int method;

	public KrakenRequest(Context context, String url) {
		this(context, url, 3);
	}
	
	public KrakenRequest(Context context, String url, int maxRetries) {
		this(context, url, maxRetries, Request.Method.GET);
	}
	
	public KrakenRequest(Context context, String url, int maxRetries, int method) {
		this.context = context;
		this.url = url;
		this.maxRetries = maxRetries;
		this.retryCount = 0;
		this.retriedOnServerError = false;
		this.method = method;
		this.initResponseListener();
		this.initErrorListener();
	}
	
	protected void initErrorListener() {
		this.errorListener = new ErrorListenerRequest(this);
	}

	public abstract void onSuccess(String response);
	public abstract void onError(VolleyError error);
	 
	protected void applyHeaders(DownloadManager.SimpleRequest request) {
		request.setShouldCache(false);
		request.addHeader("Accept","application/vnd.twitchtv.v3+json");
		// Volley's own retries are set to zero so that only retryOrFail retries; the Accept header
		// asks for the v3 JSON format.
		request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 0));
	}
	
	protected DownloadManager.SimpleRequest buildRequest() {
		DownloadManager.SimpleRequest request = 
				new DownloadManager.SimpleRequest(this.method,this.url,this.responseListener, this.errorListener);
		applyHeaders(request);
		return request;
	}
	
	protected void retryOrFail(VolleyError error) {
		// A server error is retried only once in a row; other errors reset that flag
		if (error instanceof ServerError) {
			if(this.retriedOnServerError == true) {
				onError(error);
				return;
			} else {
				this.retriedOnServerError = true;
			}
		} else {
			this.retriedOnServerError = false;
		}
		
		if (this.retryCount < maxRetries) {
			// The delay grows with each retry, plus up to two seconds of jitter: at retryCount 0
			// it waits 0–2 s, at 1 it waits 2–4 s, at 2 it waits 4–6 s. With maxRetries 3, the
			// fourth failure calls onError.
			int retryWithRandomDelay =
					(this.retryCount * 2 * 1000 + (int)(Math.random() * 2000));
			this.retryCount ++;
			Timer retryTimer = new Timer();
	        retryTimer.schedule(new RetryTask(this), retryWithRandomDelay);
		} else {
			onError(error);
		}
	}
	
	public void send() {
		// A fresh request is built on every call, since retries come back through send; subclass
		// overrides of buildRequest apply to retries too.
		this.request = buildRequest();
		DownloadManager.getInstance(this.context).addRequest(this.request);
	}

	protected void initResponseListener() {
		this.responseListener = new ResponseListenerRequest(this);
	}

	static class ResponseListenerRequest implements Response.Listener<String> {
		private final KrakenRequest owner;

		ResponseListenerRequest(KrakenRequest owner) {
			this.owner = owner;
		}

		@Override
		public void onResponse(String response) {
			owner.onSuccess(response);
		}
	}

	static class ErrorListenerRequest implements Response.ErrorListener {
		private final KrakenRequest owner;

		ErrorListenerRequest(KrakenRequest owner) {
			this.owner = owner;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			owner.retryOrFail(error);
		}
	}

	static class RetryTask extends TimerTask {
		private final KrakenRequest owner;

		RetryTask(KrakenRequest owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			owner.send();
		}
	}
}
