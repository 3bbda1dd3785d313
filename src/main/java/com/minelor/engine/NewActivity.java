/*
 * Inflates game_layout, records itself in the static newActivity, and on its first window focus
 * starts the activity whose class matches GameActivity.gameActivity. This makes it a brief
 * pass-through screen. Because firstInit is static, only the first focus in the process triggers
 * that jump.
 */
package com.minelor.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.view.MyRelativeLayout;

public class NewActivity extends Activity {
	public static NewActivity newActivity = null;
	static boolean isLive = false;
	static boolean firstInit = true;
	
	MyRelativeLayout gamelayout = null;
	
	/**
	 * Dereferences the static newActivity, so it throws NullPointerException before any
	 * NewActivity's onCreate has run.
	 */
	public static void ReturnToGame(){
		DebugUtil.LogWarn("ssss", "ReturnToGame");
		newActivity.returnToGame();
	}

	@Override
  	public void onCreate(Bundle savedInstanceState) {
      	super.onCreate(savedInstanceState);
      	
     	setContentView(ResUtil.getLayoutId(this, "game_layout"));
     	

     	
     	newActivity = this;
     	isLive = true;
     	
     	gamelayout = (MyRelativeLayout)this.findViewById(ResUtil.getId(this, "gameLayout"));
     	

    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        if(firstInit){
        	firstInit = false;
        	ReturnToGame();	
        }
        
    }
    public void returnToGame(){
    	isLive = false;
    	// Requires GameActivity.gameActivity to be non-null; the target is that object's runtime
    	// class.
    	Intent intent = new Intent(this, GameActivity.gameActivity.getClass());
    	startActivity(intent);
    }
}
