/*
 * Builds the device-registration login screen: a logo, welcome text, a bordered panel with
 * username and password fields and a register button, and a sign-up button that opens
 * AdminActivity with a URL extra. Both text fields start unfocusable. Tapping one makes it
 * focusable, focuses it and shows the keyboard, while the Done action, the back key or the
 * keyboard closing take focusability away again. Keyboard show and hide callbacks from Settings
 * post messages to a Handler, which shifts this view by -200 or +200. Register sends the
 * credentials through API, and onRequestFinished either stores the returned api_key and starts
 * StartActivity or shows the server's message in a dialog.
 */
package com.brarerex.BrareRex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.norledex.graphics.BorderButton;
import com.norledex.graphics.BorderEditText;
import com.norledex.graphics.BorderImageView;
import com.norledex.graphics.BorderLayout;
import com.norledex.graphics.BorderTextView;
import com.norledex.graphics.ViewExtra;
import com.norledex.net.JSONObject;
import com.norledex.net.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HomeView extends BorderLayout
		implements View.OnClickListener, DialogInterface.OnClickListener, BorderEditText.OnBackListener, 
	    TextView.OnEditorActionListener, API.OnRequestFinishedListener, View.OnFocusChangeListener,
	    Settings.OnKeyboardAppearedListener
{
    private Activity activity;
    private Settings settings;
	private BorderImageView logoview;
    private BorderTextView welcomelabel;
    private BorderLayout loginview;
    private BorderTextView usernamelabel;
    private BorderEditText username;
    private BorderTextView passwordlabel;
    private BorderEditText password;
    private BorderButton registerbutton;
    private BorderTextView signuplabel;
    private BorderButton signupbutton;
    private InputMethodManager keyboard;
    /**
     * The text field currently being edited, or null; set by a tap or by gaining focus, and
     * cleared by the back key or by losing focus.
     */
    private View editing;
    /**
     * Bound to the looper of the thread that constructs this view, so keyboard callbacks apply
     * their position changes on that thread.
     */
    private Handler handler;
    /**
     * Kept from doRegister so onRequestFinished can store the key on the same instance that made
     * the request.
     */
    private API api;
    /**
     * All child positions and sizes here are in 1024x702 design units, which ViewExtra.setScale
     * maps onto the real screen.
     */
    public HomeView(Activity context, int x, int y, int w, int h)
    {
    	super(context,x,y,w,h);
    	activity = context;
    	// Create the login page
        extra.name = "home";
        settings = Settings.getSettings();
        settings.setOnKeyboardAppearedListener(this);
        ViewExtra.logstring = "BrareRex";
        // Scale and text scale are set before any child is created, because every constructor and
        // every setTextSize call below reads them.
        ViewExtra.setScale(settings.screenWidth, settings.screenHeight, 1024, 702, 0, settings.metrics.density);
        ViewExtra.setTextScale(activity, settings.FONT_HELVETICA);
        keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // Shifts the view by arg1, or hides the keyboard when arg1 is 0
        handler = new Handler()
    	{
    		@Override
    		public void handleMessage(Message msg)
    		{
    			BorderLayout view = (BorderLayout) msg.obj;
    			if (msg.arg1 != 0)
    				view.adjustPosition(0, msg.arg1);
    			else
    			{
    				keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    			}
    		}
    	};    
    	
    	// Create the logo image
    	logoview = new BorderImageView(activity, 380, 50, 0, 0);
    	logoview.setImageResource(R.drawable.logolarge);
    	addView(logoview, logoview.extra);
	    
    	welcomelabel = new BorderTextView(activity, 200, 160, 620, 100);
	    welcomelabel.setText("Welcome to the Official BrareRex app. If you are an existing BrareRex customer enter your username and password below. This will register this device and allow you to skip this step in the future.");
		welcomelabel.setTextSize((int) (18 * ViewExtra.scaletext));
		welcomelabel.setTextColor(Settings.COLOR_WHITE);
		welcomelabel.setTypeface(settings.FONT_HELVETICA);	    
        addView(welcomelabel, welcomelabel.extra);

        loginview = new BorderLayout(activity, 180, 300, 660, 220);
        loginview.setWillNotDraw(false);
        loginview.extra.name = "login";
        loginview.extra.radius = 5;
        loginview.extra.backgroundColor = Settings.COLOR_ENTRY;
        loginview.extra.indentWidth = 2;
        loginview.extra.indentColors = Settings.viewindentcolors;
        loginview.extra.indentPositions = Settings.viewindentpositions;
        addView(loginview, loginview.extra);

	    
	    usernamelabel = new BorderTextView(activity, 20, 35, 120, 35);
        usernamelabel.setText("Username");
		usernamelabel.setTextSize((int) (18 * ViewExtra.scaletext));
		usernamelabel.setTextColor(Settings.COLOR_WHITE);
		usernamelabel.setTypeface(settings.FONT_HELVETICA);
	    loginview.addView(usernamelabel, usernamelabel.extra);
	    username = new BorderEditText(activity, 145, 35, 480, 35);
	    username.extra.radius = 5;
	    username.extra.backgroundColor = Settings.COLOR_WHITE;
	    username.setLines(1);
	    username.setTextSize((int) (18 * ViewExtra.scaletext));
	    username.setTextColor(Settings.COLOR_BLACK);
	    username.setTypeface(settings.FONT_HELVETICA);
	    username.setPadding(10, 0, 10, 0);			// TODO REALLY SHOULD CALCULATE THIS GIVEN TEXT SIZE
	    // Fields stay unfocusable until tapped, so nothing takes focus or raises the keyboard when
	    // the screen opens; onClick grants focusability through setFocus.
	    username.setFocusable(false);
	    username.setFocusableInTouchMode(false);
	    username.setInputType(InputType.TYPE_CLASS_TEXT);
	    // Next moves on from the username, while the password's Done is the action that
	    // onEditorAction handles.
	    username.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	    username.setOnClickListener(this);
	    username.setOnFocusChangeListener(this);
	    username.setOnEditorActionListener(this);
	    // Routes the back key pressed while typing here to onBackKey.
	    username.onbacklistener = this;
	    loginview.addView(username, username.extra);
	    
	    passwordlabel = new BorderTextView(activity, 20, 95, 120, 35);
        passwordlabel.setText("Password");
		passwordlabel.setTextSize((int) (18 * ViewExtra.scaletext));
		passwordlabel.setTextColor(Settings.COLOR_WHITE);
		passwordlabel.setTypeface(settings.FONT_HELVETICA);
	    loginview.addView(passwordlabel, passwordlabel.extra);
	    password = new BorderEditText(activity, 145, 95, 480, 35);
	    password.extra.radius = 5;
	    password.extra.backgroundColor = Settings.COLOR_WHITE;
	    password.setLines(1);
	    password.setTextSize((int) (18 * ViewExtra.scaletext));
	    password.setTextColor(Settings.COLOR_BLACK);
	    password.setTypeface(settings.FONT_HELVETICA);
	    password.setPadding(10, 0, 10, 0);		// TODO SHOULD CALCULATE FROM TEXTSIZE
	    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    password.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    password.setFocusable(false);
	    password.setFocusableInTouchMode(false);
	    password.setOnClickListener(this);
	    password.setOnFocusChangeListener(this);
	    password.setOnEditorActionListener(this);
	    password.onbacklistener = this;
	    loginview.addView(password, password.extra);

	    registerbutton = new BorderButton(activity, 145, 155, 270, 45);
	    registerbutton.extra.radius = 5;
	    registerbutton.extra.backgroundColor = Settings.COLOR_HYPERLINK;
	    registerbutton.extra.borderWidth = 1;
	    registerbutton.extra.borderColor = Settings.COLOR_BLACK;
	    registerbutton.extra.gradientColors = Settings.buttonglosscolors;
	    registerbutton.extra.gradientPositions = Settings.buttonglosspositions;
	    registerbutton.setText("Register This Device");
	    registerbutton.setTextSize((int) (16 * ViewExtra.scaletext));
	    registerbutton.setPadding(0, 0, 0, 0);		// TODO SHOULD CALCULATE FROM TEXTSIZE
	    registerbutton.setTextColor(Settings.COLOR_WHITE);
	    registerbutton.setTypeface(settings.FONT_HELVETICA);
	    registerbutton.setOnClickListener(this);
	    // TODO Calc padding here and save for later - amend padding for scale
	    loginview.addView(registerbutton, registerbutton.extra);
	    
	    signuplabel = new BorderTextView(activity, 240, 640, 350, 30);
        signuplabel.setText("If you don't have a username and password get one here");
		signuplabel.setTextSize((int) (15 * ViewExtra.scaletext));
		signuplabel.setTextColor(Settings.COLOR_WHITE);
		signuplabel.setTypeface(settings.FONT_HELVETICA);
	    addView(signuplabel, signuplabel.extra);
	    
	    signupbutton = new BorderButton(activity, 610, 640, 150, 30);
	    signupbutton.extra.radius = 5;
	    signupbutton.extra.backgroundColor = Settings.COLOR_GRAY;
	    signupbutton.extra.borderWidth = 1;
	    signupbutton.extra.borderColor = Settings.COLOR_BLACK;
	    signupbutton.extra.gradientColors = Settings.buttonglosscolors;
	    signupbutton.extra.gradientPositions = Settings.buttonglosspositions;
	    signupbutton.setText("Sign Up for BrareRex");
	    signupbutton.setTextSize((int) (12 * ViewExtra.scaletext));
	    signupbutton.setTextColor(Settings.COLOR_WHITE);
	    signupbutton.setTypeface(settings.FONT_HELVETICA);
	    signupbutton.setOnClickListener(this);
	    signupbutton.setPadding(0, 0, 0, 0);		// TODO SHOULD CALCULATE FROM TEXTSIZE
	    // TODO Calc padding here and save for later - amend padding for scale
	    addView(signupbutton, signupbutton.extra);
    }
    
    public void onStop()
    {
    	// Detaches from Settings so keyboard callbacks stop reaching this view while it is
    	// stopped; onResume reattaches, and the constructor makes the first registration.
    	settings.setOnKeyboardAppearedListener(null);
    }
    
    public void onResume()
    {
    	settings.setOnKeyboardAppearedListener(this);
    }
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Error 'ok' button
	}

	@Override
	public void onKeyboardAppeared(int didappear, int height)
	{
    	// A fresh Message is needed for each call, because a message that has been sent cannot be
    	// sent again.
    	Message msg = new Message();
    	msg.obj = this;
    	// Each call shifts the view by a fixed 200, so one show followed by one hide returns it to
    	// its starting offset.
    	if (didappear != 0)
    	{
    		msg.arg1 = -200;
    		handler.sendMessage(msg);
    	}
    	else
    	{
    		// On hide, fields lose focusability first, so a later tap is needed to edit again.
    		setFocus(false);
    		msg.arg1 = 200;
    		handler.sendMessage(msg);
    	}
    }

	@Override
	public void onBackKey()
	{
		if (editing != null)
		{
			// The view is copied first because dropping focusability clears focus, which fires
			// onFocusChange and sets editing to null.
			View view = editing;
			setFocus(false);
	    	keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}		
		editing = null;
	}

	private void doRegister()
	{
		// Both fields must be non-empty before any request is made; otherwise the user only sees
		// the alert below.
		if (username.getText().length() > 0 && password.getText().length() > 0)
		{
	        String params;
	        try
	        {
	        	// Each value is form-encoded and posted, since a GET query is quoted again and
	        	// can't carry an encoded & or =.
	        	params = String.format("action=register_device&username=%s&password=%s",
	        			URLEncoder.encode(username.getText().toString(), "UTF-8"),
	        			URLEncoder.encode(password.getText().toString(), "UTF-8"));
	        }
	        catch (UnsupportedEncodingException e)
	        {
	        	// If encoding fails, nothing is sent and no message is shown.
	        	return;
	        }
	        api = API.getAPI();
	        api.makeRequest(params, 1, 0, null, this);
		}
		else
		{
			AlertDialog alert = new AlertDialog.Builder(activity).create();
            alert.setTitle("Login");
            alert.setMessage("Please enter your username and password");
            // OK goes to onClick(DialogInterface), which does nothing, so the button just
            // dismisses the alert.
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", this);
            alert.show();
		}
	}
	/**
	 * The only place focusability changes; both fields are always switched together.
	 */
	private void setFocus(boolean canfocus)
	{
	    password.setFocusable(canfocus);
	    password.setFocusableInTouchMode(canfocus);
	    username.setFocusable(canfocus);
	    username.setFocusableInTouchMode(canfocus);
	}
	@Override
	public void onClick(View view)
	{
    	// Focusability must be granted before requestFocus, since a view that is not focusable
    	// cannot take focus.
    	if (view == password || view == username)
    	{
    		setFocus(true);
    		view.requestFocus();
			editing = view;			
	    	keyboard.showSoftInput(view, 0);
    	}
        else if (view == registerbutton)
        {
            doRegister();
        }
        else if (view == signupbutton)
        {
        	// Sign-up opens AdminActivity with the page to show passed in the "URL" extra.
        	Intent intent = new Intent(activity, AdminActivity.class);
        	intent.putExtra("URL", "http://www.clinic-portal.example/sign-up/");
        	activity.startActivity(intent);
        }
	}
	
	/**
	 * Debug helper that logs which of this screen's views the given view is, comparing by
	 * identity.
	 */
	public void showCurrentFocus(View view)
	{
		if (view == this)
			Log.d("BrareRex", "Focus is homeview");
		else if (view == username)
			Log.d("BrareRex", "Focus is username");
		else if (view == password)
			Log.d("BrareRex", "Focus is password");
		else if (view == null)
			Log.d("BrareRex", "Focus is null");
		else
			Log.d("BrareRex", "Focus is something else");
	}

	@Override
	public void onFocusChange(View view, boolean hasfocus)
	{
		// Keeps editing pointed at whichever field currently holds focus.
		if (hasfocus)
			editing = view;
		else
			editing = null;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionid, KeyEvent event)
	{
		// Only Done (set on the password field) drops focusability and hides the keyboard; Next
		// from the username falls through.
		if (actionid == EditorInfo.IME_ACTION_DONE)
		{
			setFocus(false);
        	keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		// Returning false leaves the action unconsumed, so the editor's default handling (such as
		// Next moving focus) still runs.
		return false;
	}

	@Override
	public void onRequestFinished(int error, String result)
	{
		// The error code is only logged; the result is parsed whatever its value.
		Log.d("BrareRex","Got API response with error " + error);
		JSONParser parser = new JSONParser(result);
		parser.logstring = "BrareRex";
		JSONObject object = parser.nextObject();
		if (object != null)
		{
			// A compareField result of 1 is taken as status equal to "ok"; any other result goes
			// to the error dialog.
			int compare = object.compareField("status", "ok");
			if (compare == 1)
			{
				JSONObject apiKey = object.copyField("api_key");
				if (apiKey != null)
				{
					// The key is stored and saved before StartActivity launches, so the next
					// screen can use it.
					api.key = apiKey.value;
					api.saveKey();
			    	Intent intent = new Intent(activity, StartActivity.class);
			    	activity.startActivity(intent);
				}
				else
					Log.d("BrareRex","No api_key field");
			}
			else
			{
				AlertDialog alert = new AlertDialog.Builder(activity).create();
		        alert.setTitle("Registration");
				// Shows the server's "message" field if one is present, otherwise "Unknown error".
				JSONObject message = object.copyField("message");
				if (message != null)
				{
			        alert.setMessage(message.value);
				}
				else
				{
			        alert.setMessage("Unknown error");
					Log.d("BrareRex", "Do alert");
				}
		        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", this);
		        alert.show();
			}
		}
		else
			Log.d("BrareRex","Didn't get object");
	}
	@Override
	public void resize(int x, int y, int w, int h)
	{
		Log.d("BrareRex", "Resize home at "+x+","+y+" "+w+"x"+h);
    	super.resize(x, y, w, h);
        // The scale is recomputed from current settings, then every child is placed at the same
        // design coordinates the constructor uses, so a moved control must be changed in both
        // places.
        ViewExtra.setScale(settings.screenWidth, settings.screenHeight, 1024, 702, 0, settings.metrics.density);
    	logoview.resize(380, 50, 0, 0);
	    welcomelabel.resize(200, 160, 620, 100);
        loginview.resize(180, 300, 660, 220);
	    usernamelabel.resize(20, 35, 120, 35);
	    username.resize(145, 35, 480, 35);
	    passwordlabel.resize(20, 95, 120, 35);
	    password.resize(145, 95, 480, 35);
	    registerbutton.resize(145, 155, 270, 45);
	    signuplabel.resize(240, 640, 350, 30);
	    signupbutton.resize(610, 640, 150, 30);
	}
}
