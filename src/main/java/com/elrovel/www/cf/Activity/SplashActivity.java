/*
 * Splash screen that shows a full-screen image and, after 2 seconds, opens MainActivity and closes
 * itself. Meanwhile two background threads each fetch one list from the server and save it in the
 * "config" preferences: config.get_list fills several config keys and city.get_list fills "city".
 * The timer does not wait for either thread, so MainActivity may start before the values are
 * saved.
 */
package com.elrovel.www.cf.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.R;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页面
 */
public class SplashActivity extends Activity {
    ImageView imageView;
    /**
     * Fields written from the two worker threads: config uses jsonObject and data, and city uses
     * json.
     */
    JSONObject json,jsonObject,data;
    SharedPreferences config_shared;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config_shared = getSharedPreferences("config", Context.MODE_PRIVATE);
        imageView = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.comeback);
        setContentView(imageView);
        // Both fetches start in parallel on plain threads, which lets the blocking get() calls
        // below run off the UI thread.
        new Thread(config).start();
        new Thread(city).start();

        Handler handler = new Handler();
        handler.postDelayed(new splashhandler(), 2000);
    }

    class splashhandler implements Runnable {

        @Override
        public void run() {
            startActivity(new Intent(getApplication(), MainActivity.class));
            SplashActivity.this.finish();
        }

    }
    /**
     * Calling get() blocks this worker until the request finishes. The data keys are saved only
     * when errcode matches. A missing key makes getString throw a JSONException, which is caught,
     * so none of the keys is committed.
     */
    Runnable config=new Runnable() {
		
		@Override
		public void run() {
			jsonObject = new JSONObject();
	        Asycn asy =new Asycn();
	         asy.request(SplashActivity.this, jsonObject, "config.get_list");
	        try {
	        	String  jsonStr = asy.execute("").get();
				if(jsonStr!=null){
					jsonObject=new JSONObject(jsonStr);
					if(jsonObject.get("errcode").toString().equals("AAAAAAA")){
						data = (JSONObject) jsonObject.get("data");
						SharedPreferences.Editor state = config_shared.edit();
				    	state.putString("user_role", data.getString("user_role"));
				    	state.putString("pioneer_state", data.getString("pioneer_state"));
				    	state.putString("investment_state", data.getString("investment_state"));
				    	state.putString("investment_area", data.getString("investment_area"));
				    	state.putString("service_support", data.getString("service_support"));
				    	state.putString("proj_progress", data.getString("proj_progress"));
				    	state.putString("touzi_jibe", data.getString("touzi_jibe"));
				    	state.commit();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Stores the reply's whole "data" value as one string under "city", and only when errcode
	 * matches.
	 */
	Runnable city=new Runnable() {

		@Override
		public void run() {
			try {
				Asycn asycn=new Asycn();
				JSONObject jsonObject=new JSONObject();
				asycn.request(SplashActivity.this, jsonObject, "city.get_list");
				String jsonCity = asycn.execute("").get();
				if(jsonCity!=null){
					json=new JSONObject(jsonCity);
					if(json.get("errcode").toString().equals("AAAAAAA")){
				    	SharedPreferences.Editor state = config_shared.edit();
						state.putString("city", json.getString("data"));
						state.commit();
					}
				}
			}catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

}
