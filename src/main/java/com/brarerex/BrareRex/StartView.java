/*
 * Shows a clock built from tile images and labels for weekday, day, month and year, 12-hour digits
 * and AM/PM, with a name picker and a Next button below it. A background thread sleeps a second at
 * a time and posts an empty message to a Handler, whose handleMessage calls updateTime on the
 * thread that built the view. The constructor also requests all users and tasks, and
 * onRequestFinished fills api.users and api.tasks, sorts the users, gives them to the picker and
 * hides the spinner. Next opens ClockinActivity for the chosen user, and the logo opens
 * AdminActivity.
 */
package com.brarerex.BrareRex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.norledex.graphics.BorderButton;
import com.norledex.graphics.BorderImageView;
import com.norledex.graphics.BorderLayout;
import com.norledex.graphics.BorderProgressBar;
import com.norledex.graphics.BorderTextView;
import com.norledex.graphics.ViewExtra;
import com.norledex.net.JSONObject;
import com.norledex.net.JSONParser;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class StartView extends BorderLayout implements View.OnClickListener, API.OnRequestFinishedListener {
	private Activity activity;
	
	private API api;
	private Settings settings;
		
	/**
	 * Entry i is drawn in imagerect[i]; the last entry is the logo, which IMAGE_LOGO (8) points
	 * at.
	 */
	int []imageids = { R.drawable.clocktileday,
			R.drawable.clocktileday,
			R.drawable.clocktilemonthyear,
			R.drawable.clocktilenumber,
			R.drawable.clocktilenumber,
			R.drawable.clocktilenumber,
			R.drawable.clocktilenumber,
			R.drawable.clocktileampm,
			R.drawable.logolarge };
	/**
	 * Each row is left, top, width, height on the 1024x702 design, in the same order as imageids.
	 */
	int imagerect[][] = { {180,160,0,0},
			{340,160,0,0},
			{540,160,0,0},
			{180,260,0,0},
			{340,260,0,0},
			{540,260,0,0},
			{700,260,0,0},
			{860,360,0,0},
			{380,50,0,0} };
	
	private BorderImageView []imageview;

	static final public int IMAGE_LOGO = 8;
	
	private BorderTextView []labels;
	
	/**
	 * These indexes select the matching rows of labels, labelrect and labelsize; LABEL_MAX is the
	 * label count, 9.
	 */
	static final public int LABEL_WEEKDAY = 0;
	static final public int LABEL_DAY = 1;
	static final public int LABEL_MONTH = 2;
	static final public int LABEL_HOUR10 = 3;
	static final public int LABEL_HOUR1 = 4;
	static final public int LABEL_MIN10 = 5;
	static final public int LABEL_MIN1 = 6;
	static final public int LABEL_AMPM = 7;
	static final public int LABEL_COLON = 8;
	static final public int LABEL_MAX = 9;
	
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
	 */
	String []daynames = { "SUN", "MON", "TUES", "WED", "THUR", "FRI", "SAT" };
	String []monthnames = { "JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE",
							 "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER" };
	
	/**
	 * Each row is left, top, width, height for the label with the same LABEL_ index.
	 */
	int [][]labelrect = { {180,160,148,68},
            {340,160,148,68},
            {540,160,308,68},
            {180,250,148,208},
            {340,250,148,208},
            {540,250,148, 208},
            {700,250,148,208},
            {860, 360, 148, 108},
            {480, 230, 60, 208} };			
	/**
	 * Base text sizes, multiplied by ViewExtra.scaletext when applied.
	 */
	int []labelsize = { 40, 40, 40, 188, 188, 188, 188, 72, 188};
	
	private BorderLayout nameview;
	private PopupButton namebutton;
	private BorderTextView namelabel;
	private BorderButton nextbutton;
	
	private Handler handler;
	private Thread updatethread;
	
	/**
	 * Stays false until a successful response fills api.users; until then, clicking the name
	 * button shows no popup.
	 */
	private boolean loadedusers;
	
	private BorderProgressBar progress;
	
	public StartView(Activity activity, int left, int top, int width, int height) {
		super(activity, left, top, width, height);
		this.activity = activity;
		
		this.setId(400);
		this.extra.name = "start";
		
		api = API.getAPI();
		
		settings = Settings.getSettings();
		
		loadedusers = false;
		
		// The no-argument Handler binds to the creating thread's Looper, so updateTime changes the
		// views on that thread and not on the timer thread.
		handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	updateTime();
	        }
		};
		
		ViewExtra.logstring = "BrareRex";
		// Set before any child is created, so the children below are built with the scale for the
		// current screen.
		ViewExtra.setScale(settings.screenWidth, settings.screenHeight, 1024, 702, 0, settings.metrics.density);
				
		imageview = new BorderImageView[imageids.length];
		for(int i=0;i<imageview.length;i++) {
			imageview[i] = new BorderImageView(activity, imagerect[i][0], imagerect[i][1], imagerect[i][2], imagerect[i][3]);
			imageview[i].setImageResource(imageids[i]);
			addView(imageview[i], imageview[i].extra);
		}
		// Only the logo image reacts to clicks.
		imageview[IMAGE_LOGO].setOnClickListener(this);

		labels = new BorderTextView[LABEL_MAX];
		for(int i=0;i<labels.length;i++) {
			labels[i] = new BorderTextView(activity, labelrect[i][0], labelrect[i][1], labelrect[i][2], labelrect[i][3]);
			labels[i].setTextSize((int)(labelsize[i]*ViewExtra.scaletext));
			labels[i].setTextColor(Settings.COLOR_WHITE);
			labels[i].setTypeface(settings.FONT_EUPHEMIAUCAS);
			labels[i].setIncludeFontPadding(false);
			labels[i].setPadding(0,0,0,0);
			labels[i].setText("0");
			labels[i].setGravity(Gravity.CENTER);
			// Measures how tall the label must be to fit the "0" text at its width.
			int labelheight = labels[i].getHeightForWidth();
			addView(labels[i], labels[i].extra);
			// Grow the label and keep it centred if the font needs more room
			if(labelheight>labels[i].extra.params.height) {
				// For example, a box 68 high that needs 80 moves up by (68-80)/2 = -6 and becomes
				// 80 high.
				labels[i].adjustAbsolutePosition(0, (labels[i].extra.params.height - labelheight)/2);
				labels[i].setAbsoluteHeight(labelheight);
			}
		}
		// Set after the loop, which gave every label "0"; updateTime never writes the colon.
		labels[LABEL_COLON].setText(":");
		// Fills the labels at once instead of waiting for the first tick.
		updateTime();
			
		nameview = new BorderLayout(activity,  180, 580, 660, 80);
		nameview.setId(500);
		nameview.setWillNotDraw(false);
		nameview.extra.name = "nameview";
		nameview.extra.radius = 5;
		nameview.extra.backgroundColor = Settings.COLOR_ENTRY;
		nameview.extra.indentWidth = 2;
		nameview.extra.indentColors = Settings.viewindentcolors;
		nameview.extra.indentPositions = Settings.viewindentpositions;
		addView(nameview, nameview.extra);

		namelabel = new BorderTextView(activity, 20, 0, 60, 80);
		namelabel.setText("Name");
		namelabel.setGravity(Gravity.CENTER);
		namelabel.setTextSize((int)(20 * ViewExtra.scaletext));
		namelabel.setTextColor(Settings.COLOR_WHITE);
		namelabel.setTypeface(settings.FONT_HELVETICA);
		nameview.addView(namelabel, namelabel.extra);
		
		// Built from api.users, which is refilled when the request completes.
		namebutton = new PopupButton(activity, api.users, true, 90, 25, 470, 30);
		
		namebutton.setText("Choose name");
		namebutton.setOnClickListener(this);
		nameview.addView(namebutton, namebutton.extra);
	
		nextbutton = new BorderButton(activity, 580, 25, 70, 30);
		nextbutton.setText("Next");
		nextbutton.setTextSize((int)(14*ViewExtra.scaletext));
		nextbutton.setTypeface(settings.FONT_HELVETICA);
		nextbutton.setTextColor(Settings.COLOR_WHITE);
		nextbutton.setOnClickListener(this);
		nextbutton.setPadding(10, 0, 10, 0);
        nextbutton.extra.radius = 5;
        nextbutton.extra.backgroundColor = Settings.COLOR_GRAY;
        nextbutton.extra.borderWidth = 1;
        nextbutton.extra.borderColor = Settings.COLOR_BLACK;
        nextbutton.extra.gradientColors = Settings.buttonglosscolors;
        nextbutton.extra.gradientPositions = Settings.buttonglosspositions;
		nameview.addView(nextbutton, nextbutton.extra);
			
        // Sends one tick per second until onDetachedFromWindow interrupts the sleep.
        updatethread = new Thread() {
            public void run() {
                while(true) {
                    try {
                        Thread.sleep(1000);
                    }
                    catch(Exception e) {
                        Log.d("BrareRex", "Sleep exception");
                        return;
                    }
                    // The message carries nothing; handleMessage only calls updateTime.
                    handler.sendEmptyMessage(0);
                }
            }
        };
        updatethread.start();
		
        progress = new BorderProgressBar(activity, 462, 325, 100, 100);
        // The spinner is hidden only when users and tasks are parsed successfully.
        progress.setIndeterminate(true);
        progress.setVisibility(VISIBLE);
        addView(progress, progress.extra);
        progress.bringToFront();
        
        // The reply arrives in onRequestFinished through this listener.
        api.makeRequest("action=get&property=all_users|all_tasks", 0, 1, progress, this);
        
	}

	/**
	 * The screen is gone, so its clock stops.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		updatethread.interrupt();
	}

	public void updateTime() {
        Calendar cal = Calendar.getInstance();
        
        labels[LABEL_WEEKDAY].setText(daynames[cal.get(Calendar.DAY_OF_WEEK)-1]);
        labels[LABEL_DAY].setText(""+cal.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH counts from 0, so it indexes monthnames directly.
        labels[LABEL_MONTH].setText(monthnames[cal.get(Calendar.MONTH)]+" "+cal.get(Calendar.YEAR));
        
        // Converts to 12-hour form: 13 to 23 become 1 to 11, midnight (0) becomes 12, and noon
        // stays 12. At 17:05 the labels read "0", "5", "0", "5" and "PM".
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        if(hours>12)
        	hours -= 12;
        if(hours==0)
        	hours = 12;
        labels[LABEL_HOUR10].setText(""+(hours/10));
        labels[LABEL_HOUR1].setText(""+(hours%10));
               
        int minutes = cal.get(Calendar.MINUTE);
        labels[LABEL_MIN10].setText(""+(minutes/10));
        labels[LABEL_MIN1].setText(""+(minutes%10));
        
        // AM/PM comes from the calendar field itself, because the converted hour cannot tell noon
        // from midnight.
        if(cal.get(Calendar.AM_PM)==Calendar.AM) {
            labels[LABEL_AMPM].setText("AM");
        }
        else {
        	labels[LABEL_AMPM].setText("PM");
        }
	}
	
	public void onResume() {
		// Clears the flag set when the name button was clicked.
		skipLayout = false;
		// Coming back to this screen drops the previous choice, so Next does nothing until a name
		// is picked again.
		namebutton.selection = -1;
		namebutton.setText("Choose name");
	}

	@Override
	public void onClick(View v) {
		if(v==nextbutton) {
			// -1 means no name is chosen, so Next is ignored.
			if(namebutton.selection!=-1) {
				Intent i = new Intent(activity, ClockinActivity.class);
				// selection is used as an index into api.users, the list passed to
				// namebutton.setItems.
				TagValue user = api.users.get(namebutton.selection);
				// UserIdx is the user's "idx" field and UserName is the "Last, First" text shown
				// in the picker.
				i.putExtra("UserIdx", user.value);
				i.putExtra("UserName", user.tag);
				activity.startActivity(i);
			}
		}
		else if(v==imageview[IMAGE_LOGO]) {
			Intent i = new Intent(activity, AdminActivity.class);
			i.putExtra("URL",  "https://portal.example/login/");
			activity.startActivity(i);
		}
		else if(v==namebutton) {
			// Clicks before the users load only set this flag.
			skipLayout = true;
			if(loadedusers) {
				namebutton.show();
			}
		}	
	}
	
	public void onSelectedItem(PopupButton p, int pos) {
	}

	public void onRequestFinished(int result, String response) {
		// If the response holds no object, nothing changes and the spinner stays visible.
		JSONParser jp = new JSONParser(response);
		jp.logstring = "BrareRex";
		JSONObject root = jp.nextObject();
		if(root!=null) {
			// compareField returns 1 when "status" equals "ok".
			if(root.compareField("status", "ok")==1) {
				JSONObject allusers = root.copyField("all_users");
				JSONObject alltasks = root.copyField("all_tasks");
				if(allusers!=null && alltasks!=null) {
					// The lists are cleared only when both fields are present, so a reply missing
					// either one keeps the old lists.
					api.users.clear();
					api.tasks.clear();
					int i;
					for(i=0;i<allusers.children.size();i++) {
						JSONObject lstname, fstname;
						JSONObject userobj = allusers.children.get(i);
						fstname = userobj.copyField("fstName");
						lstname = userobj.copyField("lstName");
						// Users without both a first and a last name are left out.
						if(fstname!=null && lstname!=null) {
							TagValue tv = new TagValue();
							tv.tag = lstname.value + ", " + fstname.value;
							tv.value = userobj.getFieldAsInt("idx");
							api.users.add(tv);
						}
					}
					for(i=0;i<alltasks.children.size();i++) {
						JSONObject name;
						// A task without a name is still added, keeping its default null tag and 0
						// value, so api.tasks gets one entry per child.
						TagValue tv = new TagValue();
						JSONObject taskobj = alltasks.children.get(i);
						name = taskobj.copyField("name");
						if(name!=null) {
							tv.tag = name.value;
							tv.value = taskobj.getFieldAsInt("taskIdx");
						}
						api.tasks.add(tv);
					}
					
					// Tags read "Last, First", so this orders users by last name; String.compareTo
					// is case-sensitive, putting uppercase before lowercase.
					Collections.sort(api.users, new Comparator<TagValue>(){
					    public int compare(final TagValue tv1, final TagValue tv2) {
					        return tv1.tag.compareTo(tv2.tag);
					    }
					});
					loadedusers = true;
					namebutton.enabled = true;
					progress.setVisibility(GONE);
					// Called after sorting, so picker positions match the sorted api.users used by
					// Next.
					namebutton.setItems(api.users);
				}
				else {
					Log.d("BrareRex", "Can't get users and tasks");
				}
			}
			else {
				// A status other than "ok" is logged with the server's message when one is given.
				JSONObject message = root.copyField("message");
				if(message!=null) {
					Log.d("BrareRex", "Web request failed with " + message.value);
				}
				else {
					Log.d("BrareRex", "Web request failed with unknown error");
				}
			}
		}
	}
	

	@Override
	public void resize(int left, int top, int width, int height) {
		super.resize(left,  top,  width,  height);
		Log.d("BrareRex", "Resize start at " + left + "," + top + " " + width + "x" + height);

		// Scales are recomputed first because every rectangle below is given in 1024x702 design
		// units.
		ViewExtra.setScale(settings.screenWidth, settings.screenHeight, 1024, 702, 0, settings.metrics.density);
		ViewExtra.setTextScale(activity, settings.FONT_HELVETICA);

		for(int i=0;i<imageview.length;i++) {
			imageview[i].resize(imagerect[i][0], imagerect[i][1], imagerect[i][2], imagerect[i][3]);
		}
		
		for(int i=0;i<labels.length;i++) {
			labels[i].resize(labelrect[i][0], labelrect[i][1], labelrect[i][2], labelrect[i][3]);
			// The new scale can change the height the text needs, so the grow-and-centre check is
			// repeated.
			int labelheight = labels[i].getHeightForWidth();
			if(labelheight>labels[i].extra.params.height) {
				labels[i].adjustAbsolutePosition(0, (labels[i].extra.params.height - labelheight)/2);
				labels[i].setAbsoluteHeight(labelheight);
			}
		}
		
		// These rectangles repeat the constructor's values and must change together with them.
		nameview.resize(180, 580, 660, 80);
		namelabel.resize(20,  0,  60, 80);
		namebutton.resize(90, 25, 470, 30);
		nextbutton.resize(580, 25, 70, 30);
		progress.resize(462,  325,  100,  100);
	}
}
