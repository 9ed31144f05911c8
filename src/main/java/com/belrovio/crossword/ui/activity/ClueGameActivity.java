/*
 * Runs a crossword game in a clue-focused layout: a ToolbarClue view shows the current word, a
 * custom keyboard takes input, and the across and down clue lists are the two pages of a tabbed
 * ViewPager. List taps, page switches, arrow keys and clue stepping all act on the shared
 * gameBoard. After each, render redraws the toolbar and checks for success, and the matching list
 * adapter highlights and scrolls to the current clue. acrossSelection and downSelection remember
 * each list's highlighted index across page switches and are kept in the saved instance state. The
 * game is saved whenever the activity pauses.
 */
package com.belrovio.crossword.ui.activity;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.astuetz.PagerSlidingTabStrip;
import com.belrovio.crossword.R;
import com.belrovio.crossword.adapter.AnimatedListAdapter;
import com.belrovio.crossword.engine.game.Chronometer;
import com.belrovio.crossword.engine.game.Clue;
import com.belrovio.crossword.engine.game.Coordinate;
import com.belrovio.crossword.engine.game.CrossBoard;
import com.belrovio.crossword.engine.game.GameBoardEngine;
import com.belrovio.crossword.engine.game.Movement;
import com.belrovio.crossword.engine.game.ToolbarClue;
import com.belrovio.crossword.engine.game.Word;
import com.belrovio.crossword.util.Preferences;

public class ClueGameActivity extends GameActivity{
	
	/**
	 * Shows the current word; setBoard makes taps on it move the current letter within that word.
	 */
	private ToolbarClue toolbarClue;
	
	/**
	 * Lets scaleToFit run once, on the first window focus change rather than in onCreate.
	 */
	private boolean scaled = false;

	/** Across Direction objects **/
	private ListView acrossClueList;
	private AnimatedListAdapter acrossAnimationAdapter;
	/**
	 * Index into the across clue array of the highlighted across clue; viewPagerSelected reads it
	 * to find the down clue with the same number.
	 */
	private int acrossSelection;
	
	/** Down Direction objects **/
	private ListView downClueList;
	private AnimatedListAdapter downAnimationAdapter;
	/**
	 * Index into the down clue array of the highlighted down clue; the counterpart of
	 * acrossSelection.
	 */
	private int downSelection;
	
	/**
	 * Page 0 holds the across list and page 1 the down list; the page shown is kept in step with
	 * gameBoard's direction.
	 */
	private ViewPager viewPager;

	/** ViewPager Adapter for the clue list **/
	class ClueListPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Each page's key object is the list view itself, as returned by instantiateItem.
			return o == view;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return (position == 0 ? getResources().getString(R.string.clue_direction_across) : getResources().getString(R.string.clue_direction_down));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The lists come from the activity layout and are only attached to the pager container
			// here, not inflated.
			if(position == 0){
				container.addView(acrossClueList);
				return acrossClueList;
			}else{
				container.addView(downClueList);
				return downClueList;
			}

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the list without discarding it, so instantiateItem can add the same
			// instance again later.
			container.removeView((View) object);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id extra defaults to -1 when the starting intent carries none.
		gameDbId  = getIntent().getLongExtra("id", -1);
		// gameBoard is used directly here, so it must already hold the game; the chronometer
		// resumes from that game's saved elapsed time.
		chronometer = new Chronometer(gameBoard.getGame().getElapsedTime());
		game = gameBoard.getGame();
		chronometer.start();
		
		setContentView(R.layout.activity_clue);    	 
				
    	/** Initialize custom keyboard **/
    	keyboardView = (KeyboardView)findViewById(R.id.playKeyboard);
		Keyboard keyboard = new Keyboard(this, R.xml.keyboard); 		
		keyboardView.setKeyboard(keyboard);    
		setKeyboardListener();
		// Must follow setContentView because setBoard looks up the toolbar_clue view.
		setBoard();        
        
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setMenu();
		toolbar.setOnMenuItemClickListener(this);

		Clue[] acrossClues = gameBoard.getAcrossClues();
		Clue[] downClues = gameBoard.getDownClues();
		
		downClueList = (ListView) findViewById(R.id.downClueList);
		// The across list's parent is then emptied so both lists can be added as pager pages,
		// since Android rejects adding a view that still has a parent.
		acrossClueList = (ListView) findViewById(R.id.acrossClueList);
		((ViewGroup) acrossClueList.getParent()).removeAllViews();

		acrossAnimationAdapter = new AnimatedListAdapter(this, acrossClues);
		setAnimationAdapter(acrossClueList, acrossAnimationAdapter);

		downAnimationAdapter = new AnimatedListAdapter(this, downClues);
		setAnimationAdapter(downClueList, downAnimationAdapter);

		acrossClueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selects the tapped across clue on the board, and resets the toolbar's offset so
				// it shows the new word from its start.
				ClueGameActivity.gameBoard.selectClue(position, true);
				toolbarClue.setTranslate(0f, 0f);
				
				render(null);
				
				acrossAnimationAdapter.setCurrentClue(ClueGameActivity.gameBoard.getClue());
				acrossSelection = position;
				acrossAnimationAdapter.notifyDataSetChanged();
			}
		});

		downClueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap is ignored only when the board is already on the down direction at this
				// same clue; the across handler has no such check.
				if(ClueGameActivity.gameBoard.isAcross() || ClueGameActivity.gameBoard.getCurrentClueIndex() != position){
					ClueGameActivity.gameBoard.selectClue(position, false);
					toolbarClue.setTranslate(0f, 0f);

					render(null);
					
					downAnimationAdapter.setCurrentClue(ClueGameActivity.gameBoard.getClue());
					downSelection = position;
					downAnimationAdapter.notifyDataSetChanged();
				}
			}
		});		
		
		render(null);
                        
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		ClueListPagerAdapter adapter = new ClueListPagerAdapter();
		viewPager.setAdapter(adapter);
        
		// The current direction's list starts at the board's current clue, the other at its first
		// clue; a saved state then overrides them.
		acrossSelection = gameBoard.isAcross() ? gameBoard.getCurrentClueIndex() : 0;
		downSelection = gameBoard.isAcross() ? 0 : gameBoard.getCurrentClueIndex();
		
		if(savedInstanceState != null){
			// Restored indices replace both defaults, falling back to 0 when a key is missing.
			acrossSelection = savedInstanceState.getInt(KEY_ACROSS_SELECTION, 0);
			downSelection = savedInstanceState.getInt(KEY_DOWN_SELECTION, 0);
		}
		
		// Opens the tab that matches the board's current direction.
		viewPager.setCurrentItem(gameBoard.isAcross() ? 0 : 1);
        
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(viewPager);

		// Both indices are used directly as array positions in the clue arrays.
		acrossAnimationAdapter.setCurrentClue(acrossClues[acrossSelection]);
		downAnimationAdapter.setCurrentClue(downClues[downSelection]);
		acrossAnimationAdapter.notifyDataSetChanged();
		downAnimationAdapter.notifyDataSetChanged();

		// Added after the initial setCurrentItem, so opening on the down page does not run
		// viewPagerSelected. Later setCurrentItem calls that change the page do trigger it.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				viewPagerSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		animateKeyboard(keyboardView);
	}
	
	/**
	 * On a page switch, finds the clue in the new direction whose number matches the clue
	 * remembered for the old direction, or index 0 if none matches. Example: downSelection points
	 * to down clue 7 and across clue 7 is at index 4, so switching to page 0 selects across index
	 * 4. With no across 7, index 0 is used.
	 */
	private void viewPagerSelected(int position){
		try{
			if(position == 0){
				int index = 0;
				Clue[] newDir = gameBoard.getAcrossClues();
				Clue[] oldDir = gameBoard.getDownClues();

				for(int i=0; i < newDir.length ; i++){
					if(newDir[i].number == oldDir[downSelection].number){
						index = i;
						break;
					}
				}
				
				// Sets the board's clue and direction before the toolbar is redrawn for that word.
				gameBoard.selectClue(index, true);
				toolbarClue.setTranslate(0f, 0f);

				render(null);
				
				acrossSelection = index;
				acrossAnimationAdapter.setCurrentClue(newDir[index]);
				acrossAnimationAdapter.notifyDataSetChanged();
				acrossClueList.smoothScrollToPosition(index);
			}else{
				int index = 0;
				Clue[] newDir = gameBoard.getDownClues();
				Clue[] oldDir = gameBoard.getAcrossClues();
				
				for(int i=0; i < newDir.length ; i++){
					if(newDir[i].number == oldDir[acrossSelection].number){
						index = i;
						break;
					}
				}

				gameBoard.selectClue(index, false);
				toolbarClue.setTranslate(0f, 0f);

				render(null);
				
				downSelection = index;
				downAnimationAdapter.setCurrentClue(newDir[index]);
				downAnimationAdapter.notifyDataSetChanged();
				downClueList.smoothScrollToPosition(index);
			}
		}catch(Exception e){
			// Exceptions are printed and swallowed, so a failed switch leaves the page changed and
			// whatever state was already set.
			e.printStackTrace();
		}	
	}
	
	/**
	 * Bundle keys for the two list indices, used so the highlighted clues survive activity
	 * recreation.
	 */
	private final String KEY_ACROSS_SELECTION = "key_across_selection";
	private final String KEY_DOWN_SELECTION = "key_down_selection";		
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt(KEY_ACROSS_SELECTION, acrossSelection);
		outState.putInt(KEY_DOWN_SELECTION, downSelection);
	}	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if(!scaled){
			toolbarClue.scaleToFit();
			scaled = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the game every time the activity leaves the foreground.
		saveGameState(true);
	}	
	
    @Override
    protected void setMenu(){
        Menu menu = toolbar.getMenu();

        // Both preferences are read each time the menu is built, so the check marks reflect stored
        // values. The item ids added below are the ones matched in onMenuItemClick.
        showErrors = Preferences.getBooleanValue(this, Preferences.KEY_DISPLAY_ERRORS, false);
        usePen     = Preferences.getBooleanValue(this, Preferences.KEY_USE_PEN, false);

        menu.add(Menu.NONE, 1, 0, R.string.menu_label_show_errors).setIcon(R.drawable.ic_menu_display_errors).setCheckable(true).setChecked(showErrors);
        SubMenu reveal = menu.addSubMenu(Menu.NONE, 2, 0, R.string.menu_label_reveal).setIcon(R.drawable.ic_menu_reveal);
        
        reveal.add(Menu.NONE, 3,     0, R.string.menu_label_reveal_letter);
        reveal.add(Menu.NONE, 4,     0, R.string.menu_label_reveal_word);
		menu.add(Menu.NONE, 9, 0,  R.string.menu_label_use_pen).setIcon(R.drawable.ic_menu_pen).setCheckable(true).setChecked(usePen);
        menu.add(Menu.NONE, 7, 0, R.string.menu_label_info).setIcon(R.drawable.ic_menu_info);        
        menu.add(Menu.NONE, 8, 0,       R.string.menu_label_settings).setIcon(R.drawable.ic_menu_settings);
        menu.add(Menu.NONE, 12,  0,      R.string.menu_label_grid_view).setIcon(R.drawable.ic_menu_grid);
    }	
    
    @Override
    protected void onResume(){
        super.onResume();
        
        // Re-syncs the page and list highlight with the board's current clue when the activity
        // returns; with no current clue this step is skipped.
        Clue clue = gameBoard.getClue();

        if(clue != null){
        	if(gameBoard.isAcross()){
	        	viewPager.setCurrentItem(0);
				acrossAnimationAdapter.setCurrentClue(clue);
				acrossAnimationAdapter.notifyDataSetChanged();
				acrossClueList.smoothScrollToPosition(acrossAnimationAdapter.indexOf(clue));
        	}else{
	        	viewPager.setCurrentItem(1);
				downAnimationAdapter.setCurrentClue(clue);
				downAnimationAdapter.notifyDataSetChanged();
				downClueList.smoothScrollToPosition(downAnimationAdapter.indexOf(clue));
        	}        	
        }
        
        // Applied on every resume, after the list sync.
        gameBoard.setMovementType(Movement.STOP_AT_THE_END);
    }    
    
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled = false;
		
        switch(item.getItemId()){
        	case 9: // use pen
        		usePen = !usePen;
        		item.setChecked(usePen);
        		Preferences.setBooleanValue(this, Preferences.KEY_USE_PEN, usePen);
        		resumeGame();
        		handled = true;
        		break;        		
	        case 12: // grid view
	        	// Grid view just finishes this activity, returning to the activity below it in the
	        	// back stack.
	        	finish();        	
	        	handled = true;
	        	break;
	        case 7: // info
	            createInfoDialog();
	        	handled = true;
	            break;
	        case 8: // settings
	            Intent intent = new Intent(this, PreferencesActivity.class);
	            startActivity(intent);
	        	handled = true;
	            break;
	        case 3: // reveal letter
	            gameBoard.revealLetter();
	        	render();
	        	handled = true;
	        	break;
	        case 4: // reveal word
	        	// Reveal word only calls displayAd; no reveal happens in this method.
	        	displayAd();
	        	handled = true;
	        	break;
	        case 1: // show errors
	        	showErrors = !showErrors;
	        	// The board is updated before render so the redraw shows or hides errors.
	        	gameBoard.setShowErrors(showErrors);	        	
	        	item.setChecked(showErrors);	        	
	        	Preferences.setBooleanValue(this, Preferences.KEY_DISPLAY_ERRORS, showErrors);
	        	render();
	        	handled = true;
	        	break;			           
        }		
		
		// False for ids not matched above, such as 2, the reveal submenu parent.
		return handled;
	}   
	
	@Override
	protected void render(){
		render(null);
	}
	
	@Override
	protected void render(Word word){
		toolbarClue.drawBitmap();
		checkSuccess();
	}
	
	@Override
	protected void switchDirection(){
		// Turning the pager after the base switch fires viewPagerSelected when the page changes.
		// That selects the same-numbered clue in the new direction.
		super.switchDirection();
		
        if(gameBoard.isAcross()){
        	viewPager.setCurrentItem(0);
		}else{
        	viewPager.setCurrentItem(1);
		}		
    }	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// The base class handles the key first; for arrow keys the page and list are then brought
		// in line with the board's direction and clue.
		boolean result = super.onKeyUp(keyCode, event);
		
		/** If direction is changed through direction keys **/
		switch(keyCode){
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
				if(gameBoard.isAcross()){
					viewPager.setCurrentItem(0);
				}else{
					viewPager.setCurrentItem(1);
				}
				
				updateListSelection(gameBoard.getClue());				
				break;
		}
		
		return result;
	}	
	
	@Override
	protected void selectNextClue(){
        super.selectNextClue();

        Clue clue = gameBoard.getClue();
    	
        updateListSelection(clue);
	}	
	
	@Override
	protected void selectPreviousClue(){
        super.selectPreviousClue();

        Clue clue = gameBoard.getClue();
    	
        updateListSelection(clue);
	}

	/**
	 * The across list is updated only when the board is across and page 0 is shown. Every other
	 * case, including across on page 1, updates the down list.
	 */
	private void updateListSelection(Clue clue){
    	if(gameBoard.isAcross() && viewPager.getCurrentItem() == 0){
			acrossAnimationAdapter.setCurrentClue(clue);
			acrossAnimationAdapter.notifyDataSetChanged();
			acrossClueList.smoothScrollToPosition(acrossAnimationAdapter.indexOf(clue));
    	}else{			
			downAnimationAdapter.setCurrentClue(clue);
			downAnimationAdapter.notifyDataSetChanged();
			downClueList.smoothScrollToPosition(downAnimationAdapter.indexOf(clue));
    	}		
	}
	
	@Override
	protected void setBoard(){
		gameBoardRenderer = new GameBoardEngine(gameBoard, this, true);
		toolbarClue = (ToolbarClue)findViewById(R.id.toolbar_clue);
		
		toolbarClue.setOnClickListener(new CrossBoard.OnClickListener(){
			@Override
			public void onClick(Coordinate pos){
				if(pos != null){
					// pos.across is taken as the tapped tile's position within the current word,
					// whatever the direction.
					Word word = gameBoard.getCurrentWord();
					int across = word.offset.across;
					int down = word.offset.down;
					
					int tileX = pos.across;
									
					if(tileX < word.length){
						// The direction comes from the shown page, not the board. Example: word
						// offset (3,5), length 4, tapping tile 2 on page 1 gives (3,7); tiles at
						// or past the length are ignored.
						if(viewPager.getCurrentItem() == 0){
							across += tileX;
						}else{
							down += tileX;
						}
						
						Coordinate newPos = new Coordinate(across, down);
						
						// Tapping the current letter again skips the render.
						if(!newPos.equals(gameBoard.getCurrentLetter())){
							gameBoard.setCurrentLetter(newPos);
							render(null);
						}
					}				
				}
			}
		});
	}	
	
}
