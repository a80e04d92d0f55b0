/*
 * Implements the game's drawing surface: it reads the saved road map, bike colour and speed
 * settings, decodes and scales every game image into one static map keyed by small integers, and
 * then draws and advances a scrolling road scene. Each frame, an update method moves every scenery
 * list held by RushHourGameLogic, spawns a new piece above the topmost one once a gap opens, drops
 * a piece that has left the bottom, moves the bike and tests for a crash. A draw method then
 * paints the background, road, houses or jungle, trees, bike, cars and blood in a fixed order.
 * initParams must run on this panel before any draw or update call, because it creates mGameLogic
 * and fills the bitmap map and screen sizes.
 */
package com.valnevel.game;

import static com.valnevel.setup.RushHourConstant.ksmiIMAGE_BIKE_BLUE;
import static com.valnevel.setup.RushHourConstant.ksmiIMAGE_BIKE_RED;
import static com.valnevel.setup.RushHourConstant.ksmiIMAGE_BIKE_WHITE;
import static com.valnevel.setup.RushHourConstant.ksmiIMAGE_BIKE_YELLOW;
import static com.valnevel.setup.RushHourConstant.ksmiIMAGE_ROADMAP_BRICKS;
import static com.valnevel.setup.RushHourConstant.ksmiIMAGE_ROADMAP_GRASS;
import static com.valnevel.setup.RushHourConstant.ksmiIMAGE_ROADMAP_JUNGLE;
import static com.valnevel.setup.RushHourConstant.ksmiIMAGE_ROADMAP_SNOW;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valnevel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registered as its own SurfaceHolder callback in the constructor, so surface creation is what
 * triggers loading or the first frame.
 */
class RushHourPanel extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Set by checkCollision. Once true, the update methods stop testing for collisions and the
     * draw methods may paint blood.
     */
    boolean mbCollisionOccured = false;
    /**
     * When false, the four update methods do nothing at all.
     */
    boolean mbUpdateable = true;

    Paint mPaint;

    /**
     * The hosting context cast to RushHourGame. The constructor throws ClassCastException if the
     * view is inflated in any other context.
     */
    RushHourGame mRHour;
    RushHourGameLogic mGameLogic;
    private Context mContext;

    /**
     * Static settings overwritten by every new panel from the saved preferences; they keep their
     * values for as long as the class stays loaded.
     */
    static int miBikeColor;
    static int miRoadMap;
    static float mBikeTopSpeed;
    static float mBikeAccleration;

    /**
     * Screen metrics filled by getScreenSize. Bitmap scaling and the horizontal placement of every
     * sprite depend on them.
     */
    static int miScreenWidth;
    static int miScreenHeight;
    static int miScreenHalfWidth;
    /**
     * Image keys: 1 background, 2 bike, 3 road line, 4 tree, 5 blood, 6 bricks, 7 jungle, 11 to 14
     * taxis, 21 to 24 trucks, 51 to 53 houses; cars and houses store these keys in their own
     * fields.
     */
    static HashMap<Integer, Bitmap> mGameImagesBitmap;


    /**
     * Only preferences are read here; images wait for initParams because their sizes depend on the
     * display size.
     */
    public RushHourPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);

        mContext = context;
        mRHour = (RushHourGame) context;

        loadRoadMapAndBike();
    }

    // load Road Map and bike color
    private void loadRoadMapAndBike() {

        // Mode 0 is Context.MODE_PRIVATE. When no value has been saved yet, the map is grass, the
        // bike is red, the top speed is 0 and acceleration takes the constant factor.
        SharedPreferences gamePrefference = mContext.getSharedPreferences("RushHour", 0);
        miRoadMap = gamePrefference.getInt("RushHourRoadMap", ksmiIMAGE_ROADMAP_GRASS);
        miBikeColor = gamePrefference.getInt("RushHourBikeColor", ksmiIMAGE_BIKE_RED);
        mBikeTopSpeed = gamePrefference.getFloat("RushHourBikeTopSpeed", 0.0f);
        mBikeAccleration = gamePrefference.getFloat("RushHourBikeAccleration", RushHourConstant.ksmfSPEED_ACCELERATION_FACTOR);
    }

    // Init params
    void initParams() {
        // Screen size must come first, since createGameBitmap divides it to size the scaled
        // images.
        getScreenSize();
        createGameBitmap();
        createPaint();
        // mGameLogic is created only here, so any draw or update call made earlier would fail with
        // a NullPointerException.
        mGameLogic = new RushHourGameLogic(this);
    }

    // Get Screen size and set it as static
    private void getScreenSize() {
        // miScreenHalfWidth uses integer division: a width of 1080 gives 540, and 1081 also gives
        // 540.
        miScreenWidth = mRHour.mDisplay.getWidth();
        miScreenHeight = mRHour.mDisplay.getHeight();
        miScreenHalfWidth = miScreenWidth / 2;
    }

    // Create Paint object
    private void createPaint() {
        mPaint = new Paint();
        // Bitmap filtering smooths the images that are scaled or rotated 180 degrees by the draw
        // matrices.
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
    }

    // Decode and create bimtap image for canvas
    // also scale it for required screen size
    private void createGameBitmap() {

        // A fresh map replaces any earlier one each time this runs.
        mGameImagesBitmap = new HashMap<>();
        Bitmap backgroundImage, bricksImage;

        // Both branches decode the same road background; only the bricks map also builds the key 6
        // bricks strip.
        if (miRoadMap == ksmiIMAGE_ROADMAP_BRICKS) {
            backgroundImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.road);
            // bricks
            Bitmap temp;
            temp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bricks);
            // Bricks are a third of the screen wide and full height, for example 360 by 1920 on a
            // 1080 by 1920 screen. The unscaled decode is recycled because only the scaled copy is
            // kept.
            bricksImage = Bitmap.createScaledBitmap(temp, miScreenWidth / 3, miScreenHeight, true);
            temp.recycle();
            // These static sizes are read back by updateRoadBricks to place each new strip.
            RushHourBricks.smfWidth = bricksImage.getWidth();
            RushHourBricks.smfHeight = bricksImage.getHeight();
            RushHourBricks.smfHalfWidth = RushHourBricks.smfWidth / 2f;

            mGameImagesBitmap.put(6, bricksImage);
        } else {
            backgroundImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.road);
        }

        if (miRoadMap == ksmiIMAGE_ROADMAP_JUNGLE) {
            Bitmap temp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.jungle);
            // Jungle strips are a third of the width plus 5 px. On a 1080 wide screen that is 365,
            // so smfPosition_Right_X becomes 715 and the right strip ends exactly at the screen
            // edge.
            Bitmap jungleImage = Bitmap.createScaledBitmap(temp, (miScreenWidth / 3) + 5, miScreenHeight, true);
            mGameImagesBitmap.put(7, jungleImage);

            temp.recycle();
            RushHourJungle.smfWidth = jungleImage.getWidth();
            RushHourJungle.smfHeight = jungleImage.getHeight();
            RushHourJungle.smfPosition_Right_X = miScreenWidth - RushHourJungle.smfWidth;
        } else {
            Bitmap temp;
            Bitmap houseImage;

            // The bricks map and the grass or snow maps use different house images but the same
            // keys 51 to 53. The jungle map builds no houses at all and is drawn without
            // drawHouse.
            if (miRoadMap == ksmiIMAGE_ROADMAP_BRICKS) {
                // Create house image 1
                temp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.homeround);
                // The height expression cancels back to the image's own height, up to float
                // rounding. For a 1920 screen and a 400 px image, 1920 / (1920 / 400) = 400, so
                // only the width is forced to a third of the screen.
                houseImage = Bitmap.createScaledBitmap(temp, miScreenWidth / 3, (int) (miScreenHeight / (miScreenHeight / (float) temp.getHeight())), true);
                mGameImagesBitmap.put(51, houseImage);
                temp.recycle();

                // Create house image 2
                temp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.homepool);
                houseImage = Bitmap.createScaledBitmap(temp, miScreenWidth / 3, (int) (miScreenHeight / (miScreenHeight / (float) temp.getHeight())), true);
                mGameImagesBitmap.put(52, houseImage);
                temp.recycle();

                // Create house image 3
                temp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.homerounddark);
                houseImage = Bitmap.createScaledBitmap(temp, miScreenWidth / 3, (int) (miScreenHeight / (miScreenHeight / (float) temp.getHeight())), true);
                mGameImagesBitmap.put(53, houseImage);
                temp.recycle();
            } else {
                // Create house image 1
                temp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.homesimple);
                houseImage = Bitmap.createScaledBitmap(temp, miScreenWidth / 3, (int) (miScreenHeight / (miScreenHeight / (float) temp.getHeight())), true);
                mGameImagesBitmap.put(51, houseImage);
                temp.recycle();

                // Create house image 2
                temp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.homepool);
                houseImage = Bitmap.createScaledBitmap(temp, miScreenWidth / 3, (int) (miScreenHeight / (miScreenHeight / (float) temp.getHeight())), true);
                mGameImagesBitmap.put(52, houseImage);
                temp.recycle();

                // Create house image 3
                temp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.homepooldark);
                houseImage = Bitmap.createScaledBitmap(temp, miScreenWidth / 3, (int) (miScreenHeight / (miScreenHeight / (float) temp.getHeight())), true);
                mGameImagesBitmap.put(53, houseImage);
                temp.recycle();
            }
        }

        // Resize the background image
        backgroundImage = Bitmap.createScaledBitmap(backgroundImage, miScreenWidth, miScreenHeight, true);
        // Set background image
        mGameImagesBitmap.put(1, backgroundImage);

        // Set Bike
        if (miBikeColor == ksmiIMAGE_BIKE_RED) {
            // Only the four known colours set key 2. Any other saved value leaves the bike key
            // unset.
            mGameImagesBitmap.put(2, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bike));
        } else if (miBikeColor == ksmiIMAGE_BIKE_BLUE) {
            mGameImagesBitmap.put(2, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bikeblue));
        } else if (miBikeColor == ksmiIMAGE_BIKE_WHITE) {
            mGameImagesBitmap.put(2, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bikewhite));
        } else if (miBikeColor == ksmiIMAGE_BIKE_YELLOW) {
            mGameImagesBitmap.put(2, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bikeyellow));
        }

        // Roadline
        mGameImagesBitmap.put(3, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.roadline));
        // Tree
        mGameImagesBitmap.put(4, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tree));

        // Taxi Car
        mGameImagesBitmap.put(11, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.taxiblue));
        // Taxis use keys 11 to 14, and these images are kept at decoded size rather than scaled to
        // the screen.
        mGameImagesBitmap.put(12, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.taxilavender));
        mGameImagesBitmap.put(13, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.taxibrown));
        mGameImagesBitmap.put(14, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.taxiyellow));

        // Truck
        mGameImagesBitmap.put(21, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.truckgreen));
        mGameImagesBitmap.put(22, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.trucklav));
        mGameImagesBitmap.put(23, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.truckgreenvacent));
        mGameImagesBitmap.put(24, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.truckyellow));

        // Blood
        mGameImagesBitmap.put(5, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.blood));
    }

    // Draw entire game screen for Grass road map
    void drawRoadMapGrass(Canvas canvas) {

        // Draw the Background Image
        canvas.drawBitmap(mGameImagesBitmap.get(1), new Matrix(), mPaint);

        // Draw road line
        drawRoadLines(canvas);

        // Draw house
        drawHouse(canvas);

        // Draw tree
        drawTrees(canvas);

        // Draw bike
        drawBike(canvas);

        // Draw Cars
        drawCars(canvas);

        // createBlood runs after the flag is set in checkCollision, so the blood object is checked
        // as well. Blood is painted last so it lies over the bike and cars.
        if (mbCollisionOccured && mGameLogic.mBlood != null) {
            drawBlood(canvas);
        }
    }

    // Draw entire game screen for Bricks road map
    void drawRoadMapBricks(Canvas canvas) {

        // Draw the Background Image
        canvas.drawBitmap(mGameImagesBitmap.get(1), new Matrix(), mPaint);

        // Draw bricks road
        drawRoadBricks(canvas);

        // Draw house
        drawHouse(canvas);

        // Draw tree
        drawTrees(canvas);

        // Draw bike
        drawBike(canvas);

        // Draw Cars
        drawCars(canvas);

        if (mbCollisionOccured && mGameLogic.mBlood != null) {
            drawBlood(canvas);
        }
    }

    // Draw entire game screen for Jungle road map
    void drawRoadMapJungle(Canvas canvas) {
        // Draw the Background Image
        canvas.drawBitmap(mGameImagesBitmap.get(1), new Matrix(), mPaint);

        // Draw road line
        drawRoadLines(canvas);

        // Draw bike
        drawBike(canvas);

        // Draw Cars
        drawCars(canvas);

        // Draw Jungle
        drawJungle(canvas);

        // Here the jungle strips are painted after the bike and cars, so they cover anything
        // overlapping the sides; blood still goes on top.
        if (mbCollisionOccured && mGameLogic.mBlood != null) {
            drawBlood(canvas);
        }
    }

    // Draw an animation of road (Grass/Brick)
    void drawAnimation(Canvas canvas) {

        // Draw the Background Image
        canvas.drawBitmap(mGameImagesBitmap.get(1), new Matrix(), mPaint);

        // Draw road line
        if (miRoadMap == ksmiIMAGE_ROADMAP_BRICKS) {
            // drawInitialScreen sends the snow map here. Only the bricks map has a key 6 image, so
            // snow takes the road-lines branch.
            drawRoadBricks(canvas);
        } else {
            drawRoadLines(canvas);
        }
        // Draw house
        drawHouse(canvas);

        // Draw tree
        drawTrees(canvas);

        // Draw bike
        drawBike(canvas);

        // Draw Cars
        drawCars(canvas);

        if (mbCollisionOccured && mGameLogic.mBlood != null) {
            drawBlood(canvas);
        }
    }

    // Draw Jungle on canvas
    private void drawJungle(Canvas canvas) {
        Matrix matrix;
        RushHourJungle jungle;
        // The size is read once before the loop; nothing is added or removed during drawing.
        int arrayLength = mGameLogic.mJungleArray.size();
        for (int i = 0; i < arrayLength; i++) {
            jungle = mGameLogic.mJungleArray.get(i);
            matrix = new Matrix();
            // The left strip is drawn unrotated at x = 0.
            matrix.preTranslate(0, jungle.mfPosition_Y);
            canvas.drawBitmap(mGameImagesBitmap.get(7), matrix, mPaint);

            matrix = new Matrix();
            matrix.preTranslate(RushHourJungle.smfPosition_Right_X, jungle.mfPosition_Y);
            // A point (px, py) ends at (right + w - px, y + h - py). With right 715 and w 365 this
            // covers x 715 to 1080, so the rotated copy fills the same box, mirrored both ways.
            matrix.preRotate(180, 0, 0);
            matrix.postTranslate(RushHourJungle.smfWidth, RushHourJungle.smfHeight);
            canvas.drawBitmap(mGameImagesBitmap.get(7), matrix, mPaint);
        }
    }

    // Draw Houses on canvas
    private void drawHouse(Canvas canvas) {
        Matrix matrix;
        RushHourHouse house;
        int arrayLength = mGameLogic.mHouseArray.size();
        for (int i = 0; i < arrayLength; i++) {
            house = mGameLogic.mHouseArray.get(i);

            matrix = new Matrix();
            // After the 180 degree rotation and the height shift, the miModelLeft image spans x
            // from smfPosition_X minus its width up to smfPosition_X, and y from the house Y down
            // through smfHeight, turned upside down.
            matrix.preTranslate(RushHourHouse.smfPosition_X, house.mfPosition_Y);
            matrix.preRotate(180, 0, 0);
            matrix.postTranslate(0, RushHourHouse.smfHeight);
            canvas.drawBitmap(mGameImagesBitmap.get(house.miModelLeft), matrix, mPaint);

            matrix = new Matrix();
            // The miModelRight image is drawn unrotated with its left edge at x = 0.
            matrix.preTranslate(0, house.mfPosition_Y);
            canvas.drawBitmap(mGameImagesBitmap.get(house.miModelRight), matrix, mPaint);
        }

    }

    // Draw Bricks road on canvas
    private void drawRoadBricks(Canvas canvas) {
        Matrix matrix;
        RushHourBricks bricks;
        int arrayLength = mGameLogic.mBricksArray.size();
        for (int i = 0; i < arrayLength; i++) {
            bricks = mGameLogic.mBricksArray.get(i);
            matrix = new Matrix();
            // Each bricks strip carries its own X, unlike road lines and trees, which are placed
            // from the screen centre.
            matrix.preTranslate(bricks.mfPosition_X, bricks.mfPosition_Y);
            canvas.drawBitmap(mGameImagesBitmap.get(6), matrix, mPaint);
        }
    }

    // Draw blood on canvas
    private void drawBlood(Canvas canvas) {
        // Blood is scaled about its own origin and then shifted so its centre matches the bike.
        // For example, blood height 200 at scale 1.5 and bike height 100 give a top of bikeY -
        // 100, which puts its centre at bikeY + 50, the bike's vertical middle.
        float rightPosition = mGameLogic.mBlood.mfHalfWidth * mGameLogic.mBlood.mfScaleFactor;
        float heightPosition = (mGameLogic.mBlood.mfHeight * mGameLogic.mBlood.mfScaleFactor / 2f) - (mGameLogic.mBike.mfBikeHeight / 2f);
        Matrix matrix = new Matrix();
        // Horizontally, the scaled half width is subtracted from the bike's centre line, which is
        // the screen half width plus the bike's X offset.
        matrix.preTranslate(miScreenHalfWidth + mGameLogic.mBike.mfPosition_X - rightPosition, mGameLogic.mBike.mfPosition_Y - heightPosition);
        matrix.preScale(mGameLogic.mBlood.mfScaleFactor, mGameLogic.mBlood.mfScaleFactor);
        canvas.drawBitmap(mGameImagesBitmap.get(5), matrix, mPaint);
    }

    // Draw cars on canvas
    private void drawCars(Canvas canvas) {
        Matrix matrix;
        RushHourCar cars;
        int arrayLength = mGameLogic.mCarArray.size();
        for (int i = 0; i < arrayLength; i++) {
            cars = mGameLogic.mCarArray.get(i);
            matrix = new Matrix();
            matrix.preTranslate(cars.mfPosition_X, cars.mfPosition_Y);
            // A car whose key was never loaded gets a null bitmap from the map.
            canvas.drawBitmap(mGameImagesBitmap.get(cars.miCarColour), matrix, mPaint);
        }
    }

    // Draw trees on canvas
    private void drawTrees(Canvas canvas) {
        Matrix matrix;
        RushHourTree tree;
        // Trees sit mirrored about the centre line with a 5 px margin. With half width 540,
        // smfPosition_X 300 and width 80, the right tree starts at 845 and the left one at 155,
        // ending at 235, which is 305 px from the centre.
        float RIGHT_TREE_X = (miScreenHalfWidth + RushHourTree.smfPosition_X) + 5;
        float LEFT_TREE_X = ((miScreenHalfWidth - RushHourTree.smfPosition_X) - RushHourTree.smfWidth - 5);
        int arrayLength = mGameLogic.mTreeArray.size();
        for (int i = 0; i < arrayLength; i++) {
            tree = mGameLogic.mTreeArray.get(i);
            // miNumberOfTrees 1 draws only the left tree, 2 only the right, and any other value
            // draws both.
            if (tree.miNumberOfTrees != 2) {
                matrix = new Matrix();
                matrix.preTranslate(LEFT_TREE_X, tree.mfPosition_Y);
                canvas.drawBitmap(mGameImagesBitmap.get(4), matrix, mPaint);
            }
            if (tree.miNumberOfTrees != 1) {
                matrix = new Matrix();
                matrix.preTranslate(RIGHT_TREE_X, tree.mfPosition_Y);
                canvas.drawBitmap(mGameImagesBitmap.get(4), matrix, mPaint);
            }
        }
    }

    // Draw road lines on canvas
    private void drawRoadLines(Canvas canvas) {
        Matrix matrix;
        RushHourRoadLine roadLine;
        // As with trees, the two lines mirror each other: the left line's right edge lies
        // smfPosition_X left of the centre, and the right line starts the same distance right of
        // it.
        float leftRoadLine = miScreenHalfWidth - RushHourRoadLine.smfPosition_X - RushHourRoadLine.smfWidth;
        float rightRoadLine = miScreenHalfWidth + RushHourRoadLine.smfPosition_X;
        int arrayLength = mGameLogic.mRoadLineArray.size();
        for (int i = 0; i < arrayLength; i++) {
            roadLine = mGameLogic.mRoadLineArray.get(i);
            matrix = new Matrix();
            matrix.preTranslate(leftRoadLine, roadLine.mfPosition_Y);
            canvas.drawBitmap(mGameImagesBitmap.get(3), matrix, mPaint);
            matrix = new Matrix();
            matrix.preTranslate(rightRoadLine, roadLine.mfPosition_Y);
            canvas.drawBitmap(mGameImagesBitmap.get(3), matrix, mPaint);
        }
    }

    // Draw bike on canvas
    private void drawBike(Canvas canvas) {
        Matrix matrix = new Matrix();
        // The bike's X is an offset from the screen centre. Subtracting mfBikeMiddle shifts the
        // bitmap so that point is its reference rather than its left edge.
        matrix.preTranslate(miScreenHalfWidth + mGameLogic.mBike.mfPosition_X - mGameLogic.mBike.mfBikeMiddle, mGameLogic.mBike.mfPosition_Y);
        canvas.drawBitmap(mGameImagesBitmap.get(2), matrix, mPaint);
    }

    // Update entire physics
    void updateRoadMapGrassPhysics() {
        // Scenery and cars move first, then the bike, so the collision test sees this frame's
        // final positions.
        if (mbUpdateable) {
            updateRoadLines();
            updateHouses();
            updateTrees();
            updateCars();

            // checkCollision clears isNavigable, so after a crash the bike is advanced here every
            // frame.
            if (!mGameLogic.mBike.isNavigable) {
                mGameLogic.mBike.updateBikePosition();
            }

            if (!mbCollisionOccured) {
                // After the first crash no further collisions are tested while the flag stays set.
                checkCollision();
            }
        }
    }

    // Update entire physics
    void updateRoadMapBricksPhysics() {
        if (mbUpdateable) {
            updateRoadBricks();
            updateHouses();
            updateTrees();
            updateCars();

            if (!mGameLogic.mBike.isNavigable) {
                mGameLogic.mBike.updateBikePosition();
            }

            if (!mbCollisionOccured) {
                checkCollision();
            }
        }
    }

    // Update entire physics
    void updateRoadMapJunglePhysics() {
        if (mbUpdateable) {
            updateRoadLines();
            updateCars();
            updateJungle();

            if (!mGameLogic.mBike.isNavigable) {
                mGameLogic.mBike.updateBikePosition();
            }

            if (!mbCollisionOccured) {
                checkCollision();
            }
        }
    }

    // Update entire physics
    void updatePhysics() {
        // This is the counterpart of drawAnimation: bricks or road lines by map, then houses,
        // trees and cars, as on the grass and bricks maps.
        if (mbUpdateable) {
            if (miRoadMap == ksmiIMAGE_ROADMAP_BRICKS) {
                updateRoadBricks();
            } else {
                updateRoadLines();
            }

            updateHouses();
            updateTrees();
            updateCars();

            if (!mGameLogic.mBike.isNavigable) {
                mGameLogic.mBike.updateBikePosition();
            }

            if (!mbCollisionOccured) {
                checkCollision();
            }
        }
    }

    // Update Jungle position and add new jungle
    private void updateJungle() {
        RushHourJungle jungle;
        RushHourJungle removeJungle = null;
        // Starting the minimum at the current speed means an empty list spawns a strip whenever
        // the speed is above 0; at speed 0 an empty list stays empty.
        float fMinPosition_Y = RushHourSpeed.smfSpeed;
        int arrayLength = mGameLogic.mJungleArray.size();
        for (int i = 0; i < arrayLength; i++) {
            jungle = mGameLogic.mJungleArray.get(i);
            jungle.updateJungle();
            if (jungle.mfPosition_Y < fMinPosition_Y) {
                fMinPosition_Y = jungle.mfPosition_Y;
            }
            // Only the last strip found past the bottom is kept; any others are removed on later
            // frames.
            if (jungle.mfPosition_Y > miScreenHeight) {
                removeJungle = jungle;
            }
        }
        if (fMinPosition_Y > 0) {
            // The new Y is min - H + 4, so it overlaps the current top strip by 4 px. With H 1920
            // and min 10, the new top is -1906 and its bottom is at 14.
            mGameLogic.mJungleArray.add(new RushHourJungle(-(RushHourJungle.smfHeight - fMinPosition_Y - 4)));
        }
        // Removal happens after the spawn, so the minimum is computed over the full list.
        if (removeJungle != null)
            mGameLogic.mJungleArray.remove(removeJungle);
    }

    // Update houses position and add new houses
    private void updateHouses() {
        RushHourHouse house;
        RushHourHouse removeHouse = null;
        float fMinPosition_Y = RushHourSpeed.smfSpeed;
        int arrayLength = mGameLogic.mHouseArray.size();
        for (int i = 0; i < arrayLength; i++) {
            house = mGameLogic.mHouseArray.get(i);
            house.updateHouse();
            if (house.mfPosition_Y < fMinPosition_Y) {
                fMinPosition_Y = house.mfPosition_Y;
            }
            if (house.mfPosition_Y > miScreenHeight) {
                removeHouse = house;
            }
        }
        if (fMinPosition_Y > 0) {
            // The new house ends exactly smfDistanceBetweenHouses above the topmost one. With
            // height 400, distance 100 and min 5, it is placed at -495, its bottom at -95.
            mGameLogic.mHouseArray.add(new RushHourHouse(fMinPosition_Y - RushHourHouse.smfHeight - RushHourHouse.smfDistanceBetweenHouses));
        }
        if (removeHouse != null)
            mGameLogic.mHouseArray.remove(removeHouse);

    }

    // Update Bricks road position and add new road
    private void updateRoadBricks() {
        RushHourBricks bricks;
        RushHourBricks removeBrick = null;
        float fMinPosition_Y = RushHourSpeed.smfSpeed;
        int arrayLength = mGameLogic.mBricksArray.size();
        for (int i = 0; i < arrayLength; i++) {
            bricks = mGameLogic.mBricksArray.get(i);
            bricks.updateRoad();
            if (bricks.mfPosition_Y < fMinPosition_Y) {
                fMinPosition_Y = bricks.mfPosition_Y;
            }
            if (bricks.mfPosition_Y > miScreenHeight) {
                removeBrick = bricks;
            }
        }
        if (fMinPosition_Y > 0) {
            // Same rule as the jungle: each new strip overlaps the one below it by 4 px, and the
            // screen width is passed in.
            mGameLogic.mBricksArray.add(new RushHourBricks(-(RushHourBricks.smfHeight - fMinPosition_Y - 4), miScreenWidth));
        }
        if (removeBrick != null)
            mGameLogic.mBricksArray.remove(removeBrick);
    }

    // Update cars position and add new car
    private void updateCars() {
        RushHourCar car;
        ArrayList<RushHourCar> removeCar = new ArrayList<>();
        // The spawn threshold is truck height plus half truck width plus 10. With 300 and 60 that
        // is 370: new cars are generated once no car's Y is below 370, including when the list is
        // empty.
        float fMinPosition_Y = (RushHourTruck.smfHeight + RushHourTruck.smfHalfWidth) + 10;
        int arrayLength = mGameLogic.mCarArray.size();
        for (int i = 0; i < arrayLength; i++) {
            car = mGameLogic.mCarArray.get(i);
            car.updateCar();
            if (car.mfPosition_Y < fMinPosition_Y) {
                fMinPosition_Y = car.mfPosition_Y;
            }
            if (car.mfPosition_Y > miScreenHeight) {
                // Every car past the bottom is collected, unlike the scenery lists, which remove
                // at most one per frame.
                removeCar.add(car);
            }
        }
        if (fMinPosition_Y >= (RushHourTruck.smfHeight + RushHourTruck.smfHalfWidth) + 10) {
            mGameLogic.generateCars();
        }

        // Removal is done after the loop so the indexed walk above never shifts.
        for (RushHourCar carRemove : removeCar) {
            mGameLogic.mCarArray.remove(carRemove);
        }
    }

    // Update trees position and add new trees
    private void updateTrees() {
        RushHourTree tree;
        RushHourTree removeTree = null;
        // A new tree is spawned once the topmost tree's Y reaches one tree height.
        float fMinPosition_Y = RushHourTree.smfHeight;
        int arrayLength = mGameLogic.mTreeArray.size();
        for (int i = 0; i < arrayLength; i++) {
            tree = mGameLogic.mTreeArray.get(i);
            tree.updateTree();
            if (tree.mfPosition_Y < fMinPosition_Y) {
                fMinPosition_Y = tree.mfPosition_Y;
            }
            if (tree.mfPosition_Y > miScreenHeight) {
                removeTree = tree;
            }
        }
        if (fMinPosition_Y >= RushHourTree.smfHeight) {
            // It goes 3 heights above the topmost, leaving a 2-height gap. With height 100 and min
            // 100, the new tree is at -200 and its bottom at -100.
            mGameLogic.mTreeArray.add(new RushHourTree((fMinPosition_Y - (RushHourTree.smfHeight * 3))));
        }
        if (removeTree != null)
            mGameLogic.mTreeArray.remove(removeTree);
    }

    // Update Road Lines position and add new road lines
    private void updateRoadLines() {
        RushHourRoadLine roadLine;
        RushHourRoadLine removeRoadLine = null;
        float fMinPosition_Y = RushHourRoadLine.smfHeight;
        int arrayLength = mGameLogic.mRoadLineArray.size();
        for (int i = 0; i < arrayLength; i++) {
            roadLine = mGameLogic.mRoadLineArray.get(i);
            roadLine.updateRoadLine();
            if (roadLine.mfPosition_Y < fMinPosition_Y) {
                fMinPosition_Y = roadLine.mfPosition_Y;
            }
            if (roadLine.mfPosition_Y > miScreenHeight) {
                removeRoadLine = roadLine;
            }
        }
        if (fMinPosition_Y >= RushHourRoadLine.smfHeight) {
            // It goes 2 heights above the topmost, leaving a 1-height gap. With height 50 and min
            // 50, the new line is at -50 and ends at 0.
            mGameLogic.mRoadLineArray.add(new RushHourRoadLine((fMinPosition_Y - (RushHourRoadLine.smfHeight * 2))));
        }
        if (removeRoadLine != null)
            mGameLogic.mRoadLineArray.remove(removeRoadLine);
    }

    // check for collision with cars.
    void checkCollision() {
        RushHourCar car;
        int arrayLength = mGameLogic.mCarArray.size();
        for (int i = 0; i < arrayLength; i++) {
            car = mGameLogic.mCarArray.get(i);
            // Only the first colliding car counts; the break stops the scan after handling it.
            if (mGameLogic.isCollitionOccured(mGameLogic.mBike, car)) {
                mbCollisionOccured = true;
                mGameLogic.mBike.isNavigable = false;
                // The hit car and the shared scroll speed are both set to 0, which freezes the
                // scenery updates that move by the speed.
                car.mfCarSpeed = 0;
                RushHourSpeed.smfSpeed = 0;

                // The level restart is skipped when miLife is exactly 1. The life-lost message
                // below is sent in every case.
                if (mGameLogic.mScore.miLife != 1) {
                    mGameLogic.mScore.startLevelAgain();
                }
                mRHour.mHandler.sendEmptyMessage(RushHourConstant.ksmiHANDLER_LIFE_LOST);

                // create blood from collision
                mGameLogic.createBlood();
                break;
            }
        }
    }

    // draw initial screen of road map
    private void drawInitialScreen(SurfaceHolder mSurfaceHolder) {
        // This draws one frame for the chosen map; a value that matches no case draws nothing.
        switch (miRoadMap) {
            case ksmiIMAGE_ROADMAP_GRASS:
                // draw road had grass at bottom
                Canvas canvas = null;
                try {
                    // get exclusive access to canvas
                    canvas = mSurfaceHolder.lockCanvas(null);
                    // Drawing holds the holder's lock, so any other code that synchronizes on the
                    // same holder waits for it.
                    synchronized (mSurfaceHolder) {
                        try {
                            // now we can draw on the canvas
                            drawRoadMapGrass(canvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    if (canvas != null) {
                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
                break;
            // The snow map has no draw method of its own and uses drawAnimation.
            case ksmiIMAGE_ROADMAP_SNOW:
                // draw road had animation screen
                canvas = null;
                try {
                    // get exclusive access to canvas
                    canvas = mSurfaceHolder.lockCanvas(null);
                    synchronized (mSurfaceHolder) {
                        try {
                            // now we can draw on the canvas
                            drawAnimation(canvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    if (canvas != null) {
                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
                break;
            case ksmiIMAGE_ROADMAP_BRICKS:
                // draw road had Bricks at bottom
                canvas = null;
                try {
                    // get exclusive access to canvas
                    canvas = mSurfaceHolder.lockCanvas(null);
                    synchronized (mSurfaceHolder) {
                        try {
                            // now we can draw on the canvas
                            drawRoadMapBricks(canvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    if (canvas != null) {
                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
                break;

            case ksmiIMAGE_ROADMAP_JUNGLE:
                // draw road had Jungle at bottom
                canvas = null;
                try {
                    // get exclusive access to canvas
                    canvas = mSurfaceHolder.lockCanvas(null);
                    synchronized (mSurfaceHolder) {
                        try {
                            // now we can draw on the canvas
                            drawRoadMapJungle(canvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    if (canvas != null) {
                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Size changes are ignored, so the screen size and bitmaps stay as initParams computed them.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // On the loading pass, image decoding and music loading run off the UI thread, and the
        // handler message returns control to the activity once they finish.
        if (mRHour.mbLoading) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initParams();
                    mRHour.loadMusic();
                    mRHour.mHandler.sendEmptyMessage(RushHourConstant.ksmiHANDLER_START_GAME_SCREEN);
                }
            }).start();
        } else {
            // This path draws with mGameLogic and the bitmap map, so initParams must already have
            // run for this panel before the game thread is started.
            drawInitialScreen(holder);
            mRHour.mGameThread.startGame();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
