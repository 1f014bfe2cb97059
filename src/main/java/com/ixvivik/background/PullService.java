/*
 * Runs as a sticky IntentService whose Task follows the same sequence as LocationService, but its
 * post-queue and fetch steps have empty bodies. Each intent therefore only shuts down the executor
 * when the remember flag is false and writes debug log lines. The class also holds private helpers
 * that build a location upload, convert LocationData to and from JSON through Gson, and add a
 * distance to the saved mileage record.
 */
package com.ixvivik.background;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.db.Response;
import com.ixvivik.entities.LocationData;
import com.ixvivik.entities.MileageRecordGPS;
import com.ixvivik.http.FetchRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullService extends IntentService{
	/**
	 * Shut down in Task when getRemembere() returns false.
	 */
	ScheduledExecutorService scheduleTaskExecutor= Executors.newScheduledThreadPool(5);
    public PullService() {
          super("FFAPullService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
          // Called on the IntentService worker thread, one intent at a time.
          Task();
    }
   
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }
    
    private void Task(){
    	final List<String> list_get_request = new ArrayList<String>();
		// Shutting down the executor does not stop the rest of Task.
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
     * Empty body: neither the list nor the device location is read here.
     */
    private void FetchRequest(List<String> list){
    	}
    /**
     * Empty body, so the "Start/End Post Request" debug lines bracket no work.
     */
    private void SendPostQue(){
    	
    }
    
    /**
     * Builds {"totaldistance": sum, "locations": [...]} from cached points, summing each distance
     * string; e.g. "3.00" and "7.25" give 10.25. Throws JSONException for an entry that is not a
     * JSON object and NumberFormatException for a distance that does not parse.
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
    	// The latest cached point's id is handed to removeAllLocations before the upload starts.
    	Response response= GlobalInstance.getInstance().getCache().getLocation();
    	
    	GlobalInstance.getInstance().getCache().removeAllLocations(String.valueOf(response.getId()));
    	Log.d("", "");
    	FetchRequests fetchRequests=new FetchRequests("sync/location");
    	// The caller's flag is passed through unchanged to mark whether this upload is the final
    	// batch.
    	fetchRequests.setLastRequest(islast);
    	fetchRequests.StartMethod(true, locationsRequestJson.toString());
    	if(GlobalInstance.getInstance().getDebug()){
			Log.d("FFA-FETCHING","Fetching Request sync/location");
		}
    	
    }
    
    /**
     * Gson serialization; any exception is swallowed and an empty string returned.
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
     * Returns a fresh LocationData when Gson throws JsonParseException, logging the error under
     * the "RenderObject" tag.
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
