/*
 * Holds app-wide look and device state in one shared instance: color and gradient constants, three
 * asset fonts, display measurements, keyboard state and a single keyboard listener.
 * getSettings(Application) must run first to create it; until then getSettings() logs and returns
 * null, and PopupButton calls that no-argument form. The constructor measures the display once to
 * classify its size. setScreenDimensions later records the usable area and compares new layout
 * heights with it to detect the soft keyboard. It reports to the listener and returns a CHANGE_
 * code.
 */
package com.brarerex.BrareRex;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class Settings {
	
	public static final String APP = "BrareRex";
	
	private final Application application;
	
	public static final int COLOR_FELT = Color.argb(255,0,0,0);
	public static final int COLOR_BACKGROUND = Color.argb(255,109,12,10);
	public static final int COLOR_ENTRY = Color.argb(255,64,6,6);
	public static final int COLOR_WHITE = Color.argb(255,255,255,255);
	public static final int COLOR_BLACK = Color.argb(255,0,0,0);
	public static final int COLOR_SHADOW = Color.argb(202,0,0,0);
	public static final int COLOR_CLEAR = Color.argb(0, 0, 0, 0);
	public static final int COLOR_HYPERLINK = Color.argb(255,0,0,255);
	public static final int COLOR_TEST1 = Color.argb(255,0,255,0);
	public static final int COLOR_TEST2 = Color.argb(255,255,0,255);
	public static final int COLOR_GRAY = Color.argb(255, 100, 100, 100);
	
	public static final int COLOR_FELT_GRADIENT = Color.argb(255,92,7,8);
	
	public static final int COLOR_BUTTON_GRADIENT_TOP = Color.argb(100,255,255,255);
	public static final int COLOR_BUTTON_GRADIENT_MID = Color.argb(75,255,255,255);
	public static final int COLOR_BUTTON_GRADIENT_BOTTOM = Color.argb(25,255,255,255);
	
	public static final int COLOR_VIEW_GRADIENT_TOP = Color.argb(50,0,0,0);
	public static final int COLOR_VIEW_GRADIENT_BOTTOM = Color.argb(87,255,255,255);
	
	public static final int COLOR_POPUP_GRADIENT_TOP = Color.argb(0,0,0,0);
	public static final int COLOR_POPUP_GRADIENT_BOTTOM = Color.argb(50,0,0,0);
	public static final int COLOR_POPUP_GRAY = Color.argb(255, 120, 120, 120);
	public static final int COLOR_DIVIDER_GRAY = Color.argb(255, 160, 160, 160);
	
	/**
	 * The 0.5 position repeats, giving a hard step at the middle: top to mid in the upper half,
	 * then bottom to mid in the lower half.
	 */
	public static final int[] buttonglosscolors = { COLOR_BUTTON_GRADIENT_TOP, COLOR_BUTTON_GRADIENT_MID,
											 COLOR_BUTTON_GRADIENT_BOTTOM, COLOR_BUTTON_GRADIENT_MID };
	public static final float[] buttonglosspositions = { 0.0f, 0.5f, 0.5f, 1.0f };
	
	public static final int[] viewindentcolors = { COLOR_VIEW_GRADIENT_TOP, COLOR_VIEW_GRADIENT_BOTTOM };
	public static final float[] viewindentpositions = { 0.0f, 1.0f };
	
	private static Settings instance;
	
	public static final int SCREEN_HOME = 0;
	public static final int SCREEN_START = 1;
	public static final int SCREEN_CLOCKIN = 2;
	
	public static final int ORIENTATION_LANDSCAPE = 0;
	public static final int ORIENTATION_PORTRAIT = 1;
	
	public final Typeface FONT_HELVETICA;
	public final Typeface FONT_HELVETICABOLD;
	public final Typeface FONT_EUPHEMIAUCAS;
	
	public static final int CHANGE_NONE = 0;
	public static final int CHANGE_UPDATE = 1;
	public static final int CHANGE_KEYBOARD_APPEARED = 2;
	public static final int CHANGE_KEYBOARD_DISAPPEARED = 3;
	
	public int displayWidth, displayHeight, orientation, screenWidth, screenHeight, actionHeight,
	 statusHeight, decorWidth, decorHeight, keyboard, keyboardHidden, keyboardVisible, screenTop, keyboardHeight;
	
	/**
	 * Becomes 1 once setScreenDimensions has recorded a first layout.
	 */
	public int haveDimensions;
	
	public final int isTablet, margin;
	
	public final DisplayMetrics metrics;
	
	/**
	 * Only one listener is kept; each set call replaces the previous one and null removes it.
	 */
	public OnKeyboardAppearedListener keyboardlistener;

	private Settings(Application application) {
		this.application = application;
		haveDimensions = 0;
		
		metrics = new DisplayMetrics();
		
		getDisplaySize();
		// 25 density-independent units in pixels, e.g. 50 at density 2.0.
		statusHeight = (int) (25*metrics.density);
		screenWidth = displayWidth;
		screenHeight = displayHeight;
		
		// Raw pixel thresholds: a 1024x600 display counts as tablet with margin 20, while 800x480
		// gets margin 10.
		if ( displayWidth >= 600 && displayHeight >= 600 ) {
			isTablet = 1;
			margin = 20;
		}
		else {
			isTablet = 0;
			margin = 10;
		}
		
		FONT_HELVETICA = Typeface.createFromAsset(application.getAssets(), "fonts/HelveticaNeue.ttf");
		FONT_HELVETICABOLD = Typeface.createFromAsset(application.getAssets(), "fonts/HelveticaNeue-Bold.ttf");
		FONT_EUPHEMIAUCAS = Typeface.createFromAsset(application.getAssets(), "fonts/EuphemiaCASRegular.ttf");
	}
    
    /**
     * Refreshes display size, metrics and hardware keyboard configuration but leaves screenWidth
     * and screenHeight, which only the constructor and setScreenDimensions set.
     */
    public void getDisplaySize() {
    	WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	displayWidth = display.getWidth();
    	displayHeight = display.getHeight();
    	display.getMetrics(metrics);
    	
    	Configuration config = application.getResources().getConfiguration();
    	this.keyboard = config.keyboard;
    	this.keyboardHidden = config.keyboardHidden;
    }
	
	public static Settings getSettings() {
		if ( instance == null ) {
			Log.d(APP, "No settings instanced!!!");
			return null;
		}
		else return instance;
	}
	
	/**
	 * Creates the instance on the first call only; later calls ignore their argument.
	 */
	public static Settings getSettings(Application application) {
		if ( instance == null ) instance = new Settings(application);
		return instance;
	}
	
	public interface OnKeyboardAppearedListener {
		public void onKeyboardAppeared(int type, int height);
	}
	
	public void setOnKeyboardAppearedListener(OnKeyboardAppearedListener listener) {
		this.keyboardlistener = listener;
	}
    
    public int setScreenDimensions(int width, int height, int right, int bottom, int actionHeight, int screenTop) {
    	this.actionHeight = actionHeight;
    	this.screenTop = screenTop;
    	// Zero right and bottom mark a first report, and the decor sizes are what the display has
    	// beyond the given area: a 1024x768 display and a 1024x702 area give decorHeight 66.
    	if ( right == 0 && bottom == 0 ) {
    		decorWidth = displayWidth - width;
    		decorHeight = displayHeight - height;
    		screenWidth = width;
    		screenHeight = height;
    		haveDimensions = 1;
    		return CHANGE_UPDATE;
    	}
    	else {
    		if ( bottom > height ) {
    			// A difference over a quarter of screenHeight counts as the keyboard: with
    			// screenHeight 700, height 400 and bottom 700 the gap of 300 exceeds 175, so
    			// keyboardHeight becomes 300. Smaller changes either way return CHANGE_NONE.
    			if ( bottom-height > screenHeight*0.25 ) {
    				keyboardHeight = screenHeight-height;
    				if (keyboardlistener != null) keyboardlistener.onKeyboardAppeared(1, keyboardHeight);
    				return CHANGE_KEYBOARD_APPEARED;
    			}
    		}
    		else if ( height-bottom > screenHeight*0.25 ) {
    			// Passes the keyboardHeight saved when the keyboard appeared.
    			if ( keyboardlistener != null ) keyboardlistener.onKeyboardAppeared(0, keyboardHeight);
    			return CHANGE_KEYBOARD_DISAPPEARED;
    		}
    		return CHANGE_NONE;
    	}
    }

}
