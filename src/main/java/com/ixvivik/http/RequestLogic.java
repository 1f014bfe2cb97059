/*
 * Handles the result of a server request named by worker. On success, the constructors that take
 * an HttpRespons copy its body into source, run render and mark the cached request "success". On
 * failure they pass the message to the listener and store it against the request. render chooses a
 * parser by worker name, puts the parsed data on the global current user and caches the raw body.
 * For login and location sync it also checks mileage counters against limits and may post a
 * maintenance notification. The get methods share the is flag, which isSet reads to tell whether
 * the last parse succeeded.
 */
package com.ixvivik.http;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixvivik.caredrive.AsyncTaskListener;
import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.caredrive.R;
import com.ixvivik.dashboard.Dashboard;
import com.ixvivik.db.Response;
import com.ixvivik.entities.LocationData;
import com.ixvivik.entities.MileageChange;
import com.ixvivik.entities.MileageRecordGPS;
import com.ixvivik.entities.TFPhotoRecord;
import com.ixvivik.entities.User;

import java.util.List;

public class RequestLogic {
	private AsyncTaskListener listener = null;
	private String worker = null;
	private HttpRespons respons = null;
	/**
	 * Starting body for any constructor that does not set source; the response constructors
	 * replace it with the response body on success.
	 */
	private String source = "{}";
	/**
	 * Null until a get method runs, then false at the start of each parse and true once it
	 * succeeds.
	 */
	private Boolean is;
	/**
	 * Only the five-argument constructor sets this; render reads it to choose between taking the
	 * server mileage as is and advancing the saved mileage.
	 */
	private boolean isLastRequest = false;
	public RequestLogic(String worker,AsyncTaskListener listener,String source){
		this.worker = worker.trim();
		this.listener = listener;
		this.source = source;
	}
	/**
	 * worker and respons stay null here, so only the get methods and getUserJson apply.
	 */
	public RequestLogic(String source){
		
		this.source = source;
	}
	/**
	 * worker is trimmed so the case-insensitive matches in render still hold with stray spaces. A
	 * request_id of zero or less skips updating the cached request record.
	 */
	public RequestLogic(String worker,HttpRespons respons,AsyncTaskListener listener,long request_id){
		this.worker = worker.trim();
		this.listener = listener;
		this.respons = respons;
		if(this.respons.isStatus()){
			this.source = this.respons.getSource();
			render();
			if(request_id>0)
				GlobalInstance.getInstance().getCache().UpdateRequest(request_id, "success");
		}else{
			// The failure message carries the worker name before " @@@ ".
			if(this.listener !=null)
				this.listener.onTaskComplete(worker+" @@@ "+this.respons.getMessage());
			if(request_id>0)
				GlobalInstance.getInstance().getCache().UpdateRequest(request_id, this.respons.getMessage());
		}
	}
	/**
	 * Same flow as the four-argument form, but isLastRequest is set before render runs, because
	 * render reads it.
	 */
	public RequestLogic(String worker,HttpRespons respons,AsyncTaskListener listener,long request_id,boolean isLast){
		this.worker = worker.trim();
		this.listener = listener;
		this.isLastRequest = isLast;
		this.respons = respons;
		if(this.respons.isStatus()){
			this.source = this.respons.getSource();
			render();
			if(request_id>0)
				GlobalInstance.getInstance().getCache().UpdateRequest(request_id, "success");
		}else{
			if(this.listener !=null)
				this.listener.onTaskComplete(worker+" @@@ "+this.respons.getMessage());
			if(request_id>0)
				GlobalInstance.getInstance().getCache().UpdateRequest(request_id, this.respons.getMessage());
		}
	}
	/**
	 * Matching is case-insensitive. Each branch parses source with a get method and acts only if
	 * isSet is then true, so a body that fails to parse leaves the global user and cache
	 * untouched. The listener gets the response message at the end for every worker, including
	 * ones that match no branch.
	 */
	private void render(){
		if(this.worker.equalsIgnoreCase("user/login")|| this.worker.equalsIgnoreCase("sync/location")){
			User user = getUser();
			if(this.isSet()){
				GlobalInstance.getInstance().setUser(user);
				// The raw body is cached under the worker name, so the stored response is exactly
				// what was parsed.
				GlobalInstance.getInstance().getCache().setResponse(this.worker, this.source.getBytes());
				try{
					if(this.worker.equalsIgnoreCase("sync/location")){
						MileageRecordGPS newMilege = user.getMileage();
						// On the last request the server's mileage replaces the saved record in
						// preferences and on the current user.
						if(this.isLastRequest){
							String jsonString = GlobalInstance.getInstance().getMileageDataJson(newMilege);
							GlobalInstance.getInstance().setPreferences("mileageRecord", jsonString);
							GlobalInstance.getInstance().getCurrentUser().setMileage(newMilege);
						}else{							
							// add the distance of locations not yet synced to the saved mileage
							String savedMileageJson = GlobalInstance.getInstance().getPreferences("mileageRecord");
							// Sums the distance of every pending location; for example, two
							// entries of 120.5 and 79.5 give a tDistance of 200.0.
							List<Response> locations =  GlobalInstance.getInstance().getCache().getAllLocations();
							Double tDistance = 0.0;
							if(locations.size()>=1)
							{
								for (Response res:locations) {
									String jsonData = res.getObjectDataToString();
									LocationData loca = GlobalInstance.getInstance().getLocationData(jsonData);
									tDistance = tDistance + Double.valueOf(loca.getDistance());
								}
									
							}
							// The same total is added to all seven counters of the saved record:
							// an eoil of "1000.0" with tDistance 200.0 becomes "1200.0". This
							// record then replaces the server mileage on user, on the current user
							// and in preferences.
							MileageRecordGPS old =  GlobalInstance.getInstance().getMileageData(savedMileageJson);
							Double eoil = (Double.valueOf(old.getEoil())+tDistance);
							Double ofil = (Double.valueOf(old.getOfil())+tDistance);
							Double afil = (Double.valueOf(old.getAfil())+tDistance);
							Double goil = (Double.valueOf(old.getGoil())+tDistance);
							Double boil = (Double.valueOf(old.getBoil())+tDistance);
							Double trep = (Double.valueOf(old.getTrep())+tDistance);
							Double trot = (Double.valueOf(old.getTrot())+tDistance);
							
							old.setEoil(String.valueOf(eoil));
							old.setOfil(String.valueOf(ofil));
							old.setAfil(String.valueOf(afil));
							old.setGoil(String.valueOf(goil));
							old.setBoil(String.valueOf(boil));
							old.setTrot(String.valueOf(trot));
							old.setTrep(String.valueOf(trep));
							
							user.setMileage(old);
							GlobalInstance.getInstance().getCurrentUser().setMileage(old);
							GlobalInstance.getInstance().setPreferences("mileageRecord", GlobalInstance.getInstance().getMileageDataJson(old));
						}
						
					}					
					// These checks run for both login and location sync. Each counter is divided
					// by 1000 before comparing; an eoil of 5000001 gives 5000.001, which is over
					// 5000. The three groups use the limits 5000, 40000 and 20000.
					MileageRecordGPS mil = user.getMileage();
					if(((Double.valueOf(mil.getEoil())/1000)>5000)||
							((Double.valueOf(mil.getOfil())/1000)>5000)||
							(Double.valueOf(mil.getAfil())/1000)>5000){
						// Once the global notified flag is true, nothing more is sent from here.
						// Setting it before sending also stops the later groups from sending again
						// in the same pass.
						if(!GlobalInstance.getInstance().isNotified())
						{
							GlobalInstance.getInstance().setNotified(true);
							sendNotification(GlobalInstance.getInstance().getContext());
						}
					}

					if(((Double.valueOf(mil.getGoil())/1000)>40000)||
							((Double.valueOf(mil.getBoil())/1000)>40000)){
						if(!GlobalInstance.getInstance().isNotified())
						{
							GlobalInstance.getInstance().setNotified(true);
							sendNotification(GlobalInstance.getInstance().getContext());
						}
					}

					if(((Double.valueOf(mil.getTrot())/1000)>20000)||
							((Double.valueOf(mil.getTrep())/1000)>20000)){
						if(!GlobalInstance.getInstance().isNotified())
						{
							GlobalInstance.getInstance().setNotified(true);
							sendNotification(GlobalInstance.getInstance().getContext());
						}
					}
				}catch(Exception ex)
				{
					// Any exception in the mileage steps lands here, such as a counter string that
					// is not a number. The user and cache are already stored by then, but the
					// remaining threshold checks are skipped.
					Log.d("", ex.getMessage());
				}
			}
		}
		// This is a separate if, not an else-if, but the worker names differ, so at most one
		// branch acts.
		if(this.worker.equalsIgnoreCase("sync/mchange")){
			MileageChange mileageChange = getMileageChange();
			if(this.isSet()){
				GlobalInstance.getInstance().getCurrentUser().setChange(mileageChange);
				GlobalInstance.getInstance().getCache().setResponse(this.worker, this.source.getBytes());
			}
		}else if(this.worker.equalsIgnoreCase("sync/upload-tf")){
			TFPhotoRecord uData = getTFPhotoRecord();
			if(this.isSet()){
				// Only bsa is copied from the upload result. The updated current user is then
				// serialized and cached as the "user/login" response, so that cached login
				// reflects the change.
				GlobalInstance.getInstance().getCurrentUser().setBsa(uData.getBsa());
				String userJson = getUserJson(GlobalInstance.getInstance().getCurrentUser());
				GlobalInstance.getInstance().getCache().setResponse("user/login", userJson.getBytes());
				GlobalInstance.getInstance().getCache().setResponse(this.worker, this.source.getBytes());
			}
		}
		if(this.listener!=null)
			this.listener.onTaskComplete(respons.getMessage());
	}
	/**
	 * Returns null if no get method has run yet.
	 */
	public Boolean isSet() {
		return is;
	}
	
	public User getUser()
	{
		is = false;
		User response = new User();
		try{
			Gson gse = new Gson ();
			response = gse.fromJson(source.toString(), response.getClass());
			is = true;
		}catch(JsonParseException ex)
		{
			Log.d("RenderObject", ex.toString());
		}
		
		return response;
		
	}
	
	/**
	 * Returns an empty string when Gson throws during serialization.
	 */
	public String getUserJson(User modifiedUser){
		String userDate = "";
		try{
			Gson gson = new Gson();
			userDate = gson.toJson(modifiedUser);
		}catch(Exception e){
			//issue occoured in serialization;
		}
		return userDate;
	}
	
	public MileageChange getMileageChange(){
	
		is = false;
		MileageChange mChange = new MileageChange();
		try{
			Gson gse = new Gson ();
			mChange = gse.fromJson(source.toString(), mChange.getClass());
			is = true;
		}catch(JsonParseException ex)
		{
			Log.d("RenderObject", ex.toString());
		}
		return mChange;
	}
	public TFPhotoRecord getTFPhotoRecord(){
		is = false;
		TFPhotoRecord rData = new TFPhotoRecord();
		try{
			Gson gse = new Gson ();
			rData = gse.fromJson(source.toString(), rData.getClass());
			is = true;
		}catch(JsonParseException ex)
		{
			Log.d("RenderObject", ex.toString());
		}
		return rData;
	}
	
	/**
	 * Posts an ongoing notification with id 0, so each call replaces the one shown before. Tapping
	 * it opens Dashboard with the action "reset" in a new task.
	 */
	private void sendNotification(Context context) {
		
		NotificationManager notificationManager = (NotificationManager)GlobalInstance.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews remoteViews = new RemoteViews(GlobalInstance.getInstance().getApplicationContext().getPackageName(),R.layout.reset_notification);
 				
		Notification notification = new Notification(R.drawable.login_icon,"Please perform the required maintainance and reset the required value", System.currentTimeMillis());
		Intent appintent = new Intent(GlobalInstance.getInstance().getApplicationContext(),Dashboard.class);
		appintent.setAction("reset");
		appintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(GlobalInstance.getInstance().getApplicationContext(), 0, appintent, 0);
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.defaults   |= Notification.DEFAULT_ALL;	    
		notification.contentIntent = pendingIntent;
		notification.contentView = remoteViews;		    
	    notificationManager.notify(0, notification);
	}
}
