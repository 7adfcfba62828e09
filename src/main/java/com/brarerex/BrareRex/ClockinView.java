/*
 * Runs the employee clock screen: it loads the user's state from the server, lets the user pick a
 * department, job and task, and then clocks in, clocks out, starts or ends a break, or changes
 * department. The constructor builds the layout and sends one load request. Its reply reaches
 * didLoadFields through onRequestFinished, which fills fields, need and indices, and putInfoFields
 * then turns those into rows. Each request first sets apistate, and onRequestFinished reads it to
 * pick the handler, so one request must finish before the next is made. When a front camera opens,
 * each submission first takes a snapshot whose photo goes with the request. Dialogs set
 * alertaction, which decides whether OK closes the activity, acknowledges the next message, or
 * only dismisses.
 */
package com.brarerex.BrareRex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.norledex.graphics.BorderButton;
import com.norledex.graphics.BorderImageView;
import com.norledex.graphics.BorderLayout;
import com.norledex.graphics.BorderProgressBar;
import com.norledex.graphics.BorderTextView;
import com.norledex.graphics.ViewExtra;
import com.norledex.net.JSONObject;
import com.norledex.net.JSONParser;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * One instance receives every callback: button clicks, surface and picture events, dialog buttons,
 * network replies and popup picks. It tells them apart by the view, by apistate or by alertaction.
 */
public class ClockinView extends BorderLayout implements View.OnClickListener,
	SurfaceHolder.Callback,Camera.PictureCallback,DialogInterface.OnClickListener,
	API.OnRequestFinishedListener,PopupButton.OnSelectedItemListener
	{

	private Activity activity;
	private BrareRexApplication application;
	private API api;
	private Settings settings;
	/**
	 * Position of the first front-facing camera, as found by getCamera.
	 */
	private int cameraid;
	/**
	 * Null when no front camera opened, and between surfaceDestroyed and the next surfaceCreated.
	 */
	private Camera camera;
	/**
	 * Copied from the gpsTrack permission. When nonzero, submissions carry the current coordinates
	 * if a location is known.
	 */
	private int usegps;
	/**
	 * Server index of the open time entry. Clock-out and both break requests send it, and it stays
	 * -1 until the load reply brings clock_in_data.
	 */
	private int timeidx;
	private int breakidx;
	/**
	 * Set to 1 only when the server reports clocked_in together with clock_in_data. The main
	 * button then clocks out, and onPictureTaken sends the photo with a clock-out.
	 */
	private int hastime;
	/**
	 * Set to 1 when the server reports an open break. doClockIn then ends the break instead of
	 * clocking in or out.
	 */
	private int onbreak;

	/**
	 * Recomputed by checkClockInActive. A value of 0 blocks only clock-in; clock-out and break
	 * actions ignore it.
	 */
	private int clockinok;
	private int useridx;
	/**
	 * Selected server idx values for department, job and task, addressed by the INDEX_ constants.
	 * -1 means nothing is chosen.
	 */
	private int indices[];
	/**
	 * The selections loaded with an open time entry. doDept compares them to indices to see
	 * whether anything changed, and they stay 0 when the user is not clocked in.
	 */
	private int startindices[];
	/**
	 * 1 where a selection is required before Clock In is enabled.
	 */
	private int need[];
	/**
	 * 1 only when getCamera found and opened a front camera. Otherwise submissions carry no photo.
	 */
	private int usecamera;
	private int alertaction;
	/**
	 * The server's unread messages. The first child is the one on screen, and it is removed only
	 * after the server accepts its read receipt.
	 */
	private JSONObject messages;

	/**
	 * Rows in display order: department, then job and task when present, then messages. A popup's
	 * id is its position here.
	 */
	private ArrayList<InfoField> fields;

	private BorderLayout infoview;
	private BorderImageView logoview;
	private BorderTextView infolabel;
	private BorderTextView namelabel;
	private BorderTextView namefield;
	private BorderLayout pictureview;
	private BorderTextView positionlabel;
	private SurfaceView preview;
	private SurfaceHolder holder;
	private BorderButton clockinbutton;
	private BorderImageView cameraimage;
	private BorderButton breakbutton;
	private BorderButton deptbutton;
	private BorderProgressBar progress;
	private BorderImageView personview;
	private BorderTextView cameralabel;
	private BorderTextView recommendedlabel;
	/**
	 * Holds only one value, so a second request made before the first reply would send that reply
	 * to the wrong handler.
	 */
	private int apistate;
	static private final int APISTATE_LOADUSER=0;
	static private final int APISTATE_MESSAGE=1;
	static private final int APISTATE_CLOCKIN=2;
	static private final int APISTATE_CLOCKOUT=3;
	static private final int APISTATE_STARTBREAK=4;
	static private final int APISTATE_ENDBREAK=5;

	/**
	 * Positions within indices, need and startindices.
	 */
	static private final int INDEX_DEPT=0;
	static private final int INDEX_JOB=1;
	static private final int INDEX_TASK=2;

	/**
	 * Values for alertaction: close the activity on OK, send a message read receipt, or just
	 * dismiss.
	 */
	static private final int ALERTACTION_POP=0;
	static private final int ALERTACTION_MESSAGE=1;
	static private final int ALERTACTION_NONE=2;



	/**
	 * l, t, w and h place the view. Children use a 1024 by 702 design grid, which ViewExtra scales
	 * to the screen.
	 */
	public ClockinView(Activity acon,int auseridx,String uname,int l,int t,int w,int h)
		{
		super(acon,l,t,w,h);
		activity=acon;
		useridx=auseridx;

		api=API.getAPI();
		settings=Settings.getSettings();

		application=(BrareRexApplication)acon.getApplication();
		ViewExtra.logstring="BrareRex";
		// Maps the 1024 by 702 design grid onto the real screen. resize repeats this call.
		ViewExtra.setScale(settings.screenWidth,settings.screenHeight,1024,702,0,settings.metrics.density);
		need=new int[3];
		indices=new int[3];
		startindices=new int[3];
		// With the department at 0 and only the department required, Clock In counts as enabled
		// until the load reply sets need and indices.
		indices[INDEX_DEPT]=0;
		indices[INDEX_JOB]=-1;		// -1 signifies nothing selected
		indices[INDEX_TASK]=-1;
		need[INDEX_DEPT]=1;
		need[INDEX_JOB]=0;
		need[INDEX_TASK]=0;
		timeidx=-1;
		usegps=0;

		fields=new ArrayList<InfoField>();

		infoview=new BorderLayout(acon,20,20,560,600);
		infoview.extra.radius=5.0f;
		infoview.extra.backgroundColor=Settings.COLOR_WHITE;
		infoview.extra.shadowColor=Settings.COLOR_SHADOW;
		infoview.extra.shadowWidth=5.0f;
		infoview.extra.shadowOffsetX=0.0f;
		infoview.extra.shadowOffsetY=0.0f;
		infoview.setWillNotDraw(false);
		addView(infoview,infoview.extra);

		logoview=new BorderImageView(acon,20,640,0,0);
		logoview.setImageResource(R.drawable.logosmall);
		logoview.setOnClickListener(this);
		addView(logoview,logoview.extra);

		infolabel=new BorderTextView(acon,20,20,250,40);
		infolabel.setTextSize((int)(24*ViewExtra.scaletext));
		infolabel.setTextColor(Settings.COLOR_ENTRY);
		infolabel.setTypeface(settings.FONT_HELVETICA);
		infolabel.setText("Your Information");
		infoview.addView(infolabel,infolabel.extra);

		namelabel=new BorderTextView(acon,60,90,110,40);
		namelabel.setTextSize((int)(18*ViewExtra.scaletext));
		namelabel.setTextColor(Settings.COLOR_BLACK);
		namelabel.setTypeface(settings.FONT_HELVETICA);
		namelabel.setText("Name");
		infoview.addView(namelabel,namelabel.extra);

		namefield=new BorderTextView(acon,180,90,250,40);
		namefield.setTextSize((int)(22*ViewExtra.scaletext));
		namefield.setTextColor(Settings.COLOR_BLACK);
		namefield.setTypeface(settings.FONT_HELVETICA);
		namefield.setText(uname);
		namefield.setPadding(0,0,0,0);
		infoview.addView(namefield,namefield.extra);

		pictureview=new BorderLayout(acon,640,80,320,320);
		pictureview.extra.radius=5.0f;
		pictureview.extra.backgroundColor=Settings.COLOR_ENTRY;
		pictureview.extra.indentWidth=2;
		pictureview.extra.indentColors=Settings.viewindentcolors;
		pictureview.extra.indentPositions=Settings.viewindentpositions;
		pictureview.setWillNotDraw(false);
		addView(pictureview,pictureview.extra);

		// Must run before the branch below, because it sets usecamera and opens the camera.
		getCamera();
		if (usecamera!=0) {

			positionlabel=new BorderTextView(acon,640,420,320,25);
			positionlabel.setTextSize((int)(16*ViewExtra.scaletext));
			positionlabel.setTextColor(Settings.COLOR_WHITE);
			positionlabel.setTypeface(settings.FONT_HELVETICA);
			positionlabel.setGravity(Gravity.CENTER);
			positionlabel.setText("Position your image inside the box.");
			positionlabel.setPadding(0,0,0,0);
			addView(positionlabel,positionlabel.extra);

			// The preview fills pictureview. The holder callbacks start the preview and release
			// the camera with the surface.
			preview=new SurfaceView(acon);
			pictureview.addView(preview,0,0,pictureview.extra.params.width,pictureview.extra.params.height);
			holder=preview.getHolder();
			holder.addCallback(this);
			// The old camera API needs push buffers for previews on early Android versions; later
			// versions ignore the setting.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			} 
		else {
			// No usable front camera: shows an outline figure, explanatory text and a link label
			// instead of a preview.
			personview=new BorderImageView(acon,0,40,0,0);
			personview.setImageResource(R.drawable.personoutline);
			pictureview.addView(personview,personview.extra);

			cameralabel=new BorderTextView(acon,30,180,260,90);
			cameralabel.setTextSize((int)(16*ViewExtra.scaletext));
			cameralabel.setTextColor(Settings.COLOR_WHITE);
			cameralabel.setTypeface(settings.FONT_HELVETICA);
			cameralabel.setText("Camera enabled tablet devices provide enhanced security. Employees can clock in by submitting a picture of themselves.");
			pictureview.addView(cameralabel,cameralabel.extra);

			recommendedlabel=new BorderTextView(acon,30,280,260,40);
			recommendedlabel.setTextSize((int)(16*ViewExtra.scaletext));
			recommendedlabel.setTextColor(Settings.COLOR_WHITE);
			recommendedlabel.setTypeface(settings.FONT_HELVETICA);
			recommendedlabel.setText("See recommended devices ›");
			recommendedlabel.setOnClickListener(this);
			pictureview.addView(recommendedlabel,recommendedlabel.extra);
			}

		clockinbutton=new BorderButton(acon,660,460,280,40);
		clockinbutton.setOnClickListener(this);
		clockinbutton.setText("Clock In");
		clockinbutton.setTextSize((int)(17*ViewExtra.scaletext));
		clockinbutton.setGravity(Gravity.CENTER);
		clockinbutton.setTextColor(Settings.COLOR_WHITE);
		clockinbutton.setTypeface(settings.FONT_HELVETICA);
		clockinbutton.setPadding(10,0,10,0);
		clockinbutton.extra.radius=5.0f;
		clockinbutton.extra.backgroundColor=Settings.COLOR_HYPERLINK;
		clockinbutton.extra.borderWidth=1;
		clockinbutton.extra.borderColor=Settings.COLOR_BLACK;
		clockinbutton.extra.gradientColors=Settings.buttonglosscolors;
		clockinbutton.extra.gradientPositions=Settings.buttonglosspositions;
		addView(clockinbutton,clockinbutton.extra);

		// The camera icon sits on top of the clock-in button. bringToFront keeps it above the
		// button drawn after it.
		cameraimage=new BorderImageView(acon,710,465,0,0);
		cameraimage.setImageResource(R.drawable.iconcamerawhite);
		addView(cameraimage,cameraimage.extra);
		cameraimage.bringToFront();

		breakbutton=new BorderButton(acon,660,530,280,40);
		breakbutton.setText("Start Break");
		breakbutton.setTextSize((int)(17*ViewExtra.scaletext));
		breakbutton.setTextColor(Settings.COLOR_WHITE);
		breakbutton.setTypeface(settings.FONT_HELVETICA);
		breakbutton.setOnClickListener(this);
		// The break and department buttons stay hidden until didLoadFields finds an open entry
		// that is not on a break.
		breakbutton.setVisibility(View.GONE);
		breakbutton.setPadding(10,0,10,0);
		breakbutton.extra.radius=5.0f;
		breakbutton.extra.backgroundColor=Settings.COLOR_GRAY;
		breakbutton.extra.borderWidth=1;
		breakbutton.extra.borderColor=Settings.COLOR_BLACK;
		breakbutton.extra.gradientColors=Settings.buttonglosscolors;
		breakbutton.extra.gradientPositions=Settings.buttonglosspositions;
		addView(breakbutton,breakbutton.extra);

		deptbutton=new BorderButton(acon,660,600,280,40);
		deptbutton.setText("Change Department");
		deptbutton.setTextSize((int)(17*ViewExtra.scaletext));
		deptbutton.setTextColor(Settings.COLOR_WHITE);
		deptbutton.setTypeface(settings.FONT_HELVETICA);
		deptbutton.setOnClickListener(this);
		deptbutton.setVisibility(View.GONE);
		deptbutton.setPadding(10,0,10,0);
		deptbutton.extra.radius=5.0f;
		deptbutton.extra.backgroundColor=Settings.COLOR_GRAY;
		deptbutton.extra.borderWidth=1;
		deptbutton.extra.borderColor=Settings.COLOR_BLACK;
		deptbutton.extra.gradientColors=Settings.buttonglosscolors;
		deptbutton.extra.gradientPositions=Settings.buttonglosspositions;
		addView(deptbutton,deptbutton.extra);


		// Must come after clockinbutton and cameraimage exist, because it recolours both.
		checkClockInActive();

		// The spinner shows until onRequestFinished hides it, whatever the outcome.
		progress=new BorderProgressBar(acon,462,325,100,100);
		progress.setIndeterminate(true);
		progress.setVisibility(View.VISIBLE);
		addView(progress,progress.extra);
		progress.bringToFront();

		// Set before the request so the reply is routed to didLoadFields.
		apistate=APISTATE_LOADUSER;
		api.makeRequest("action=get&user_idx="+useridx+"&property=depts|jobs|tasks|clocked_in|on_break|user_perms|lang_settings|primary_dept|primary_job|messages",
				0,1,progress,this);
		}



	/**
	 * Picks the action by the identity of the clicked view. Any view not matched is looked up
	 * among the popups of fields.
	 */
	public void onClick(View view)
		{
		int i;
		InfoField field;
		Intent intent;

		if (view==clockinbutton) doClockIn();
		else if (view==breakbutton) doStartBreak();
		else if (view==deptbutton) doDept();
		else if (view==logoview) {
			// The logo and the recommended-devices label each open AdminActivity with a web
			// address passed as the URL extra.
			intent=new Intent(activity,AdminActivity.class);
			intent.putExtra("URL","https://app.clockservice.example/login/");
			activity.startActivity(intent);
			}
		else if (view==recommendedlabel) {
			intent=new Intent(activity,AdminActivity.class);
			intent.putExtra("URL","http://www.clockservice.example/devices");
			activity.startActivity(intent);
			}
		else {
			// Message rows have no popup, so only popup rows can match the clicked view.
			for (i=0;i<fields.size();i++) {
				field=fields.get(i);
Log.d("BrareRex","Check field %d");
				if (view==field.popup) field.popup.show();
				}
			}
		}




	/**
	 * Callers reach this only when usecamera is set. The JPEG arrives in onPictureTaken, which
	 * makes the submission.
	 */
	public void getSnapshot()
		{
		// Nulls skip the shutter, raw and postview callbacks; only the JPEG callback is used.
		camera.takePicture(null,null,null,this);
		}



	/**
	 * The JPEG is decoded, scaled, re-encoded as PNG, then Base64-encoded and URL-encoded before
	 * submitting.
	 */
	public void onPictureTaken(byte[] data,Camera cam)
		{
		String string;
		Bitmap jpgbitmap,resizebitmap;
		Matrix matrix;
		float scalex,scaley;
		byte pngdata[];

		jpgbitmap=BitmapFactory.decodeByteArray(data, 0, data.length);
		matrix=new Matrix();
		// Each axis is scaled on its own, so the result is exactly 200 by 200. For example, a 640
		// by 480 frame scales by 0.3125 and about 0.417, which squashes the picture.
		scalex=200f/jpgbitmap.getWidth();
		scaley=200f/jpgbitmap.getHeight();
		matrix.postScale(scalex,scaley);
		resizebitmap=Bitmap.createBitmap(jpgbitmap,0,0,jpgbitmap.getWidth(),jpgbitmap.getHeight(),matrix,true);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		resizebitmap.compress(Bitmap.CompressFormat.PNG,100,bos);
		pngdata=bos.toByteArray();

		string=Base64.encode(pngdata);
		try {
			// Base64 text can contain '+', '/' and '=', which would break the form-encoded query
			// if not escaped.
			string=URLEncoder.encode(string,"UTF-8");
			}
		catch (Exception e) {
			Log.d("BrareRex","Got URL encode error "+e.getMessage());
			// A null photo makes the submit methods leave out photo_bin, so the request goes
			// without a picture.
			string=null;
			}

		// An open entry means clock-out, which also covers a department change from doDept.
		// Otherwise it is a clock-in.
		if (hastime!=0) submitClockOut(string);
		else submitClockIn(string);
		}


	/**
	 * Example: when jobs are required and indices[INDEX_JOB] is -1, clockinok becomes 0, and the
	 * button turns white with gray text and a gray camera icon.
	 */
	public void checkClockInActive()
		{
		clockinok=1;
		if (need[INDEX_DEPT]!=0&&indices[INDEX_DEPT]==-1) clockinok=0;
		if (need[INDEX_JOB]!=0&&indices[INDEX_JOB]==-1) clockinok=0;
		if (need[INDEX_TASK]!=0&&indices[INDEX_TASK]==-1) clockinok=0;
		if (clockinok!=0) {
			clockinbutton.setTextColor(Settings.COLOR_WHITE);
			clockinbutton.extra.backgroundColor=Settings.COLOR_HYPERLINK;
			cameraimage.setImageResource(R.drawable.iconcamerawhite);
			}
		else {
			clockinbutton.setTextColor(Settings.COLOR_GRAY);
			clockinbutton.extra.backgroundColor=Settings.COLOR_WHITE;
			cameraimage.setImageResource(R.drawable.iconcameragray);
			}
		// Colours held in extra are drawn by the custom view, so both views are invalidated to
		// show the change.
		clockinbutton.invalidate();
		cameraimage.invalidate();
		}


        /**
         * One button plays three roles, chosen in this order: end an open break, clock out of an
         * open entry, or clock in.
         */
        public void doClockIn()
                {
		if (onbreak!=0) doEndBreak();
		else if (hastime!=0) {
			if (usecamera!=0) getSnapshot();
			else submitClockOut(null);
			}
		else {
			// Only clock-in checks clockinok. A clock-out proceeds with whatever is selected.
			if (clockinok==0) return;
			if (usecamera!=0) getSnapshot();
			else submitClockIn(null);
			}
		}



        /**
         * The popup's id is its position in fields: the department, then the job when shown, then
         * the task. Without a job field the task sits at position 1, yet it goes in INDEX_TASK.
         */
        public void setField(PopupButton button)
		{
		InfoField field;
		TagValue tv;
		// Example: with no job field, the task popup has id 1, and slot becomes INDEX_TASK (2).
		int slot=button.getId();

		if (slot==INDEX_JOB&&need[INDEX_JOB]==0) slot=INDEX_TASK;
		// The unadjusted id is used here, because it is the row's position in fields.
		field=fields.get(button.getId());
		// selection is a position in choices. What is stored is that choice's server value, which
		// is -1 for the "No ... required" choice.
		tv=field.choices.get(button.selection);
		indices[slot]=tv.value;
		checkClockInActive();
		}






        /**
         * Builds a form-encoded query. Job and task are added only when above 0, so -1 (nothing
         * chosen) is left out.
         */
        public void submitClockIn(String photo)
                {
		String string;
		StringBuilder sb=new StringBuilder();

		// The department is always sent, even when it is still the initial 0.
		sb.append(String.format("action=clock_in&user_idx=%d&dept_idx=%d",
				useridx,indices[INDEX_DEPT]));

		if (indices[INDEX_JOB]>0) sb.append(String.format("&job_idx=%d",indices[INDEX_JOB]));
		if (indices[INDEX_TASK]>0) sb.append(String.format("&task_idx=%d",indices[INDEX_TASK]));

		if (photo!=null) sb.append(String.format("&photo_bin=%s",photo));
		// Coordinates are added only when the user's permissions ask for GPS and a location is
		// already known. Otherwise the request goes without them. They take a dot in any locale.
		if (usegps!=0) {
			if (application.location!=null) {
				sb.append(String.format(Locale.ROOT,"&gps_lat=%f&gps_lon=%f",
						application.location.getLatitude(),
						application.location.getLongitude()));
				}
			}
		string=sb.toString();
		// Set before the request so the reply reaches didClockIn.
		apistate=APISTATE_CLOCKIN;
		api.makeRequest(string,1,1,progress,this);
		}



        /**
         * Same query as submitClockIn plus time_idx of the open entry. doDept also lands here,
         * sending the changed selections with the clock-out.
         */
        public void submitClockOut(String photo)
                {
		String string;
		StringBuilder sb=new StringBuilder();

		sb.append(String.format("action=clock_out&user_idx=%d&time_idx=%d&dept_idx=%d",
				useridx,timeidx,indices[INDEX_DEPT]));

		if (indices[INDEX_JOB]>0) sb.append(String.format("&job_idx=%d",indices[INDEX_JOB]));
		if (indices[INDEX_TASK]>0) sb.append(String.format("&task_idx=%d",indices[INDEX_TASK]));

		if (photo!=null) sb.append(String.format("&photo_bin=%s",photo));
		// Coordinates follow the same rule as in submitClockIn.
		if (usegps!=0) {
			if (application.location!=null) {
				sb.append(String.format(Locale.ROOT,"&gps_lat=%f&gps_lon=%f",
						application.location.getLatitude(),
						application.location.getLongitude()));
				}
			}
		string=sb.toString();
		apistate=APISTATE_CLOCKOUT;
		api.makeRequest(string,1,1,progress,this);
		}



	/**
	 * These did* handlers differ only in the dialog title passed to checkResponseMessage.
	 */
	public void didReadMessage(String response)
		{
		checkResponseMessage(response,"Read message");
		}



	public void didClockIn(String response)
		{
		checkResponseMessage(response,"Clock in");
		}



	public void didClockOut(String response)
		{
		checkResponseMessage(response,"Clock out");
		}


        /**
         * Reachable only through breakbutton, which shows only when an open entry was loaded, so
         * timeidx is set. The reply's dialog closes the activity on OK.
         */
        public void doStartBreak()
                {
		String string;

		string=String.format("action=start_break&user_idx=%d&time_idx=%d",useridx,timeidx);
		apistate=APISTATE_STARTBREAK;
		api.makeRequest(string,0,1,progress,this);
		}




        /**
         * Called from doClockIn when onbreak is set, using breakidx from the load reply.
         */
        public void doEndBreak()
                {
		String string;

		string=String.format("action=end_break&user_idx=%d&time_idx=%d&time_break_idx=%d",useridx,timeidx,breakidx);
		apistate=APISTATE_ENDBREAK;
		api.makeRequest(string,0,1,progress,this);
		}



	public void didStartBreak(String response)
		{
		checkResponseMessage(response,"Start break");
		}



	public void didEndBreak(String response)
		{
		checkResponseMessage(response,"End break");
		}


	/**
	 * Unchanged selections give a dialog that only dismisses. Changed ones go through a snapshot
	 * or straight to submitClockOut, since hastime is set whenever this button is visible.
	 */
	public void doDept()
		{
		AlertDialog a;

		// Example: startindices {4,7,-1} against indices {4,9,-1} differ in the job, so the
		// clock-out is sent.
		if (startindices[INDEX_DEPT]==indices[INDEX_DEPT]&&startindices[INDEX_JOB]==indices[INDEX_JOB]&&startindices[INDEX_TASK]==indices[INDEX_TASK]) {
			a=new AlertDialog.Builder(activity).create();
                	a.setTitle("Change department");
                	a.setMessage("No changes have been made");
			a.setButton(DialogInterface.BUTTON_POSITIVE,"OK",this);
                	alertaction=ALERTACTION_NONE;
                	a.show();
			}
		else {
			if (usecamera!=0) getSnapshot();
			else submitClockOut(null);
			}
		}



	/**
	 * Shared handler for every reply after the initial load. A reply that does not parse is
	 * ignored and leaves the screen as it is.
	 */
	public void checkResponseMessage(String response,String title)
		{
		int status;
		JSONParser parser;
		JSONObject json,message;
		AlertDialog a;

		parser=new JSONParser(response);
		json=parser.nextObject();
		if (json==null) return;
		// A return of 1 means status equals "ok". Any other result, including a missing status,
		// counts as failure.
		status=json.compareField("status","ok");
		if (status!=1) {
Log.d("BrareRex","Failed API request");
			message=json.copyField("message");
			if (message!=null) {
                		a=new AlertDialog.Builder(activity).create();
                		a.setTitle(title);
				a.setMessage(message.value);
				a.setButton(DialogInterface.BUTTON_POSITIVE,"OK",this);
                		// A failure dialog closes the activity on OK.
                		alertaction=ALERTACTION_POP;
				}
			else {
                		a=new AlertDialog.Builder(activity).create();
                		a.setTitle(title);
				a.setMessage("Unknown error");
				a.setButton(DialogInterface.BUTTON_POSITIVE,"OK",this);
                		alertaction=ALERTACTION_POP;
				}
			a.show();
			return;
			}

		// A read receipt the server accepted removes the shown message and shows the next one.
		// When none remain, nothing further appears and the screen stays open.
		if (apistate==APISTATE_MESSAGE) {
Log.d("BrareRex","Remove acked message of "+messages.children.size());
			if (messages!=null&&messages.children.size()>0) {
				messages.children.remove(0);
				ackMessages();
				}
			return;
			}

		// A server message replaces the default "Success" text. Either way, OK closes the
		// activity.
		message=json.copyField("message");
		if (message!=null) {
			popAfterAlert(title,message.value);
			return;
			}
		else {
			popAfterAlert(title,"Success");
			return;
			}
		}



	/**
	 * Only one OK button exists, so which is ignored. With ALERTACTION_NONE the dialog just
	 * closes.
	 */
	public void onClick(DialogInterface dialog,int which)
		{
		String string;

		if (alertaction==ALERTACTION_MESSAGE) {
Log.d("BrareRex","Acked message");
			// The first message is removed only after the server accepts this receipt. A failed
			// receipt shows a failure dialog instead.
			int msgidx=messages.children.get(0).getFieldAsInt("idx");
			string=String.format("action=message_read&user_idx=%d&message_idx=%d",useridx,msgidx);
			apistate=APISTATE_MESSAGE;
			api.makeRequest(string,0,1,progress,this);
			}
		else if (alertaction==ALERTACTION_POP) activity.finish();
		}



	/**
	 * alertaction is set before show, so OK on this dialog closes the activity.
	 */
	public void popAfterAlert(String title,String message)
		{
		AlertDialog a;

                alertaction=ALERTACTION_POP;
        	a=new AlertDialog.Builder(activity).create();
        	a.setTitle(title);
        	a.setMessage(message);
        	a.setButton(DialogInterface.BUTTON_POSITIVE,"OK",this);
        	a.show();
		}




	/**
	 * Shows the first pending message. Each OK sends a read receipt, and a successful reply calls
	 * this again, so messages appear one at a time; null or empty does nothing.
	 */
	public void ackMessages()
		{
		JSONObject item,subject,message;
		AlertDialog a;

		if (messages!=null&&messages.children.size()>0) {
			item=messages.children.get(0);
			subject=item.copyField("subject");
			message=item.copyField("message");
			alertaction=ALERTACTION_MESSAGE;
			a=new AlertDialog.Builder(activity).create();
		       	a.setTitle(subject.value);
		       	a.setMessage(message.value);
			a.setButton(DialogInterface.BUTTON_POSITIVE,"OK",this);
			a.show();
			}
		}



	/**
	 * error is passed through but not checked here, because onRequestFinished has already handled
	 * network errors.
	 */
	public void didLoadFields(int error,String response)
		{
		JSONParser parser;
		JSONObject json,message,depts,jobs,perms,data,
				language,name,primarydept,primaryjob;
		InfoField field,jobfield,taskfield;

		parser=new JSONParser(response);
		parser.logstring="BrareRex";
		json=parser.nextObject();
		// An unparsable reply still lays out the screen, with no rows below the name.
		if (json==null) {
			checkClockInActive();
			putInfoFields();
			return;
			}
		int status=json.compareField("status","ok");
		// A failed status is only logged. No rows are built, and no dialog appears.
		if (status!=1) {
			message=json.copyField("message");
			if (message!=null) Log.d("BrareRex","Web request failed with "+message.value);
			else Log.d("BrareRex","Web request failed");
			return;
			}
		perms=json.copyField("user_perms");
		int track=perms.getFieldAsInt("autoTrack");
		// Fully automated users get a dialog that closes the activity on OK; nothing else is
		// built.
		if (track==1) {
			popAfterAlert("No need to track time","Your time tracking entries have been automated");
			return;
			}
		language=json.copyField("lang_settings");
		hastime=0;
		// clocked_in counts only when clock_in_data is also present. The loaded selections are
		// copied to startindices for doDept.
		if (json.isField("clocked_in",JSONObject.TYPE_TRUE)==1) {
			data=json.copyField("clock_in_data");
			if (data!=null) {
				hastime=1;
				timeidx=data.getFieldAsInt("idx");
				indices[INDEX_DEPT]=data.getFieldAsInt("deptIdx");
				indices[INDEX_JOB]=data.getFieldAsInt("userJobIdx");
				indices[INDEX_TASK]=data.getFieldAsInt("userTaskIdx");
				startindices[INDEX_DEPT]=indices[INDEX_DEPT];
				startindices[INDEX_JOB]=indices[INDEX_JOB];
				startindices[INDEX_TASK]=indices[INDEX_TASK];
				}
			}
		onbreak=0;
		if (json.isField("on_break",JSONObject.TYPE_TRUE)==1) {
			data=json.copyField("on_break_data");
			if (data!=null) {
				onbreak=1;
				breakidx=data.getFieldAsInt("idx");
				}
			}
		// On a break, only the main button changes, to End Break; the break and department buttons
		// stay hidden.
		if (onbreak!=0) clockinbutton.setText("End Break");
		else if (hastime!=0) {
			breakbutton.setVisibility(View.VISIBLE);
			deptbutton.setVisibility(View.VISIBLE);
			clockinbutton.setText("Clock Out");
			}

		/* create the departments */

		name=language.copyField("department");
		// The primary department is preselected only when not clocked in, so an open entry keeps
		// its own department.
		if (hastime==0) {
			primarydept=json.copyField("primary_dept_data");
			if (primarydept!=null) indices[INDEX_DEPT]=primarydept.getFieldAsInt("deptIdx");
			}

		field=new InfoField();
		field.ispopup=1;
		field.name=name.value;
		depts=json.copyField("depts");
		if (depts!=null) {
			field.addChoices(depts,name.value,"name","idx",indices[INDEX_DEPT],0);
			}
		fields.add(field);

		int display=perms.getFieldAsInt("displayJobs");
		// Read here, so before this reply submissions never carry coordinates.
		usegps=perms.getFieldAsInt("gpsTrack");

		need[INDEX_JOB]=0;
		// Display permission alone does not require a job. need[INDEX_JOB] is set only when a jobs
		// list was returned.
		if (display!=0) {
			jobs=json.copyField("jobs");
			if (jobs!=null) {
				need[INDEX_JOB]=1;
				// An empty jobs list stops the build with a dialog that closes the activity on OK.
				if (jobs.children.size()==0) {
					popAfterAlert("Misconfigured user entry","Told to display jobs but no jobs configured");
					return;
					}
				// As with the department, the primary job applies only when there is no open
				// entry.
				if (hastime==0) {
					primaryjob=json.copyField("primary_job_data");
					if (primaryjob!=null) {
						indices[INDEX_JOB]=primaryjob.getFieldAsInt("jobIdx");
						}
					}	
				jobfield=new InfoField();
				name=language.copyField("job");
				jobfield.ispopup=1;
				jobfield.name=name.value;
				jobfield.addChoices(jobs,name.value,"name","idx",indices[INDEX_JOB],1);
				fields.add(jobfield);
				}
			}

		// Task choices come from api.tasks, not from this reply.
		display=perms.getFieldAsInt("displayTasks");
		need[INDEX_TASK]=0;
		if (display!=0) {
			need[INDEX_TASK]=1;
			if (api.tasks.size()==0) {
				popAfterAlert("Misconfigured user entry","Told to display tasks but no tasks configured");
				return;
				}
			taskfield=new InfoField();
			name=language.copyField("task");
			taskfield.ispopup=1;
			taskfield.name=name.value;
			int i;
			TagValue tv;
			for (i=0;i<api.tasks.size();i++) {
				tv=api.tasks.get(i);
				taskfield.choices.add(tv);
				}
			// With value -1, this choice leaves the task unselected. Because need[INDEX_TASK] is 1,
			// picking it disables Clock In.
			tv=new TagValue();
			tv.tag="No "+name.value+" required";
			tv.value=-1;
			taskfield.choices.add(tv);
			// Sorted by label, so the "No ... required" choice sits among the tasks
			// alphabetically. Popup positions refer to this sorted order.
			Collections.sort(taskfield.choices,new Comparator<TagValue>() {
				@Override
				public int compare(TagValue lhs,TagValue rhs)
					{
					return lhs.tag.compareTo(rhs.tag);
		                        }
	                	});
			fields.add(taskfield);
			}



		// Messages become a row without a popup that lists each message text. The list is also
		// kept for ackMessages.
		messages=json.copyField("messages");
		if (messages!=null&&messages.children.size()>0) {
			InfoField infofield=new InfoField();
			infofield.name="Messsages";
			int i;
			JSONObject msg;
			for (i=0;i<messages.children.size();i++) {
				msg=messages.children.get(i);
				message=msg.copyField("message");
				if (message!=null) {
					TagValue tv=new TagValue();
					tv.tag=message.value;
					infofield.choices.add(tv);
					}
				}
			fields.add(infofield);
			}
		// Runs after need and indices take their final values, so the button state matches the
		// loaded selections.
		checkClockInActive();
		putInfoFields();
		}



	/**
	 * Lays out one row per field in design units. A popup row advances starty by 60, so rows start
	 * at 140, 200 and 260.
	 */
	public void putInfoFields()
		{
		int i,j;
		InfoField field;
		BorderLayout divider;
		BorderTextView textview;
		TagValue tv;
		int starty=140;
		int y;

		for (i=0;i<fields.size();i++) {
			field=fields.get(i);

			divider=new BorderLayout(activity,40,starty,480,2);
			divider.setBackgroundColor(Settings.COLOR_GRAY);
			infoview.addView(divider,divider.extra);

			textview=new BorderTextView(activity,60,starty+10,110,40);
			textview.setTextSize((int)(18*ViewExtra.scaletext));
			textview.setTextColor(Settings.COLOR_BLACK);
			textview.setTypeface(settings.FONT_HELVETICA);
			textview.setText(field.name);
			textview.setPadding(0,0,0,0);
			infoview.addView(textview,textview.extra);

			if (field.ispopup!=0) {
				field.popup=new PopupButton(activity,field.choices,false,180,starty+15,300,30);
				field.popup.setBackgroundColor(Settings.COLOR_WHITE);
				// The id ties the popup to row i, which setField uses to find its choices.
				field.popup.setId(i);
				field.popup.setOnSelectedItemListener(this);
				field.popup.enabled=true;
				// A selection of -1 shows "Choose" followed by the field name.
				if (field.selection!=-1) {
					tv=field.choices.get(field.selection);
					field.popup.setText(tv.tag);
					}
				else field.popup.setText("Choose "+field.name);
				infoview.addView(field.popup,field.popup.extra);
				}
			else {
				// A message row stacks its texts from starty+60, and the next row starts 60 below
				// the last text.
				y=starty+60;
				for (j=0;j<field.choices.size();j++) {
					textview=new BorderTextView(activity,60,y,440,1);
					tv=field.choices.get(j);
					textview.setText(tv.tag);
					textview.setTextSize((int)(14*ViewExtra.scaletext));
					textview.setTextColor(Settings.COLOR_BLACK);
					infoview.addView(textview,textview.extra);
					// The height comes back in pixels, and y is in layout units.
					y+=(int)(textview.setHeightForCurrentWidth()/ViewExtra.scaley);
					}
				starty=y;
				}
			starty+=60;
			}
		// Called after layout, so the first message dialog appears over the finished screen.
		ackMessages();
		}





        public void surfaceCreated(SurfaceHolder holder)
                {
		try {
			// The camera was released with the last surface, so it is opened anew.
			if (camera==null) getCamera();
			// Attaches the preview to the new surface. With no camera this is skipped.
			if (camera!=null) camera.setPreviewDisplay(holder);
			}
		catch (Exception e) {
			Log.d("BrareRex","Got camera set preview error "+e.getMessage());
			}
		}



        public void surfaceChanged(SurfaceHolder holder,int format,int width,int height)
                {
		try {
			// If no camera is open, the null access is caught here and only logged.
			camera.startPreview();
			}
                catch (Exception e) {
        		Log.d("BrareRex","Got camera start preview error "+e.getMessage());
			}
		}

	/**
	 * Releases the camera that getCamera opened, and surfaceCreated opens it again.
	 */
	public void surfaceDestroyed(SurfaceHolder holder)
                {
		// Nothing to release when no camera was opened or it was already released.
		if (camera==null) return;
		camera.stopPreview();
		camera.release();
		camera=null;
		}


	public void onSelectedItem(PopupButton button,int item)
		{
		// item is unused; setField reads the selection from the button itself.
		setField(button);
		}



        public void onRequestFinished(int error,String response)
                {
		// Hidden for every outcome, including errors.
		progress.setVisibility(View.GONE);

                // Any network error shows a dialog that closes the activity on OK, whatever
                // request was pending.
                if (error!=0) {
			popAfterAlert("Network","Trouble contacting BrareRex server.  Please try again later");
			return;
			}

		if (apistate==APISTATE_LOADUSER) didLoadFields(error,response);
		else if (apistate==APISTATE_CLOCKIN) didClockIn(response);
		else if (apistate==APISTATE_CLOCKOUT) didClockOut(response);
		else if (apistate==APISTATE_MESSAGE) didReadMessage(response);
		else if (apistate==APISTATE_STARTBREAK) didStartBreak(response);
		else if (apistate==APISTATE_ENDBREAK) didEndBreak(response);
		}



	/**
	 * Picks the first front-facing camera, opens it and makes sure pictures come out as JPEG.
	 */
	public void getCamera()
		{
		int i;
		Camera.CameraInfo cinfo=new Camera.CameraInfo();
		Camera.Parameters params;

		// Reset first so that a device without a front camera leaves usecamera at 0.
		usecamera=0;
		for (i=0;i<Camera.getNumberOfCameras();i++) {
			Camera.getCameraInfo(i,cinfo);
			if (cinfo.facing==Camera.CameraInfo.CAMERA_FACING_FRONT) {
				usecamera=1;
				cameraid=i;
				break;
				}
			}
		if (usecamera==0) return;

		try {
			camera=Camera.open(cameraid);
			}
		catch (Exception e) {
			Log.d("BrareRex","Error opening front camera");
			// On failure the view behaves as camera-less: doClockIn and doDept submit without a
			// photo.
			usecamera=0;
			camera=null;
			return;
			}

		params=camera.getParameters();
		// onPictureTaken decodes the data with BitmapFactory, so pictures are forced to JPEG.
		if (params.getPictureFormat()!=ImageFormat.JPEG) {
			params.setPictureFormat(ImageFormat.JPEG);
			camera.setParameters(params);
			}
		}


	public void pauseCamera()
		{
		}

	public void resumeCamera()
		{
		}


	/**
	 * The scale is recomputed after the layout changes, so views built afterwards, such as the
	 * info rows, use the current screen size.
	 */
	public void resize(int left,int top,int newwidth,int newheight)
		{
		super.resize(left,top,newwidth,newheight);
		ViewExtra.setScale(settings.screenWidth,settings.screenHeight,1024,702,0,settings.metrics.density);
		}


}
