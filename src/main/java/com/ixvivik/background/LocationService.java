/*
 * Runs as a sticky IntentService that, for each start intent, first replays the cached POST queue
 * and then samples the device's GPS state. While the reported speed is above 2, each new point is
 * stored with its distance from the previous cached point. That distance is also added to the
 * saved mileage counters, and once more than 15 points are cached they are uploaded in one
 * sync/location request. While not moving, cached points go up as a final batch once the latest is
 * over 300 seconds old. Between runs, state lives in the GlobalInstance cache and the
 * "mileageRecord" preference.
 */
package com.ixvivik.background;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.caredrive.R;
import com.ixvivik.db.Request;
import com.ixvivik.db.Response;
import com.ixvivik.entities.LocationData;
import com.ixvivik.entities.MileageRecordGPS;
import com.ixvivik.helper.DeviceInfo;
import com.ixvivik.http.FetchRequests;
import com.ixvivik.http.PostRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends IntentService{
	/**
	 * Shut down by Task when getRemembere() returns false.
	 */
	ScheduledExecutorService scheduleTaskExecutor= Executors.newScheduledThreadPool(5);
    public LocationService() {
          super("LocationService");
    }

    /**
     * IntentService calls this on its single worker thread, one queued intent at a time, so the
     * blocking sleeps in Task hold up later intents but not the main thread.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
          Task();
    }
   
    /**
     * START_STICKY asks the system to recreate the service if its process is killed; the super
     * call is kept so IntentService still queues the intent for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }
    
    /**
     * The whole POST queue is sent, 8 seconds per entry, before the location step runs, so a queue
     * of 5 delays sampling by at least 40 seconds.
     */
    private void Task(){
    	
    	final List<String> list_get_request = new ArrayList<String>();
		
		// Only the executor is shut down; the post and location steps below still run for this
		// intent.
		if(!GlobalInstance.getInstance().getApp().getRemembere()){
			scheduleTaskExecutor.shutdown();
		}
		if(GlobalInstance.getInstance().getDebug()){
			Log.d("FFA-FETCHING","Start Post Request");
		}
		SendPostQue();
		if(GlobalInstance.getInstance().getDebug()){
			Log.d("FFA-FETCHING","End Post Request");
		}
		if(GlobalInstance.getInstance().getDebug()){
			Log.d("FFA-FETCHING","Start Feating Request");
		}
		FetchRequest(list_get_request);
		if(GlobalInstance.getInstance().getDebug()){
			Log.d("FFA-FETCHING","END Feating Request");
		}
    }
    
    /**
     * With the GPS provider off it only posts the "GPS is disabled" notification; a speed above 2
     * counts as moving.
     */
    private void FetchRequest(List<String> list){
    	 
		DeviceInfo deviceInfo=GlobalInstance.getInstance().getApp().getClient();
        LocationManager objLocMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (objLocMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        	 // Any exception in this block is only logged, so that sample is dropped until the
        	 // next intent. This includes a NumberFormatException from the speed or coordinate
        	 // strings and a JSONException from sendLocationsRequest.
        	 try{
        		 	// Moving: store the new location with its distance from the last one
        		 	if(Double.valueOf(deviceInfo.getDeviceSpeed())>2){
        		 		
		               // Only points whose latitude and longitude are both non-zero are kept; a zero
		               // coordinate is skipped.
		               if(Double.valueOf(deviceInfo.getDeviceLatitude())!=0 && Double.valueOf(deviceInfo.getDeviceLongitude())!=0){
		            	   // The current point as JSON; it is parsed for the distance, or stored
		            	   // unchanged when no earlier point exists.
		            	   String source= GlobalInstance.getInstance().getApp().getClient().getLocationRequestParamsJson();
		            	   Response response= GlobalInstance.getInstance().getCache().getLocation();
		            	   // An id above 0 means a previous point is cached; otherwise the else
		            	   // branch saves this one as the first point with no distance computed.
		            	   if(response.getId()>0){
		            		   String lastLocationSource=response.getObjectDataToString();
		            		   // getLocationData returns a fresh empty LocationData instead of
		            		   // throwing when Gson rejects the JSON.
		            		   LocationData lastLocationData= getLocationData(lastLocationSource);
		              		   LocationData newLocationData = getLocationData(source);
		            		 
		            		   Location lastLocation=new Location("lastLocation");
		            		   Location newLocation= new Location("newLocation");
		            		   lastLocation.setLatitude(Double.valueOf(lastLocationData.getLat()));
		            		   lastLocation.setLongitude(Double.valueOf(lastLocationData.getLng()));
		            		   newLocation.setLatitude(Double.valueOf(newLocationData.getLat()));
		            		   newLocation.setLongitude(Double.valueOf(newLocationData.getLng()));
		            		   
		            		   // Location.distanceTo gives metres as a float; Locale.US forces a
		            		   // '.' separator so Double.valueOf can read the string back later,
		            		   // e.g. 123.456 m becomes "123.46".
		            		   String distanceFromLastLocation=String.format(Locale.US,"%.2f",newLocation.distanceTo(lastLocation));
		            		   newLocationData.setDistance(distanceFromLastLocation);
		            		
		            		   // The same rounded string goes into the mileage counters, so they
		            		   // and the stored distance agree.
		            		   addDataToSavedMileage(distanceFromLastLocation);
		            		   
		            		   // The new point, now carrying its distance, is written to the cache
		            		   // as this sample's location.
		            		   GlobalInstance.getInstance().getCache().setLocation(getLocationDataJson(newLocationData).getBytes());
		            		   List<Response> responses=GlobalInstance.getInstance().getCache().getAllLocations();
		            		  
		            		   // Uploads only at 16 or more cached points, as a non-final batch
		            		   // (islast false).
		            		   if(responses.size()>15){
		            			   sendLocationsRequest(responses,false);
		            			   SystemClock.sleep(10);
		            		   }
		            	   }else{
		            		   // The first point is stored exactly as the client produced it, so
		            		   // its distance field is whatever that JSON carries.
		            		   GlobalInstance.getInstance().getCache().setLocation(source.getBytes());
		            	   }
		               }
        		   
        		}else{
        			// Not moving: flush saved locations once the last one is older than 5 minutes
        			Response response= GlobalInstance.getInstance().getCache().getLocation();
         		   if(response.getId()>0){
         			   LocationData lastLocationData= getLocationData(response.getObjectDataToString());	
         			   // Whole seconds since the epoch; getTime() is compared against it in the
         			   // same unit.
         			   long unixTime = System.currentTimeMillis()/1000L;
         			   
         			   // Flushes once the last point is more than 300 seconds old: with a last
         			   // time of 1000, now 1301 gives 1300 < 1301 and uploads, while now 1300
         			   // waits.
         			   if((lastLocationData.getTime()+300)<unixTime){
         				   List<Response> responses=GlobalInstance.getInstance().getCache().getAllLocations();
         				   // A single cached point is not uploaded, though the sleep below still
         				   // runs.
         				   if(responses.size()>1){
         					 sendLocationsRequest(responses,true);   
         				   }
         				   SystemClock.sleep(10);
         			   }
         		   }
        		}
        } catch (Exception ex) {

            // String.valueOf turns a null exception message into the text "null" before logging.
            Log.d("",String.valueOf(ex.getLocalizedMessage()));

        }
        }else{
        	// With GPS off, no location is read or stored this run; only the settings notice is
        	// posted.
        	sendNotification(this);
        }
    }
    
    /**
     * Sends cached requests in the order getRequestList returns them, each with the row's key, id
     * and JSON body. It sleeps 8 seconds after each, so n requests block this worker for at least
     * 8n seconds.
     */
    private void SendPostQue(){
    	
    	List<Request> post_request=GlobalInstance.getInstance().getCache().getRequestList();
    	for(Request row:post_request){
    	PostRequest request=new PostRequest();
    	// new String(byte[]) decodes with the platform default charset before the body is labelled
    	// UTF-8 JSON.
    	RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new String(row.getBody()));
    	request.Request(row.getKey(), row.getId(), body);
    
    	if(GlobalInstance.getInstance().getDebug()){
			Log.d("FFA-FETCHING","Post Request "+row.getKey());
		}	
    	SystemClock.sleep(8000L);
    	
    	}
    	
    }
    
    /**
     * The deprecated Notification constructor and public fields are used directly, hence the
     * suppression.
     */
    @SuppressWarnings("deprecation")
	private void sendNotification(Context context){
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) GlobalInstance.getInstance().getApplicationContext().getSystemService(ns);
       
        RemoteViews notificationView = new RemoteViews(GlobalInstance.getInstance().getApplicationContext().getPackageName(), R.layout.notification_layout);
       
        Notification  notification = new Notification(R.drawable.login_icon, "You device GPS is diabaled please enable it.",System.currentTimeMillis());
       
        // Tapping opens the system location settings; FLAG_ACTIVITY_NEW_TASK is needed because the
        // activity is started from outside an activity.
        Intent notificationIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       
        PendingIntent contentIntent = PendingIntent.getActivity(GlobalInstance.getInstance().getApplicationContext(),0,notificationIntent ,0);
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // FLAG_ONGOING_EVENT keeps the user from swiping the notice away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
       
        // DEFAULT_ALL applies the default sound, vibration and lights.
        notification.defaults = Notification.DEFAULT_ALL;
       
        notification.contentIntent = contentIntent;
        notification.contentView = notificationView;
       
        // Fixed id 0 means each call replaces the previous notice instead of adding another.
        mNotificationManager.notify(0,notification);
	}
    /**
     * Builds {"totaldistance": sum, "locations": [...]}, copying each cached point's stored JSON
     * into the array and adding its distance string to the sum; e.g. "10.50" and "4.25" give
     * 14.75. Throws JSONException if a stored entry is not a JSON object.
     */
    private void sendLocationsRequest(List<Response> responses,boolean islast) throws JSONException{
    	JSONArray locationsArray= new JSONArray();
    	
    	 Double totalDistanceofSavedLocations=0.0;
    	
    	for(Response res:responses){
    		JSONObject locationObject=new JSONObject(res.getObjectDataToString());
    		 Log.d("Location"+res.getId(),res.getObjectDataToString());
    		LocationData locationDataObject= GlobalInstance.getInstance().getLocationData(res.getObjectDataToString());
    		totalDistanceofSavedLocations=totalDistanceofSavedLocations+Double.valueOf(locationDataObject.getDistance());
    		locationsArray.put(locationObject);
    	}
    	JSONObject locationsRequestJson= new JSONObject();
    	locationsRequestJson.put("totaldistance", totalDistanceofSavedLocations);
    	locationsRequestJson.put("locations", locationsArray);
    	Response response= GlobalInstance.getInstance().getCache().getLocation();
    	
    	// The cache removal is called with the latest point's id before the upload is started.
    	GlobalInstance.getInstance().getCache().removeAllLocations(String.valueOf(response.getId()));
    	Log.d("", "");
    	FetchRequests fetchRequests=new FetchRequests("sync/location");
    	// True for the idle flush after 300 seconds, false for the 16-point batch while moving.
    	fetchRequests.setLastRequest(islast);
    	fetchRequests.StartMethod(true, locationsRequestJson.toString());
    	if(GlobalInstance.getInstance().getDebug()){
			Log.d("FFA-FETCHING","Fetching Request sync/location");
			
		}
    }
   
    /**
     * Serializes with Gson; any exception yields an empty string, which FetchRequest then stores
     * as the location bytes.
     */
    private String getLocationDataJson(LocationData data){
    	String json="";
        try {
            Gson gson = new Gson();
            json = gson.toJson(data,data.getClass());
           
        } catch (Exception ex) {
        	
        }
        return json;
    }
    
    @SuppressWarnings("static-access")
	private void addDataToSavedMileage(String distanceFromLastLocation){
    	String prefString= GlobalInstance.getInstance().getPreferences("mileageRecord");
		MileageRecordGPS savedMileage = GlobalInstance.getInstance().getMileageData(prefString);
   	 	Double eoil=Double.valueOf(savedMileage.getEoil())+Double.valueOf(distanceFromLastLocation);
		Double ofil=Double.valueOf(savedMileage.getOfil())+Double.valueOf(distanceFromLastLocation);
		Double afil=Double.valueOf(savedMileage.getAfil())+Double.valueOf(distanceFromLastLocation); 
		Double goil=Double.valueOf(savedMileage.getGoil())+Double.valueOf(distanceFromLastLocation);
		Double boil=Double.valueOf(savedMileage.getBoil())+Double.valueOf(distanceFromLastLocation);
		Double trep=Double.valueOf(savedMileage.getTrep())+Double.valueOf(distanceFromLastLocation);
		Double trot=Double.valueOf(savedMileage.getTrot())+Double.valueOf(distanceFromLastLocation);
		savedMileage.setEoil(String.valueOf(eoil));
		savedMileage.setOfil(String.valueOf(ofil));
		savedMileage.setAfil(String.valueOf(afil));
		savedMileage.setGoil(String.valueOf(goil));
		savedMileage.setBoil(String.valueOf(boil));
		savedMileage.setTrot(String.valueOf(trot));
		savedMileage.setTrep(String.valueOf(trep));
		GlobalInstance.getInstance().setPreferences("mileageRecord", GlobalInstance.getInstance().getMileageDataJson(savedMileage));
    }
    
    /**
     * Parses with Gson; on JsonParseException it logs and returns a fresh LocationData rather than
     * throwing.
     */
    private LocationData getLocationData(String source){
    	LocationData locationData = new LocationData();
    	try {
    		Gson gson = new Gson();
            locationData = gson.fromJson(source.toString(),locationData.getClass());
        } catch (JsonParseException ex) {
             Log.d("RenderObject",""+ex.toString());
        }
    	return locationData;
    }
}
