/*
 * Lets the player pick a bike and a road map, each shown one row at a time and cycled by arrow
 * taps or horizontal flings, then start the game or leave. When a row is switched in, createBitmap
 * decides whether that item is locked. A locked item gets a buy badge drawn over it and can be
 * bought by tapping it, which spends cash kept in the "RushHour" preferences. Play saves the
 * chosen ids and bike stats, then starts RushHourGame after a short delay while the panels slide
 * out. The current indices, the locked flags and mbIgnoreTouch are shared by the click handlers,
 * the fling handler and the animation listeners.
 */
package com.valnevel.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.valnevel.R;
import com.valnevel.game.RushHourGame;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Both listener interfaces are implemented here: onTouch receives touches on the two selection
 * tables and feeds them to the gesture detector, whose onFling callback then switches rows.
 */
public class RushHourMapSelection extends Activity implements
		GestureDetector.OnGestureListener, View.OnTouchListener {

	/**
	 * Thresholds in pixels and pixels per second. onFling accepts a swipe when horizontal travel
	 * exceeds 120, vertical drift is at most 250 and horizontal speed exceeds 200; a 150 px
	 * leftward drag at 300 px/s with 40 px drift counts.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * One detector serves both tables; onTouch sets mbBikeAnimation before passing it events, so
	 * onFling knows which list to move.
	 */
	private GestureDetector mGestureDetector;

	TextView mCash;
	TextView mCashAvailableText;
	ImageButton mPlay;
	ImageButton mSkip;
	TableLayout mMapSelectionTableLayout;
	RelativeLayout mLoading;
	TableLayout mBikeSelectionTableLayout;
	LinearLayout mCurrentCashLayout;
	LinearLayout mGameSelectionLayout;
	RelativeLayout mBikeSelectionLayout;
	RelativeLayout mMapSelectionLayout;
	ImageView mBikeLeftArrow;
	ImageView mBikeRightArrow;
	ImageView mMapLeftArrow;
	ImageView mMapRightArrow;
	TableRow mSmallTownlayout;
	TableRow mBricksLayout;
	TableRow mJungleLayout;
	TableRow mRedBikeLayout;
	TableRow mBlueBikeLayout;
	TableRow mYellowBikeLayout;
	TableRow mWhiteBikeLayout;

	ImageView mRedbike;
	ImageView mBlueBike;
	ImageView mWhiteBike;
	ImageView mYellowBike;

	ImageView mSmallTown;
	ImageView mBricks;
	ImageView mJungle;

	Typeface mTypeface;

	/**
	 * Decoded once in onCreate and used only for their width, height and config, as the canvas
	 * size for locked-item overlays.
	 */
	Bitmap mBikeBitmap;
	Bitmap mMapBitmap;

	Animation mAnimationLeftIn;
	Animation mAnimationLeftOut;

	Animation mAnimationRightIn;
	Animation mAnimationRightOut;

	/**
	 * Parallel lists: the row at index i in mBikeList belongs to the id at index i in mBikeIdList,
	 * and the same holds for the map lists. Ids are what get stored in preferences, while indices
	 * are what the views use.
	 */
	ArrayList<TableRow> mBikeList;
	ArrayList<TableRow> mMapList;

	ArrayList<Integer> mBikeIdList;
	ArrayList<Integer> mMapIdList;

	/**
	 * Holds the highest index rather than the count, so 3 for four bikes and 2 for three maps.
	 */
	int miTotalNoOfBikes;
	int miTotalNoOfMaps;
	/**
	 * Valid range is 0 to list size minus one. startMapAnimation updates these, and saving and
	 * analytics read them.
	 */
	int miCurrentVisibleMapIndex;
	int miCurrentVisibleBikeIndex;

	/**
	 * Describe only the currently visible bike and map. createBitmap sets them on each switch and
	 * a purchase clears them. Both start false, so the rows restored in onCreate count as unlocked
	 * until a switch happens.
	 */
	boolean mbBikeLocked = false;
	boolean mbMapLocked = false;
	/**
	 * True means the next window focus gain plays the entrance slide. navigationAnimation(true)
	 * clears it, and Play and Skip set it again so the panels slide back in on return.
	 */
	boolean mbStartanimation = true;
	boolean mbBikeAnimation = false;
	/**
	 * mlCash is reloaded from preferences on every resume; mlCost is set by the click handler just
	 * before isEnoughCashAvailable and buy read it.
	 */
	long mlCash;
	long mlCost;

	/**
	 * Text compared, ignoring case, with an item image's tag to treat that item as free.
	 */
	String mFree;
	Handler mHandler;
	MobclixFullScreenAdView adViewMobclix = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before any findViewById below, which would otherwise return null.
		setContentView(R.layout.selectionscreen);

		// This constructor uses the activity itself as the gesture listener, so the onDown and
		// onFling methods below receive the callbacks.
		mGestureDetector = new GestureDetector(this);

		mTypeface = Typeface.createFromAsset(this.getAssets(),
				"font/lucidacalligraphyitalic.ttf");

		mCurrentCashLayout = (LinearLayout) findViewById(R.id.currentcash);
		mGameSelectionLayout = (LinearLayout) findViewById(R.id.gameselection);

		mBikeSelectionLayout = (RelativeLayout) findViewById(R.id.bikeselection);
		mMapSelectionLayout = (RelativeLayout) findViewById(R.id.mapselection);

		mLoading = (RelativeLayout) findViewById(R.id.selectionloading);

		mCashAvailableText = (TextView) findViewById(R.id.mapscreencashavailable);
		mCash = (TextView) findViewById(R.id.mapscreencash);

		mCashAvailableText.setTypeface(mTypeface);
		mCash.setTypeface(mTypeface);

		mPlay = (ImageButton) findViewById(R.id.selectionplay);
		mSkip = (ImageButton) findViewById(R.id.selectionskip);

		// The fields are wired crosswise to their ids, but the click switch goes by view id. A tap
		// on bikearrowleft or maparrowleft moves to the next row, and a tap on bikearrowright or
		// maparrowright moves to the previous one.
		mBikeLeftArrow = (ImageView) findViewById(R.id.bikearrowright);
		mBikeRightArrow = (ImageView) findViewById(R.id.bikearrowleft);
		mMapLeftArrow = (ImageView) findViewById(R.id.maparrowright);
		mMapRightArrow = (ImageView) findViewById(R.id.maparrowleft);

		mRedbike = (ImageView) findViewById(R.id.bikered);
		mBlueBike = (ImageView) findViewById(R.id.bikeblue);
		mYellowBike = (ImageView) findViewById(R.id.bikeyellow);
		mWhiteBike = (ImageView) findViewById(R.id.bikewhite);

		mSmallTown = (ImageView) findViewById(R.id.mapsmalltown);
		mBricks = (ImageView) findViewById(R.id.mapsmalltownbricks);
		mJungle = (ImageView) findViewById(R.id.mapjungle);

		mBikeSelectionTableLayout = (TableLayout) findViewById(R.id.bikeselectionlayout);
		mMapSelectionTableLayout = (TableLayout) findViewById(R.id.mapselectionlayout);

		mRedBikeLayout = (TableRow) findViewById(R.id.bikeredlayout);
		mBlueBikeLayout = (TableRow) findViewById(R.id.bikebluelayout);
		mYellowBikeLayout = (TableRow) findViewById(R.id.bikeyellowlayout);
		mWhiteBikeLayout = (TableRow) findViewById(R.id.bikewhitelayout);

		mSmallTownlayout = (TableRow) findViewById(R.id.mapsmalltownlayout);
		mBricksLayout = (TableRow) findViewById(R.id.mapbrickslayout);
		mJungleLayout = (TableRow) findViewById(R.id.mapjunglelayout);

		// Only these two tables feed the gesture detector, so flings elsewhere on the screen
		// switch nothing.
		mBikeSelectionTableLayout.setOnTouchListener(this);
		mMapSelectionTableLayout.setOnTouchListener(this);

		// Each view gets its own listener instance, but all of them share one switch on the view
		// id.
		mPlay.setOnClickListener(new ButtonClickListener());
		mSkip.setOnClickListener(new ButtonClickListener());
		mBikeLeftArrow.setOnClickListener(new ButtonClickListener());
		mBikeRightArrow.setOnClickListener(new ButtonClickListener());
		mMapLeftArrow.setOnClickListener(new ButtonClickListener());
		mMapRightArrow.setOnClickListener(new ButtonClickListener());

		mBlueBike.setOnClickListener(new ButtonClickListener());
		mYellowBike.setOnClickListener(new ButtonClickListener());
		mWhiteBike.setOnClickListener(new ButtonClickListener());

		mBricks.setOnClickListener(new ButtonClickListener());
		mJungle.setOnClickListener(new ButtonClickListener());

		mBikeBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bike);
		mMapBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.mapgrass);

		/*
		 * Animation for incoming layout from left
		 */
		mAnimationLeftIn = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mAnimationLeftIn.setDuration(1000);

		mAnimationLeftIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				mbIgnoreTouch = true;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mbIgnoreTouch = false;
			}
		});

		/*
		 * Animation for incoming layout from right
		 */
		mAnimationRightIn = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mAnimationRightIn.setDuration(1000);

		mAnimationRightIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				mbIgnoreTouch = true;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mbIgnoreTouch = false;
			}
		});

		/*
		 * Animation to move out the current layout to left
		 */
		mAnimationLeftOut = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mAnimationLeftOut.setDuration(1000);

		mAnimationLeftOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				mbIgnoreTouch = true;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mbIgnoreTouch = false;
			}
		});

		/*
		 * Animation to move out the current layout to right,
		 */
		mAnimationRightOut = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mAnimationRightOut.setDuration(1000);

		mAnimationRightOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				mbIgnoreTouch = true;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mbIgnoreTouch = false;
			}

		});

		// Insertion order defines the cycle order for arrows and flings, and it keeps each row
		// aligned with its id.
		mBikeList = new ArrayList<TableRow>();
		mBikeIdList = new ArrayList<Integer>();

		mBikeList.add(mRedBikeLayout);
		mBikeIdList.add(RushHourConstant.ksmiIMAGE_BIKE_RED);

		mBikeList.add(mBlueBikeLayout);
		mBikeIdList.add(RushHourConstant.ksmiIMAGE_BIKE_BLUE);

		mBikeList.add(mYellowBikeLayout);
		mBikeIdList.add(RushHourConstant.ksmiIMAGE_BIKE_YELLOW);

		mBikeList.add(mWhiteBikeLayout);
		mBikeIdList.add(RushHourConstant.ksmiIMAGE_BIKE_WHITE);

		miTotalNoOfBikes = mBikeList.size() - 1;

		mMapList = new ArrayList<TableRow>();
		mMapIdList = new ArrayList<Integer>();

		mMapList.add(mSmallTownlayout);
		mMapIdList.add(RushHourConstant.ksmiIMAGE_ROADMAP_GRASS);

		mMapList.add(mBricksLayout);
		mMapIdList.add(RushHourConstant.ksmiIMAGE_ROADMAP_BRICKS);

		mMapList.add(mJungleLayout);
		mMapIdList.add(RushHourConstant.ksmiIMAGE_ROADMAP_JUNGLE);

		miTotalNoOfMaps = mMapList.size() - 1;
		mFree = getString(R.string.free);

		attachAdMob();

		// Gettting the previous selected settings and loading its layout.
		SharedPreferences pref = getSharedPreferences("RushHour",
				0);
		miCurrentVisibleMapIndex = mMapIdList.indexOf(pref.getInt(
				"RushHourRoadMap", RushHourConstant.ksmiIMAGE_ROADMAP_GRASS));
		miCurrentVisibleBikeIndex = mBikeIdList.indexOf(pref.getInt(
				"RushHourBikeColor", RushHourConstant.ksmiIMAGE_BIKE_RED));

		// Only the row at the restored index is made visible here.
		mMapList.get(miCurrentVisibleMapIndex).setVisibility(View.VISIBLE);
		mBikeList.get(miCurrentVisibleBikeIndex).setVisibility(View.VISIBLE);
		
		// Full screen ad from Mobclix
		adViewMobclix = new MobclixFullScreenAdView(RushHourMapSelection.this);
		adViewMobclix.requestAndDisplayAd();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reread on every resume so cash earned in the game shows on return; it defaults to 0 when
		// nothing is stored.
		mlCash = getSharedPreferences("RushHour", 0).getLong(
				"cash", 0);
		mCash.setText(" $ " + Long.toString(mlCash));
		mLoading.setVisibility(View.GONE);
		
		// The sound helper is built only while its static pool is null. The menu music started
		// here is stopped in onPause, so it plays only while this screen is in the foreground.
		if (RushHourSound.mSoundPool == null) {
			new RushHourSound(getApplicationContext());
		}
		RushHourSound.playBackgroungMusic(RushHourConstant.ksmiMENU_BACKGROUND_SOUND,
				RushHourMapSelection.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		RushHourSound.stopBackgroundMusic();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The entrance plays on the first focus gain and again only after Play or Skip has set
		// mbStartanimation; other focus gains in between replay nothing.
		if (hasFocus && mbStartanimation) {
			navigationAnimation(hasFocus);
			setVisibility(hasFocus);
		}
	}

	@Override
	protected void onStart() {
		// The analytics session is tied to onStart and onStop, so it spans exactly the time the
		// screen is visible.
		super.onStart();
		// Start the session
		FlurryAgent.onStartSession(this,
				"YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	
	private void attachAdMob() {

	}

	/**
	 * With true, the cash and map panels slide in from the left and the game and bike panels from
	 * the right, and the entrance flag is cleared. With false, each panel slides out the way it
	 * came in. Each Animation object is shared by two views.
	 */
	private void navigationAnimation(boolean hasFocus) {

		if (hasFocus) {
			mCurrentCashLayout.startAnimation(mAnimationLeftIn);
			mGameSelectionLayout.startAnimation(mAnimationRightIn);
			mBikeSelectionLayout.startAnimation(mAnimationRightIn);
			mMapSelectionLayout.startAnimation(mAnimationLeftIn);
			mbStartanimation = false;
		} else {
			mCurrentCashLayout.startAnimation(mAnimationLeftOut);
			mGameSelectionLayout.startAnimation(mAnimationRightOut);
			mBikeSelectionLayout.startAnimation(mAnimationRightOut);
			mMapSelectionLayout.startAnimation(mAnimationLeftOut);
		}

	}

	/**
	 * Outgoing panels become INVISIBLE rather than GONE, so they keep their layout space for the
	 * next entrance.
	 */
	private void setVisibility(boolean visibility) {
		if (visibility) {
			mCurrentCashLayout.setVisibility(View.VISIBLE);
			mGameSelectionLayout.setVisibility(View.VISIBLE);
			mBikeSelectionLayout.setVisibility(View.VISIBLE);
			mMapSelectionLayout.setVisibility(View.VISIBLE);
		} else {
			mCurrentCashLayout.setVisibility(View.INVISIBLE);
			mGameSelectionLayout.setVisibility(View.INVISIBLE);
			mBikeSelectionLayout.setVisibility(View.INVISIBLE);
			mMapSelectionLayout.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Decides whether the item shown in this row is locked. It is free when the image tag equals
	 * mFree or when preferences hold true under the row's tag, which is the key buy writes. A
	 * locked item's image is replaced by a composite with the buy badge centred on it, and the
	 * locked flag for that kind of item is set.
	 */
	void createBitmap(TableRow mapTableRow, boolean bikeTableRow) {
		ImageView image = (ImageView) mapTableRow.getChildAt(0);

		// Checking the availability of bike/map
		if (image.getTag().toString().equalsIgnoreCase(mFree)
				|| getSharedPreferences("RushHour", 0)
						.getBoolean(mapTableRow.getTag().toString(), false)) {
			if (bikeTableRow) {
				mbBikeLocked = false;
			} else {
				mbMapLocked = false;
			}
		}

		// Create the bitmap for locked bike/map.
		else {
			// Assumes the image holds a BitmapDrawable. After an earlier visit this is the
			// previous composite, so the badge is drawn again onto that.
			Bitmap baseBitmap = ((BitmapDrawable) (image.getDrawable()))
					.getBitmap();
			Bitmap finalBitmap;

			if (bikeTableRow) {
				finalBitmap = Bitmap.createBitmap(mBikeBitmap.getWidth(),
						mBikeBitmap.getHeight(), mBikeBitmap.getConfig());
			} else {
				finalBitmap = Bitmap.createBitmap(mMapBitmap.getWidth(),
						mMapBitmap.getHeight(), mMapBitmap.getConfig());
			}

			Bitmap buyBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.buy);
			// The canvas is sized from the reference bitmap. The badge offset is half the
			// reference size minus half the badge size in integer maths: a 200 px width and an 80
			// px badge give x = 100 - 40 = 60.
			Canvas canvas = new Canvas(finalBitmap);
			canvas.drawBitmap(baseBitmap, 0, 0, null);
			if (bikeTableRow) {
				canvas.drawBitmap(buyBitmap,
						(mBikeBitmap.getWidth() / 2) - (buyBitmap.getWidth())
								/ 2,
						(mBikeBitmap.getHeight() / 2) - buyBitmap.getHeight()
								/ 2, null);
			} else {
				canvas.drawBitmap(buyBitmap,
						(mMapBitmap.getWidth() / 2) - (buyBitmap.getWidth())
								/ 2,
						(mMapBitmap.getHeight() / 2) - buyBitmap.getHeight()
								/ 2, null);
			}
			image.setImageBitmap(finalBitmap);
			// The badge pixels are already copied into finalBitmap, so the decoded badge can be
			// released.
			buyBitmap.recycle(); // Freeing the memory

			if (bikeTableRow) {
				mbBikeLocked = true;
			} else {
				mbMapLocked = true;
			}
		}
	}

	/**
	 * Hides the current row and shows the next one (mode true) or the previous one (mode false),
	 * wrapping at both ends. It stores the new index in the matching field and rechecks the lock
	 * state of the row now shown.
	 */
	void startMapAnimation(boolean mode, ArrayList<TableRow> mapTableRowList,
			int miCurrentTableRowIndex, boolean bikeTableRow) {
		TableRow layoutToBeVisible, layoutToBeHidden;
		// Starts as the last index, which is the wrap target when going back from 0; every other
		// branch overwrites it.
		int miIndex = mapTableRowList.size() - 1;

		// Next Index
		if (mode) {
			// Going forward from the last row wraps to the first: with three maps, index 2 goes to
			// 0.
			if (miCurrentTableRowIndex == miIndex) {
				layoutToBeHidden = mapTableRowList.get(miIndex);
				layoutToBeHidden.startAnimation(mAnimationLeftOut);
				layoutToBeHidden.setVisibility(View.GONE);
				layoutToBeVisible = mapTableRowList.get(0);
				layoutToBeVisible.startAnimation(mAnimationRightIn);
				layoutToBeVisible.setVisibility(View.VISIBLE);
				miIndex = 0;
			} else {
				layoutToBeHidden = mapTableRowList
						.get(miCurrentTableRowIndex);
				layoutToBeHidden.startAnimation(mAnimationLeftOut);
				layoutToBeHidden.setVisibility(View.GONE);
				miIndex = miCurrentTableRowIndex + 1;
				layoutToBeVisible = mapTableRowList.get(miIndex);
				layoutToBeVisible.startAnimation(mAnimationRightIn);
				layoutToBeVisible.setVisibility(View.VISIBLE);
			}
		}

		// Previous Index
		else {
			// Going back from the first row wraps to the last: with three maps, index 0 goes to 2
			// through the initial miIndex.
			if (miCurrentTableRowIndex == 0) {
				layoutToBeHidden = mapTableRowList
						.get(miCurrentTableRowIndex);
				layoutToBeHidden.startAnimation(mAnimationRightOut);
				layoutToBeHidden.setVisibility(View.GONE);
				layoutToBeVisible = mapTableRowList.get(miIndex);
				layoutToBeVisible.startAnimation(mAnimationLeftIn);
				layoutToBeVisible.setVisibility(View.VISIBLE);
			} else {
				layoutToBeHidden = mapTableRowList
						.get(miCurrentTableRowIndex);
				layoutToBeHidden.startAnimation(mAnimationRightOut);
				layoutToBeHidden.setVisibility(View.GONE);
				miIndex = miCurrentTableRowIndex - 1;
				layoutToBeVisible = mapTableRowList.get(miIndex);
				layoutToBeVisible.startAnimation(mAnimationLeftIn);
				layoutToBeVisible.setVisibility(View.VISIBLE);
			}
		}

		// The index arrives by value, so writing it back to the field is the only way the move
		// persists.
		if (bikeTableRow) {
			miCurrentVisibleBikeIndex = miIndex;
		} else {
			miCurrentVisibleMapIndex = miIndex;
		}

		// Recomputes only the locked flag for the kind of item just switched; the other flag keeps
		// its value.
		createBitmap(layoutToBeVisible, bikeTableRow);
	}

	/**
	 * Stores ids rather than indices, so onCreate can map them back with indexOf. commit is
	 * synchronous, so the values are written before the delayed game start.
	 */
	void saveGameOptionInPrefference() {

		// Save the current game selection in shared preference
		float topSpeed = getSpeedParameters(0);
		float accleration = getSpeedParameters(1);

		SharedPreferences gamePrefference = getSharedPreferences(
				"RushHour", 0);
		SharedPreferences.Editor gameEditor = gamePrefference.edit();
		gameEditor.putInt("RushHourRoadMap",
				mMapIdList.get(miCurrentVisibleMapIndex));
		gameEditor.putInt("RushHourBikeColor",
				mBikeIdList.get(miCurrentVisibleBikeIndex));
		gameEditor.putFloat("RushHourBikeTopSpeed",
				topSpeed);
		gameEditor.putFloat("RushHourBikeAccleration",
				accleration);

		gameEditor.commit();
	}

	/**
	 * Child 1 of the visible bike row is a LinearLayout whose tag names a view id in the
	 * "com.valnevel" package. That view is looked up again, and its child image at the given index
	 * holds a float in its tag. A tag that is not a number throws NumberFormatException.
	 */
	private float getSpeedParameters(int index) {
		// Get the current visible Layout
		LinearLayout innerLayout = (LinearLayout) (mBikeList
				.get(miCurrentVisibleBikeIndex).getChildAt(1));

		// Gets the top speed and accleration of the bike.
		int id = getResources().getIdentifier(
				innerLayout.getTag().toString(), "id", "com.valnevel");
		innerLayout = (LinearLayout) findViewById(id);

		return Float.parseFloat(((ImageView) (innerLayout.getChildAt(index)))
				.getTag().toString());
	}

	/**
	 * The bike is checked first, so when both items are locked only the bike message appears. It
	 * returns true whenever Play must be refused.
	 */
	private boolean isLockedItemSelected() {
		if (mbBikeLocked) {
			createToast(getString(R.string.bikelocked));
		} else if (mbMapLocked) {
			createToast(getString(R.string.maplocked));
		} else {
			return false;
		}
		return true;
	}

	private boolean isEnoughCashAvailable() {
		// Equal amounts pass: 1000 cash covers a cost of 1000.
		if (mlCash < mlCost) {
			createToast(getString(R.string.earncash));
			return false;
		}
		return true;
	}

	/**
	 * The caller must have checked the cash first. Cash is reduced by mlCost, so 1200 with a cost
	 * of 1000 leaves 200. Marking the row's tag key true makes createBitmap treat the item as free
	 * from then on.
	 */
	private void buy(int id) {
		View view = findViewById(id);
		TableRow parentView = (TableRow) view.getParent();
		mlCash -= mlCost;
		SharedPreferences gamePrefference = getSharedPreferences(
				"RushHour", 0);
		SharedPreferences.Editor gameEditor = gamePrefference.edit();
		gameEditor.putBoolean(parentView.getTag().toString(), true);
		gameEditor.putLong("cash", mlCash);
		gameEditor.commit();
		mCash.setText(" $ " + Long.toString(mlCash));

	}

	/**
	 * Inflates the custom toast layout so the message uses the screen's script font instead of the
	 * default toast style.
	 */
	private void createToast(String message) {
		LayoutInflater mInflater = getLayoutInflater();
		View mLayout = mInflater.inflate(R.layout.toast,
				(ViewGroup) findViewById(R.id.toast_layout));

		TextView text = (TextView) mLayout.findViewById(R.id.toast_text);
		text.setTypeface(mTypeface);
		text.setText(message);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);

		toast.setView(mLayout);
		toast.show();
	}

	/**
	 * Logs the visible bike and map as list indices, not the resource ids that get saved.
	 */
	void sendFlurryEvent() {
		HashMap<String, String> flurryEventParameter = new HashMap<String, String>();
		flurryEventParameter.put(getString(R.string.flurrybike),
				Integer.toString(miCurrentVisibleBikeIndex));
		flurryEventParameter.put(getString(R.string.flurrymap),
				Integer.toString(miCurrentVisibleMapIndex));

		FlurryAgent.onEvent(getString(R.string.flurryselection),
				flurryEventParameter);
	}

	class ButtonClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {

			// Only a hint to the runtime. It runs before every click, including the arrow taps
			// that decode new bitmaps.
			Runtime.getRuntime().gc(); // Suggesting garbage collector.

			RushHourSound.playBackgroungMusic(RushHourConstant.ksmiBUTTON_CLICK_SOUND,
					getApplicationContext());
			switch (view.getId()) {

			case R.id.bikearrowleft:
				startMapAnimation(true, mBikeList, miCurrentVisibleBikeIndex,
						true);
				break;
			case R.id.bikearrowright:
				startMapAnimation(false, mBikeList, miCurrentVisibleBikeIndex,
						true);
				break;

			// Bike Selection Event Listener
			case R.id.bikered:
				if (mbBikeLocked) {
					mlCost = Long.parseLong(getString(R.string.cost0));
				}
				break;
			// A tap on a locked bike sets its price, and if the cash suffices it buys the bike and
			// swaps the badged composite for the plain image. When cash is short,
			// isEnoughCashAvailable shows a toast and nothing else changes.
			case R.id.bikeblue:
				if (mbBikeLocked) {
					mlCost = Long.parseLong(getString(R.string.cost1000));
					if (isEnoughCashAvailable()) {
						buy(mBlueBike.getId());
						mbBikeLocked = false;
						mBlueBike
								.setImageDrawable(new BitmapDrawable(
										BitmapFactory.decodeResource(
												getResources(),
												R.drawable.bikeblue)));
					}
				}
				break;
			case R.id.bikeyellow:
				if (mbBikeLocked) {
					mlCost = Long.parseLong(getString(R.string.cost1000));
					if (isEnoughCashAvailable()) {
						buy(mYellowBike.getId());
						mbBikeLocked = false;
						mYellowBike.setImageDrawable(new BitmapDrawable(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.bikeyellow)));
					}
				}
				break;
			case R.id.bikewhite:
				if (mbBikeLocked) {
					mlCost = Long.parseLong(getString(R.string.cost1500));
					if (isEnoughCashAvailable()) {
						buy(mWhiteBike.getId());
						mbBikeLocked = false;
						mWhiteBike.setImageDrawable(new BitmapDrawable(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.bikewhite)));
					}
				}
				break;

			// Map Selection Event Listener
			case R.id.maparrowleft:
				startMapAnimation(true, mMapList, miCurrentVisibleMapIndex,
						false);
				break;
			case R.id.maparrowright:
				startMapAnimation(false, mMapList, miCurrentVisibleMapIndex,
						false);
				break;

			case R.id.mapsmalltown:
				if (mbMapLocked) {
					mlCost = Long.parseLong(getString(R.string.cost0));
				}
				break;
			// Same purchase flow as the bikes, but for the visible map and with the map lock flag.
			case R.id.mapsmalltownbricks:
				if (mbMapLocked) {
					mlCost = Long.parseLong(getString(R.string.cost800));
					if (isEnoughCashAvailable()) {
						buy(mBricks.getId());
						mbMapLocked = false;
						mBricks.setImageDrawable(new BitmapDrawable(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.mapbricks)));
					}
				}
				break;

			case R.id.mapjungle:
				if (mbMapLocked) {
					mlCost = Long.parseLong(getString(R.string.cost1500));
					if (isEnoughCashAvailable()) {
						buy(mJungle.getId());
						mbMapLocked = false;
						mJungle.setImageDrawable(new BitmapDrawable(
								BitmapFactory
										.decodeResource(getResources(),
												R.drawable.mapjungle)));
					}
				}
				break;

			// Play/Skip Event Listner
			case R.id.selectionplay:
				// A locked selection only shows a toast. Otherwise the selection is saved and
				// logged before the exit slide starts.
				if (!isLockedItemSelected()) {

					saveGameOptionInPrefference();
					sendFlurryEvent();

					// Created on the UI thread, so handleMessage runs there. What value 2 is the
					// only message sent.
					Handler intentHandler = new Handler() {

						@Override
						public void handleMessage(Message intentMessage) {
							if (intentMessage.what == 2) {
								startActivity(new Intent(
										RushHourMapSelection.this,
										RushHourGame.class));
							}
						}

					};

					// The game starts after 700 ms, before the one-second slide-out ends.
					// Resetting mbStartanimation makes the panels slide back in when this screen
					// regains focus.
					intentHandler.sendEmptyMessageDelayed(2, 700);
					navigationAnimation(false);
					setVisibility(false);
					mbStartanimation = true;
				}
				break;

			case R.id.selectionskip:
				Handler skipHandler = new Handler() {

					@Override
					public void handleMessage(Message skipMessage) {
						if (skipMessage.what == 2) {
							finish();
						}
					}

				};

				// Finishes after 1000 ms, the same length as the slide-out, so the panels have
				// left before the screen closes.
				skipHandler.sendEmptyMessageDelayed(2, 1000);
				navigationAnimation(false);
				setVisibility(false);
				mbStartanimation = true;
				break;
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down makes the detector keep receiving the gesture, which onFling
		// needs.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Mostly vertical flings are rejected. A leftward swipe moves to the next row and a
		// rightward one to the previous row, in whichever table was touched last: e1.x = 400 and
		// e2.x = 250 give 150 > 120, so the next row. Any exception is printed and swallowed, and
		// false is always returned.
		try {
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// right to left swipe
				if (mbBikeAnimation) {
					startMapAnimation(true, mBikeList, miCurrentVisibleBikeIndex,
							true);
				} else {
					startMapAnimation(true, mMapList, miCurrentVisibleMapIndex,
							false);
				}
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// left to right swipe
				if (mbBikeAnimation){
					startMapAnimation(false, mBikeList, miCurrentVisibleBikeIndex,
							true);
				} else {
					startMapAnimation(false, mMapList, miCurrentVisibleMapIndex,
							false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bTouchHandled = false;
		// Records which table is being touched so onFling moves the right list; touches on any
		// other view are not handled.
		switch(v.getId()){
		case R.id.bikeselectionlayout:
			mbBikeAnimation = true;
			bTouchHandled = mGestureDetector.onTouchEvent(event);
			break;
		case R.id.mapselectionlayout:
			mbBikeAnimation = false;
			bTouchHandled = mGestureDetector.onTouchEvent(event);
			break;
		
		}
		return bTouchHandled;
	}
		
	/**
	 * Set by all four slide animations' listeners at start and cleared at end.
	 */
	private boolean mbIgnoreTouch = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the flag is set, returning true consumes every touch at the activity level before
		// any view sees it. Arrows, item taps, Play, Skip and flings are therefore ignored during
		// a slide.
		return mbIgnoreTouch || super.dispatchTouchEvent(ev);
	}
}
