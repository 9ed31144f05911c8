/*
 * Shows the user's saved crossword puzzles and lets them download more, delete some, open settings
 * or share the app. Downloads run on worker threads. Each one builds a language-and-date filename,
 * fetches it over HTTP, parses it with CrosswordParser, stores it as JSON through DataSource and
 * posts the new summary into the shared list. A long press starts a multi-select action mode whose
 * checked positions live in checkedListItems, which the adapter shares. Open dialogs and the
 * checked positions are saved in the bundle and rebuilt in onCreate after recreation.
 */
package com.belrovio.crossword.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.belrovio.crossword.R;
import com.belrovio.crossword.adapter.CrosswordListAdapter;
import com.belrovio.crossword.db.DataSource;
import com.belrovio.crossword.engine.CrosswordParser;
import com.belrovio.crossword.engine.game.CrosswordGame;
import com.belrovio.crossword.engine.game.CrosswordGameSummary;
import com.belrovio.crossword.util.Preferences;
import com.belrovio.crossword.util.ShareUtil;
import com.belrovio.crossword.util.SparseBooleanArrayParcelable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CrosswordListActivity extends SuperActivity implements AdapterView.OnItemClickListener,View.OnClickListener,android.support.v7.view.ActionMode.Callback{
	
	/**
	 * Language code used in puzzle filenames when the device language is not in the
	 * supportedLocaleCodes array.
	 */
	private static final String DEFAULT_LOCALE="en";
	private ListView listView;
	private ProgressDialog progressDialog;
	private AlertDialog dateDialog;
	private AlertDialog welcomeDialog;
	private AlertDialog deleteDialog;
	
	
	/**
	 * The adapter holds this same list instance, so the code changes its contents in place on the
	 * main thread instead of reassigning it.
	 */
	private List<CrosswordGameSummary> summaryListData = new ArrayList<CrosswordGameSummary>();
	private CrosswordListAdapter crosswordListAdapter;
	/**
	 * Remembered when a row is opened so onResume can refresh that game's completion ratio.
	 */
	private CrosswordGameSummary selectedGame;
	
	/**
	 * Bundle flags, each set only while its dialog is showing, so onCreate can show that dialog
	 * again.
	 */
	private final String KEY_DATE_DIALOG="key_date_dialog";
	private final String KEY_DELETE_DIALOG="key_delete_dialog";
	private final String KEY_WELCOME_DIALOG="key_welcome_dialog";
	
	/**
	 * Set by showDatePicker and read by dateClicked when OK is pressed.
	 */
	private DatePicker datePicker; 
	/**
	 * Written by download and read straight after through getRawPuzzleData, both on the same
	 * worker thread.
	 */
	private String rawPuzzleData;
	private Toolbar toolbar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crossword_list);
		
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.app_name));
		toolbar.setTitleTextColor(Color.WHITE);
		listView = (ListView)findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        // Starts selection mode only when none is active; returning true consumes the press, so no
        // ordinary click follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean rval = false;
				if(actionMode == null){
					startSupportActionMode(CrosswordListActivity.this);
					crosswordListAdapter.notifyDataSetChanged();
					listView.setItemChecked(position, true);
					rval = true;
				}
				return rval;
			}
		});
        
        findViewById(R.id.button_download).setOnClickListener(this);
        
        findViewById(R.id.button_settings).setOnClickListener(this);
        
        findViewById(R.id.button_share).setOnClickListener(this);
	
        // The checked-items entry exists only if action mode was active at save time, so its
        // presence is what restarts the mode here.
        if(savedInstanceState != null){
        	if(savedInstanceState.getBoolean(KEY_DATE_DIALOG,false)){
        		showDatePicker();
        	}
        	if(savedInstanceState.getBoolean(KEY_DELETE_DIALOG,false)){
        		confirmDelete();
        	}
        	if(savedInstanceState.getBoolean(KEY_WELCOME_DIALOG,false)){
        		displayWelcomeMessage();
        	}
        	Parcelable temp = savedInstanceState.getParcelable(KEY_CHECKED_LIST_ITEMS);
        	if(temp == null){
        		checkedListItems = new SparseBooleanArrayParcelable();
        	}
        	else{
        		// Multiple choice is set before the mode restarts so the rows checked again in
        		// onCreateActionMode can take a check.
        		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        		checkedListItems = (SparseBooleanArrayParcelable)temp;
        		startSupportActionMode(this);
        	}
        }
        else{
        	checkedListItems = new SparseBooleanArrayParcelable();
        }
        
        // The adapter gets the same checkedListItems object, so selection changes made here show
        // up in its rows.
        crosswordListAdapter = new CrosswordListAdapter(this,summaryListData,checkedListItems,listView);
        listView.setAdapter(crosswordListAdapter);
        
        boolean displayedWelcome = Preferences.getBooleanValue(this, Preferences.KEY_DISPLAYED_WELCOME, false);

        // On first launch today's puzzle is fetched in auto mode, so failures stay silent, and the
        // flag is stored at once so this happens only once. The stored history is not loaded on
        // this path.
        if(!displayedWelcome){
        	downloadGame(Calendar.getInstance(),true);
        	displayWelcomeMessage();
        	Preferences.setBooleanValue(this, Preferences.KEY_DISPLAYED_WELCOME, true);
        }
        else{
            setListContent();
        }
	}

	protected void displayWelcomeMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogTheme);
    	builder.setMessage(R.string.welcome_text);
    	builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
    	welcomeDialog = builder.create();
    	welcomeDialog.show();		
	}

	/**
	 * Keys are written only when true; onCreate reads missing keys as false.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(dateDialog != null && dateDialog.isShowing()){
			outState.putBoolean(KEY_DATE_DIALOG, true);
		}
		if(actionMode != null){
			outState.putParcelable(KEY_CHECKED_LIST_ITEMS, checkedListItems);
		}
		if(deleteDialog != null && deleteDialog.isShowing()){
			outState.putBoolean(KEY_DELETE_DIALOG, true);
		}
		if(welcomeDialog != null && welcomeDialog.isShowing()){
			outState.putBoolean(KEY_WELCOME_DIALOG, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> row, View v, int position, long id) {
		// Clicks are ignored during selection mode. The game comes from the row's tag, and its id
		// is sent as the "id" extra.
		if(actionMode == null){
			listView.setItemChecked(position, false);
			GameActivity.shownSuccessMessage = false;
			selectedGame = (CrosswordGameSummary)v.getTag();
			Intent intent = new Intent(this,MainGameActivity.class);
			intent.putExtra("id", selectedGame.id);
			startActivity(intent);
		}
	}
	
	private void share() {
		try{
			String msg = getString(R.string.main_share_text) + "\n" + getString(R.string.share_link);
			ShareUtil.share(CrosswordListActivity.this,getString(R.string.app_name),msg);
		}
		catch(Exception x){
			// Uses the generic error text when the exception carries no message.
			toast(x.getMessage() != null ? x.getMessage() : getString(R.string.toast_an_error_occured));
		}
	}

	private void showDatePicker() {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_date_picker, null);
		datePicker = (DatePicker)v.findViewById(R.id.datePicker);
		String start = getString(R.string.crossword_start_date);
		// The start-date resource is parsed as yyyy/MM/dd and bounds the picker together with the
		// current time. A ParseException means the dialog is never shown.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		try {
			Date startDate = sdf.parse(start);
			datePicker.setMinDate(startDate.getTime());
			datePicker.setMaxDate((new Date()).getTime());
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogTheme);			
			builder.setView(v);
			builder.setPositiveButton(R.string.alert_ok, dateClicked);
			dateDialog = builder.create();
			dateDialog.show();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds midnight of the picked day in the default time zone. DatePicker months are zero-based
	 * like Calendar's, so month 0 maps to January unchanged. The download is manual, so every
	 * failure shows a toast.
	 */
	DialogInterface.OnClickListener dateClicked = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int arg1) {
			dialog.dismiss();
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
			cal.set(Calendar.MONTH, datePicker.getMonth());
			cal.set(Calendar.YEAR, datePicker.getYear());
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			downloadGame(cal,false);
		}
	};
	
	/**
	 * Posted to the UI thread because downloadGameFile and deleteGames call it from worker
	 * threads; Lollipop and later get a tinted style.
	 */
	private void showProgress() {
		runOnUiThread(new Runnable() {
			
			public void run() {
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
					progressDialog = new ProgressDialog(CrosswordListActivity.this);
		        }
		        else{
		        	progressDialog = new ProgressDialog(CrosswordListActivity.this,R.style.TintedProgressBar);	
		        }
		        progressDialog.setMessage(getString(R.string.progress_dialog_please_wait));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}
	
	/**
	 * Does nothing if no dialog was created or it is already closed, so failure paths can call it
	 * freely.
	 */
	private void hideProgress() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}		
			}
		});
	}
	
	// A successful DNS lookup is taken as a sign of connectivity
	private boolean isInternetAvailable() {
		// Stays false when the lookup throws, which covers no network.
		boolean rval = false;
		try{
			rval = !InetAddress.getByName("github.io").equals("");
		}
		catch(Exception e){
		}
		return rval;
	}
	
	/**
	 * Network calls must not run on the main thread, so the work gets its own thread. isAuto
	 * silences the toasts for automatic downloads.
	 */
	private void downloadGame(final Calendar cal,final boolean isAuto) {
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				if(!isInternetAvailable()){
					if(!isAuto)
						toast(getString(R.string.toast_no_connection));
				}
				else{
					downloadGameFile(cal,isAuto);
				}
				
			}
		};
		new Thread(r).start();
		
		
	}
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Runs on a worker thread. It skips files already in the database, downloads, parses,
	 * serializes to JSON and stores the puzzle, then posts the new summary to the list. An id of
	 * -1 from addPuzzle is treated as a failed insert.
	 */
	private void downloadGameFile(Calendar cal,boolean isAuto){
		
		DataSource ds = DataSource.getInstance(this);
		final String filename = getFilenameForDateAndLocale(cal);
		if(ds.fileExists(filename)){
			if(!isAuto)
				toast(getString(R.string.toast_crossword_already_exists));
		}
		else{
			showProgress();
			try{
				int code = download(getString(R.string.crossword_url),cal);
				if(code == HttpURLConnection.HTTP_OK){
					String content = getRawPuzzleData();
					CrosswordParser cp = new CrosswordParser();
					
					CrosswordGame p = cp.parse(content);
					Gson gson = new Gson();
					String json = gson.toJson(p);

					final long id = ds.addPuzzle(filename,cal.getTimeInMillis(), json,p.getTitle());
					if(id == -1){
						hideProgress();
						toast(getString(R.string.toast_failed_to_load_game));
					}
					else{
						final CrosswordGameSummary summary = ds.getCrosswordById(id);
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								summaryListData.add(summary);
	            				// Re-sorted in the reverse of CrosswordGameSummary's natural order
	            				// so the new entry lands in its place, not at the end.
	            				Collections.sort(summaryListData, Collections.reverseOrder());
	            				crosswordListAdapter.notifyDataSetChanged();
							}
						});
						hideProgress();
					}		
				}
				else if(code == HttpURLConnection.HTTP_NOT_FOUND){
					hideProgress();
					if(!isAuto)
						toast(getString(R.string.toast_no_crossword));
				}
				else{
					hideProgress();
					if(!isAuto){
						// The HTTP status code is passed as the first MessageFormat argument of
						// the error text.
						String msg = MessageFormat.format(getString(R.string.toast_an_error_occured),code);
						toast(msg);
					}
				}
			}
			catch(IOException e){
				hideProgress();
				if(!isAuto){
					toast(getString(R.string.toast_download_failed)+":"+e.getMessage());
				}
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Makes two requests: the first only reads the status code, and the second, made only on HTTP
	 * 200, reads the body into rawPuzzleData. The URL is addr plus a name such as
	 * "en_yyyy-MM-dd.txt". The status code is returned in every case.
	 */
	public int download(String addr,Calendar date) throws IOException{
		String filename = getFilenameForDateAndLocale(date);
		URL url  = new URL(addr+filename);
		HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
		int responseCode = httpConn.getResponseCode();
		httpConn.disconnect();
		if (responseCode == HttpURLConnection.HTTP_OK) {
			
		    HttpURLConnection httpConn1 = (HttpURLConnection) url.openConnection();
		    try {
		        InputStream inputStream = httpConn1.getInputStream();
		        InputStreamReader reader = new InputStreamReader(inputStream,"UTF-8");
		        BufferedReader br  = new BufferedReader(reader);
		        StringBuilder sb = new StringBuilder();
		        String lineBreak = "";
		        String line  = "";
		        // Lines are joined with "\r" separators
		        while((line = br.readLine()) != null){
		        	// The separator goes before each line except the first, so lines "A" and "B"
		        	// become "A\rB" with no trailing separator.
		        	sb.append(lineBreak);
		        	sb.append(line);
		        	if(lineBreak.equals(""))
		        		lineBreak = "\r";
		        }

		        rawPuzzleData = sb.toString();
		        br.close();
		    } finally {
		        httpConn1.disconnect();
		    }
		}
		return responseCode;
	}
	
	/**
	 * Keeps the configuration's language only if it is listed in supportedLocaleCodes, else uses
	 * DEFAULT_LOCALE. The date is formatted as yyyy-MM-dd in the default time zone.
	 */
	public String getFilenameForDateAndLocale(Calendar date){
		Configuration config = getResources().getConfiguration();
		Locale locale = config.locale;
		String langCode = locale.getLanguage();
		String[] builtInLanguages = getResources().getStringArray(R.array.supportedLocaleCodes);
		boolean found = false;
		for(String code : builtInLanguages){
			if(code.equals(langCode)){
				found = true;
				break;
			}
		}
		if(!found)
			langCode = DEFAULT_LOCALE;
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String d = df.format(new Date(date.getTimeInMillis()));
		return langCode+"_"+d+".txt";
	}
	public String getRawPuzzleData(){
		return rawPuzzleData;
	}
	
	/**
	 * Dialogs are closed here because onSaveInstanceState has already recorded which ones were
	 * open and onCreate rebuilds them.
	 */
	protected void onStop() {
		super.onStop();
		if(dateDialog != null && dateDialog.isShowing()){
			dateDialog.dismiss();
		}
		if(deleteDialog != null && deleteDialog.isShowing()){
			deleteDialog.dismiss();
		}
		if(welcomeDialog != null && welcomeDialog.isShowing()){
			welcomeDialog.dismiss();
		}
		hideProgress();
	}
	/**
	 * Runs again on return from the game screen, so the opened game's progress ring shows its new
	 * ratio.
	 */
	protected void onResume() {
		super.onResume();
		if(crosswordListAdapter != null){
			if(selectedGame != null){
				final DataSource ds = DataSource.getInstance(this);
				selectedGame.completionRatio = ds.getCrosswordRatio(selectedGame.id);
				// The list rebinds its rows, so the ring is set on whichever row shows the game now.
				crosswordListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Skipped while the progress dialog is showing, which marks a download or delete in progress.
	 * It is called after each history load.
	 */
	private void downloadTodaysCrossword(){
		if(progressDialog == null || !progressDialog.isShowing()){
			DataSource ds = DataSource.getInstance(this);
			String filename = getFilenameForDateAndLocale(Calendar.getInstance());
			if(!ds.fileExists(filename)){
				downloadGame(Calendar.getInstance(), true);
			}
		}
	}
	
	/**
	 * The rows are already gone from the adapter's list (deleteSelected), so only the database
	 * removal runs here, off the main thread.
	 */
	private void deleteGames(final List<Long> idsToRemove){
		showProgress();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DataSource ds = DataSource.getInstance(CrosswordListActivity.this);
				ds.removeCrosswords(idsToRemove);
				hideProgress();
			}
		}).start();
	}
	
	/**
	 * Reads the history on a worker thread and passes the result to feedDataToAdapter.
	 */
	private void setListContent(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DataSource ds = DataSource.getInstance(CrosswordListActivity.this);
				List<CrosswordGameSummary> temp = ds.listCrosswordHistory();			
				feedDataToAdapter(temp);
			}
		}).start();
	}
	
	/**
	 * Replaces the list's contents on the UI thread, then checks for today's puzzle.
	 */
	private void feedDataToAdapter(final List<CrosswordGameSummary> list){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				summaryListData.clear();
				for(CrosswordGameSummary s:list){
					summaryListData.add(s);
				}
				crosswordListAdapter.notifyDataSetChanged();
				hideProgress();
				downloadTodaysCrossword();
			}
		});
	}


	/**
	 * Hides the toolbar and floating menu while selecting. The re-check is posted so it runs after
	 * this callback; it checks again the rows kept in checkedListItems, for example after
	 * rotation.
	 */
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		toolbar.setVisibility(View.INVISIBLE);
		findViewById(R.id.menu).setVisibility(View.GONE);
		mode.setTitle(getString(R.string.action_mode_delete_games));
		mode.getMenuInflater().inflate(R.menu.crossword_list_actionmode, menu);
		actionMode=mode;
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				int size = checkedListItems.size();
				for(int i = 0; i < size; i++){
					int key= checkedListItems.keyAt(i);
					boolean value = checkedListItems.get(key);
					if(value){
						listView.setItemChecked(key, true);
					}
				}
				crosswordListAdapter.setEditing(true);
				crosswordListAdapter.notifyDataSetChanged();
			}
		});
		
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False tells the framework the menu was not changed.
		return false;
	}
	
	private final String KEY_CHECKED_LIST_ITEMS = "key_checked_list_items";
	/**
	 * Null means no selection mode; the item click, long press and onSaveInstanceState all branch
	 * on it.
	 */
	private ActionMode actionMode = null;
	private boolean allChecked = false;
	/**
	 * Keys are list positions and values whether that row is checked; unchecked rows may stay as
	 * false entries.
	 */
	private SparseBooleanArrayParcelable checkedListItems;
	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean rval = false;
		switch(item.getItemId()){
			case R.id.select_all:
				// Each press flips the state, so the first checks every row and the next unchecks
				// them all.
				allChecked = !allChecked;
				for(int i = 0; i < crosswordListAdapter.getCount(); i++){
					listView.setItemChecked(i, allChecked);
					checkedListItems.put(i, allChecked);
				}
				rval = true;
				break;
				
			case R.id.delete:
				// Only true entries count, since unchecked rows can remain in the array as false.
				int count = 0;
				int size= checkedListItems.size();
				for(int i = 0; i < size; i++){
					int key= checkedListItems.keyAt(i);
					boolean value = checkedListItems.get(key);
					if(value)
						count++;
				}
				if(count == 0)
					toast(getString(R.string.toast_action_mode_select_at_least_one_game));
				else{
					confirmDelete();
				}
				rval = true;
				break;
		}
		return rval;
	}
	/**
	 * Also called from onCreate to rebuild the dialog; Yes deletes, clears the selection and
	 * refreshes the rows.
	 */
	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogTheme);
		builder.setMessage(R.string.dialog_title_are_you_sure);
		builder.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteSelected();
				checkedListItems.clear();
				crosswordListAdapter.notifyDataSetChanged();
			}
		});
		
		builder.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		deleteDialog = builder.create();
		deleteDialog.show();
	}
	
	/**
	 * Summaries are collected first and removed afterwards; removing while reading by position
	 * would shift later rows. For example, with rows 1 and 3 checked, removing row 1 first would
	 * move the old row 3 to position 2.
	 */
	private void deleteSelected(){
		List<Long> list = new ArrayList<Long>();
		List<CrosswordGameSummary> temp = new ArrayList<CrosswordGameSummary>();
		for(int i = 0; i < checkedListItems.size(); i++){
			int key=checkedListItems.keyAt(i);
			boolean value = checkedListItems.get(key);
			if(value){
				CrosswordGameSummary cgs = crosswordListAdapter.getList().get(key);
				temp.add(cgs);
				listView.setItemChecked(key, false);
			}
		}
		for(CrosswordGameSummary summary : temp){
			list.add(summary.id);
			crosswordListAdapter.getList().remove(summary);
		}
		deleteGames(list);
		
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Ending the mode unchecks every row and clears the saved positions, so a later mode
		// starts empty.
		actionMode = null;
		checkedListItems.clear();
		for(int i =0; i < crosswordListAdapter.getCount(); i++){
			listView.setItemChecked(i, false);
		}
		toolbar.setVisibility(View.VISIBLE);
		crosswordListAdapter.setEditing(false);
		crosswordListAdapter.notifyDataSetChanged();
		View actionMenu = findViewById(R.id.menu);
		actionMenu.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button_download:
			showDatePicker();
			break;
		case R.id.button_settings:
			Intent i = new Intent(this, PreferencesActivity.class);
            startActivity(i);
			break;
		case R.id.button_share:
			share();
			break;
		}
		// The floating menu collapses after any of its buttons is pressed.
		FloatingActionMenu fab= (FloatingActionMenu)findViewById(R.id.menu);
		fab.toggle(true);
	}
}
