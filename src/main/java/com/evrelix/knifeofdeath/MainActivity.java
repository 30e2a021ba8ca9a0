/*
 * Runs the game screen. It inflates the canvas layout, gives the text view to CanvasView, and
 * sends touch input to the view's CanvasThread as doTouchEvent or doTouchUpEvent. Lifecycle
 * callbacks drive that thread: onResume creates it when getThread returns null and unpauses it,
 * onPause saves the best score and pauses it, and onSaveInstanceState and onCreate pass the Bundle
 * through saveState and restoreState. A RefreshHandler tick repeats every mSleepTime milliseconds
 * and reads CanvasView.mMode to show or hide the intro text and track ad visibility. Flurry
 * sessions open in onStart and close in onStop.
 */
package com.evrelix.knifeofdeath;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.syleno.tools.general.android.development.AndroidExt;

public class MainActivity extends Activity {
    private TextView mCanvasText;
    private View mFrameView;

    /**
     * Set only in onDestroy; once true, RefreshHandler neither updates views nor reschedules
     * itself, which ends the refresh loop.
     */
    public boolean mAppDestroy = false;

    /**
     * Last touch position in view coordinates, updated on each down or move event and passed to
     * doTouchEvent.
     */
    public float mTouchX = 0;
    public float mTouchY = 0;

    /**
     * onCreate sets this true just before checking it, so the ad start-up block runs on every
     * onCreate.
     */
    public boolean notStarted = true;

    private SharedPreferences mPrefs = null;

    private final static String TAG = "Knife Of Death NewCN";

    /**
     * Cached handle, fetched again from mCanvasView.getThread() before each use because onResume
     * can create a new thread.
     */
    private CanvasView.CanvasThread mCanvasThread = null;

    private CanvasView mCanvasView = null;
    
    private String FLURRY_APP_ID = "YOUR_FLURRY_API_KEY";
    
    /**
     * Feature switches fixed at these values and read in onCreate, the refresh handler, onStart,
     * onStop and onDestroy.
     */
    private boolean active_ADMOB=false;
    private boolean active_MOPUB=true;
    private boolean active_FLURRY=true;
    private AndroidExt m_android = null;

    /**
     * Item id shared by onCreateOptionsMenu and onOptionsItemSelected; it must differ from
     * MENU_RESUME.
     */
    private final static int MENU_STOP = 1;

    private final static int MENU_RESUME = 2;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
	// add the stop and resume items
	menu.add(0, MENU_STOP, 0, R.string.menu_stop);
	menu.add(0, MENU_RESUME, 0, R.string.menu_resume);
	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// True marks the item as handled; any id other than the two added here returns false so the
	// system handles it.
	boolean value = true;
	// handle user selecting Stop or Resume
	switch (item.getItemId()) {
	case MENU_STOP:
	    // Stop closes the activity; Resume is consumed without any action.
	    finish();
	    break;
	case MENU_RESUME:
	    break;
	default:
	    value = false;
	    break;
	}
	return value;
    }

    // ON CREATE==========================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Log.w("ONCREATE","Begin");
	
	// Both visibility flags start true, so the first refresh tick hides the text and clears
	// adVisible if the mode does not call for them.
	mAppDestroy = false;

	notStarted = true;
	adView = null;
	
	adVisible = true;

	introVisible = true;

	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	Log.w("ONCREATE","SetContentView Begin");
	setContentView(R.layout.canvas_layout);
	// The helper's layout button is placed at bottom centre and removed again in onDestroy.
	m_android = new AndroidExt(this);
        m_android.addMenueAdLayoutBtn(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

	Log.w("ONCREATE","SetContentView Done");
	
	Log.w("ONCREATE","SetFrameView Begin");
	mFrameView = findViewById(R.id.frameView1);
	Log.w("ONCREATE","SetFrameView Done");

	Log.w("ONCREATE","mCanvasView = findViewById Begin");
	mCanvasView = findViewById(R.id.mycanvas);
	Log.w("ONCREATE","mCanvasView = findViewById Done");

	// onCreate later calls setState or restoreState on this reference without a null check, so
	// getThread must return a thread here.
	mCanvasThread = mCanvasView.getThread();

	mCanvasText = findViewById(R.id.text);

	mCanvasView.setTextView(mCanvasText);
	
	//LOAD PREFERENCES
	mPrefs = getSharedPreferences(getClass().getName(),MODE_PRIVATE);
	// The best score lives in a private preferences file named after this class and defaults to 0
	// on first run; onPause writes it back.
	mCanvasView.mBestScore=mPrefs.getLong("high_score", 0);
	Log.w("BESTSCORE","Best Score = " + String.valueOf(mCanvasView.mBestScore));
	
	if (notStarted){
	    notStarted=false;
	    if(active_ADMOB){
		StartAdMob();
	    }
	    if(active_MOPUB){
		StartMoPub();
	    }
	}

	mCanvasView.setOnTouchListener(new View.OnTouchListener() {

	    public boolean onTouch(View v, MotionEvent event) {
		// Down and move send the same doTouchEvent with the new position; up and cancel both end
		// the touch through doTouchUpEvent.
		if (mCanvasView != null) {
		    // Retrieve touch action
		    int action = event.getAction();

		    switch (action) {
		    case MotionEvent.ACTION_MOVE:
		    case MotionEvent.ACTION_DOWN:
			mTouchX = event.getX();
			mTouchY = event.getY();

			// Fetched again for each event because the thread can be replaced, or absent, between
			// events.
			mCanvasThread = mCanvasView.getThread();
			if (mCanvasThread != null) {
			    mCanvasThread.doTouchEvent(mTouchX, mTouchY);

			}
			break;
		    case MotionEvent.ACTION_UP:
		    case MotionEvent.ACTION_CANCEL:
			mCanvasThread = mCanvasView.getThread();
			if (mCanvasThread != null) {
			    mCanvasThread.doTouchUpEvent();
			}
			break;
		    }

		}
		// Always true, so the view keeps getting the rest of the gesture after ACTION_DOWN, even
		// when no thread exists.
		return true;
	    }
	});
	
	
	// IMPORTANT to have audio work
	mCanvasView.Audio_Init(this);

	if (savedInstanceState == null) {
	    // we were just launched: set up a new game
	    Log.w(this.getClass().getName(),
		    "savedInstanceState is null - calling thread.setState(READY)");
	    // A fresh launch starts in STATE_READY, the only mode in which the refresh handler shows
	    // mCanvasText.
	    mCanvasThread.setState(CanvasView.STATE_READY);
	} else {
	    // we are being restored: resume a previous game
	    Log.w(this.getClass().getName(),
		    "savedInstanceState is valid - calling thread.restoreState()");
	    // Reads back what saveState wrote in onSaveInstanceState.
	    mCanvasThread.restoreState(savedInstanceState);
	}

	// Starts the refresh loop with a 500 ms period; each tick queues the next through sleep.
	m_RefreshHandler= new RefreshHandler();
	
	mSleepTime=500; 
	m_RefreshHandler.sleep(mSleepTime);
	
	Log.w("ONCREATE","DONE mFrameView");
    }

    RefreshHandler m_RefreshHandler=null;
    
    public long mSleepTime = 500;

    /**
     * Created on the UI thread in onCreate, so its messages run on that thread and may change
     * views.
     */
    class RefreshHandler extends Handler {
	public void handleMessage(Message msg) {
	    if (! mAppDestroy){
		if(mCanvasView!=null){
		    // SHOW/HIDE PRESENS TEXT
		    if (mCanvasView.mMode==CanvasView.STATE_READY){
			// The flags make each view change happen once per mode transition. For example, when
			// the mode goes from RUNNING to READY, the text becomes visible on the next tick, at
			// most mSleepTime ms later.
			if (! introVisible){
			    mCanvasText.setVisibility(View.VISIBLE);
			    introVisible = true;
			}
		    }else{
			if (introVisible){
			    mCanvasText.setVisibility(View.INVISIBLE);
			    introVisible  = false;
			}
		    }
		
		
		    // SHOW/HIDE AD
		    if(active_ADMOB && adView != null){
			// The ad is shown in RUNNING, WIN, LOSE and NEXTPLAYER and hidden in every other mode;
			// bringToFront lifts it above its siblings.
			if (mCanvasView.mMode==CanvasView.STATE_RUNNING
				|| mCanvasView.mMode==CanvasView.STATE_WIN
				||mCanvasView.mMode==CanvasView.STATE_LOSE 
				||mCanvasView.mMode==CanvasView.STATE_NEXTPLAYER){
			    if (! adVisible){
				adView.setVisibility(View.VISIBLE);
				adView.bringToFront();
				adVisible  = true;
			    }
			}else{
			    if (adVisible){
				adView.setVisibility(View.INVISIBLE);
				adVisible  = false;
			    }
			}
		    }
		    
		    // This branch only tracks adVisible and logs; it changes no view. It leaves out
		    // STATE_NEXTPLAYER, unlike the AdMob branch.
		    if(active_MOPUB && m_android != null){
			Log.w("REFRESHHANDLER","m_android!=NULL VISIBLE: " + String.valueOf(adVisible) + " STATE: " + mCanvasView.mMode);

			if (mCanvasView.mMode==CanvasView.STATE_RUNNING
				|| mCanvasView.mMode==CanvasView.STATE_WIN
				||mCanvasView.mMode==CanvasView.STATE_LOSE){
			    if (! adVisible){
				Log.w("REFRESH","SET AD VISIBLE");
				adVisible  = true;
			    }
			}else{
			    if (adVisible){
				Log.w("REFRESH","SET AD NON-VISIBLE");
				adVisible  = false;
			    }
			}
		    }
		    
		
		
		
		}
		// Rescheduled even when mCanvasView is null, so polling continues until mAppDestroy is
		// set.
		sleep(mSleepTime);
	    }
	}

	public void sleep(long delayMillis) {
	    // Removing pending what-0 messages first keeps at most one tick queued, so repeated calls
	    // do not speed up the loop.
	    this.removeMessages(0);
	    sendMessageDelayed(obtainMessage(0), delayMillis);

	}
    };

    public void StartMoPub() {
	Log.w("START MOPUB", "TRY starting mopub...");
    }
    
    public void StartAdMob() {
	
    }

    private AdView adView = null;
    public boolean adVisible = false;
    public boolean introVisible = true;
    
    private AdListener admobAdListener = new AdListener() {
	       @Override
	       public void onDismissScreen(Ad ad) {
	       }
	            
	       @Override
	       public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	    	Log.e(TAG, "Admob onFailedToReceiveAd");
	       }

	       @Override
	       public void onLeaveApplication(Ad ad) {
	       }

	       @Override
	       public void onPresentScreen(Ad ad) {
	       }

	       @Override
	       public void onReceiveAd(Ad ad) {
	    	Log.w(TAG,"Admob onReceiveAd");   
	       }
    }; 
    
   // ON_PAUSE ==============================================
    @Override
    protected void onPause() {
	super.onPause();
	
	Log.w("ONPAUSE","checking mCanvasView");     
	if (mCanvasView != null) {
	    Log.w("ONPAUSE","Saving game data!...");     
	    // DO SAVE HERE
	    // SET MODE TO PAUSE
	    SharedPreferences.Editor ed = mPrefs.edit();
	    // commit writes synchronously, so the score is on disk before the thread is paused.
	    ed.putLong("high_score", mCanvasView.mBestScore);
	    ed.commit();
	    
	    mCanvasThread = mCanvasView.getThread();
	    if (mCanvasThread != null) {
		mCanvasThread.pause();
	    }
	}
    }
    
    
	@Override
	public void onStart(){
	    super.onStart();
	    Log.w("ONSTART","onStart() called"); 
	    if(active_FLURRY){
	        // Paired with onEndSession in onStop, so each visible period forms one session.
	        FlurryAgent.onStartSession(this, FLURRY_APP_ID);
	    }
	}
	
    // ON DESTROY ========================================
	@Override
	public void onDestroy() {
		super.onDestroy();	
		m_android.destroyMenueAdLayoutBtn();
		Log.w("ONDESTROY","onDestroy() called"); 
		// Set before the thread wait so the refresh loop stops on its next tick.
		mAppDestroy = true;
		if(active_ADMOB && adView != null){
		    adView.destroy();
		}
		if (mCanvasView != null){
			mCanvasView.Audio_Destroy();

			Log.w("ONDESTROY","WAITING FOR THREAD TO TERMINATE");
			// Spins on getThread() until it returns null, after Audio_Destroy; DestroyGame runs
			// only after that.
			while(true)
			{
				if(mCanvasView.getThread()==null)
				{
					break;
				}
			}
			Log.w("ONDESTORY","THREAD TERMINATED");
			mCanvasView.DestroyGame();
		}
		Log.w("ONDESTROY","GAME DESTROYED"); 
	}
	
	@Override
	public void onStop(){
		super.onStop();
		Log.w("ONSTOP","onStop() called"); 
		if(active_FLURRY){
		    FlurryAgent.onEndSession(this);
		    }
	}
	
	
	
    // ON RESUME =========================================
    @Override
    public void onResume() {
	super.onResume();
	Log.w("ONRESUME","onResume() called"); 
	// Start thread/resume
	if (mCanvasView != null) {
	    // A thread is created only when none exists; it is then unpaused in either case.
	    if (mCanvasView.getThread() == null) {
		Log.w("ONRESUME","THREAD==NULL calling createThread()");
		mCanvasView.createThread(this);
	    }
	    mCanvasThread = mCanvasView.getThread();
	    if (mCanvasThread != null) {
		mCanvasThread.unpause();
	    }
	}
    }

    // SAVE TO BUNDLE
    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	if (mCanvasView != null) {
	    mCanvasThread = mCanvasView.getThread();
	    if (mCanvasThread != null) {
		// Game state goes into the Bundle only while a thread exists.
		mCanvasThread.saveState(outState);
	    }
	}
	Log.w(this.getClass().getName(), "onSaveInstanceState called");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	Log.w("onConfigurationChange","CONFIGURATION CHANGE CALLED");
	// Only logs the new orientation; nothing is rebuilt here.
	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    Log.w("onConfigurationChange","LANDSCAPE");
	} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	    Log.w("onConfigurationChange","PORTRAIT");
	}
    }

	/**
	 * Public and takes a View, so a layout can bind it as a click handler. The email button opens
	 * a mail composer through ACTION_SENDTO with a mailto URI, and a toast shows message2 when no
	 * app can handle it.
	 */
	public void Notification(View target) {
	    new AlertDialog.Builder(this).setTitle(R.string.title)
		.setMessage(R.string.message1)
		.setPositiveButton(R.string.email, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
	    try{
	    	    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@example.com", null));
	        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Girl Versus Knife Support");
	        startActivity(emailIntent);
	    } catch (ActivityNotFoundException e) {    
			Toast.makeText(
					MainActivity.this, 
					R.string.message2, 
					Toast.LENGTH_LONG).show();
	    }
			}
		})
		.setNegativeButton(R.string.close,null)
		.show();
	}

	/**
	 * Opens a store search through a market: URI; if no app handles it, the exception is swallowed
	 * and nothing happens.
	 */
	public void moreApps(View p_view) {
	    Intent intent;
	    try {
		intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://search?q=pub:example.publisher"));
		startActivity(intent);
	    } catch (android.content.ActivityNotFoundException ex) {
	    }
	}

}
