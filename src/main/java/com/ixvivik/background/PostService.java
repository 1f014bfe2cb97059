/*
 * Sends the cached POST queue each time an intent arrives, working through the list from last to
 * first and pausing 8 seconds after each request on the IntentService worker thread.
 */
package com.ixvivik.background;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.db.Request;
import com.ixvivik.http.PostRequest;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostService extends IntentService{
	ScheduledExecutorService scheduleTaskExecutor= Executors.newScheduledThreadPool(5);
    public PostService() {
          super("FFAPostService");
          
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
          Task();
    }
   
    private void Task(){
    		SendPostQue();
    }
    
    private void SendPostQue(){
    	
    	List<Request> post_request=GlobalInstance.getInstance().getCache().getRequestList();
    	// Reversed in place, so the entry getRequestList returns last is posted first, unlike
    	// LocationService, which sends the same queue in forward order.
    	Collections.reverse(post_request);
    	for(Request row:post_request){
    	PostRequest request=new PostRequest();
    	RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new String(row.getBody()));
    	request.Request(row.getKey(), row.getId(), body);
    
    	if(GlobalInstance.getInstance().getDebug()){
			Log.d("FFA-FETCHING","Post Request "+row.getKey());
		}	
    	// The 8-second wait blocks only this worker thread, so later intents queue behind it.
    	SystemClock.sleep(8000L);
    	
    	}
    	
    }
   
}
