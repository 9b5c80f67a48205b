/*
 * Hosts a native game engine in a full-screen activity. It loads the native library, puts a GL
 * surface view in a frame layout, and forwards lifecycle, touch, key and accelerometer input to
 * Natives. In return it implements Natives.EventListener, so the engine calls back into it for
 * HotDogMediaManager audio, vibration, screen updates, in-app purchases, store links and the
 * language choice. A purchase request starts the billing service and registers
 * mTransactionHandler, which records a completed purchase in purchaseFlag; the engine polls
 * isCompletePurchase to consume it. onCreate must run SetGLView before onResume touches mManager
 * and mySensorListener.
 */
package com.eltavan.ReadyActionGooglePlayFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.vending.billing.androidBillingHelper;
import com.android.vending.billing.androidBillingService;
import com.android.vending.billing.androidConst;
import com.eltavan.jni.Natives;
import com.eltavan.media.HotDogMediaManager;

import dalvik.system.VMRuntime;

import java.nio.ShortBuffer;
import java.util.Locale;

public class ReadyActionGooglePlayFree extends Activity implements Natives.EventListener {

	private static final String m_URL = "http://market.android.com/details?id=com.eltavan.ReadyActionGoogleKorPlus";
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * initializes this class; onPurchaseDlg posts its purchase requests to it.
	 */
	public static final Handler mHandler = new Handler();

	private SurfaceHolder mHolder;
	private Bitmap mBitmap;
	/**
	 * Staging buffer of 16-bit pixels that onScreenUpdate fills and then copies into mBitmap.
	 */
	private ShortBuffer lcdbuffer;
	ProgressDialog mProgress;
    public  TelephonyManager tm;
	private HotDogGLSurfaceView   mGLSurView;
    private HotDogMediaManager	  mManager;	    
    private static Vibrator vibrator;
    
    /**
     * These defaults are replaced in onCreate by the real display size.
     */
    public  int			  nLcdWidth    = 480;    
    public  int           nLcdHeight   = 800;
    /**
     * Added to nLcdHeight once in onCreate and to every touch Y coordinate sent to the engine.
     */
    public  int           nFixHeight   = 0;    
    /**
     * Set by mTransactionHandler when a purchase completes, and cleared again when
     * isCompletePurchase reports it.
     */
    public boolean purchaseFlag = false;

	/**
	 * While this is true, onScreenUpdate returns without drawing.
	 */
	private boolean		  isGLSurview  = true;
    /**
     * True only between onResume and onPause, so screen updates are skipped while the activity is
     * paused.
     */
    private boolean		  isRuning     = false;
    private boolean		  isResume     = false;    
    private SensorListener mySensorListener;
    private BroadcastReceiver mHeadsetReceiver = new BroadcastsHandler();
    private BroadcastReceiver mNoisyReceiver   = new BroadcastsHandler_Noisy();
    
    

    /**
     * Registered in onCreate and removed in onDestroy; no branch of the switch does anything
     * besides break.
     */
    private PhoneStateListener mPhoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged( int state, String incomingNumber ) {
            switch( state ) {

                case TelephonyManager.CALL_STATE_IDLE:                              
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK: 
                    break;
            }       
        }
    };
        
     /**
     * Builds the GL view and sets up media, sensors and vibrator.
     */
    private void SetGLView() {    	
    	
        FrameLayout layout = new FrameLayout(this); 
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( 
        		FrameLayout.LayoutParams.FILL_PARENT, 
        		FrameLayout.LayoutParams.FILL_PARENT); 
        layout.setLayoutParams(params);
        
        // Loads the native library before the GL view is built and before the listener is set, so
        // it runs before any other Natives call made from here.
        Natives.loadLibrary();
        mGLSurView = new HotDogGLSurfaceView(this);
        setContentView(layout);        
        layout.addView(mGLSurView);                
        
        mManager = HotDogMediaManager.getInstance(this);
    	// Makes this activity the target of the engine's callbacks, so media, screen, purchase and
    	// store requests arrive at the on* methods below.
    	Natives.setListener(this);
        sensorStart();     
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
       
    }
    
    private void sensorStart()
    {
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);		
		// Kept in a field so that onPause can unregister this same listener and onResume can
		// register it again.
		mySensorListener = new SensorListener()
			{
				public void onSensorChanged(int sensor, float[] values)
				{
					if (sensor == SensorManager.SENSOR_ACCELEROMETER) 
					{
						// Only accelerometer readings are passed on, as the three axis values in
						// array order.
						Natives.onHotDogSensorEvent(values[0], values[1], values[2]);
					}
				}
				public void onAccuracyChanged(int sensor, int accuracy){}
			};
	
		sm.registerListener(mySensorListener, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_NORMAL);
    }
            
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // full screen & keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setTitle("ReadyAction"); 
        
        // Asks the VM to keep the heap about 70% used before growing it.
        VMRuntime.getRuntime().setTargetHeapUtilization(0.7f);
        
        tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);             
        tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);        

        registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        registerReceiver(mNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY ));  
        
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();           
        nLcdWidth  = display.getWidth();
        nLcdHeight = display.getHeight();            
                       
        // Reads only the first character of the release string. For example, "3.2" gives 3, so
        // nFixHeight is -50 and a height of 800 becomes 750; "2.3.3" gives 2 and leaves the height
        // unchanged.
        int nVersion = Integer.parseInt(Build.VERSION.RELEASE.substring(0, 1));
        
        if(nVersion == 3)
        	nFixHeight = -50;
        else 
        	nFixHeight = 0;
        	
        
        nLcdHeight += nFixHeight;
                
        Log.v("devtag", "Version : " + nVersion );        
        Log.v("devtag", "Width : " + nLcdWidth );
        Log.v("devtag", "Height : " + nLcdHeight + " (" + nFixHeight + ")");

        // Runs last, after the screen size is final, because onStart passes that size to the
        // engine.
        SetGLView();        
    }


    private void IAPInit() {
	    // register the purchase result handler and start the billing service
	    androidBillingHelper.setCompletedHandler(mTransactionHandler);
	    
	    // Starts the billing service after the completion handler is in place, so results have
	    // somewhere to go.
	    startService(new Intent(this, androidBillingService.class));
    }
    
    /**
     * Decides from androidBillingHelper.latestPurchase and uses msg only in the log text. It
     * clears purchaseFlag on every message, so only a PURCHASED state leaves the flag true. A
     * cancel or refund instead shows dialog 2 with the reason.
     */
    public Handler mTransactionHandler = new Handler() { 
        public void handleMessage(Message msg) {    	
        	purchaseFlag = false;        	
     	    if(androidBillingHelper.latestPurchase.purchaseState == androidConst.PurchaseState.PURCHASED) {      	    	    	    	
    	    	Log.w("devtag", "PurchaseState.PURCHASED : " + msg);
    	    	purchaseFlag = true;	    	  
    	    }else if(androidBillingHelper.latestPurchase.purchaseState == androidConst.PurchaseState.CANCELED) {
    	    	
    			Log.w("devtag", "PurchaseState.CANCELED : " + msg);    	
    			resMsg = "CANCELED : " + msg;
    			removeDialog(2);	// a managed dialog is built once: build it anew for this resMsg
    			showDialog(2);        			    			    			    		
    	    }else if(androidBillingHelper.latestPurchase.purchaseState == androidConst.PurchaseState.REFUNDED) {    	    	
    	    	
    			Log.w("devtag", "PurchaseState.REFUNDED : " + msg);    			
    			resMsg = "REFUNDED : " + msg;
    			removeDialog(2);
    			showDialog(2);     			    			
    	    }    	
        }
    }; 
    
    
    /**
     * Message text for dialogs 1 and 2; it is always set just before the dialog is rebuilt and
     * shown.
     */
    private String resMsg;
    /**
     *   Call Init 
     */
    @Override
    public void onStart(){
    	super.onStart();
    	    	    	
    	// Passes the adjusted screen size to the engine each time the activity becomes visible.
    	Natives.onHotDogStart(nLcdWidth, nLcdHeight);    	
    }
 
    /**
    *   Resume
    **/
    @Override
    public void onResume() {
    	super.onResume();
    	// Resumes audio and sets media mode 0; onPause mirrors this with pause and mode 1.
    	onMediaResume();           
        mManager.setMediaMode(0);
        
        if(mGLSurView != null) 
        	mGLSurView.onResume();
        // sensorStart registered it in onCreate; a second registration of the same listener is ignored
        ((SensorManager) getSystemService(SENSOR_SERVICE)).registerListener(mySensorListener, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_NORMAL);
        
        isRuning  = true;
        isResume  = true;
    } 

    
    @Override
    public void onPause() {
    	super.onPause();        
        onMediaPause();
        mManager.setMediaMode(1); 

        if(mGLSurView != null) 
            mGLSurView.onPause();  
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(mySensorListener);
        
        isRuning  = false;        
        // The engine is told to pause after the view has paused and the sensor listener has been
        // removed.
        Natives.onHotDogPause();    	
    } 

    @Override 
    public void onStop(){    	
    	super.onStop();    	
    }    
          
    @Override 
    public void onRestart(){    	
    	super.onRestart();
    }    

    @Override 
    public void onDestroy(){    	    	
    
    	// Undoes the registrations made in onCreate. The sensor listener is not handled here,
    	// because onPause has already removed it.
    	mManager.setMediaMode(1);
    	tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
    	unregisterReceiver(mHeadsetReceiver);
    	unregisterReceiver(mNoisyReceiver);
    	System.gc();
    	VMRuntime.getRuntime().runFinalizationSync();
        super.onDestroy();
    }    
        
    // TouchEvent
    static final int MODE_TOUCH_PUSH = 0;
    static final int MODE_TOUCH_MOVE = 1;
    static final int MODE_TOUCH_POP = 2;
    static final int INVALID_POINTER_ID   = -1;
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The mask strips the pointer index, so a second finger's ACTION_POINTER_DOWN or
		// ACTION_POINTER_UP compares equal to the constant whatever the index.
		final int action = (event.getAction() & MotionEvent.ACTION_MASK);
	    final int p_count =  event.getPointerCount();
	    
		 if(action == MotionEvent.ACTION_DOWN){					
		 	// Presses go to the engine with code 2, moves with MODE_TOUCH_MOVE (1) and releases
		 	// with code 3. With nFixHeight at -50, a raw y of 100 is sent as 50.
		 	Natives.onHotDogTouchEvent(2, event.getPointerId(0), event.getX(), event.getY() + nFixHeight);		
		 }else if(action == MotionEvent.ACTION_MOVE) {
			 
	        // A move event carries every active pointer, so each one is reported with its own id
	        // and coordinates.
	        for(int i = 0; i < p_count; i++)
	        { 
	        	if(event.getPointerId(i) != INVALID_POINTER_ID)	        	
	        		Natives.onHotDogTouchEvent(MODE_TOUCH_MOVE, event.getPointerId(i), event.getX(i), event.getY(i) + nFixHeight);					        	
	        }

		 }else if(action == MotionEvent.ACTION_UP){								
		 	Natives.onHotDogTouchEvent(3, event.getPointerId(0), event.getX(), event.getY() + nFixHeight);
		 }else if (action == MotionEvent.ACTION_POINTER_DOWN) {
		 	// Example: an action of 0x0105 is POINTER_DOWN for index 1, because (0x0105 & 0xff00)
		 	// >> 8 equals 1.
		 	final int pointerIndex = ((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		 	Natives.onHotDogTouchEvent(2, event.getPointerId(pointerIndex), event.getX(pointerIndex), event.getY(pointerIndex) + nFixHeight);
		 }else if (action == MotionEvent.ACTION_POINTER_UP) {
		 	final int pointerIndex = ((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		 	
		 	// Pointer ids are unique within an event, so the release is sent once, on the pass
		 	// where i reaches the lifted pointer.
		 	for(int i = 0; i < p_count; i++)
	        	if(event.getPointerId(i) == event.getPointerId(pointerIndex))	        	
	        		Natives.onHotDogTouchEvent(3, event.getPointerId(pointerIndex), event.getX(pointerIndex), event.getY(pointerIndex) + nFixHeight);
		 }		 
		 // Every touch is reported as consumed.
		 return true;
	}
	
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean isKeyDown = true;
		
		// Back is handed to the engine and returns false. Other keys go to the superclass, but the
		// method returns true whatever that result was.
		if(keyCode == KeyEvent.KEYCODE_BACK )
		{			
			Natives.onHotDogBack();
			isKeyDown = false;
		}
		else
		{			
			super.onKeyDown(keyCode, event);
		}
	
		return isKeyDown;
	}

   @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the two volume keys are claimed; they change the volume through the media manager
        // instead of the system.
        super.onKeyUp(keyCode, event);
 
        boolean grabbed = false;
 
        switch(keyCode) { 
            case KeyEvent.KEYCODE_VOLUME_UP:
            	mManager.setVolumeUp();
                grabbed = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            	mManager.setVolumeDwn();
                grabbed = true;
                break;
            default:
                break;
        }
 
        return grabbed;
    }    
      
    private class BroadcastsHandler extends BroadcastReceiver 
    { 
        public void onReceive( Context context, Intent intent ) 
        {
            if( intent.getAction().equalsIgnoreCase( Intent.ACTION_HEADSET_PLUG  ) ) 
            {
                // Reads the plug state with a default of 0 when the extra is absent.
                intent.getIntExtra("state", 0);
            }
        }
    }

  private class BroadcastsHandler_Noisy extends BroadcastReceiver 
    { 
        public void onReceive( Context context, Intent intent ) 
        {
            String action = intent.getAction();

            if( AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals( action ) ) 
            {
            }
        }
    }
       
	@Override
	public void onFileRead(String strName) {		
	}
	
	@Override
	public void onSendLog(String strName) {
	}
	
    @Override
	public void onSensorStart() {
		
	}
    
    @Override
	public void onMediaInit() {
		// Initializes the media manager and puts it in mode 0, the same mode onResume uses.
		mManager.set_init();
		mManager.setMediaMode(0);
	}
		
	@Override
	public void onMediaLoad(String strMP3FileName) {
		mManager.set_loadfile(strMP3FileName);
	}

	@Override
	public void onMediaPlay(String ssfile, int loop) {
		mManager.play(ssfile, loop);
	}
	
	@Override
	public void onMediaStop() {
		mManager.allstop();
	}
	
	@Override
	public void onMediaPause() {
		mManager.pause();
	}
	
	@Override
	public void onMediaResume() {
		mManager.resume();
	}
	
	@Override
	public void onMediaRelease() {
		mManager.release();
	}
		
	

	@Override
	public void onMediaSetVolume(int vol) {
		mManager.set_volume(vol);
	}
		
	@Override
	public void onMediaVibrator(int vibrating, int ntime) {
		// The vibrator is fetched in SetGLView. Only ntime is used, as the duration in
		// milliseconds; the vibrating argument is not read.
		if (vibrator != null) {
			vibrator.vibrate(ntime);
		}
	}
    
	@Override
	public void onScreenUpdate(short[] bits) {
		
		// Returns early unless a bitmap exists, the GL view is off and the activity is running.
		if((mBitmap == null) || isGLSurview || (!isRuning))
			return;
       
       if(bits == null)
    	   return;
	       
       // The rewind puts the position back at 0 after the put, so copyPixelsFromBuffer reads the
       // frame from its start.
       lcdbuffer.put(bits);
       lcdbuffer.rewind();
       mBitmap.copyPixelsFromBuffer(lcdbuffer);
              
       // The canvas is unlocked and posted in finally only when lockCanvas returned one, so a
       // failed draw still releases the surface.
       Canvas canvas = mHolder.lockCanvas(null);
       try {
           synchronized (mHolder) {
        	   // Source and destination rectangles are the same size, so the bitmap is drawn
        	   // unscaled at the top-left.
        	   canvas.drawBitmap(mBitmap,  new Rect(0, 0, nLcdWidth, nLcdHeight),  new Rect(0, 0, nLcdWidth, nLcdHeight), null);
           }
       }catch(Exception e) { e.printStackTrace(); } 
       finally {
           if(canvas != null)
        	   mHolder.unlockCanvasAndPost(canvas);
       }
	}

	@Override
	public void onPurchaseDlg(String ssfile) {
		
		
		// Runs on every request, registering the handler and starting the service before the
		// purchase is posted.
		IAPInit();
		final String productId = ssfile;
		// The request runs on mHandler's thread. Any exception there is reported through resMsg in
		// error dialog 1.
		mHandler.post(new Runnable() {
			public void run() {
				try {
					Log.w("devtag", "onPurchaseDlg : " + productId);
					// Each known product code maps to one product name and is matched ignoring
					// case. A request is only sent when billing is supported; unknown codes are
					// just logged.
					if(productId.equalsIgnoreCase("0900186928")) {       		
			    		Log.w("devtag", "Purchase : ready_c_free");
			    		if(androidBillingHelper.isBillingSupported())
			    			androidBillingHelper.requestPurchase(ReadyActionGooglePlayFree.this, "ready_c_free");
			    		
					}else if(productId.equalsIgnoreCase("0900186927")) {
			    		Log.w("devtag", "Purchase : ready_h_free");
			    		if(androidBillingHelper.isBillingSupported())
			    			androidBillingHelper.requestPurchase(ReadyActionGooglePlayFree.this, "ready_h_free");
					}else if(productId.equalsIgnoreCase("0900186924")) {
			    		Log.w("devtag", "Purchase : ready_b_free");
			    		if(androidBillingHelper.isBillingSupported())
			    			androidBillingHelper.requestPurchase(ReadyActionGooglePlayFree.this, "ready_b_free");
					} else {		
			    		Log.w("devtag", "Can't purchase on this device");
					}
			    	
				} catch(Exception e) {
			    	Log.w("devtag", "onPurchaseDlg : " + e);
			    	resMsg = "error : " + e;		    		
					removeDialog(1);
					showDialog(1);  
					}
			}
		});		


	}
	
	/**
	 * Consumes the flag: it returns true once for each completed purchase, stopping the billing
	 * service and clearing the flag.
	 */
	@Override
	public boolean isCompletePurchase() {
		Log.v("devtag", "isCompletePurchase");
		if(purchaseFlag) {
			Log.v("devtag", "isCompletePurchase : true");
			androidBillingHelper.stopService();
			purchaseFlag = false;
			return true;
		}
		return false;
	}
	
	@Override
	public void onDebugLogo(String ssfile) {
		Log.w("devtag", "onDebugLogo : " + ssfile);
	}
	
	/**
	 * Managed dialogs are built once per id and cached, which is why callers call removeDialog
	 * before showDialog so the current resMsg is used. Id 1 is an error and id 2 is a purchase
	 * result.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDialog = null;
		switch(id) {
	    case 1: // error
	    	mDialog = new AlertDialog.Builder(ReadyActionGooglePlayFree.this)
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setTitle("Error")
	            .setMessage(resMsg)
	            .setNegativeButton("ok", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		
		            }
	            })
	            .create();	
		    break;	    
	    case 2: // purchase result
	    	mDialog = new AlertDialog.Builder(ReadyActionGooglePlayFree.this)
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setTitle("Purchase")
	            .setMessage(resMsg)
	            .setNegativeButton("ok", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		
		            }
	            })
	            .create();	
		    break;	    
	    default:
			break;
	    }

		// Back cannot dismiss the dialog. The key listener consumes only the search key, so the ok
		// button is the way to close it.
		mDialog.setCancelable(false);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){           
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }           
		});
		
		return mDialog;
	}

	/**
	 * Opens the store page in the browser by naming its component. The intent needs NEW_TASK
	 * because it is started from the application context, and then this activity finishes.
	 */
	@Override
	public void onLite() {
		Log.w("devtag", "----> onLite");
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(m_URL));
		intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(intent);
		finish();
	}

	/**
	 * Does the same as onLite: opens the same page and finishes.
	 */
	@Override
	public void onPlus() {
		Log.w("devtag", "----> onPlus");
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(m_URL));
		intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(intent);
		finish();
	}

	@Override
	public int onLanguage() {
		String nslang = Locale.getDefault().getLanguage();
		if(nslang.equalsIgnoreCase("ko"))
			return 1;
		else
			return 0;
	}

}
