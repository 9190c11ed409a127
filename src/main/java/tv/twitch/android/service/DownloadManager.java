/*
 * Holds request queues for the process: one default queue built and started in the constructor,
 * and named queues created on first request and kept by name. Requests are added to either kind
 * under a lock on the target queue. cancelQueue cancels every request in a named queue through a
 * filter that accepts all. SimpleRequest is a string request with a settable priority, its own
 * header map and a fixed retry policy.
 */
package tv.twitch.android.service;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueue.RequestFilter;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class DownloadManager {
    private final RequestQueue requestQueue;
    /**
     * Weak keys: an entry can be dropped once its name string has no other strong reference, after
     * which getQueue builds a new queue for that name.
     */
    private final WeakHashMap queues;
    private RequestFilter requestFilter;
    private final Context context;
   
    private static volatile DownloadManager instance = null;

    public DownloadManager(Context context)
    {
        this.queues = new WeakHashMap();
        this.requestFilter = new FilterCallback(this);
        this.context = context;
        this.requestQueue = Volley.newRequestQueue(context);
        this.requestQueue.start();
    }
    
    public static DownloadManager getInstance(Context context) {
        if (DownloadManager.instance == null) {
            synchronized(DownloadManager.class) {
                if (DownloadManager.instance == null) {
                    DownloadManager.instance = new DownloadManager(context.getApplicationContext());
                }
            }
        }

        return DownloadManager.instance;
    }
    
    public RequestQueue getQueue(String name) {
        RequestQueue result = null;

        // Lookup and insert happen under one lock, so two threads asking for the same new name get
        // the same queue.
        synchronized(this.queues) {
            if (this.queues.containsKey(name)) {
                result = (RequestQueue)this.queues.get(name);
            } else {
                result = Volley.newRequestQueue(this.context);
                this.queues.put(name, result);
            }
        }

        return result;
    }
    
    public void addRequest(Request request) {
        synchronized(this.requestQueue) {
            this.requestQueue.add(request);
        }
    }

    public void addRequestToQueue(String name, Request request)
    {
        // Creates the named queue if it does not exist yet, unlike cancelQueue, which ignores
        // unknown names.
        RequestQueue queue = this.getQueue(name);

        synchronized(queue) {
            queue.add(request);
        }
    }
  
    /**
     * Cancels the requests of the named queue that the request filter accepts.
     */
    public void cancelQueue(String name)
    {
        synchronized(this.queues) {
            if (this.queues.containsKey(name)) {
                RequestQueue queue = (RequestQueue)this.queues.get(name);
                queue.cancelAll(this.requestFilter);
            }
        }
    }

    /**
     * Accepts every request, so cancelQueue empties the whole named queue.
     */
    static class FilterCallback implements RequestFilter {
        FilterCallback(DownloadManager owner) {
        }

        @Override
        public boolean apply(Request<?> request) {
            return true;
        }
    }

    public static class SimpleRequest extends StringRequest
    {
        private Priority priority;
        /**
         * Returned as is by getHeaders, so headers added before the request is sent go out with
         * it.
         */
        private HashMap headers;

        public SimpleRequest(int method, String URL, Response.Listener<String> listener, Response.ErrorListener errorListener)
        {
            super(method, URL, listener, errorListener);
            
            this.priority = Priority.NORMAL;
            this.headers = new HashMap();
            
            // 2500 ms first timeout, up to 3 retries, backoff multiplier 1.0; Volley adds timeout
            // times multiplier on each retry, so attempts wait 2500, 5000, 10000 and 20000 ms.
            this.setRetryPolicy(new DefaultRetryPolicy(2500, 3, 1.0f));
        }
        
        public SimpleRequest(String URL, Response.Listener<String> listener, Response.ErrorListener errorListener)
        {
            super(URL, listener, errorListener);
            
            this.priority = Priority.NORMAL;
            this.headers = new HashMap();
            
            this.setRetryPolicy(new DefaultRetryPolicy(2500, 3, 1.0f));
        }
        
        public void setPriority(Priority priority)
        {
            this.priority = priority;
        }
        
        public void addHeader(String key, String value)
        {
            this.headers.put(key, value);
        }
        
        @Override
        public Map getHeaders()
        {
            return this.headers;
        }
        
        @Override
        public Priority getPriority()
        {
            return this.priority;
        }
    }
}
