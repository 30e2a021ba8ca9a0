/*
 * Runs a knife-throwing game on a SurfaceView with a spinning wheel. An inner thread repeats the
 * same frame: it locks the canvas, then, while holding mSurfaceHolder, advances the clock, drains
 * queued touches, steps the physics and draws. doDraw rebuilds the mButtonArray list every frame,
 * and processTouchEvent tests touches against that list, so hit areas always match the last drawn
 * screen. Layout is worked out in density-independent units and converted with screenPos and
 * normalSize. InitGame must load the bitmaps before the thread draws, and the thread only starts
 * in surfaceCreated and is joined in surfaceDestroyed.
 */
package com.evrelix.knifeofdeath;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Holds every piece of game state as fields; the inner CanvasThread reads and writes them
 * directly, and most writers synchronize on mSurfaceHolder.
 */
class CanvasView extends SurfaceView implements SurfaceHolder.Callback
{		
	// GAMESTATE
	public static final int STATE_LOSE       = 1;
	public static final int STATE_PAUSE      = 2;
	public static final int STATE_READY      = 3;
	public static final int STATE_RUNNING    = 4;
	public static final int STATE_WIN        = 5;
	public static final int STATE_QUIT       = 6;
	public static final int STATE_UNLOCK     = 7;
	/**
	 * doStart enters this state instead of STATE_RUNNING when mNumPlayers is above one; in it
	 * processTouchEvent only reacts to BUTTON_NEXT.
	 */
	public static final int STATE_NEXTPLAYER = 8;

	// SOUNDS
	public static final int SOUND_NONE       = 0;
	/**
	 * These ids are registered with SoundManager.loadSound in Audio_Init and passed back to
	 * playSound, so each needs a matching loadSound entry.
	 */
	public static final int SOUND_WIN        = 1;
	public static final int SOUND_LOSE       = 2;
	public static final int SOUND_SCREAM_1   = 3;
	public static final int SOUND_OUCH_1     = 4;
	public static final int SOUND_KNIFE      = 5;
	
	// BUTTONS
	public static final int BUTTON_PLAY      = 0;
	public static final int BUTTON_MALE      = 1;
	public static final int BUTTON_FEMALE    = 2;
	public static final int BUTTON_NEXT      = 3;
	public static final int BUTTON_MENU      = 4;
	public static final int BUTTON_REPLAY    = 5;
	public static final int BUTTON_INFO      = 6;
	/**
	 * The throw button's rectangle is the wheel bitmap's bounding box; processTouchEvent then
	 * narrows it to a circle of radius 140 dp around the wheel centre.
	 */
	public static final int BUTTON_THROW     = 7;
	
	// DIFFICULTY
	public static final int DIFFICULTY_EASY    = 0;
	public static final int DIFFICULTY_MEDIUM  = 1;
	public static final int DIFFICULTY_HARD    = 2;
	public static final int DIFFICULTY_INSANE  = 3;

	/**
	 * Frames per blood splat type; sizes the second index of bloodIDs and mBloodImage, so its last
	 * frame is index 4.
	 */
	public static final int ANIM_BLOOD_NUMOF      = 5;
	/**
	 * Splat types index the first dimension of mBloodImage; BLOODSPLAT_NUMOF must equal their
	 * count.
	 */
	public static final int BLOODSPLAT_LARGE       = 0;
	public static final int BLOODSPLAT_SMALL       = 1;
	public static final int BLOODSPLAT_NUMOF       = 2;
	/**
	 * Frames in a knife throw; index 10, the last one, is the frame a knife is stored and drawn at
	 * once it has landed.
	 */
	public static final int ANIM_KNIFE_NUMOF      = 11;
	
	/**
	 * Only one knife can be in flight; processTouchEvent refuses a new throw while the state is
	 * ACTIVE.
	 */
	public static final int THROWSTATE_INACTIVE    = 0;
	public static final int THROWSTATE_ACTIVE      = 1;
	
	public static final int FLOATTEXT_INACTIVE     = 0;
	public static final int FLOATTEXT_ACTIVE       = 1;

	// MAX PLAYERS
	private final static int MAX_PLAYERS = 4;

	/**
	 * Bundle keys shared by saveState and restoreState; both sides must use the same strings.
	 */
	private final static String KEY_HIGHSCORE = "mBestScore";
	private final static String KEY_DIFFICULTY = "mDifficulty";

	// PLAY MODES (CURRENTSTATE OF GAME)
	private final static int PLAYMODE_COUNT      = 0;
	private final static int PLAYMODE_TIME       = 1;

	// data to communicate between handler and UI
	private Handler mHandler;
	
	// visible elements (UI)	
	private SurfaceHolder mSurfaceHolder;
	private TextView mStatusText;
	private Context mContext;
	
	// VIEW VARIABLES
	public long mBestScore       = 0;                 // HIGHEST SCORE
	public int  mDifficulty	     = DIFFICULTY_MEDIUM; // CURRENT DIFFICULTY

	private int mPlayMode        = PLAYMODE_COUNT;	  // COUNT MODE
	private int mNumPlayers      = 1;				  // NUMBER OF PLAYERS			  
	/**
	 * Index into mScore and mCountRemaining, so it must stay below MAX_PLAYERS.
	 */
	private int mPlayer          = 0;				  // PLAYER NUMBER (START AT ZERO)
	/**
	 * Indexed by mPlayer. loadGameLevel fills all MAX_PLAYERS entries.
	 */
	private long[] mScore		 = new long[MAX_PLAYERS];       // PLAYER SCORES
	/**
	 * Knives left per player; each accepted throw takes one, and reaching zero with no knife in
	 * flight starts the level-done countdown.
	 */
	private long[] mCountRemaining = new long[MAX_PLAYERS];	  // PLAYER KNIVES REMAINING	
	private int mThiefStreak     = 0;
	
	private boolean mHighDisplayFlag = false;

	public long mWindowTimer = 0;  // NOT USED
	/**
	 * Sum of mFrameMS over physics frames; doStart resets it to zero.
	 */
	public long mTimeAccum   = 0;  // ACCUMULATED PLAY TIME
	
	// AUDIO SYSTEM
	public SoundManager mSoundManager = null;

	public String mUnlockTitle = null;
	public String mUnlockMessage = null;
	
	// TIMED SCREEN ANIMATION //
	public long mVictorySoundTime = 0;	
	public int mLastGasp = -1;

	/**
	 * Wrapped lines built by formatText and drawn by drawFormatText; nextPlayer refills it with
	 * the win or lose message.
	 */
	private ArrayList mFormatTextArray = null;

	// MODE SWITCHING
	private int mSkipFrame = -1;
	private long mSkipTimer = 0;

	/**
	 * Degrees per second of wheel spin before mSpeedThrottle; loadGameLevel sets 60 + 10 per
	 * level, so level 0 spins at 60 and level 3 at 90.
	 */
	public double mWheelSpeed = 120;
	/**
	 * Frame of the knife in flight, 0 to ANIM_KNIFE_NUMOF-1.
	 */
	public int mKnifeFrame = 0;
	/**
	 * Milliseconds not yet converted into knife frames; each frame takes 100 ms.
	 */
	public long mKnifeAccum = 0;
	/**
	 * Multiplier on mWheelSpeed: held at 1 while running, then decayed toward 0 in WIN and LOSE so
	 * the wheel comes to rest.
	 */
	public double mSpeedThrottle = 1;
	/**
	 * Set once the flying knife reaches frame 7; the stick angle records the wheel angle at that
	 * moment so the knife can later turn with the wheel.
	 */
	public boolean mKnifeStick = false;
	public double mKnifeStickAngle = 0;

	/**
	 * Milliseconds to wait after the last knife lands before the level is won; every accepted
	 * throw resets it to 3000.
	 */
	public long mLevelDoneWait = 3000;

	public int mThrowState = THROWSTATE_INACTIVE;
	/**
	 * Touch point of the current throw in density-independent units; the knife is drawn there and
	 * the hit test uses it.
	 */
	public int mThrowX = 0;
	public int mThrowY = 0;
	
	public double avatarX = 0;
	public double avatarY = 0;
	public double avatarZ = 100;
	float  avatarScale = 1.0f;
	int    avatarFrame = 0;
	int    avatarFrameAccum = 0;
	
	public int mAnimFrameTimer = 150;
	public int mHitHoldTime = 1000;
	public boolean mHitFlag = false;

	/**
	 * Surface size in pixels, set by setSurfaceSize; the initial 1 keeps sizes nonzero until the
	 * first surfaceChanged.
	 */
	private int mCanvasHeight = 1;
	private int mCanvasWidth = 1;
	/**
	 * One of the STATE_* values, written through setState while holding mSurfaceHolder.
	 */
	public int mMode = STATE_READY;
	/**
	 * Loop flag read by run on every pass; setting it false ends the loop after the current frame.
	 */
	private boolean mRun = false;

	/**
	 * Cleared by surfaceDestroyed, so a later surfaceCreated starts nothing until createThread
	 * makes a new thread.
	 */
	private CanvasThread thread = null;
	
	/**
	 * Pixels per density-independent unit, read from the display metrics; screenPos multiplies by
	 * it and normalSize divides by it.
	 */
	public double  surfaceDensity = 1.0;
	
	// milliseconds since the epoch at the current frame
	public long    mSystemTime = 0;
	/**
	 * Elapsed milliseconds and seconds since the previous frame, both zero while mLastTime lies in
	 * the future.
	 */
	public long    mFrameMS    = 0;
	public double  mFrameTime  = 0.0;
	/**
	 * Pushed 100 ms ahead on start and resume so the first frames measure zero elapsed time and
	 * time spent outside play is not counted.
	 */
	private long   mLastTime;           // TIME OF THE LAST FRAME

    public	Paint	mTextPaint = null;
    public	Paint	mTextPaintSmall = null;    
    public  Paint   mTextPaintMenu = null;
    public	Paint	mStartPaint = null;

    // Game Resources
    private Bitmap  mBackgroundImage;
    private Bitmap  mSplashImage;
    /**
     * Drawn rotated about its own centre with that centre placed at half the surface width and 160
     * dp down.
     */
    public  Bitmap	mWheelImage;
    /**
     * Colour mask sampled by checkKnifeHit: blue pixels mark a fatal hit and red a minor one.
     */
    public  Bitmap	mGirlMask;
    /**
     * Indexed by knife frame, in the order of knifeIDs in InitGame.
     */
    public  Bitmap [] mKnifeImage;
    public  Bitmap	mKnifeIcon;
    /**
     * Indexed as [splat type][frame].
     */
    public  Bitmap [][] mBloodImage;
    /**
     * A single Matrix shared by every transformed draw; each use begins with reset so no earlier
     * transform leaks into it.
     */
    private Matrix mat;
    
    private Drawable button_Play;
    private Drawable button_Replay;
    private Drawable button_Menu;
    private Drawable button_Info;
    private Drawable button_Next;

    /**
     * Zero-based level: shown as level + 1, and it sets the knife count in loadGameLevel.
     */
    private int     mPlayLevel = 0;	
    
    // MUSIC SYSTEM
    public	boolean	mMusicLoopFlag = false;  // TRACKS MUSICLOOP STATE
    public	int     mMusicLoopID = 0;        // CURRENT MUSIC
    public	long	mMusicWait = 500;        // DELAY TO START MUSIC LOOP
	public int mLastSound = -1;
	
	/**
	 * Wheel rotation in degrees; it starts at 0 and only grows before the modulo, so it stays in
	 * [0, 360).
	 */
	public double mWheelAngle;
    
    // BUTTON CONTROL	
    GameButton mButtonArray = null;
    /**
     * Milliseconds during which the menu screens ignore touches; nextPlayer sets it to 1000 and
     * updateSystem counts it down to 0.
     */
    public long mButtonDelay = 0;

    /**
     * FIFO of touches waiting for processTouchEvents to handle them on the next frame.
     */
    ArrayList mTouchEventArray = new ArrayList();
    
    /**
     * Landed knives, newest at the head; mRevSplat is the reversed copy rebuilt each frame so the
     * oldest are drawn first.
     */
    Splat mSplatArray = null;
    Splat mRevSplat   = null;
    /**
     * Blood splats, newest at the head; mRevBloodArray is the reversed copy used only for drawing.
     */
    BloodSplat mBloodArray = null;
    BloodSplat mRevBloodArray = null;
    	
    public FloatText mFloatTextArray = null;

	public Vibrator mVibrator;
	private Context mViewContext;
	
	/**
	 * The order matters: InitGame loads the bitmaps and paints before createThread builds the
	 * thread, and the thread is not started until surfaceCreated.
	 */
	public CanvasView(Context context, AttributeSet attrs)
	{
		super(context, attrs);		
		
		Log.w("CANVASVIEW CONSTRUCTOR", "CanvasView Constructor");
		
		mViewContext = context;

		// create a new touch event array to hold touch information
	      mTouchEventArray = new ArrayList();		

		// register our interest in hearing about changes to our surface
	      SurfaceHolder holder = getHolder();
	      // Registers this view for surfaceCreated, surfaceChanged and surfaceDestroyed, which
	      // start, size and stop the thread.
	      holder.addCallback(this);

	      mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	      
	      Log.w("CANVASVIEW CONSTRUCTOR", "InitGame");
	      InitGame(context);
	      Log.w("CANVASVIEW CONSTRUCTOR", "call new CanvasThread");
	      createThread(context);

	      setFocusable(true); // make sure we get key events
	}
	
   /*
       *******************************
       *                             *
       *       MATH FUNCTIONS        *
       *                             *
       *******************************
       */
   
  public double screenPos(double co)
  {
  	// Converts density-independent units to pixels; with density 2.0, 160 becomes 320.
  	return surfaceDensity * co;
  }
  public float screenPos(float co)
  {
  	return (float) (surfaceDensity * co);
  }
  public int screenPos(int co)
  {
  	// The cast truncates: with density 1.5, 27 gives 40.5 and returns 40.
  	return (int) (surfaceDensity * co);
  }

  public double normalSize(double co)
  {
  	// Inverse of screenPos; with density 2.0, 320 pixels become 160.
  	return co / surfaceDensity;
  }
  public float normalSize(float co)
  {
  	return (float) (co / surfaceDensity);
  }
  public int normalSize(int co)
  {
	  // Truncates, so a round trip can lose a pixel: with density 2.0, 101 becomes 50, and
	  // screenPos(50) gives back 100.
	  return (int) (co / surfaceDensity);
  }

  /**
   * Math.random is in [0, 1), so for positive r the result runs from 0 to r-1, and r of 0 gives 0.
   */
  public int RandomX(int r)
  {
  	return (int) (Math.random() * r);
  }
    
  /**
   * Moves oldAngle toward newAngle by the fraction spdT along the shorter way round; the result is
   * not wrapped back into a range.
   */
  public double throttleAngle(double oldAngle, double newAngle, double spdT)
  {
		double cAngle = oldAngle%360;
		// Java's % keeps the sign of the dividend, so negative angles stay negative here.
		double tAngle = newAngle%360 - cAngle;
		// Folds the difference into [-180, 180]: old 350, new 10 gives -340, which becomes 20;
		// with spdT 0.5 that adds 10 and returns 360.
		if (tAngle > 180)
			tAngle -= 360;
		else if (tAngle < -180)
			tAngle += 360;
		tAngle = tAngle*spdT;
		cAngle += tAngle;
		return cAngle;
  }
  
	   
	/*
	*******************************
	*                             *
	*       GAME FUNCTIONS        *
	*                             *
	*******************************
	*/

	public void InitGame(Context context)
	{
		// Loads every bitmap and drawable and builds the paints; DestroyGame recycles the same
		// set, so anything added here needs a matching release there.
		Log.w("INITGAME", "Loading Game Resources...");

		System.gc();

		Resources res = context.getResources();
 
		mat = new Matrix();
		
		mFormatTextArray = new ArrayList();
		
		// Drops any button, knife and blood lists left from an earlier session.
		mButtonArray = null;
		mSplatArray  = null;
		mBloodArray  = null;
		
	    mTextPaint = new Paint();
	    mTextPaint.setColor(Color.WHITE);
	    mTextPaint.setAntiAlias(true);
	    mTextPaint.setDither(true);
	    mTextPaint.setTextSize(screenPos(27));  
	    mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	    mTextPaint.setStrokeWidth(1);

	    mStartPaint = new Paint();
	    mStartPaint.setColor(0xffca8262);
	    mStartPaint.setAntiAlias(true);
	    mStartPaint.setDither(true);
	    mStartPaint.setTextSize(screenPos(27));  
	    mStartPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	    mStartPaint.setStrokeWidth(1);
	    
	    mTextPaintMenu = new Paint();
	    mTextPaintMenu.setColor(Color.WHITE);
	    mTextPaintMenu.setAntiAlias(true);
	    mTextPaintMenu.setDither(true);
	    mTextPaintMenu.setTextSize(screenPos(28));  
	    mTextPaintMenu.setStyle(Paint.Style.FILL_AND_STROKE);
	    mTextPaintMenu.setStrokeWidth(2);
	    mTextPaintMenu.setShadowLayer(2.0f, 0, 0, 0xa0000000);
	    
		mTextPaintSmall = new Paint();
		mTextPaintSmall.setColor(Color.WHITE);
		mTextPaintSmall.setAntiAlias(true);
		mTextPaintSmall.setDither(true);
		mTextPaintSmall.setTextSize(screenPos(17));  
		mTextPaintSmall.setStyle(Paint.Style.FILL_AND_STROKE);
		mTextPaintSmall.setStrokeWidth(1);
        
        // Bitmaps are decoded at resource size; setSurfaceSize later replaces the splash and
        // background with copies scaled to the surface.
        mSplashImage = BitmapFactory.decodeResource(res, R.drawable.splash);
        mBackgroundImage = BitmapFactory.decodeResource(res, R.drawable.background);
        mWheelImage = BitmapFactory.decodeResource(res, R.drawable.wheel_girl);
        mGirlMask = BitmapFactory.decodeResource(res, R.drawable.girl_mask);
        
        // The order of these ids is the knife frame order, and the array must hold
        // ANIM_KNIFE_NUMOF entries or the loop below overruns it.
        int [] knifeIDs = {R.drawable.knife_right0001, R.drawable.knife_right0002, 
        		R.drawable.knife_right0003, R.drawable.knife_right0004, R.drawable.knife_right0005,
        		R.drawable.knife_right0006, R.drawable.knife_right0007, R.drawable.knife_right0008,    
         R.drawable.knife_right0009, R.drawable.knife_right0010, R.drawable.knife_right0011};
        
        mKnifeImage = new Bitmap[ANIM_KNIFE_NUMOF];
        
        for(int index=0; index < ANIM_KNIFE_NUMOF; index++)
        {
      	  mKnifeImage[index] = BitmapFactory.decodeResource(res, knifeIDs[index]);
        }
        mKnifeIcon = BitmapFactory.decodeResource(res, R.drawable.icon_knife);
        
        // Ids are laid out as [type][frame] to match mBloodImage.
        int [][] bloodIDs = new int[BLOODSPLAT_NUMOF][ANIM_BLOOD_NUMOF];
        bloodIDs[BLOODSPLAT_LARGE][0] = R.drawable.bood_large0001;
        bloodIDs[BLOODSPLAT_LARGE][1] = R.drawable.bood_large0002;
        bloodIDs[BLOODSPLAT_LARGE][2] = R.drawable.bood_large0003;
        bloodIDs[BLOODSPLAT_LARGE][3] = R.drawable.bood_large0004;
        bloodIDs[BLOODSPLAT_LARGE][4] = R.drawable.bood_large0005;
        
        bloodIDs[BLOODSPLAT_SMALL][0] = R.drawable.bood_small0001;
        bloodIDs[BLOODSPLAT_SMALL][1] = R.drawable.bood_small0002;
        bloodIDs[BLOODSPLAT_SMALL][2] = R.drawable.bood_small0003;
        bloodIDs[BLOODSPLAT_SMALL][3] = R.drawable.bood_small0004;
        bloodIDs[BLOODSPLAT_SMALL][4] = R.drawable.bood_small0005;

        mBloodImage = new Bitmap[BLOODSPLAT_NUMOF][ANIM_BLOOD_NUMOF];
        for(int index=0; index < BLOODSPLAT_NUMOF; index++)
        {
        	for(int index2=0; index2 < ANIM_BLOOD_NUMOF; index2++)
        	{      	  mBloodImage[index][index2] = BitmapFactory.decodeResource(res, bloodIDs[index][index2]);
      	  }
        }

        button_Play =      context.getResources().getDrawable(R.drawable.button_begin);
        button_Info =      context.getResources().getDrawable(R.drawable.button_help);           
        button_Replay =    context.getResources().getDrawable(R.drawable.button_replay);
        button_Menu =      context.getResources().getDrawable(R.drawable.button_menu);
        button_Next =      context.getResources().getDrawable(R.drawable.button_next);              
	}

	/**
	 * Recycles every bitmap InitGame decoded and clears the fields; doDraw dereferences them, so
	 * the draw loop must be stopped before this runs.
	 */
	public void DestroyGame()
	{
		Log.w("DESTORYGAME", "Releasing Game Resources...");
		
		mat = null;
		
		mFormatTextArray = null;
		
		mButtonArray = null;
		mSplatArray  = null;
		mBloodArray  = null;
		
		mTextPaint = null;
		mTextPaintMenu = null;
		mTextPaintSmall = null;
		
	    // recycle frees the pixel memory right away instead of waiting for the bitmap to be
	    // collected.
	    mSplashImage.recycle();
        mSplashImage = null;
		mBackgroundImage.recycle();
        mBackgroundImage = null;

	    mWheelImage.recycle();
        mWheelImage = null;

        mGirlMask.recycle();
        mGirlMask = null;

        for(int index=0; index < ANIM_KNIFE_NUMOF; index++)
        {
      	  mKnifeImage[index].recycle();
        }
        mKnifeImage = null;
        
        mKnifeIcon.recycle();
        mKnifeIcon = null;
        
        for(int index=0; index < BLOODSPLAT_NUMOF; index++)
        {
        	for(int index2=0; index2 < ANIM_BLOOD_NUMOF; index2++)
        	{      	  
        		mBloodImage[index][index2].recycle();
      	  }
        }
        mBloodImage = null;

        button_Play = null;           
        button_Info = null;
        button_Replay = null;
        button_Menu = null;
        button_Next = null;
        
        System.gc();
	}
	
	public CanvasThread getThread() {
	      return thread;
	   }

	/**
	 * Resets the per-level values: the wheel speed comes from level, and each player's knife count
	 * from mPlayLevel, capped at 10.
	 */
	public void loadGameLevel(int level)
	{
		mButtonArray = null;
		
		System.gc();
		
		// Level 2 gives 80 degrees per second and level 8 gives 140.
		mWheelSpeed = 60 + level*10;
		mKnifeFrame = 0;
		mKnifeAccum = 0;
		
		// Fills all MAX_PLAYERS slots whatever mNumPlayers is; mPlayLevel 2 gives 5 knives and
		// mPlayLevel 8 gives 11, capped to 10.
		for(int index=0; index < MAX_PLAYERS; index++)
		{
			// COUNT MODE: Determine how many knives to begin
			mCountRemaining[index] = mPlayLevel + 3;
			if(mCountRemaining[index] > 10)
				mCountRemaining[index] = 10;
		}
	}

	/**
	 * Registers the five sound ids; playSound calls elsewhere do not check mSoundManager for null,
	 * so this must run before a throw, a hit or a result sound.
	 */
	public void Audio_Init(Context context)
	{
		int MAX_STREAMS=8;
		mSoundManager = SoundManager.getInstance();
		mSoundManager.initManager(context, MAX_STREAMS);
		Log.w("AUDIO_INIT", "SOUNDMANGER STARTED");
		mSoundManager.loadSound(SOUND_LOSE, R.raw.lose);
		mSoundManager.loadSound(SOUND_WIN, R.raw.win);
		mSoundManager.loadSound(SOUND_SCREAM_1, R.raw.hit_big_crop);
		mSoundManager.loadSound(SOUND_OUCH_1, R.raw.hit_light);
		mSoundManager.loadSound(SOUND_KNIFE, R.raw.knife);
	}

	public void Audio_Destroy()
	{
		if (mSoundManager != null)
			mSoundManager.cleanup();
	}
	
	public void createThread(Context context)
	{
      SurfaceHolder holder = getHolder();
      // The handler's handleMessage does nothing; Handler() with no arguments binds to the Looper
      // of the thread calling createThread.
      thread = new CanvasThread(holder, context, new Handler() {

		  @Override
		  public void handleMessage(Message m) {
		         }
		      });
	 }

	   @Override
	   public boolean onKeyDown(int keyCode, KeyEvent msg) {
	      // Forwards to the thread, whose doKeyDown always returns false, so no key is consumed
	      // here.
	      return thread != null ? thread.doKeyDown(keyCode, msg) : false;
	   }

	   @Override
	   public boolean onKeyUp(int keyCode, KeyEvent msg) {
	      return thread != null ? thread.doKeyUp(keyCode, msg) : false;
	   }

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	      // Pauses on focus loss and resumes on regain; pause only acts in STATE_RUNNING and
	      // unpause only in STATE_PAUSE.
	      if (!hasWindowFocus)
	         {Log.w("CANVASVIEW::onWindowFocusChanged", "LOST FOCUS call thread.pause");
	         if (mMode != STATE_PAUSE && thread != null)
	            thread.pause();}
	      else
	         {Log.w("CANVASVIEW::onWindowFocusChanged", "HAVE FOCUS)");
	         if (mMode == STATE_PAUSE && thread != null)
	            thread.unpause();}
	   }

	public void setTextView(TextView textView)
	{
		mStatusText = textView;
	}
   
	   @Override
	   // PART OF THE SURFACEHOLDER::CALLBACK INTERFACE
	   public void surfaceChanged(SurfaceHolder holder, int format, int width,
	         int height) {
	      	Log.w("CANVASVIEW::surfaceChanged", "call thread.setSurfaceSize(" + String.valueOf(width) + "," + String.valueOf(height) + ")");
	    	// Surface sizes arrive here before the first frame is drawn, which lets setSurfaceSize
	    	// scale the full-screen images.
	    	if (thread != null)
	    		thread.setSurfaceSize(width, height);
	   }

	   @Override
	   // PART OF THE SURFACEHOLDER::CALLBACK INTERFACE
	   public void surfaceCreated(SurfaceHolder holder) {
	      	Log.w("CANVASVIEW::surfaceCreated", "call thread.setRunning(true)");
	    	// Thread.start may only be called once per Thread object, so this relies on
	    	// surfaceDestroyed having cleared the old thread.
	    	if (thread != null)
	    	{	// START THE THREAD RUNNING
	    		thread.setRunning(true);
	    		thread.start();
	    	}
	   }

	   @Override
	   // PART OF THE SURFACEHOLDER::CALLBACK INTERFACE
	   public void surfaceDestroyed(SurfaceHolder holder) {
	      // we have to tell thread to shut down & wait for it to finish, or else
	      // it might touch the Surface after we return
	      boolean retry = true;
	      Log.w("CANVASVIEW::surfaceDestroyed", "TERMINATE THREAD");
	      // The loop in run checks mRun once per frame, so the thread exits after finishing the
	      // frame it is on.
	      thread.setRunning(false);
	      // join is retried after each interrupt until the thread has really ended.
	      while (retry) {					// LOCKS WHILE THREAD IS DYING
	         try {
	            thread.join();
	            retry = false;
	         } catch (InterruptedException e) {
	         }
	      }
	      thread = null;
	   }

/**
 * Inner class: it has no state of its own and works on the enclosing CanvasView's fields, using
 * mSurfaceHolder as the shared lock.
 */
class CanvasThread extends Thread {

	/**
	 * The holder stored here becomes the lock that every state change and every frame synchronizes
	 * on.
	 */
	public CanvasThread(SurfaceHolder surfaceHolder, Context context, Handler handler) {
		
		Log.w("CANVASTHREAD", "CanvasThread CONSTRUCTOR called...");

		// get handles to some important objects
	    mSurfaceHolder = surfaceHolder;
	    mHandler = handler;
	    mContext = context;

	    // Overwrites surfaceDensity with the display density so later screenPos and normalSize
	    // calls use real pixels.
	    surfaceDensity = mContext.getResources().getDisplayMetrics().density;
	}

	// start a new game
	public void doStart(boolean newGameFlag) 
	{
		// Resets per-game values and loads mPlayLevel's settings; callers reset scores and lists
		// themselves before calling this.
		synchronized (mSurfaceHolder) {
			
			mPlayer = 0;
			mHitFlag = false;
			
			mFloatTextArray = null;
			
			mVictorySoundTime = 0;
			
            loadGameLevel(mPlayLevel);

			mWindowTimer = 1000;
			mTimeAccum = 0;
			
			Log.w("DOSTART", "call setState(RUNNING)");
			// With more than one player, play waits in STATE_NEXTPLAYER until BUTTON_NEXT is
			// pressed.
			if(mNumPlayers > 1)
			{
				             // SET MID-GAME STATE
				setState(STATE_NEXTPLAYER);
			}
			else
			{
				// Until this time passes, updateSystem reports zero elapsed time and updatePhysics
				// skips its work.
				mLastTime = System.currentTimeMillis() + 100;
				setState(STATE_RUNNING);
			}
		}
	}

	// scales the full-screen images to the new surface size
	public void setSurfaceSize(int width, int height) {
		// Called from surfaceChanged; rescales from the current bitmap, which after the first call
		// is already a scaled copy.
		synchronized (mSurfaceHolder) {
			mCanvasWidth = width;
			mCanvasHeight = height;

			mSplashImage = Bitmap.createScaledBitmap(mSplashImage, width, height, true);
			System.gc();
			mBackgroundImage = Bitmap.createScaledBitmap(mBackgroundImage, width, height, true);
			System.gc();

			// Reads the density again because it is logged and used for layout from here on.
			surfaceDensity = mContext.getResources().getDisplayMetrics().density;
			Log.w("SETSURFACESIZE", "WH: " + String.valueOf(width) + "," + String.valueOf(height) + " DENSITY: " + String.valueOf(surfaceDensity));
		}
	}

	/**
	 * Only a running game pauses; WIN, LOSE and READY are left unchanged.
	 */
	public void pause() {
		synchronized (mSurfaceHolder) {
			if (mMode == STATE_RUNNING) {
				Log.w("THREAD.PAUSE", "call setState(STATE_PAUSE)");
				setState(STATE_PAUSE);
			}
		}
	}

	public void unpause() {
		synchronized (mSurfaceHolder) {
			if (mMode == STATE_PAUSE) {
				Log.w("THREAD.UNPAUSE", "call setState(STATE_RUNNING)");
				// skip the time spent paused
				mLastTime = System.currentTimeMillis() + 100;
				clearControls(true);
				setState(STATE_RUNNING);
			}
		}
	}

	/**
	 * Used to signal the thread whether it should be running or not. Passing
	 * true allows the thread to run; passing false will shut it down if it's
	 * already running. Calling start() after this was most recently called with
	 * false will result in an immediate shutdown.
     * @param b
     * <p>           true to run, false to shut down
     */
	public void setRunning(boolean b) {
		// Takes effect at the loop's next check; it does not interrupt a frame already in
		// progress.
		mRun = b;
	}

	/**
	 * Dump game state to the provided Bundle.
     * @param map
     * <p>           Bundle to which to save state.
     */
	public Bundle saveState(Bundle map) {
		// Stores only the difficulty and the best score; a null map is returned unchanged.
		synchronized (mSurfaceHolder) {
			if (map != null) {
				Log.w("SAVE STATE","Saving Savedata...");
				map.putInt(KEY_DIFFICULTY, mDifficulty);
				map.putLong(KEY_HIGHSCORE, mBestScore);
			}
		}
		return map;
	}

	/**
	 * Restores game state from the indicated Bundle.
     * @param savedState
     * <p>                 Bundle containing the game state
     */
	public synchronized void restoreState(Bundle savedState) {
		// savedState must not be null; Bundle returns 0 for a missing key, so an empty bundle
		// resets both values to 0.
		synchronized (mSurfaceHolder) 
		{
			Log.w("RESTORE STATE","Retrieve Savedata...");
			mDifficulty = savedState.getInt(KEY_DIFFICULTY);
			mBestScore = savedState.getLong(KEY_HIGHSCORE);
		}
	}

	@Override
	public void run() {
		// Each pass is one frame, and there is no sleep, so the frame rate depends on how fast
		// lockCanvas and the drawing return.
		while (mRun) {
			Canvas c = null;
			try {
				// Locks the surface before taking mSurfaceHolder, then updates and draws under
				// that lock so other threads cannot change state mid-frame. lockCanvas can return
				// null: that frame is then not drawn or posted.
				c = mSurfaceHolder.lockCanvas(null);
				synchronized (mSurfaceHolder) {
					// updateSystem runs first, so touches handled in this frame already see the
					// counted-down mButtonDelay.
					updateSystem();
					processTouchEvents();
					// Physics also runs during WIN and LOSE so the wheel can slow to a stop and
					// the last animations can finish.
					if(mMode == STATE_RUNNING || mMode == STATE_WIN || mMode == STATE_LOSE)
						updatePhysics();
					if (c != null)
						doDraw(c);
				}
			} finally {
				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an
				// inconsistent state
				if (c != null) {
					mSurfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}

	/**
	 * Sets the current difficulty.
     * @param difficulty
     */
	public void setDifficulty(int difficulty) {
		synchronized (mSurfaceHolder) {
			mDifficulty = difficulty;
		}
	}

	/**
	 * Sets the game mode. That is, whether we are running, paused, in the
	 * failure state, in the victory state, etc.
     * @see     #setState(int, CharSequence) as a alternative method
     * @param mode
     * <p>    one of the STATE_* constants
     */
	public void setState(int mode) {
		Log.w("SETSTATE", "State: " + String.valueOf(mode));
    	synchronized (mSurfaceHolder) {
			setState(mode, null);
		}
	}

	/**
	 * The message is only logged; nesting synchronized on the same holder is allowed because Java
	 * locks are reentrant.
	 */
	public void setState(int mode, CharSequence message) {
		Log.w("SETSTATE", "State: " + String.valueOf(mode) + " MSG: " + message);
		synchronized (mSurfaceHolder) {
			mMode = mode;
		}
	}
	
	public void doTouchUpEvent()
	{
			clearControls(true);
	}

	public void doTouchEvent(float tX, float tY) 
	{
	    // Queues the touch instead of acting on it; the run loop handles it on its next frame
	    // while holding mSurfaceHolder.
	    if(mTouchEventArray != null)
	    {
		    TouchEvent tEvent = new TouchEvent(tX, tY);
		    mTouchEventArray.add(tEvent);
	    }
	}	
	
	public void processTouchEvents()
	{
	    if(mTouchEventArray != null)
	    {
	    	// Handles touches in arrival order and removes each one only after processTouchEvent
	    	// returns.
	    	while(mTouchEventArray.size() > 0)
	    	{
	    	    TouchEvent tEvent = (TouchEvent) mTouchEventArray.get(0);
	    	    processTouchEvent(tEvent.tX, tEvent.tY);
	    	    mTouchEventArray.remove(tEvent);
	    	}
	    }
	}
	
	/**
	 * What a touch does depends on mMode and on the buttons doDraw put in mButtonArray on the last
	 * frame; each branch returns at the first button it acts on.
	 */
	public void processTouchEvent(float tX, float tY) 
	{
		GameButton testButton;
		
		if (mMode == STATE_READY) {

			// Menu-style screens ignore touches until mButtonDelay has counted down to zero.
			if(mButtonDelay == 0)
			{
				testButton = mButtonArray;
				while(testButton != null)
				{
					if(testButton.isHit(tX, tY))
					{
						switch(testButton.v)
						{
							// Starting from the title screen resets the level, all scores, the
							// wheel angle and the knife and blood lists.
							case BUTTON_PLAY:
								mSplatArray  = null;
								mBloodArray  = null;
								mWheelAngle = 0;
								mPlayLevel = 0;
					            for (int index = 0; index < MAX_PLAYERS; index++)
						        {
					            	mScore[index] = 0;
					            }
					            mHighDisplayFlag = false; 
					            mThiefStreak = 0;
					            clearControls(true);
								doStart(true);
								return;
						}
					}
					testButton = testButton.nextButton;
				}
			}
		}
		
		else if (mMode == STATE_WIN || mMode == STATE_LOSE) {
			
			// The result overlay takes input only after the 1000 ms delay set by nextPlayer.
			if(mButtonDelay == 0)
			{
				testButton = mButtonArray;
				while(testButton != null)
				{
					if(testButton.isHit(tX, tY))
					{
						switch(testButton.v)
						{
							// Returns to the title screen; scores and level stay until Play resets
							// them.
							case BUTTON_MENU:
								setState(STATE_READY);
								return;
							case BUTTON_REPLAY:
							case BUTTON_NEXT:
								// Replay restarts from level 0 with zeroed scores, while Next
								// keeps the scores and goes up one level.
								if(testButton.v == BUTTON_REPLAY)
								{	// REPLAY LEVEL
									mWheelAngle = 0;
									mPlayLevel = 0;
						            for (int index = 0; index < MAX_PLAYERS; index++)
							        {
						            	mScore[index] = 0;
						            }
								}
								else
								{
									// NEXT LEVEL
									mPlayLevel++;
								}
								
								// Both paths clear the landed knives and blood before doStart
								// reloads the level.
								mSplatArray  = null;
								mBloodArray  = null;
					            mHighDisplayFlag = false; 
					            mThiefStreak = 0;
					            
								clearControls(true);
								doStart(true);
								return;
						}
					}
					testButton = testButton.nextButton;
				}
			}
		}
		
		else if (mMode == STATE_NEXTPLAYER) {
			
			if(mButtonDelay == 0)
			{
				testButton = mButtonArray;
				while(testButton != null)
				{
					if(testButton.isHit(tX, tY))
					{
						switch(testButton.v)
						{
							// Resumes play for the current player, pushing mLastTime ahead just as
							// unpause does.
							case BUTTON_NEXT:
	 							mHighDisplayFlag = false;
								mThiefStreak = 0;
							        
								clearControls(true);
	    						mLastTime = System.currentTimeMillis() + 100;
								setState(STATE_RUNNING);
								return;
						}
					}
					testButton = testButton.nextButton;
				}
			}
		}
		
		else if (mButtonDelay <= 0) {
			
			// Handles the remaining modes, running among them; the only button drawn for these
			// screens is the wheel's throw button.
			testButton = mButtonArray;
			while(testButton != null)
			{
				if(testButton.isHit(tX, tY))
				{
					switch(testButton.v)
					{
						case BUTTON_THROW:
							// DISTANCE FROM THE WHEEL CENTER
							float hitX = normalSize(tX - (mCanvasWidth/2));
							// The wheel centre sits at half the width in pixels and at 160 dp
							// down, so both offsets come out in dp.
							float hitY = (normalSize(tY) - 160.f); 

							// Distance from the wheel centre in dp; with density 2 and width 640,
							// a touch at (400, 480) gives (40, 80) and a distance of about 89.4.
							float t = (float) Math.sqrt((hitX*hitX + hitY*hitY));
							// Only touches strictly inside radius 140 dp count as throws; a touch
							// at exactly 140 is refused.
							boolean hitFlag = (t < 140); 
							
							// A throw also needs no knife in flight and at least one knife left
							// for this player.
							if((hitFlag) && (mThrowState == THROWSTATE_INACTIVE) && (mCountRemaining[mPlayer] > 0))
							{
								mThrowState = THROWSTATE_ACTIVE;
								mKnifeFrame = 0;
								mKnifeAccum = 0;
								mKnifeStick = false;
								mKnifeStickAngle = 0;
								// The knife is taken at throw time, so the win check can see zero
								// remaining while this knife is still flying.
								mCountRemaining[mPlayer] = mCountRemaining[mPlayer] - 1;
								
								// Every throw restarts the 3000 ms wait before the level can be
								// won.
								mLevelDoneWait = 3000;
								// Stored in dp, like the wheel centre, so checkKnifeHit and doDraw
								// can work in the same units.
								mThrowX = (int) normalSize(tX); 
								mThrowY = (int) normalSize(tY);
								mSoundManager.playSound(SOUND_KNIFE, 1, 0,0.66f, 0, 5);
							}
							
							// Returns whether or not the throw was accepted, so buttons further
							// down the list are not tested.
							return;
					}
				}

				testButton = testButton.nextButton;
			}
		}
	}

	/**
	 * No key is handled; the lock is taken but nothing is read.
	 */
	boolean doKeyDown(int keyCode, KeyEvent msg) {
		synchronized (mSurfaceHolder) {
			return false;
		}
	}

	/**
	 * Always reports the key as not handled.
	 */
	boolean doKeyUp(int keyCode, KeyEvent msg) {
		boolean handled = false;

		synchronized (mSurfaceHolder) {
		}
		return handled;
	}

	// resets all controls
	private void clearControls(boolean clearFlag)
	{

		// With clearFlag true only mHitFlag is reset.
		if (clearFlag)
		{
			mHitFlag = false;
		}
	}
	
	/**
	 * Word-wraps text into mFormatTextArray using a line width of formatWidth minus 20 dp,
	 * converted to pixels for Paint.breakText.
	 */
	public void formatText(String text, int formatWidth, Paint inputPaint)
	{
		// Any earlier lines are discarded, so only the most recent message is shown.
		mFormatTextArray.clear();
		
		char [] textChars = text.toCharArray();
        int     textLength = text.length();
        int     parseStart = 0;
        char    wrapChar = ' ';
        
        // check for initial leading spaces
    	while((parseStart < textLength) && (textChars[parseStart] == wrapChar))
        {
    		parseStart++;
        }
        
      	// Each pass emits one line and moves parseStart past it and past any spaces that follow.
      	while(parseStart < textLength)
      	{
            // identify next word along wrap text to fit screen
    		int strWidth = inputPaint.breakText(text, parseStart, textLength, true, screenPos(formatWidth-20), null);
    		// breakText gives how many characters fit, counted from parseStart.
    		int c = strWidth;

            // not end of string, so search backwards for a space to wrap after
            if(parseStart+c < textLength)
            {
                // Backs up to just after the last space that fits: for "aa bb cc" with 5 fitting,
                // c falls from 5 to 3 and the line is "aa ", and the next pass starts at "bb".
                for(; c > 0 && textChars[parseStart+c-1] != wrapChar; c--)
                {
                }
            }
            // A word wider than the whole line has no space to break at, so it is cut at the
            // breakText count.
            if(c <= 0)
            {
            	// STAY INSIDE LIMIT, NO WORD WRAP POSSIBLE
                c = strWidth;
            }
            
            // A line cut at a space keeps that trailing space.
            mFormatTextArray.add(String.copyValueOf(textChars, parseStart, c));
            
            // setup for next string.
            parseStart = parseStart+c;

            // Get rid of any immediately following spaces before the next string.
            while((parseStart < textLength) && (textChars[parseStart] == wrapChar))
            {
            	parseStart++;
            }
      	}
	}
	
	/**
	 * Centres the block of wrapped lines vertically on centerY and each line horizontally on
	 * centerX, with all positions in dp.
	 */
	public void drawFormatText(Canvas canvas, int centerX, int centerY, Paint inputPaint, int lineY)
	{
		// For 3 lines, lineY 17 and centerY 394: 394 - 51/2 + 17/2 = 394 - 25 + 8 = 377, so the
		// baselines fall at 377, 394 and 411.
		int displayPos = centerY - ((mFormatTextArray.size() * lineY) / 2) + (lineY / 2);
		for(int index=0; index < mFormatTextArray.size(); index++)
		{
			String text = (String) mFormatTextArray.get(index);
			// Text width is measured in pixels and converted to dp so it can be halved against
			// centerX.
			int tw = (int) normalSize(inputPaint.measureText(text));
			int pX = centerX - (tw / 2);
			canvas.drawText(text, screenPos(pX), screenPos(displayPos), inputPaint);
			displayPos = displayPos + lineY;
		}
	}
					
	/**
	 * Draws one frame and rebuilds mButtonArray to match: the title screen outside play, or else
	 * the HUD, wheel, blood, knives and any result overlay.
	 */
	private void doDraw(Canvas canvas) {
		int tw, th, tX, tY;
		float dX, dY, handleSize;

		mTextPaintSmall.setColor(Color.WHITE);
		mTextPaintSmall.setShadowLayer(2.0f, 0, 0, 0xffffffff);
		
		// Every state except STATE_READY uses the game screen.
		if(mMode != STATE_READY)
		{
			canvas.drawBitmap(mBackgroundImage, 0, 0, null);
			
			// SCREEN VARIABLES
			tX = 10;
			tY = 12;
			// Shows the score of the current player only.
			String text = String.valueOf(getResources().getText(R.string.message_score)) + " " + String.valueOf(mScore[mPlayer]);			
			canvas.drawText(text, screenPos(tX), screenPos(tY), mTextPaintSmall);
			
			// DRAW LEVEL NUMBER CENTERED IN SCREEN
			text = String.valueOf(getResources().getText(R.string.message_level)) + " " + String.valueOf(mPlayLevel+1);			
			tw = (int) normalSize(mTextPaintSmall.measureText(text));
			// Centres the level label on the surface's horizontal middle.
			int tXL = normalSize(mCanvasWidth / 2) - (tw / 2);
			int tYL = 12;
			canvas.drawText(text, screenPos(tXL), screenPos(tYL), mTextPaintSmall);

			// ONE ICON PER KNIFE REMAINING
			tw = normalSize(mKnifeIcon.getWidth());
			// Draws one knife icon per remaining knife.
			for(int index=0; index < mCountRemaining[mPlayer]; index++)
			{
				// Icons are laid out right to left: the first ends 4 dp from the right edge, and
				// each next one sits a further icon width plus 2 dp to the left.
				int tXk = normalSize(mCanvasWidth) - 4 - tw - ((tw+2)*index);
				int tYk = 2;
				canvas.drawBitmap(mKnifeIcon, screenPos(tXk), screenPos(tYk), null);
			}
			
			// The button list is rebuilt from empty each frame, so stale buttons from other
			// screens never stay active.
			mButtonArray = null;
			// INSERT KNIFE-WHEEL
			mat.reset();
			// CENTER ROTATION POINT
			tw = normalSize(mWheelImage.getWidth());
			th = normalSize(mWheelImage.getHeight());
			// Rotates about the bitmap centre first; postTranslate then moves that centre to the
			// wheel position.
			mat.preRotate((float) mWheelAngle, screenPos(tw / 2), screenPos(th / 2));
			
			// CENTER IN GAME SCREEN
			tX = normalSize(mCanvasWidth / 2);
			tY = 160;
			
			int wheelOffX = tX - (tw / 2);
			int wheelOffY = tY - (th / 2);
			mat.postTranslate(screenPos(wheelOffX), screenPos(wheelOffY));

			canvas.drawBitmap(mWheelImage, mat, null);

	        // The throw button uses the wheel's unrotated bounding box, in pixels.
	        mButtonArray = new GameButton(BUTTON_THROW, screenPos(wheelOffX), screenPos(wheelOffY), 
	        		screenPos(tw), screenPos(th), mButtonArray);

	        // REVERSE THE LIST SO THE OLDEST SPLAT IS DRAWN FIRST
	        BloodSplat testBlood;
	        testBlood = mBloodArray;
	        mRevBloodArray = null;
	        while(testBlood != null)
	        {
	        	// The copies are only drawn; animation frames advance on the original mBloodArray
	        	// nodes.
	        	mRevBloodArray = new BloodSplat(testBlood.type, testBlood.x, testBlood.y, testBlood.frame, testBlood.rotAngle, mRevBloodArray);
	        	testBlood = testBlood.nextSplat;
	        }

	        // At this point tX and tY hold the wheel centre in dp, and the splat and knife
	        // rotations below pivot on it.
	        testBlood = mRevBloodArray;
	        while(testBlood != null)
       		{
       	       	mat.reset();

       	       	tw = normalSize(mBloodImage[testBlood.type][testBlood.frame].getWidth())/2;
	       	    th = normalSize(mBloodImage[testBlood.type][testBlood.frame].getHeight())/2;
	       	    // The pivot below works out to the wheel centre minus the splat's top-left corner,
	       	    // so rotating by the wheel angle minus rotAngle swings the splat round the wheel
	       	    // by as much as the wheel has turned since the hit.
	       	    dX = testBlood.x - tw;
	       	    dY = testBlood.y - th;
	       	       	
       	       	// pre-rotation around the wheel center
	       	    mat.preRotate  ((float)(mWheelAngle - testBlood.rotAngle), screenPos(tw-(tw + dX - tX)), screenPos(th-(th+dY-tY)));
	       	    // translation
	       	    mat.postTranslate (screenPos(dX), screenPos(dY));
	       	       	
       	        canvas.drawBitmap(mBloodImage[testBlood.type][testBlood.frame], mat, null);
       	        testBlood = testBlood.nextSplat;
       		}
	        
	        // KNIFE SCALING AND IMAGE OFFSETS
	        float lastScaleFrame = 7.f;
	        float xOff = 30.f;
	        float yOff = 209.f;
	        float xOffset = 112.5f - xOff;
	        float yOffset = 250.f - yOff;

	        Splat testKnife;
	        testKnife = mSplatArray;
	        mRevSplat = null;
	        while(testKnife != null)
	        {
	            mRevSplat = new Splat(testKnife.x, testKnife.y, testKnife.frame, testKnife.rotAngle, mRevSplat);
	        	testKnife = testKnife.nextSplat;
	        }
	        
	        // Landed knives are stored at the last frame, so they are always drawn at half size.
	        testKnife = mRevSplat;
	        while(testKnife != null)
	        {
       	       	mat.reset();

       	       	// STEP SCALING DOWN TO HALF
       	       	handleSize = 1.0f - 0.5f * (testKnife.frame < lastScaleFrame ? testKnife.frame : lastScaleFrame) / lastScaleFrame;
       	       	// Frame 0 gives 1.0, frame 3 gives 1 - 0.5·3/7 ≈ 0.79, and frame 7 or later gives
       	       	// 0.5.
       	       	if(handleSize < 0.5f)
       	       		handleSize = 0.5f;
       	       	
       	       	tw = (int) normalSize(mKnifeImage[testKnife.frame].getWidth() * handleSize);
	       	    th = (int) normalSize(mKnifeImage[testKnife.frame].getHeight() * handleSize);
	       	    
	       	    // TRANSLATE
	       	    dX = (testKnife.x - tw/2) + xOffset*handleSize;
	       	    dY = (testKnife.y - th/2) + yOffset*handleSize;

       	       	    // pre-rotation around the wheel center
       	       	    mat.preRotate  ((float)(mWheelAngle - testKnife.rotAngle), screenPos(xOff - (dX + xOff - tX)), screenPos(yOff - (dY + yOff - tY)));
       	       	    // With pre-concatenation the points are scaled first, then rotated about the
       	       	    // wheel centre (the pivot works out to tX - dX, tY - dY), then moved to (dX,
       	       	    // dY).
       	       	    mat.preScale	  (handleSize,  handleSize);
       	       	    // translation
       	    	    mat.postTranslate (screenPos(dX), screenPos(dY));
       	       	
	       	    canvas.drawBitmap(mKnifeImage[testKnife.frame], mat, null);
	            testKnife = testKnife.nextSplat;
	        }

	        // The knife in flight is drawn last, so it appears above landed knives and blood.
	        if(mThrowState == THROWSTATE_ACTIVE)
	        {
       	       	mat.reset();

       	       	// STEP SCALING DOWN TO HALF
       	       	handleSize = 1.0f - 0.5f * (mKnifeFrame < lastScaleFrame ? mKnifeFrame : lastScaleFrame) / lastScaleFrame;
       	       	// Uses the same half-size floor as for landed knives.
       	       	if(handleSize < 0.5f)
       	       		handleSize = 0.5f;
       	       	
       	       	tw = (int) normalSize(mKnifeImage[mKnifeFrame].getWidth() * handleSize);
	       	    th = (int) normalSize(mKnifeImage[mKnifeFrame].getHeight() * handleSize);
	       	    
	       	    // TRANSLATE
	       	    dX = (mThrowX - tw/2) + xOffset*handleSize;
	       	    dY = (mThrowY - th/2) + yOffset*handleSize;
       	       	
       	       	// Until the knife sticks it is not rotated, so it flies straight on screen; after
       	       	// that it turns with the wheel from the stick angle.
       	       	if(mKnifeStick)
       	       	{ // pre-rotation around the wheel center
       	    	    mat.preRotate  ((float)(mWheelAngle - mKnifeStickAngle), screenPos(xOff - (dX + xOff - tX)), screenPos(yOff - (dY + yOff - tY)));
       	       	}
   	    	    mat.preScale	  (handleSize,  handleSize);
       	       	// translation
       	    	mat.postTranslate (screenPos(dX), screenPos(dY));
       	       	
	       	    canvas.drawBitmap(mKnifeImage[mKnifeFrame], mat, null);
	        }
	        
	        // Result overlay: a headline at 370 dp, the wrapped message centred at 394, and two
	        // buttons at 420 dp placed 10 dp either side of centre.
	        if(mMode == STATE_WIN)
	        {
	        	// Dropping the throw button here means only the overlay's buttons can respond to
	        	// touches.
	        	mButtonArray = null;
	        	
	        	int textX;
	        	int textY;
				text = String.valueOf(getResources().getText(R.string.message_complete));			
				tw = (int) normalSize(mTextPaint.measureText(text));
				textX = normalSize(mCanvasWidth / 2);
				textY = 370;
				canvas.drawText(text, screenPos(textX - (tw/2)), screenPos(textY), mTextPaint);
				textY = 394;
				// Draws the lines that nextPlayer prepared with formatText when the win began.
				drawFormatText(canvas, textX, textY, mTextPaintSmall, 17);
	        	
	        	// Next sits 10 dp right of centre; Menu below is placed so its right edge is 10 dp
	        	// left of centre.
	        	int pX = (normalSize(mCanvasWidth / 2)+10);
	        	int pY = 420;
	        	
		        // The position is scaled to pixels, while the size is the drawable's intrinsic
		        // size, already in pixels.
		        mButtonArray = new GameButton(BUTTON_NEXT, screenPos(pX), screenPos(pY), 
		        		button_Next.getIntrinsicWidth(), button_Next.getIntrinsicHeight(), mButtonArray);			        

		        button_Next.setBounds(screenPos(pX), screenPos(pY),
		        		screenPos(pX)+button_Next.getIntrinsicWidth(), screenPos(pY)+button_Next.getIntrinsicHeight());
		        button_Next.draw(canvas);
				text = String.valueOf(getResources().getText(R.string.option_next));			
				textX = pX + 5;
				textY = pY + normalSize((int) (button_Replay.getIntrinsicHeight()*0.68));		
				canvas.drawText(text, screenPos(textX), screenPos(textY), mTextPaint);
		        
		        pX = normalSize(mCanvasWidth / 2)-10-normalSize(button_Menu.getIntrinsicWidth());
		        mButtonArray = new GameButton(BUTTON_MENU, screenPos(pX), screenPos(pY), 
		        		button_Menu.getIntrinsicWidth(), button_Menu.getIntrinsicHeight(), mButtonArray);			        

		        button_Menu.setBounds(screenPos(pX), screenPos(pY),
			        		screenPos(pX)+button_Menu.getIntrinsicWidth(), screenPos(pY)+button_Menu.getIntrinsicHeight());
		        button_Menu.draw(canvas);

				text = String.valueOf(getResources().getText(R.string.option_menu));			
				textX = pX + 5;
				textY = pY + normalSize((int) (button_Menu.getIntrinsicHeight()*0.68));		
				canvas.drawText(text, screenPos(textX), screenPos(textY), mTextPaint);
				
	        }
	        else if(mMode == STATE_LOSE)
	        {
	        	// Same layout as the win overlay, with Replay in place of Next.
	        	mButtonArray = null;
	        	
	        	int textX;
	        	int textY;
				text = String.valueOf(getResources().getText(R.string.message_youlose));			
				tw = (int) normalSize(mTextPaint.measureText(text));
				textX = normalSize(mCanvasWidth / 2);
				textY = 370;
				canvas.drawText(text, screenPos(textX - (tw/2)), screenPos(textY), mTextPaint);
				textY = 394;
				drawFormatText(canvas, textX, textY, mTextPaintSmall, 17);
	        	
	        	int pX = (normalSize(mCanvasWidth / 2)+10);
	        	int pY = 420;
	        	
		        mButtonArray = new GameButton(BUTTON_REPLAY, screenPos(pX), screenPos(pY), 
		        		button_Replay.getIntrinsicWidth(), button_Replay.getIntrinsicHeight(), mButtonArray);			        

		        button_Replay.setBounds(screenPos(pX), screenPos(pY),
		        		screenPos(pX)+button_Replay.getIntrinsicWidth(), screenPos(pY)+button_Replay.getIntrinsicHeight());
		        button_Replay.draw(canvas);
				text = String.valueOf(getResources().getText(R.string.option_replay));			
				textX = pX + 5;
				textY = pY + normalSize((int) (button_Replay.getIntrinsicHeight()*0.68));		
				canvas.drawText(text, screenPos(textX), screenPos(textY), mTextPaint);
		        
		        pX = normalSize(mCanvasWidth / 2)-10-normalSize(button_Menu.getIntrinsicWidth());
		        mButtonArray = new GameButton(BUTTON_MENU, screenPos(pX), screenPos(pY), 
		        		button_Menu.getIntrinsicWidth(), button_Menu.getIntrinsicHeight(), mButtonArray);			        

		        button_Menu.setBounds(screenPos(pX), screenPos(pY),
			        		screenPos(pX)+button_Menu.getIntrinsicWidth(), screenPos(pY)+button_Menu.getIntrinsicHeight());
		        button_Menu.draw(canvas);

				text = String.valueOf(getResources().getText(R.string.option_menu));			
				textX = pX + 5;
				textY = pY + normalSize((int) (button_Menu.getIntrinsicHeight()*0.68 ));		
				canvas.drawText(text, screenPos(textX), screenPos(textY), mTextPaint);
				
	        }

			// Resets the small paint for the next frame.
			mTextPaintSmall.setColor(Color.WHITE);
			mTextPaintSmall.setShadowLayer(2.0f, 0, 0, 0xffffffff);
		}
		else
		{
			// Title screen: only the Play button is active.
			mButtonArray = null;
			canvas.drawBitmap(mSplashImage, 0, 0, null);

			tw = normalSize(button_Play.getIntrinsicWidth());
			// Centres the Play button horizontally, with its top 136 dp down.
			int pX = (normalSize(mCanvasWidth / 2)-tw/2);
			int pY = 136;
	        mButtonArray = new GameButton(BUTTON_PLAY, screenPos(pX), screenPos(pY), 
	        		button_Play.getIntrinsicWidth(), button_Play.getIntrinsicHeight(), mButtonArray);			        

	        button_Play.setBounds(screenPos(pX), screenPos(pY),
	        		screenPos(pX)+button_Play.getIntrinsicWidth(), screenPos(pY)+button_Play.getIntrinsicHeight());
	        button_Play.draw(canvas);

			String text = String.valueOf(getResources().getText(R.string.menu_start));			
			tX = pX + 10;
			// Places the label baseline at 70% of the button height.
			tY = pY + normalSize((int) (button_Play.getIntrinsicHeight() * 0.7));
			canvas.drawText(text, screenPos(tX), screenPos(tY), mStartPaint);
		} 
	}

	private void updateSystem()
	{
		// Computes elapsed time and counts down the button delay and the result-sound delay, all
		// in milliseconds.
		mSystemTime = System.currentTimeMillis();
		
		// While mLastTime is ahead of the clock, the elapsed time is zero and mLastTime is left
		// alone, so the first real frame measures from that future time: resuming at 1000 sets it
		// to 1100, and a frame at 1116 gives 16 ms.
		if (mLastTime > mSystemTime)
		{
			mFrameMS = 0;
			mFrameTime = 0;
		}
		else
		{	
			mFrameMS = mSystemTime - mLastTime;
			mFrameTime = mFrameMS / 1000.0;
			mLastTime = mSystemTime;
				
			// Clamps at zero instead of going negative.
			if(mButtonDelay > mFrameMS)
				mButtonDelay -= mFrameMS;
			else
				mButtonDelay = 0;
					
			// The result sound plays once, 500 ms after the result state begins, and a zero
			// mVictorySoundTime keeps it from repeating.
			if(mMode == STATE_WIN)
			{
				if(mVictorySoundTime > 0)
				{
					if(mVictorySoundTime > mFrameMS)
						mVictorySoundTime -= mFrameMS;
					else
					{
						mVictorySoundTime = 0;
						mSoundManager.playSound(SOUND_WIN, 1, 0,1.0f, 0, 5);
					}
				}
			}
			else if(mMode == STATE_LOSE)
			{
				if(mVictorySoundTime > 0)
				{
					if(mVictorySoundTime > mFrameMS)
					{
						mVictorySoundTime -= mFrameMS;
					}
					else
					{
						mVictorySoundTime = 0;
						mSoundManager.playSound(SOUND_LOSE, 1, 0,1.0f, 0, 5);
					}
				}
			}
		}
	}

	/**
	 * Enters STATE_WIN or STATE_LOSE, starts the 500 ms sound delay and wraps the message; every
	 * call, whatever the mode, blocks menu touches for 1000 ms.
	 */
	private void nextPlayer(int mode)
	{
		mButtonDelay = 1000;
		
		if(mode == STATE_LOSE)
		{
			mVictorySoundTime = 500;
			setState(STATE_LOSE);

			// Wraps the message to half the surface width, passed in density-independent units as
			// formatText takes it.
			formatText(String.valueOf(getResources().getText(R.string.message_lose)), normalSize(mCanvasWidth/2), mTextPaintSmall);
		}				
		else if(mode == STATE_WIN)
		{
			mVictorySoundTime = 500;
			setState(STATE_WIN);
			formatText(String.valueOf(getResources().getText(R.string.message_victory)), normalSize(mCanvasWidth/2), mTextPaintSmall);
		}
		
	}

	/**
	 * Maps the throw point back into the unrotated mask using the wheel angle at impact, then
	 * reads that pixel to pick a fatal hit, a minor hit or a score band.
	 */
	private void checkKnifeHit(int x, int y, int knifeFrame, double knifeAngle)
	{
		// DISTANCE FROM THE WHEEL CENTER
		int wheelCenterX = normalSize(mCanvasWidth / 2);
		// The same wheel centre in dp that doDraw and processTouchEvent use.
		int wheelCenterY = 160;
		float deltaX = x - wheelCenterX;
		float deltaY = y - wheelCenterY;
		// Distance from the wheel centre in dp, also used for the score bands.
		float dist = (float) Math.sqrt(deltaX*deltaX + deltaY*deltaY);

		// ROTATE THE HIT POINT BACK INTO THE UNROTATED MASK
		double theta = Math.toDegrees(Math.atan2(deltaX, -deltaY));
		// theta is measured clockwise from straight up, and % binds before the subtraction; a
		// point 50 dp above the centre with knifeAngle 90 gives theta 0 and angle -90.
		double angle = theta - knifeAngle % 360;
		double aCos = Math.cos(Math.toRadians(angle));
		double aSin = Math.sin(Math.toRadians(angle));
		// With angle -90 the offset becomes (-50, 0): 50 dp left of the mask centre, which a 90
		// degree clockwise turn had carried to the top.
		float hitDeltaX = (float) aSin * dist;
		float hitDeltaY = (float) -aCos * dist;

		// The offset is added to the mask centre, so the mask is taken to be centred on the wheel
		// centre.
		int tw = normalSize(mGirlMask.getWidth());
		int th = normalSize(mGirlMask.getHeight());
		int hitX = (int) (tw/2 + hitDeltaX);
		int hitY = (int) (th/2 + hitDeltaY);

		// Points outside the mask are only logged, then clamped below to the nearest edge so
		// getPixel stays inside the bitmap.
		if(hitX < 0 || hitX >= tw || hitY < 0 || hitY >= th)
			Log.w("MASK ERROR", "HIT MASK XY: " + String.valueOf(hitX) + "," + String.valueOf(hitY));

		// KEEP INSIDE THE MASK
		if(hitX < 0)
			hitX = 0;
		else if(hitX > tw-1)
			hitX = tw-1;
		if(hitY < 0)
			hitY = 0;
		else if(hitY > th-1)
			hitY = th-1;

		// The clamped dp position is converted to pixels because the mask bitmap is stored in
		// pixels.
		int maskPixel = mGirlMask.getPixel(screenPos(hitX), screenPos(hitY));
		// Splits the packed ARGB colour into its red, green and blue bytes.
		int r = (0xff0000 & maskPixel) >> 16;
		int g = (0xff00 & maskPixel) >> 8;
		int b = maskPixel & 0xff;

		Log.w("CHECKHIT", "MASKHIT: " + String.valueOf(hitX) + "," + String.valueOf(hitY)
				+ " hitDelta: " + String.valueOf((int) hitDeltaX) + "," + String.valueOf((int) hitDeltaY)
				+ " THETA: " + String.valueOf((int) theta) + " ANGLE: " + String.valueOf((int) angle)
				+ "KNIFEANGLE: " + String.valueOf(knifeAngle) + " HITMASK = R: " + r + " G: " + g + " B: " + b);

		// Blue is tested first, so a pixel with both blue and red counts as fatal; a minor red hit
		// scores nothing. Otherwise a distance of 40 or less scores 200, up to 80 scores 50, up to
		// 115 scores 10, and anything beyond scores nothing, so 60 dp earns 50.
		if(b > 0)
		{
			// BLUE MASK: FATAL HIT
			nextPlayer(STATE_LOSE);
			mBloodArray = new BloodSplat(BLOODSPLAT_LARGE, mThrowX, mThrowY, 0, knifeAngle, mBloodArray);
			mSoundManager.playSound(SOUND_SCREAM_1, 1, 0,1.0f, 0, 5);
		}
		else if(r > 0)
		{
			// RED MASK: MINOR HIT
			mBloodArray = new BloodSplat(BLOODSPLAT_SMALL, mThrowX, mThrowY, 0, knifeAngle, mBloodArray);
			mSoundManager.playSound(SOUND_OUCH_1, 1, 0,1.0f, 0, 5);
		}
		// OTHERWISE SCORE BY DISTANCE FROM THE CENTER
		else if(dist <= 40)
			mScore[mPlayer] += 200;
		else if(dist <= 80)
			mScore[mPlayer] += 50;
		else if(dist <= 115)
			mScore[mPlayer] += 10;

		// A new best score is kept for onPause and saveState.
		if(mScore[mPlayer] > mBestScore)
			mBestScore = mScore[mPlayer];
	}
	
	/**
	 * Runs only in RUNNING, WIN and LOSE, and does nothing until the start delay in mLastTime has
	 * passed.
	 */
	private void updatePhysics()
	{
		if (mLastTime > mSystemTime)
		{ // START DELAY NOT YET PASSED
		}
		else
		{	
			if (mMode == STATE_RUNNING || mMode == STATE_WIN ||mMode == STATE_LOSE)
			{
				// mFrameMS is zero while the start delay lasts, so that time never reaches the
				// sum.
				mTimeAccum = mTimeAccum + mFrameMS;
				
				if(mMode == STATE_WIN || mMode == STATE_LOSE)
				{
					// SLOW THE WHEEL DOWN AND STOP IT NEAR UPRIGHT
					double angleStop = 7.5 + mWheelAngle;
					// angleStop lies between 0 and 15 only when mWheelAngle is at most 7.5, since
					// the angle is never negative; there a throttle already below 0.1 drops by 25%
					// per frame and snaps to 0 once under 0.01.
					if((mSpeedThrottle < 0.1) && (angleStop >= 0) && (angleStop <= 15))
					{
						mSpeedThrottle = mSpeedThrottle * 0.75;
						if(mSpeedThrottle < 0.01)
							mSpeedThrottle = 0;
					}
					else
					{
						// Everywhere else the throttle loses 5% per frame, so the wheel slows
						// faster at higher frame rates.
						mSpeedThrottle = mSpeedThrottle * 0.95;
					}
				}	
				else
				{
					// During play the wheel always runs at full level speed.
					mSpeedThrottle = 1;
				}

				// At 60 degrees per second, throttle 1 and a 0.05 s frame, the wheel turns 3
				// degrees.
				mWheelAngle = (mWheelAngle + mSpeedThrottle*mWheelSpeed*mFrameTime) % 360;
				
				// ADVANCE KNIFE ANIMATION
	            if(mThrowState == THROWSTATE_ACTIVE)
	            {
    				// The accumulator keeps the remainder so frames advance by real time: 250 ms
    				// gives 2 frames and leaves 50.
    				mKnifeAccum = mKnifeAccum + mFrameMS;

    				int fpsKnife = 100;
    				int aniStep = (int) (mKnifeAccum / fpsKnife);
    				if(aniStep > 0)
    				{
    					mKnifeAccum = mKnifeAccum - (aniStep*fpsKnife);
    					mKnifeFrame = mKnifeFrame + aniStep;

    					// Tested with >= so the stick step still happens if a slow frame jumps
    					// past frame 7.
    					if(mKnifeFrame >= 7)
    					{
    						if(mKnifeFrame > ANIM_KNIFE_NUMOF-1)
    						{
    							mKnifeFrame = ANIM_KNIFE_NUMOF-1;
    						}
    						
    						// The hit test runs once per throw, at the moment the knife sticks.
    						if(!mKnifeStick)
    						{
    							mKnifeStick = true;
    							// The wheel angle at impact fixes where the knife sits relative to
    							// the wheel from now on.
    							mKnifeStickAngle = mWheelAngle;
    							// HIT TEST
    					        checkKnifeHit(mThrowX, mThrowY, mKnifeFrame, mKnifeStickAngle);
    						}
    					}

	    				// Once the last frame is reached the knife moves to the landed list and
	    				// the throw slot is freed for the next throw.
	    				if(mKnifeFrame >= ANIM_KNIFE_NUMOF-1)
	    				{
	    					mKnifeFrame = ANIM_KNIFE_NUMOF-1;
	    					mSplatArray = new Splat(mThrowX, mThrowY, mKnifeFrame, mKnifeStickAngle, mSplatArray);
	    					mThrowState = THROWSTATE_INACTIVE;
	    				}
    				}
	            }
	            
	         // ADVANCE BLOOD ANIMATION
	            BloodSplat testBlood = mBloodArray;
	            // Each splat runs through its frames at 66 ms per frame and stays on its last
	            // frame.
	            while(testBlood != null)
	            {
	   				if(testBlood.frame < ANIM_BLOOD_NUMOF-1)
	   				{
	        				testBlood.frameAccum = (int) (testBlood.frameAccum + mFrameMS);
	        				
	        				int fpsBlood = 66;
	        				int aniStepBlood = (int) (testBlood.frameAccum / fpsBlood);
	        				
	        				if(aniStepBlood > 0)
	        				{
	        					testBlood.frameAccum = testBlood.frameAccum - (aniStepBlood*fpsBlood);
	        					testBlood.frame += aniStepBlood; 
	        					// CHECK ANIMATION END
	        					if(testBlood.frame > ANIM_BLOOD_NUMOF-1)
	        						testBlood.frame = ANIM_BLOOD_NUMOF-1;
	        				}
	            	}
				    // NEXT OBJECT UPDATE
	            	testBlood = testBlood.nextSplat;
				}     
	            
	            if(mMode == STATE_RUNNING)
				{
					// ALL KNIVES THROWN: WAIT, THEN THE LEVEL IS WON
					if(mCountRemaining[mPlayer] == 0 && mThrowState == THROWSTATE_INACTIVE)
					{
						// The level is won only if the mode is still RUNNING when the wait runs
						// out, so a fatal hit that switched to LOSE stops the win.
						if(mLevelDoneWait > mFrameMS)
							mLevelDoneWait -= mFrameMS;
						else
						{
							nextPlayer(STATE_WIN);
						}
					}
				}

			} // STATE_RUNNING
		}
	}
}
	
	  /**
	   * A node in a singly linked list of blood splats; new nodes go at the head.
	   */
	  public class BloodSplat {
		   int type;				// Type of blood splat
	       int x;					// Position
	       int y;					//
	       int frame;				// Display frame
	       /**
	        * Wheel angle at the hit; doDraw rotates the splat by the wheel angle minus this value
	        * so it moves with the wheel.
	        */
	       double rotAngle;				// Wheel angle when the splat was made
	       int frameAccum;			// Animation Delay
	       BloodSplat nextSplat;	// Next splat

	        public BloodSplat(int sType, int sX, int sY, int startFrame, double angle, BloodSplat next){
		       type				= sType;
		       x				= sX;
		       y				= sY;
		       rotAngle			= angle;
		       frame			= startFrame;
		       frameAccum		= 0;
		       nextSplat		= next;
		   }
		}

	  /**
	   * A node in the landed-knife list, newest at the head; frame is always the last knife frame
	   * when built by updatePhysics.
	   */
	  public class Splat {
	       int x;				// Position
	       int y;				//
	       int frame;			// Display frame
	       double rotAngle;			// Wheel angle when the knife stuck
	       Splat nextSplat;	// Next knife

	        public Splat(int sX, int sY, int sFrame, double angle, Splat next){
		       x		= sX;
		       y		= sY;
		       rotAngle	= angle;
		       frame	= sFrame;
		       nextSplat = next;
		   }
		}
	  
	  /**
	   * A rectangular hit area in pixels, chained newest first through nextButton, with v holding
	   * a BUTTON_* value.
	   */
	  public class GameButton {
	       int state;			// Used to Turn On & Off
	       int v;				// Button Value
	       int x;				// Position
	       int y;				//
	       int w;				// Size
	       int h;				//
	       GameButton nextButton;	// Next button

	       public GameButton(int bVal, int bX, int bY, int bW, int bH, GameButton nextB){
		       v				= bVal;
		       x				= bX;
		       y				= bY;
		       w				= bW;
		       h				= bH;
		       state			= 0;
		       nextButton		= nextB;
		   }
		    
		   public boolean isHit(double tX, double tY)
		   {
		       // inside the button rectangle
		       if (tX < x || tX >= (x+w)) 
		            return false;
		         // Edges are half-open: with x 100 and w 50, 149.9 hits and 150 misses.
		         if (tY < y || tY >= (y+h))
		            return false;
		
		            return true;
		        }
	}
	  
	  /**
	   * A timed text item that moves at a steady speed, chained through nextText.
	   */
	  public class FloatText {
	       String msg;
	       int state;			// Used to Turn On & Off
	       double x;					// Position
	       double y;					//
	       double speedX;					//
	       double speedY;					//
	       long time;					// Remaining display time
	       FloatText nextText;	// Next object

	       public FloatText(String textMsg, double mX, double mY, long timeVal, double spdX, double spdY,FloatText next){
		       state 			= FLOATTEXT_ACTIVE;
		       msg				= textMsg;
		       x				= mX;
		       y				= mY;
		       time				= timeVal;
		       speedX			= spdX;
		       speedY			= spdY;
		       nextText		= next;
		   }
		    
		   /**
		    * Counts time down to zero and then marks the item inactive, though the position keeps
		    * moving on every call.
		    */
		   public void update(long frameMS)
		   {
			   if (time > frameMS)
				   time = time - frameMS;
			   else
			   {
				   time = 0;
				   state = FLOATTEXT_INACTIVE;
			   }
			   // Speeds are per second: speedX 40 over a 50 ms frame moves x by 2.
			   x = x + (speedX * frameMS) / 1000;
			   y = y + (speedY * frameMS) / 1000;
		   }
	}
	  
	  /**
	   * Holds one queued touch until processTouchEvents handles it.
	   */
	  public class TouchEvent {
	       float tX;			// Position
	       float tY;				//

	       public TouchEvent(float x, float y){
	       tX = x;
	       tY = y;
		   }
	}
}
