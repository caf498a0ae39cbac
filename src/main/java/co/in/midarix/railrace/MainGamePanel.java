/*
 * Runs a two-lane rail crossing game on a SurfaceView. The constructor loads the best and today's
 * best scores, centres the background, places three bonus items and seeds one right-moving and one
 * up-moving train. Trains are kept in four lists by heading. createTrainObject raises a per-lane
 * flag at a pace set by the score, which draws a warning arrow and creates the train one second
 * later; touch events pause, unpause or drag trains. update scores trains that leave the board,
 * tests five crossing zones (a hit ends the run through collisionOccur), then moves every train.
 * render draws the frame. All placement goes through shiftedCoordinateX/Y, which scale design
 * units by screen density and add the background's centring offset.
 */
package co.in.midarix.railrace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import co.in.midarix.railrace.databases.GameDatabaseOperations;
import co.in.midarix.railrace.menu.EndMenu;
import co.in.midarix.railrace.objects.BonusPoints;
import co.in.midarix.railrace.objects.HorizontalTrain;
import co.in.midarix.railrace.objects.VerticalTrain;
import co.in.midarix.railrace.thread.MainGameThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements the surface callback so that surfaceCreated and surfaceDestroyed start and stop the
 * loop thread, which receives this panel when it is built.
 */
public class MainGamePanel extends SurfaceView implements
		SurfaceHolder.Callback {

	private static final String TAG = MainGamePanel.class.getSimpleName();

	public MainGamePanel(Context context) {
		super(context);

		// The view has not been measured yet inside the constructor, so getWidth() would be 0
		// here; the full display size is used instead.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		int height = metrics.heightPixels;
		int width = metrics.widthPixels;

		// Offsets that center the background image on the screen.
		Drawable image = getResources().getDrawable(R.drawable.gamebg);
		mMainImageWidth = image.getIntrinsicWidth();
		mMainImageHeight = image.getIntrinsicHeight();
		// Example: a display 800 px wide with a 720 px image gives mDxDiff 40. An image wider than
		// the display gives a negative offset, which moves the origin off screen to the left.
		mDxDiff = (width - mMainImageWidth) / 2;
		mDyDiff = (height - mMainImageHeight) / 2;

		// adding the callback (this) to the surface holder to intercept events
		getHolder().addCallback(this);

		// create the game loop thread
		thread = new MainGameThread(getHolder(), this);

		// The database is opened, read for the two scores, then closed again; the panel only reads
		// from it here.
		gameDatabaseOperations = new GameDatabaseOperations(getContext());
		gameDatabaseOperations.createWriteModeDatabase();
		Cursor crHighest = gameDatabaseOperations.fetchHighestScore();
		Cursor todayHighest = gameDatabaseOperations.fetchTodayBestScore();

		// The count check keeps getInt from reading an empty cursor. With no stored row, bestScore
		// keeps the int default of 0.
		if (crHighest != null && crHighest.getCount() > 0) {
			crHighest.moveToFirst();
			bestScore = crHighest.getInt(0);
		}
		if (todayHighest != null && todayHighest.getCount() > 0) {
			todayHighest.moveToFirst();
			todayBest = todayHighest.getInt(0);
		}
		// Closed whether or not they held a row.
		crHighest.close();
		todayHighest.close();
		gameDatabaseOperations.closeDatabase();

		// Creating BonusPoints Objects along with their x and y coordinates.
		Bitmap flowerBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sunflower);

		Bitmap cloudsBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.clouds);

		Bitmap starsBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.stars);

		// Bonus positions are design units converted to pixels. With density 2 and mDxDiff 40, the
		// flower x becomes 430*2+40 = 900.
		flower = new BonusPoints(flowerBitmap, shiftedCoordinateX(430),
				shiftedCoordinateY(180));
		clouds = new BonusPoints(cloudsBitmap, shiftedCoordinateX(250),
				shiftedCoordinateY(230));
		stars = new BonusPoints(starsBitmap, shiftedCoordinateX(40),
				shiftedCoordinateY(130));

		// Each item starts hidden, and its disappear time is "now". appearBonus therefore first
		// shows the flower after 5 s, the clouds after 10 s and the stars after 20 s.
		flower.setTouched(false);
		flower.setAppered(false);
		flower.setDisappearTime(System.currentTimeMillis());

		clouds.setTouched(false);
		clouds.setAppered(false);
		clouds.setDisappearTime(System.currentTimeMillis());

		stars.setTouched(false);
		stars.setAppered(false);
		stars.setDisappearTime(System.currentTimeMillis());

		// Create the first horizontal train.
		Bitmap bitmap_hz = BitmapFactory.decodeResource(getResources(),
				R.drawable.tainboxyellowhz);

		// The full width is kept for the up/down crossing zone in update; the halved width only
		// sets this first train's start x, which sits left of the background origin.
		int imgWidth_hz = bitmap_hz.getWidth();
		mHorizontalTrainWidth = imgWidth_hz;
		imgWidth_hz = imgWidth_hz / 2; // To get half of the image width.
		HorizontalTrain trainObj2 = new HorizontalTrain(bitmap_hz,
				shiftedCoordinateX(0 - imgWidth_hz),
				shiftedCoordinateY(185));

		// A heading of (1, 0) means straight right. A factor of 0 starts the curve at its
		// beginning. Rotatable lets pauseFollowerHzRight bend the train upward. The stored bitmap
		// is the unrotated source that each curve frame rotates from.
		trainObj2.getSpeed().setxDirection(1);
		trainObj2.getSpeed().setyDirection(0);

		trainObj2.setIncrementFactor(0.00);
		trainObj2.setRoatable(true);
		trainObj2.setNewBitmap(bitmap_hz);
		trainListHzRight.add(trainObj2);

		// Create a vertical train object.
		Bitmap bitmap_vt = BitmapFactory.decodeResource(getResources(),
				R.drawable.tainboxorangevt);

		// The full height is kept for the up/left crossing zone in update; the half height pushes
		// this first up train below the design y of 320.
		int imgHeight_vt = bitmap_vt.getHeight();
		mVerticalTrainHeight = imgHeight_vt;
		imgHeight_vt = imgHeight_vt / 2;
		VerticalTrain vTrain3 = new VerticalTrain(bitmap_vt,
				shiftedCoordinateX(365), shiftedCoordinateY(imgHeight_vt + 320));

		// This train is not rotatable, so it runs straight up. calScoreVertical scores it once its
		// bottom edge passes the top of the background.
		vTrain3.getSpeed().setyDirection(-1);
		vTrain3.getSpeed().setxDirection(0);
		vTrain3.setRoatable(false);
		trainListVtUp.add(vTrain3);

		// make gamePanel focusable so it can handle events
		setFocusable(true);
	}

	// flag to hold game state
	private long gameStartTime;
	/**
	 * gameStartTime is set only on the first surfaceCreated and is read by collisionOccur for the
	 * run length.
	 */
	private long gameEndTime;
	private long gameDuration;

	// Timing variable

	private long beginTime;

	// variables to check multiple trains

	private long trainGeneratedTimeVtUp;
	/**
	 * Each of these holds the moment the matching show flag was raised; createTrainObject creates
	 * the train once this is at least 1000 ms old.
	 */
	private long trainGeneratedTimeVtDown;
	private long trainGeneratedTimeHzRight;
	private long trainGeneratedTimeHzLeft;

	// Create multiple objects for (train) HorizontalTrain and VerticalTrain
	// class

	List<HorizontalTrain> trainListHzLeft = new ArrayList<HorizontalTrain>();
	List<HorizontalTrain> trainListHzRight = new ArrayList<HorizontalTrain>();
	List<VerticalTrain> trainListVtDown = new ArrayList<VerticalTrain>();
	List<VerticalTrain> trainListVtUp = new ArrayList<VerticalTrain>();

	/**
	 * Membership mirrors the paused flag set by taps, and is cleared on drag or on resume;
	 * List.remove of an absent train does nothing.
	 */
	List<HorizontalTrain> pausedTrainHz = new ArrayList<HorizontalTrain>();
	List<VerticalTrain> pausedTrainVt = new ArrayList<VerticalTrain>();

	/**
	 * totalScore is rewritten only in render, as passingScore + bonusScore, so createTrainObject
	 * and collisionOccur see the value from the last drawn frame.
	 */
	private int totalScore = 0;
	private int bonusScore = 0;
	private int passingScore = 0;
	private int totalObjectsH = 0;
	private int totalObjectsV = 0;
	private int totalObjects = 0;

	/**
	 * 1 means a train is pending for that lane: showTrain draws its arrow until createTrainObject
	 * creates the train and resets the flag to 0.
	 */
	private int showVtUp = 0;
	private int showVtDown = 0;
	private int showHzRight = 0;
	private int showHzLeft = 0;

	int flag = 1;
	int trainflag1 = 1;
	int trainflag2 = 1;
	int vtrainflag1 = 1;
	int vtrainflag3 = 1;
	int vtrainflag = 1;
	/**
	 * Used from a score of 50 upward: they force spawn decisions to alternate between horizontal
	 * and vertical lanes.
	 */
	int onlyH = 1;
	int onlyV = 1;
	int f = 0;
	/**
	 * Field initializers run before the constructor body, so mDensity is already set when the
	 * constructor calls shiftedCoordinateX/Y. mDxDiff and mDyDiff are not: they stay 0 until the
	 * constructor centres the background, so no shifted coordinate may be computed before that.
	 */
	private float mDensity = getResources().getDisplayMetrics().density;
	/**
	 * Replaced with a new instance whenever the surface is re-created, since a finished Thread
	 * cannot be started again.
	 */
	private MainGameThread thread;

	private GameDatabaseOperations gameDatabaseOperations;
	private int bestScore;
	private int todayBest;
	private BonusPoints flower;
	private BonusPoints clouds;
	private BonusPoints stars;
	private int mMainImageWidth;
	private int mMainImageHeight;
	private int mDxDiff;
	private int mDyDiff;

	/**
	 * Pixel size of the first horizontal bitmap; update subtracts half of it from the up/down
	 * crossing zone's x band.
	 */
	private int mHorizontalTrainWidth;

	/**
	 * Pixel size of the first vertical bitmap; update adds half of it to the up/left crossing
	 * zone's y band.
	 */
	private int mVerticalTrainHeight;

	/**
	 * Nothing is recomputed on a size change; the centring offsets stay as computed from the
	 * display metrics in the constructor.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * A Thread can be started only once: when the surface comes back (Home, a call, screen off),
	 * surfaceDestroyed has ended the loop, so a new one goes on with the same trains and scores.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the thread made by the constructor is still NEW, so this branch runs on the first
		// surface only.
		if (thread.getState() == Thread.State.NEW) {
			// we can safely start the game loop
			beginTime = System.currentTimeMillis();
			gameStartTime = System.currentTimeMillis();
		} else {
			// the run's start time stays, so its duration still counts from the first start
			thread = new MainGameThread(holder, this);
		}
		// The running flag is set before start so that the loop sees it as true from its first
		// check.
		thread.setRunning(true);
		thread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// tell the thread to shut down and wait for it to finish
		// this is a clean shutdown
		boolean retry = true;
		// join is retried after an interrupt so the method does not return while the loop may
		// still draw on a surface that is being released.
		while (retry) {
			try {
				thread.setRunning(false);
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// try again and again...
			}
		}
	}

	/**
	 * Two phases. First, if enough time has passed since beginTime, a random value picks a lane
	 * for a pending flag; the wait is 1000 ms below 50 points, 600 ms for 50 to 100 and 200 ms
	 * above 100. Second, any lane whose flag is at least one second old gets its train.
	 * nextInt(1000) yields 0 to 999, so values 0 to 500 go horizontal and 501 to 999 go vertical.
	 */
	public void createTrainObject() {

		// Check if it is needed to create trains or not
		long difference = System.currentTimeMillis() - beginTime;

		// create random numbers for trains
		Random randomGenerator = new Random();

		if (totalScore < 50) {
			if (difference >= 1000) {

				int randomInt = randomGenerator.nextInt(1000);

				if (0 <= randomInt && randomInt <= 500) {
					createHorizontalTrain(randomInt);
				}

				if (501 <= randomInt && randomInt <= 1000) {
					createVerticalTrain(randomInt);
				}
			}
		} else if (totalScore >= 50 && totalScore <= 100) {
			if (difference >= 600) {
				int randomInt = randomGenerator.nextInt(1000);

				if (0 <= randomInt && randomInt <= 500) {
					// When the draw repeats the direction used last time, nothing happens and
					// beginTime is not reset, so the next call draws again at once.
					if (onlyH == 1) {
						createHorizontalTrain(randomInt);
						onlyH = 0;
						onlyV = 1;
					}
				}

				if (501 <= randomInt && randomInt <= 1000) {
					if (onlyV == 1) {
						createVerticalTrain(randomInt);
						onlyH = 1;
						onlyV = 0;
					}
				}
			}
		} else if (totalScore > 100) {
			if (difference >= 200) {

				int randomInt = randomGenerator.nextInt(1000);

				if (0 <= randomInt && randomInt <= 500) {
					if (onlyH == 1) {
						createHorizontalTrain(randomInt);
						onlyH = 0;
						onlyV = 1;
					}
				}

				if (501 <= randomInt && randomInt <= 1000) {
					if (onlyV == 1) {
						createVerticalTrain(randomInt);
						onlyH = 1;
						onlyV = 0;
					}
				}
			}
		}

		// Example: a flag raised at t = 10 000 ms is not served at t = 10 999 and is served at t =
		// 11 000, giving the player a one-second arrow warning.
		if (trainGeneratedTimeVtUp <= System.currentTimeMillis() - 1000) {
			if (showVtUp == 1) {
				createVerticalUpTrain();
				showVtUp = 0;
			}
		}

		if (trainGeneratedTimeVtDown <= System.currentTimeMillis() - 1000) {
			if (showVtDown == 1) {
				createVerticalDownTrain();
				showVtDown = 0;
			}
		}

		if (trainGeneratedTimeHzRight <= System.currentTimeMillis() - 1000) {
			if (showHzRight == 1) {
				createHorizontalRightTrain();
				showHzRight = 0;
			}
		}

		if (trainGeneratedTimeHzLeft <= System.currentTimeMillis() - 1000) {
			if (showHzLeft == 1) {
				createHorizontalLeftTrain();
				showHzLeft = 0;
			}
		}
	}

	/* Create an multiple (Horizontal Train) object. */
	void createHorizontalTrain(int randomInt) {

		// Values up to 250 pick the left-moving lane and 251 to 500 the right-moving lane. An
		// empty lane is flagged at once; a lane with one to three trains is flagged only if its
		// newest train has moved clear of the spawn edge.
		if (randomInt <= 250) {
			if (trainListHzLeft.size() <= 0) {
				showHzLeft = 1;
				trainGeneratedTimeHzLeft = System.currentTimeMillis();
			} else if (trainListHzLeft.size() <= 3) {
				int x = trainListHzLeft.get(trainListHzLeft.size() - 1).getX();
				// The right edge of the newest left-moving train must be 20 design units inside
				// the right spawn limit. With a view 800 wide, density 2 and mDxDiff 40, the limit
				// is 720; a train centred at 650 with width 98 reaches 699, so the lane is
				// flagged.
				if (x
						+ trainListHzLeft.get(trainListHzLeft.size() - 1)
								.getBitmap().getWidth() / 2 <= (getWidth() - 20
						* mDensity - mDxDiff)) {
					showHzLeft = 1;
					trainGeneratedTimeHzLeft = System.currentTimeMillis();
				}
			}
		}

		if (randomInt > 250 && randomInt <= 500) {
			if (trainListHzRight.size() <= 0) {
				showHzRight = 1;
				trainGeneratedTimeHzRight = System.currentTimeMillis();
			} else if (trainListHzRight.size() <= 3) {
				// The newest right-moving train's left edge must be at least 20 design units past
				// the background's left edge.
				if (trainListHzRight.get(trainListHzRight.size() - 1).getX()
						- trainListHzRight.get(trainListHzRight.size() - 1)
								.getBitmap().getWidth() / 2 >= shiftedCoordinateX(20)) {
					showHzRight = 1;
					trainGeneratedTimeHzRight = System.currentTimeMillis();
				}
			}
		}

		// Calculating began time again.

		beginTime = System.currentTimeMillis();

	}

	/* Create an multiple (Vertical Train) object. */
	public void createVerticalTrain(int randomInt) {

		// Callers pass 501 to 999: up to 750 picks the down lane, 751 to 999 the up lane. The
		// down-lane gap test measures the newest train's top edge against 20 units below the
		// background top.
		if (randomInt <= 750) {
			if (trainListVtDown.size() <= 0) {
				showVtDown = 1;
				trainGeneratedTimeVtDown = System.currentTimeMillis();
			} else if (trainListVtDown.size() <= 3) {

				if (trainListVtDown.get(trainListVtDown.size() - 1).getY()
						- trainListVtDown.get(trainListVtDown.size() - 1)
								.getBitmap().getHeight() / 2 >= shiftedCoordinateY(20)) {
					showVtDown = 1;
					trainGeneratedTimeVtDown = System.currentTimeMillis();
				}

			}
		}

		if (randomInt > 750 && randomInt <= 1000) {
			// The up lane is flagged unless the lead down train is both right of the view's
			// midline and being dragged.
			if (trainListVtDown.size() > 0) {
				if (!(trainListVtDown.get(0).getX() > this.getWidth() / 2 && trainListVtDown
						.get(0).isDrag())) {
					if (trainListVtUp.size() <= 0) {
						showVtUp = 1;
						trainGeneratedTimeVtUp = System.currentTimeMillis();
					} else if (trainListVtUp.size() <= 3) {
						int y = trainListVtUp.get(trainListVtUp.size() - 1).getY();

						// The newest up train's bottom edge must sit 20 design units above the
						// bottom limit, so a new train rising from below has room.
						if (y
								+ trainListVtUp.get(trainListVtUp.size() - 1)
										.getBitmap().getHeight() / 2 <= this
								.getHeight()
								- 20
								* mDensity - mDyDiff) {
							showVtUp = 1;
							trainGeneratedTimeVtUp = System.currentTimeMillis();
						}
					}

				}
			}

			else {
				if (trainListVtUp.size() <= 0) {
					showVtUp = 1;
					trainGeneratedTimeVtUp = System.currentTimeMillis();
				} else if (trainListVtUp.size() <= 3) {
					int y = trainListVtUp.get(trainListVtUp.size() - 1).getY();
					// With no down trains, the same gap test is made against the view height minus
					// 20 design units.
					if (y
							+ trainListVtUp.get(trainListVtUp.size() - 1)
									.getBitmap().getHeight() / 2 <= this
							.getHeight()
							- 20
							* mDensity) {
						showVtUp = 1;
						trainGeneratedTimeVtUp = System.currentTimeMillis();
					}
				}
			}
		}

		// Calculating began time again.
		beginTime = System.currentTimeMillis();

	}

	/**
	 * nextInt(100) yields 0 to 99: 0 to 50 (51 values) makes a plain train and 51 to 99 (49
	 * values) makes one flagged as bound leader. Either way the start x is the view width minus
	 * the bitmap width in raw pixels, on the lane at design y 69, and the train is not rotatable,
	 * so it runs straight left until calScoreHorizontal removes it.
	 */
	public void createHorizontalLeftTrain() {

		Random randomGenerator = new Random();
		int localrandomInt = randomGenerator.nextInt(100);

		if (localrandomInt >= 0 && localrandomInt <= 50) {

			Bitmap bitmap_hz = BitmapFactory.decodeResource(getResources(),
					R.drawable.tainboxmehrunhz);

			int imgWidth_hz = bitmap_hz.getWidth();

			HorizontalTrain trainObj1 = new HorizontalTrain(bitmap_hz,
					this.getWidth() - imgWidth_hz, shiftedCoordinateY(69));
			trainObj1.getSpeed().setxDirection(-1);
			trainObj1.getSpeed().setyDirection(0);
			trainObj1.setRoatable(false);
			trainListHzLeft.add(trainObj1);

		}

		if (51 <= localrandomInt && localrandomInt <= 100) {

			Bitmap bitmap_hz = BitmapFactory.decodeResource(getResources(),
					R.drawable.tainboxorangehz);

			int imgWidth_hz = bitmap_hz.getWidth();

			HorizontalTrain leader_Train = new HorizontalTrain(bitmap_hz,
					this.getWidth() - imgWidth_hz, shiftedCoordinateY(69));
			leader_Train.getSpeed().setxDirection(-1);
			leader_Train.getSpeed().setyDirection(0);
			leader_Train.setRoatable(false);
			leader_Train.setBind(true);
			leader_Train.setLeader(true);

			trainListHzLeft.add(leader_Train);

		}

	}

	/**
	 * Both colour choices make the same rotatable right-moving train. Factor 0 and the stored
	 * source bitmap let pauseFollowerHzRight start its curve fresh.
	 */
	public void createHorizontalRightTrain() {

		Random randomGenerator = new Random();
		int localrandomInt = randomGenerator.nextInt(100);

		if (localrandomInt >= 0 && localrandomInt <= 50) {

			Bitmap bitmap_hz = BitmapFactory.decodeResource(getResources(),
					R.drawable.tainboxskybluehz);

			int imgWidth_hz = bitmap_hz.getWidth();
			HorizontalTrain trainObj2 = new HorizontalTrain(bitmap_hz,
					shiftedCoordinateX((0 - imgWidth_hz) / 2), shiftedCoordinateY(185));
			trainObj2.getSpeed().setxDirection(1);
			trainObj2.getSpeed().setyDirection(0);
			trainObj2.setIncrementFactor(0.00);
			trainObj2.setRoatable(true);
			trainObj2.setNewBitmap(bitmap_hz);
			trainListHzRight.add(trainObj2);

		}

		if (51 <= localrandomInt && localrandomInt <= 100) {

			Bitmap bitmap_hz = BitmapFactory.decodeResource(getResources(),
					R.drawable.tainboxyellowhz);

			int imgWidth_hz = bitmap_hz.getWidth();
			HorizontalTrain trainObj2 = new HorizontalTrain(bitmap_hz,
					shiftedCoordinateX((0 - imgWidth_hz) / 2), shiftedCoordinateY(185));
			trainObj2.getSpeed().setxDirection(1);
			trainObj2.getSpeed().setyDirection(0);
			trainObj2.setIncrementFactor(0.00);
			trainObj2.setRoatable(true);
			trainObj2.setNewBitmap(bitmap_hz);
			trainListHzRight.add(trainObj2);

		}

	}

	/**
	 * Up trains start half their height below the view's bottom edge, in view pixels, on the lane
	 * at design x 365. They are not rotatable, so they run straight up.
	 */
	private void createVerticalUpTrain() {

		Random randomGenerator = new Random();
		int localrandomInt = randomGenerator.nextInt(100);

		if (localrandomInt >= 0 && localrandomInt <= 50) {

			Bitmap bitmap_vt = BitmapFactory.decodeResource(getResources(),
					R.drawable.tainboxorangevt);

			int imgHeight_vt = bitmap_vt.getHeight() / 2;
			VerticalTrain vTrain3 = new VerticalTrain(bitmap_vt,
					shiftedCoordinateX(365), getHeight() + imgHeight_vt);
			vTrain3.getSpeed().setyDirection(-1);
			vTrain3.getSpeed().setxDirection(0);
			vTrain3.setRoatable(false);
			trainListVtUp.add(vTrain3);

		}

		if (51 <= localrandomInt && localrandomInt <= 100) {

			Bitmap bitmap_vt = BitmapFactory.decodeResource(getResources(),
					R.drawable.tainboxmehrunvt);

			int imgHeight_vt = bitmap_vt.getHeight() / 2;
			VerticalTrain vTrain3 = new VerticalTrain(bitmap_vt,
					shiftedCoordinateX(365), getHeight() + imgHeight_vt);
			vTrain3.getSpeed().setyDirection(-1);
			vTrain3.getSpeed().setxDirection(0);
			vTrain3.setRoatable(false);
			trainListVtUp.add(vTrain3);

		}

	}

	/**
	 * Down trains start half their height above the background top on the lane at design x 92.
	 * They are rotatable, so pauseFollowerVtDown turns them right along a curve.
	 */
	private void createVerticalDownTrain() {

		Random randomGenerator = new Random();
		int localrandomInt = randomGenerator.nextInt(100);

		if (localrandomInt >= 0 && localrandomInt <= 50) {

			Bitmap bitmap_vt = BitmapFactory.decodeResource(getResources(),
					R.drawable.tainboxskybluevt);

			int imgHeight_vt = bitmap_vt.getHeight() / 2;
			VerticalTrain vTrain1 = new VerticalTrain(bitmap_vt,
					shiftedCoordinateX(92), shiftedCoordinateY(0 - imgHeight_vt));
			vTrain1.getSpeed().setyDirection(1);
			vTrain1.getSpeed().setxDirection(0);
			vTrain1.setRoatable(true);
			vTrain1.setNewBitmap(bitmap_vt);
			vTrain1.setIncrementFactor(0.00);
			trainListVtDown.add(vTrain1);

		}

		if (51 <= localrandomInt && localrandomInt <= 100) {

			Bitmap bitmap_vt = BitmapFactory.decodeResource(getResources(),
					R.drawable.tainboxyellowvt);

			int imgHeight_vt = bitmap_vt.getHeight() / 2;
			VerticalTrain vTrain1 = new VerticalTrain(bitmap_vt,
					shiftedCoordinateX(92), shiftedCoordinateY(0 - imgHeight_vt));
			vTrain1.getSpeed().setyDirection(1);
			vTrain1.getSpeed().setxDirection(0);
			vTrain1.setRoatable(true);
			vTrain1.setNewBitmap(bitmap_vt);
			vTrain1.setIncrementFactor(0.00);
			trainListVtDown.add(vTrain1);

		}
	}

	/**
	 * Returning true claims the gesture so that MOVE and UP events keep arriving. DOWN marks
	 * whatever was hit, MOVE turns every touched train into a dragged one, and UP treats a touch
	 * without drag as a tap that toggles pause.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			actionDownHz(event, trainListHzLeft);
			actionDownHz(event, trainListHzRight);
			actionDownVt(event, trainListVtDown);
			actionDownVt(event, trainListVtUp);

			// A bonus counts only while visible: flower 1, clouds 2, stars 4 points. Tapping one
			// hides it and restarts its hidden wait from now.
			if (actionDownBonus(event, flower)) {
				if (flower.isAppered()) {
					flower.setDisappearTime(System.currentTimeMillis());
					flower.setAppered(false);
					bonusScore++;
				}
			}

			if (actionDownBonus(event, clouds)) {
				if (clouds.isAppered()) {
					clouds.setDisappearTime(System.currentTimeMillis());
					clouds.setAppered(false);
					bonusScore = bonusScore + 2;
				}
			}

			if (actionDownBonus(event, stars)) {
				if (stars.isAppered()) {
					stars.setDisappearTime(System.currentTimeMillis());
					stars.setAppered(false);
					bonusScore = bonusScore + 4;
				}
			}

		}

		// MOVE ignores coordinates; only flags change here. In this file drag makes curve progress
		// five times faster (0.025 instead of 0.005 per update).
		if (event.getAction() == MotionEvent.ACTION_MOVE) {

			actionMoveHz(trainListHzLeft);
			actionMoveHz(trainListHzRight);
			actionMoveVt(trainListVtDown);
			actionMoveVt(trainListVtUp);

		}

		if (event.getAction() == MotionEvent.ACTION_UP) {

			actionUpHz(trainListHzLeft);
			actionUpHz(trainListHzRight);
			actionUpVt(trainListVtDown);
			actionUpVt(trainListVtUp);

		}

		return true;
	}

	/**
	 * The hit test is delegated to the bonus object, using the truncated touch point.
	 */
	private boolean actionDownBonus(MotionEvent event, BonusPoints bonus) {
		return bonus.handleActionDown((int) event.getX(), (int) event.getY());
	}

	/**
	 * To fit the view inside the device width and height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view takes exactly the sizes its parent offers; render centres the background
		// against these measured sizes.
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);

		setMeasuredDimension(width, height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Draw order matters: fill colour, background, score texts, warning arrows, trains, bonus
	 * items, then the overlay frame last so it covers everything. Totals are recomputed first so
	 * the shown score matches this frame.
	 */
	public void render(Canvas canvas) {

		// Displaying scores.
		totalObjectsH = trainListHzLeft.size() + trainListHzRight.size();
		totalObjectsV = trainListVtUp.size() + trainListVtDown.size();
		totalObjects = totalObjectsH + totalObjectsV;
		totalScore = passingScore + bonusScore;

		Typeface tf = Typeface.create("Lucida Calligraphy", Typeface.BOLD_ITALIC);

		Paint currentPaint = new Paint();
		String currentScore = Integer.toString(totalScore);
		currentPaint.setTypeface(tf);
		currentPaint.setColor(Color.WHITE);
		currentPaint.setTextSize(18 * mDensity);
		currentPaint.measureText(currentScore);

		Paint bestPaint = new Paint();
		String best = "Best : " + bestScore;
		bestPaint.setTypeface(tf);
		bestPaint.setColor(Color.WHITE);
		bestPaint.setTextSize(18 * mDensity);
		bestPaint.measureText(best);

		Paint todayPaint = new Paint();
		String today = "Today : " + todayBest;
		todayPaint.setTypeface(tf);
		todayPaint.setColor(Color.WHITE);
		todayPaint.setTextSize(18 * mDensity);
		todayPaint.measureText(today);

		// The fill shows around the background wherever the view is larger than the image.
		canvas.drawColor(getResources().getColor(R.color.background_green));

		// Draw the background image for main game
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();

		Drawable image = getResources().getDrawable(R.drawable.gamebg);

		int imageWidth = image.getIntrinsicWidth();
		int imageHeight = image.getIntrinsicHeight();
		// Same centring as in the constructor, but from the measured view size and recomputed each
		// frame.
		int dxDiff = (width - imageWidth) / 2;
		int dyDiff = (height - imageHeight) / 2;
		image.setBounds(dxDiff, dyDiff, dxDiff + imageWidth,
				dyDiff + imageHeight);
		image.draw(canvas);

		canvas.drawText(currentScore, shiftedCoordinateX(430), shiftedCoordinateY(30),
				currentPaint);
		canvas.drawText(best, shiftedCoordinateX(120), shiftedCoordinateY(30), bestPaint);
		canvas.drawText(today, shiftedCoordinateX(5), shiftedCoordinateY(310),
				todayPaint);

		// Draw the arrows of the trains about to appear

		showTrain(canvas);

		// Draw leftTrain

		for (HorizontalTrain hTrain : trainListHzLeft) {
			hTrain.draw(canvas);
		}

		// Draw rightTrain

		for (HorizontalTrain hTrain : trainListHzRight) {
			hTrain.draw(canvas);
		}

		// Draw vtTrainDown

		for (VerticalTrain vTrain : trainListVtDown) {
			vTrain.draw(canvas);
		}

		// Draw vtTrainUp

		for (VerticalTrain vTrain : trainListVtUp) {
			vTrain.draw(canvas);
		}

		drawBonusPoints(canvas);

		// Resume paused trains

		ResumeObject();

		// Show the rectangular frame on the device

		Drawable mImage = getResources().getDrawable(R.drawable.overlay_image);

		int mOverlayImageWidth = mImage.getIntrinsicWidth();
		int mOverlayImageHeight = mImage.getIntrinsicHeight();
		// The overlay is centred the same way as the background, using its own intrinsic size.
		int mOverlayDxDiff = (width - mOverlayImageWidth) / 2;
		int mOverlayDyDiff = (height - mOverlayImageHeight) / 2;
		mImage.setBounds(mOverlayDxDiff, mOverlayDyDiff, mOverlayDxDiff
				+ mOverlayImageWidth, mOverlayDyDiff + mOverlayImageHeight);
		mImage.draw(canvas);

	}

	/**
	 * Each pending lane gets its arrow bitmap decoded and wrapped in a BonusPoints object only to
	 * draw it. Up and left arrows are placed from the view's bottom and right edges minus the
	 * background offset; down and right arrows are placed from the lane's design coordinates.
	 */
	private void showTrain(Canvas canvas) {

		if (showVtUp == 1) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.playwhitevtup);
			int mapHeight = bitmap.getHeight();
			BonusPoints vtUpArrow = new BonusPoints(bitmap, shiftedCoordinateX(365), getHeight()
					- mapHeight - mDyDiff);
			vtUpArrow.draw(canvas);
		}

		if (showVtDown == 1) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.playwhitevtdown);
			int mapHeight = bitmap.getHeight();
			BonusPoints vtDownArrow = new BonusPoints(bitmap, shiftedCoordinateX(92),
					shiftedCoordinateY(mapHeight / 2));
			vtDownArrow.draw(canvas);
		}

		if (showHzRight == 1) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.playwhitehzright);
			int mapwidth = bitmap.getWidth();
			BonusPoints hzRightArrow = new BonusPoints(bitmap, shiftedCoordinateX(mapwidth / 2),
					shiftedCoordinateY(185));
			hzRightArrow.draw(canvas);
		}

		if (showHzLeft == 1) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.playwhitehzleft);
			int mapwidth = bitmap.getWidth();
			BonusPoints hzLeftArrow = new BonusPoints(bitmap, getWidth()
					- mapwidth - mDxDiff, shiftedCoordinateY(69));
			hzLeftArrow.draw(canvas);
		}
	}

	private void drawBonusPoints(Canvas canvas) {

		// Only items whose visible flag is set by appearBonus are drawn.
		if (flower.isAppered()) {
			flower.draw(canvas);
		}

		if (clouds.isAppered()) {
			clouds.draw(canvas);
		}

		if (stars.isAppered()) {
			stars.draw(canvas);
		}
	}

	// Update the location and other stuff that has been changed during the
	// touch
	// event.

	public void update() {

		appearBonus();
		disappearBounus();
		// <-----------------------------hzBegan--------------------------------->
		calScoreHorizontal(trainListHzLeft);
		calScoreHorizontal(trainListHzRight);
		// <-----------------------------hzEnded--------------------------------->

		// <-----------------------------vtBegan--------------------------------->
		calScoreVertical(trainListVtDown);
		calScoreVertical(trainListVtUp);
		// <-----------------------------vtEnded--------------------------------->

		// After scoring process, next step is to check for collisions for
		// trains
		// that are going in and coming out from each lanes respectively.

		// vtDown against hzLeft
		calCollisionDownLeft(trainListVtDown, trainListHzLeft,
				shiftedCoordinateY(55), shiftedCoordinateY(80), shiftedCoordinateX(105),
				shiftedCoordinateX(80));

		// hzRight against hzLeft
		calCollisionRightLeft(trainListHzRight, trainListHzLeft,
				shiftedCoordinateY(80), shiftedCoordinateY(55), shiftedCoordinateX(255),
				shiftedCoordinateX(230));

		// Here we match VtUp with HzLeft only, for edge collision
		// considerations.
		calCollisionUpLeft(trainListVtUp, trainListHzLeft, shiftedCoordinateY(55)
				+ mVerticalTrainHeight / 2, shiftedCoordinateY(80)
				+ mVerticalTrainHeight / 2, shiftedCoordinateX(379),
				shiftedCoordinateX(354));

		// vtDown against hzRight
		calCollisionDownRight(trainListVtDown, trainListHzRight, shiftedCoordinateY(173),
				shiftedCoordinateY(198), shiftedCoordinateX(80),
				shiftedCoordinateX(105));

		// vtUp against vtDown
		calCollisionUpDown(trainListVtUp, trainListVtDown, shiftedCoordinateY(290),
				shiftedCoordinateY(265),
				shiftedCoordinateX(354) - mHorizontalTrainWidth / 2,
				shiftedCoordinateX(379) - mHorizontalTrainWidth / 2);

		// Besides pausing followers, these calls run each train's movement step: update, or
		// updateCurve on the curve.
		pauseFollowerHzLeft(trainListHzLeft);
		pauseFollowerHzRight(trainListHzRight);
		pauseFollowerVtDown(trainListVtDown);
		pauseFollowerVtUp(trainListVtUp);

	}

	/**
	 * Hidden wait before showing: flower 5 s, clouds 10 s, stars 20 s. Example: a flower hidden at
	 * t = 0 shows on the first update at t ≥ 5000 and, through disappearBounus, hides again at t ≥
	 * 15 000.
	 */
	private void appearBonus() {
		if (!flower.isAppered()) {
			if (flower.getDisappearTime() <= System.currentTimeMillis() - 5000) {
				flower.setAppered(true);
				flower.setAppearTime(System.currentTimeMillis());
			}
		}
		if (!clouds.isAppered()) {
			if (clouds.getDisappearTime() <= System.currentTimeMillis() - 10000) {
				clouds.setAppered(true);
				clouds.setAppearTime(System.currentTimeMillis());
			}
		}

		if (!stars.isAppered()) {
			if (stars.getDisappearTime() <= System.currentTimeMillis() - 20000) {
				stars.setAppered(true);
				stars.setAppearTime(System.currentTimeMillis());
			}
		}
	}

	/**
	 * Visible time: flower 10 s, clouds 10 s, stars 5 s; hiding records the time that appearBonus
	 * waits from.
	 */
	private void disappearBounus() {
		if (flower.isAppered()) {
			if (flower.getAppearTime() <= System.currentTimeMillis() - 10000) {
				flower.setAppered(false);
				flower.setDisappearTime(System.currentTimeMillis());
			}
		}
		if (clouds.isAppered()) {
			if (clouds.getAppearTime() <= System.currentTimeMillis() - 10000) {
				clouds.setAppered(false);
				clouds.setDisappearTime(System.currentTimeMillis());
			}
		}

		// disappear stars is for 5 seconds
		if (stars.isAppered()) {
			if (stars.getAppearTime() <= System.currentTimeMillis() - 5000) {
				stars.setAppered(false);
				stars.setDisappearTime(System.currentTimeMillis());
			}
		}

	}

	/**
	 * The hit test depends on the train's current heading. Left-moving or straight right uses
	 * handleActionDown. Straight up after the curve, (0, -1), uses handleActionDownVt. Anything
	 * else, such as the mid-curve heading (1, -1), uses handleActionDownCurve.
	 */
	private void actionDownHz(MotionEvent event,
			List<HorizontalTrain> trainListHz) {

		for (HorizontalTrain hTrain : trainListHz) {
			if (hTrain.getSpeed().getxDirection() == -1
					|| (hTrain.getSpeed().getxDirection() == 1 && hTrain
							.getSpeed().getyDirection() == 0)) {
				hTrain.handleActionDown((int) event.getX(), (int) event.getY());
			} else if (hTrain.getSpeed().getxDirection() == 0
					&& hTrain.getSpeed().getyDirection() == -1) {
				hTrain.handleActionDownVt((int) event.getX(), (int) event.getY());
			} else {
				hTrain.handleActionDownCurve((int) event.getX(),
						(int) event.getY());
			}
		}
	}

	private void actionDownVt(MotionEvent event,
			List<VerticalTrain> trainListVt) {
		for (VerticalTrain vTrain : trainListVt) {
			vTrain.handleActionDown((int) event.getX(), (int) event.getY());
		}
	}

	/**
	 * Any train still marked touched from ACTION_DOWN becomes dragged and unpaused, whatever the
	 * move distance.
	 */
	private void actionMoveHz(List<HorizontalTrain> trainListHz) {

		for (HorizontalTrain hTrain : trainListHz) {
			if (hTrain.isTouched()) {

				hTrain.setDrag(true);
				hTrain.setPaused(false);
				pausedTrainHz.remove(hTrain);

			}
		}
	}

	private void actionMoveVt(List<VerticalTrain> trainListVt) {

		for (VerticalTrain vTrain : trainListVt) {
			if (vTrain.isTouched()) {

				vTrain.setDrag(true);
				vTrain.setPaused(false);
				pausedTrainVt.remove(vTrain);

			}
		}
	}

	/**
	 * A touched, undragged train toggles pause; pausing records the time that
	 * resumeHorizontalTrains waits 3 s from. touched is cleared for every train afterward. drag
	 * stays set; in this file only the pauseFollower methods clear it.
	 */
	private void actionUpHz(List<HorizontalTrain> trainListHz) {

		for (HorizontalTrain hTrain : trainListHz) {
			if (hTrain.isTouched()) {
				if (!hTrain.isDrag()) {
					if (hTrain.isPaused()) {
						hTrain.setPaused(false);
						pausedTrainHz.remove(hTrain);
					} else {
						hTrain.setPaused(true);
						hTrain.setPausedTime(System.currentTimeMillis());
						pausedTrainHz.add(hTrain);
					}
				}
			}
			if (hTrain.isTouched()) {
				hTrain.setTouched(false);
			}
		}
	}

	private void actionUpVt(List<VerticalTrain> trainListVt) {

		for (VerticalTrain vTrain : trainListVt) {
			if (vTrain.isTouched()) {
				if (!vTrain.isDrag()) {
					if (vTrain.isPaused()) {
						vTrain.setPaused(false);
						pausedTrainVt.remove(vTrain);
					} else {

						vTrain.setPaused(true);
						vTrain.setPausedTime(System.currentTimeMillis());
						pausedTrainVt.add(vTrain);

					}
				}
			}
			if (vTrain.isTouched()) {
				vTrain.setTouched(false);
			}
		}
	}

	/**
	 * Left-moving lane: train i trails i - 1, which is further left. The gap is i's left edge
	 * minus i - 1's right edge, using i's width for both halves. Example with density 2 and half
	 * width 49: i - 1 at 300 and i at 420 gives 420-49-349 = 22 ≤ 40, so i pauses and loses drag.
	 * The check repeats each update while the gap stays closed.
	 */
	public void pauseFollowerHzLeft(List<HorizontalTrain> trainListHz) {

		for (int i = 0; i < trainListHz.size(); i++) {
			if (i > 0 && i < trainListHz.size()) {
				if (trainListHz.get(i).getX()
						- trainListHz.get(i).getBitmap().getWidth() / 2
						- (trainListHz.get(i - 1).getX() + trainListHz.get(i)
								.getBitmap().getWidth() / 2) <= 20 * mDensity) {
					trainListHz.get(i).setPaused(true);
					trainListHz.get(i).setDrag(false);
				}
			}
			// Update again.
			trainListHz.get(i).update();
		}
	}

	/**
	 * Right-moving lane, one gap test per heading of train i. Straight right uses the horizontal
	 * gap to the train ahead. Straight up uses the vertical gap to the train ahead. Mid-curve uses
	 * the straight-line distance between a corner point built from i's right edge and the leader's
	 * bottom, and one built from the leader's left edge and i's top. Example: dx 30 and dy 40 give
	 * a distance of 50.
	 */
	private void pauseFollowerHzRight(List<HorizontalTrain> trainListHz) {

		for (int i = 0; i < trainListHz.size(); i++) {
			if (i > 0 && i < trainListHz.size()) {
				if (trainListHz.get(i).getSpeed().getxDirection() == 1
						&& trainListHz.get(i).getSpeed().getyDirection() == 0) {
					if (trainListHz.get(i - 1).getX()
							- trainListHz.get(i - 1).getBitmap().getWidth() / 2
							- (trainListHz.get(i).getX() + trainListHz.get(i)
									.getBitmap().getWidth() / 2) <= 20 * mDensity) {
						trainListHz.get(i).setPaused(true);
						trainListHz.get(i).setDrag(false);
					}
				} else if (trainListHz.get(i).getSpeed().getyDirection() == -1
						&& trainListHz.get(i).getSpeed().getxDirection() == 0) {
					if (trainListHz.get(i).getY()
							- trainListHz.get(i).getBitmap().getHeight() / 2
							- (trainListHz.get(i - 1).getY() + trainListHz
									.get(i - 1).getBitmap().getHeight() / 2) <= 20 * mDensity) {
						trainListHz.get(i).setPaused(true);
						trainListHz.get(i).setDrag(false);
					}
				} else {
					int xPointHz1 = trainListHz.get(i).getX() + trainListHz
							.get(i).getBitmap().getWidth() / 2;
					int yPointHz1 = trainListHz.get(i - 1).getY() + trainListHz
							.get(i - 1).getBitmap().getHeight() / 2;
					int xPointHz2 = trainListHz.get(i - 1).getX() - trainListHz
							.get(i - 1).getBitmap().getWidth() / 2;
					int yPointHz2 = trainListHz.get(i).getY() - trainListHz
							.get(i).getBitmap().getHeight() / 2;

					int distance = (int) Math.sqrt(((xPointHz2 - xPointHz1) * (xPointHz2 - xPointHz1))
							+ ((yPointHz1 - yPointHz2) * (yPointHz1 - yPointHz2)));

					if (distance <= 20 * mDensity) {
						trainListHz.get(i).setPaused(true);
						trainListHz.get(i).setDrag(false);
					}

				}
			}

			// Curve

			if (trainListHz.get(i).isRoatable() && !trainListHz.get(i).isPaused()) {
				if (trainListHz.get(i).getSpeed().getxDirection() == 1
						&& trainListHz.get(i).getX() > shiftedCoordinateX(160)
						&& trainListHz.get(i).getIncrementFactor() <= 1.0) {

					// Setting y to -1 while x stays 1 marks the mid-curve heading that
					// actionDownHz and the gap tests check for.
					trainListHz.get(i).getSpeed().setyDirection(-1);

					// A quadratic Bezier from (160, 185) through control (245, 185) to (245, 120).
					// With density 1 and no offset, u = 0.5 gives x = 0.25*160 + 0.5*245 +
					// 0.25*245 = 223 and y = 0.25*185 + 0.5*185 + 0.25*120 = 168 after truncation.
					Point curve1 = new Point(shiftedCoordinateX(160), shiftedCoordinateY(185));

					Point curve2 = new Point(shiftedCoordinateX(245), shiftedCoordinateY(185));

					Point curve3 = new Point(shiftedCoordinateX(245), shiftedCoordinateY(120));

					double u = trainListHz.get(i).getIncrementFactor();

					int oldValueX = trainListHz.get(i).getX();

					// Quadratic Bezier point for the current step.
					int x = (int) ((1 - u) * (1 - u) * curve1.x + 2 * (1 - u) * u
							* curve2.x + u * u * curve3.x);
					int y = (int) ((1 - u) * (1 - u) * curve1.y + 2 * (1 - u) * u
							* curve2.y + u * u * curve3.y);

					// The train may enter the curve already past x = 160, where u = 0 would pull
					// it back, so x is not allowed to decrease.
					if (oldValueX > x) {
						x = oldValueX;
					}

					// At 0.005 per update the curve takes about 200 updates; a dragged train takes
					// about 40.
					if (trainListHz.get(i).isDrag()) {
						u = u + 0.025;
					} else {
						u = u + 0.005;
					}

					Matrix mtx = new Matrix();
					// The rotation grows with progress, reaching a quarter turn at u = 1. It is
					// always applied to the unrotated bitmap from getNewBitmap, so rotations do
					// not build up from frame to frame.
					mtx.postRotate((float) (-90 * u));

					Bitmap bitmap_hz = trainListHz.get(i).getNewBitmap();

					// The crop is a fixed 49 × 28 design units from the stored bitmap, so that
					// bitmap must be at least that size in pixels or createBitmap throws.
					Bitmap rotatedBMP = Bitmap.createBitmap(bitmap_hz, 0, 0,
							Math.round(49 * mDensity), Math.round(28 * mDensity), mtx,
							true);

					trainListHz.get(i).setBitmap(rotatedBMP);
					trainListHz.get(i).setIncrementFactor(u);
					trainListHz.get(i).updateCurve(x, y);
				}

				else if (trainListHz.get(i).getX() >= shiftedCoordinateX(244)) {
					trainListHz.get(i).getSpeed().setyDirection(-1);
					trainListHz.get(i).getSpeed().setxDirection(0);
					trainListHz.get(i).update();

				}

				else {
					trainListHz.get(i).update();
				}

			}

			else {
				trainListHz.get(i).update();
			}

		}
	}

	/**
	 * Up lane: train i is below i - 1. The gap is i's top edge minus i - 1's bottom edge; 20
	 * design units or less pauses i and clears its drag. Every train then takes its update step.
	 */
	public void pauseFollowerVtUp(List<VerticalTrain> trainListVt) {
		for (int i = 0; i < trainListVt.size(); i++) {
			if (i > 0 && i < trainListVt.size()) {
				if (trainListVt.get(i).getY()
						- trainListVt.get(i).getBitmap().getHeight() / 2
						- (trainListVt.get(i - 1).getY() + trainListVt.get(i - 1)
								.getBitmap().getHeight() / 2) <= 20 * mDensity) {
					trainListVt.get(i).setPaused(true);
					trainListVt.get(i).setDrag(false);

				}

			}
			trainListVt.get(i).update(); // Update again
		}

	}

	/**
	 * Down lane, one gap test per heading of train i. Straight down, (0, 1), uses the vertical gap
	 * to the train ahead. Straight right after the curve, (1, 0), uses a straight-line distance
	 * from edge differences. The mid-curve heading (1, 1) falls to the horizontal gap test.
	 */
	private void pauseFollowerVtDown(List<VerticalTrain> trainListVt) {

		for (int i = 0; i < trainListVt.size(); i++) {
			if (i > 0 && i < trainListVt.size()) {
				if (trainListVt.get(i).getSpeed().getyDirection() == 1
						&& trainListVt.get(i).getSpeed().getxDirection() == 0) {
					if (trainListVt.get(i - 1).getY()
							- trainListVt.get(i - 1).getBitmap().getHeight() / 2
							- (trainListVt.get(i).getY() + trainListVt.get(i)
									.getBitmap().getHeight() / 2) <= 20 * mDensity) {
						trainListVt.get(i).setPaused(true);
						trainListVt.get(i).setDrag(false);
					}
				} else if (trainListVt.get(i).getSpeed().getxDirection() == 1
						&& trainListVt.get(i).getSpeed().getyDirection() == 0) {
					double dx = trainListVt.get(i - 1).getX()
							- trainListVt.get(i - 1).getBitmap().getWidth() / 2
							- trainListVt.get(i).getX()
							+ trainListVt.get(i).getBitmap().getWidth() / 2;
					double dy = trainListVt.get(i - 1).getY()
							+ trainListVt.get(i - 1).getBitmap().getHeight() / 2
							- trainListVt.get(i).getY()
							+ trainListVt.get(i).getBitmap().getHeight() / 2;
					int distance = (int) Math.sqrt(dx * dx + dy * dy);
					if (distance <= 20 * mDensity) {

						trainListVt.get(i).setPaused(true);
						trainListVt.get(i).setDrag(false);
					}
				} else {
					if (trainListVt.get(i - 1).getX()
							- trainListVt.get(i - 1).getBitmap().getWidth() / 2
							- (trainListVt.get(i).getX() + trainListVt.get(i)
									.getBitmap().getWidth() / 2) <= 20 * mDensity) {
						trainListVt.get(i).setPaused(true);
						trainListVt.get(i).setDrag(false);
					}
				}
			}

			// A moving, rotatable down train bends right while y is past design 215 and u is at
			// most 1. After that it runs straight right once y reaches design 276.
			if (trainListVt.get(i).isRoatable() && !trainListVt.get(i).isPaused()) {
				if (trainListVt.get(i).getSpeed().getyDirection() == 1
						&& trainListVt.get(i).getY() > shiftedCoordinateY(215)
						&& trainListVt.get(i).getIncrementFactor() <= 1.0) {

					trainListVt.get(i).getSpeed().setxDirection(1);

					// A Bezier from (92, 215) through control (92, 278) to (170, 278). With
					// density 1 and no offset, u = 0.5 gives x = 23 + 46 + 42.5 = 111 and y =
					// 53.75 + 139 + 69.5 = 262 after truncation.
					Point curve1 = new Point(shiftedCoordinateX(92), shiftedCoordinateY(215));

					Point curve2 = new Point(shiftedCoordinateX(92), shiftedCoordinateY(278));

					Point curve3 = new Point(shiftedCoordinateX(170), shiftedCoordinateY(278));

					double u = trainListVt.get(i).getIncrementFactor();

					int oldValueY = trainListVt.get(i).getY();

					// Quadratic Bezier point for the current step.
					int x = (int) ((1 - u) * (1 - u) * curve1.x + 2 * (1 - u) * u
							* curve2.x + u * u * curve3.x);
					int y = (int) ((1 - u) * (1 - u) * curve1.y + 2 * (1 - u) * u
							* curve2.y + u * u * curve3.y);

					if (trainListVt.get(i).isDrag()) {
						u = u + 0.025;
					} else {
						u = u + 0.005;
					}

					// The train may enter the curve already below design 215, so y is not allowed
					// to decrease.
					if (oldValueY > y) {
						y = oldValueY;
					}

					Matrix mtx = new Matrix();
					mtx.preRotate((float) (-90 * u));

					Bitmap bitmap_vt = trainListVt.get(i).getNewBitmap();

					// The crop is 28 × 49 design units, the portrait counterpart of the horizontal
					// case, with the same size precondition on the stored bitmap.
					Bitmap rotatedBMP = Bitmap.createBitmap(bitmap_vt, 0, 0,
							Math.round(28 * mDensity), Math.round(49 * mDensity), mtx,
							true);

					trainListVt.get(i).setBitmap(rotatedBMP);
					trainListVt.get(i).setIncrementFactor(u);
					trainListVt.get(i).updateCurve(x, y);
				}

				else if (trainListVt.get(i).getY() >= shiftedCoordinateY(276)) {
					trainListVt.get(i).getSpeed().setxDirection(1);
					trainListVt.get(i).getSpeed().setyDirection(0);
					trainListVt.get(i).update();

				}

				else {
					trainListVt.get(i).update();
				}
			}

			else {
				trainListVt.get(i).update();
			}
		}
	}

	/**
	 * Rotatable (right-lane) trains score only after turning upward, when their bottom edge
	 * reaches the background top. Other (left-lane) trains score when their right edge passes the
	 * background's left edge. Each exit adds one passing point and removes the train.
	 */
	private void calScoreHorizontal(List<HorizontalTrain> trainListHz) {

		for (int i = 0; i < trainListHz.size(); i++) {
			if (trainListHz.get(i).isRoatable()) {
				if (trainListHz.get(i).getSpeed().getyDirection() == -1) {
					if (trainListHz.get(i).getY()
							+ trainListHz.get(i).getBitmap().getHeight() / 2 <= shiftedCoordinateY(0)) {
						passingScore++;
						trainListHz.remove(i);
					}
				}
			} else {
				if (trainListHz.get(i).getSpeed().getxDirection() == -1) {
					if (trainListHz.get(i).getX()
							+ trainListHz.get(i).getBitmap().getWidth() / 2 <= shiftedCoordinateX(0)) {
						passingScore++;
						trainListHz.remove(i);
					}
				}
			}
		}
	}

	/**
	 * Rotatable (down-lane) trains score after turning right, once their left edge reaches design
	 * x 480. Other (up-lane) trains score when their bottom edge passes the background top.
	 */
	private void calScoreVertical(List<VerticalTrain> trainListVt) {

		for (int i = 0; i < trainListVt.size(); i++) {
			if (trainListVt.get(i).isRoatable()) {
				if (trainListVt.get(i).getSpeed().getxDirection() == 1) {
					if (trainListVt.get(i).getX()
							- trainListVt.get(i).getBitmap().getWidth() / 2 >= shiftedCoordinateX(480)) {
						passingScore++;
						trainListVt.remove(i);
					}
				}
			} else {
				if (trainListVt.get(i).getSpeed().getyDirection() == -1) {
					if (trainListVt.get(i).getY()
							+ trainListVt.get(i).getBitmap().getHeight() / 2 <= shiftedCoordinateY(0)) {
						passingScore++;
						trainListVt.remove(i);
					}
				}
			}
		}
	}

	/**
	 * Called from render; applies the 3 s resume rule to every lane.
	 */
	public void ResumeObject() {

		resumeHorizontalTrains(trainListHzLeft);
		resumeHorizontalTrains(trainListHzRight);
		resumeVerticalTrains(trainListVtDown);
		resumeVerticalTrains(trainListVtUp);
	}

	/**
	 * Any train whose last recorded pause is at least 3 s old is unpaused. Example: a tap at t =
	 * 12 000 is lifted on the first render at t ≥ 15 000. A follower paused by the gap checks gets
	 * no new pause time, so it is unpaused here unless tapped within 3 s; the gap check pauses it
	 * again while it is still too close.
	 */
	void resumeHorizontalTrains(List<HorizontalTrain> trainListHz) {
		for (HorizontalTrain hTrain : trainListHz) {
			if (hTrain.getPausedTime() <= System.currentTimeMillis() - 3000) {
				hTrain.setPaused(false);
				pausedTrainHz.remove(hTrain);
			}
		}
	}

	void resumeVerticalTrains(List<VerticalTrain> trainListVt) {
		for (VerticalTrain vTrain : trainListVt) {
			if (vTrain.getPausedTime() <= System.currentTimeMillis() - 3000) {
				vTrain.setPaused(false);
				pausedTrainVt.remove(vTrain);
			}
		}
	}

	// Collision method for vtDown and HzLeft
	void calCollisionDownLeft(List<VerticalTrain> trainListVt,
			List<HorizontalTrain> trainListHz, int startY, int endY,
			int startX, int endX) {
		int i = 0;
		int flagVt = 0;
		int flagHz = 0;
		List<Integer> crossList = new ArrayList<Integer>();

		for (i = 0; flagVt == 0 && i < trainListVt.size(); i++) {

			if (trainListVt.get(i).getY()
					+ trainListVt.get(i).getBitmap().getHeight() / 2 >= startY) {
				if (trainListVt.get(i).getY()
						- trainListVt.get(i).getBitmap().getHeight() / 2 <= endY) {
					crossList.add(i);
					flagVt = 1;
				}
			}
		}

		for (i = 0; flagHz == 0 && i < trainListHz.size(); i++) {

			if (crossList.size() > 0) {
				if (trainListHz.get(i).getX()
						- trainListHz.get(i).getBitmap().getWidth() / 2 <= startX) {
					if (trainListHz.get(i).getX()
							+ trainListHz.get(i).getBitmap().getWidth() / 2 >= endX) {
						flagHz = 1;

						collisionOccur();

					}
				}
			}
		}
		crossList.clear();
	}

	/**
	 * Ends the run: vibrates for 500 ms, stops the loop, finishes this activity and opens EndMenu.
	 * The extras carry the last rendered total score, the bonus points and the milliseconds since
	 * the first surface start.
	 */
	private void collisionOccur() {
		AndroidGame.v.vibrate(500);
		thread.setRunning(false);
		((Activity) getContext()).finish();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(getContext(), EndMenu.class);
		intent.putExtra("score", totalScore);
		intent.putExtra("bonusPoints", bonusScore);
		intent.putExtra("gameDuration", System.currentTimeMillis()
				- gameStartTime);
		((Activity) getContext()).startActivity(intent);

	}

	// Collision Method for RightLeft
	void calCollisionRightLeft(List<HorizontalTrain> trainListHzRight,
			List<HorizontalTrain> trainListHzLeft, int startY, int endY,
			int startX, int endX) {
		int i = 0;
		int flagVt = 0;
		int flagHz = 0;
		List<Integer> crossList = new ArrayList<Integer>();

		for (i = 0; flagVt == 0 && i < trainListHzRight.size(); i++) {

			if (trainListHzRight.get(i).getY()
					- trainListHzRight.get(i).getBitmap().getHeight() / 2 <= startY) {
				if (trainListHzRight.get(i).getY()
						+ trainListHzRight.get(i).getBitmap().getHeight() / 2 >= endY) {
					crossList.add(i);
					flagVt = 1;
				}
			}
		}

		for (i = 0; flagHz == 0 && i < trainListHzLeft.size(); i++) {

			if (crossList.size() > 0) {
				if (trainListHzLeft.get(i).getX()
						- trainListHzLeft.get(i).getBitmap().getWidth() / 2 <= startX) {
					if (trainListHzLeft.get(i).getX()
							+ trainListHzLeft.get(i).getBitmap().getWidth() / 2 >= endX) {
						flagHz = 1;
						collisionOccur();
					}
				}
			}
		}
		crossList.clear();

	}

	// Collision Method for UpLeft
	void calCollisionUpLeft(List<VerticalTrain> trainListVtUp,
			List<HorizontalTrain> trainListHzLeft, int startY, int endY,
			int startX, int endX) {
		int i = 0;
		int flagVt = 0;
		int flagHz = 0;
		List<Integer> crossList = new ArrayList<Integer>();

		for (i = 0; flagVt == 0 && i < trainListVtUp.size(); i++) {

			if (trainListVtUp.get(i).getY()
					- trainListVtUp.get(i).getBitmap().getHeight() / 2 <= startY) {
				if (trainListVtUp.get(i).getY()
						+ trainListVtUp.get(i).getBitmap().getHeight() / 2 >= endY) {
					crossList.add(i);
					flagVt = 1;
				}
			}
		}

		for (i = 0; flagHz == 0 && i < trainListHzLeft.size(); i++) {

			if (crossList.size() > 0) {
				if (trainListHzLeft.get(i).getX()
						- trainListHzLeft.get(i).getBitmap().getWidth() / 2 <= startX) {
					if (trainListHzLeft.get(i).getX()
							+ trainListHzLeft.get(i).getBitmap().getWidth() / 2 >= endX) {
						flagHz = 1;
						collisionOccur();
					}
				}
			}
		}
		crossList.clear();
	}

	/**
	 * Down trains overlapping design y 173 to 198 are matched against right-lane trains whose
	 * right edge is ≥ startX and left edge is ≤ endX, the mirror of the left-lane test.
	 */
	void calCollisionDownRight(List<VerticalTrain> trainListVtDown,
			List<HorizontalTrain> trainListHzRight, int startY, int endY,
			int startX, int endX) {
		int i = 0;
		int flagVt = 0;
		int flagHz = 0;
		List<Integer> crossList = new ArrayList<Integer>();

		for (i = 0; flagVt == 0 && i < trainListVtDown.size(); i++) {

			if (trainListVtDown.get(i).getY()
					+ trainListVtDown.get(i).getBitmap().getHeight() / 2 >= startY) {
				if (trainListVtDown.get(i).getY()
						- trainListVtDown.get(i).getBitmap().getHeight() / 2 <= endY) {
					crossList.add(i);
					flagVt = 1;
				}
			}
		}

		for (i = 0; flagHz == 0 && i < trainListHzRight.size(); i++) {

			if (crossList.size() > 0) {

				if ((trainListHzRight.get(i).getX() + trainListHzRight.get(i)
						.getBitmap().getWidth() / 2 >= startX)) {
					if (trainListHzRight.get(i).getX()
							- trainListHzRight.get(i).getBitmap().getWidth() / 2 <= endX) {
						flagHz = 1;
						collisionOccur();

					}
				}
			}
		}
		crossList.clear();
	}

	/**
	 * Up trains overlapping design y 265 to 290 are matched against down trains, which by then run
	 * right along that row, whose extent covers the shifted x band.
	 */
	void calCollisionUpDown(List<VerticalTrain> trainListVtUp,
			List<VerticalTrain> trainListVtDown, int startY, int endY,
			int startX, int endX) {
		int i = 0;
		int flagVt = 0;
		int flagHz = 0;
		List<Integer> crossList = new ArrayList<Integer>();

		for (i = 0; flagVt == 0 && i < trainListVtUp.size(); i++) {

			if (trainListVtUp.get(i).getY()
					- trainListVtUp.get(i).getBitmap().getHeight() / 2 <= startY) {
				if (trainListVtUp.get(i).getY()
						+ trainListVtUp.get(i).getBitmap().getHeight() / 2 >= endY) {
					crossList.add(i);
					flagVt = 1;
				}
			}
		}

		for (i = 0; flagHz == 0 && i < trainListVtDown.size(); i++) {

			if (crossList.size() > 0) {
				if (trainListVtDown.get(i).getX()
						- trainListVtDown.get(i).getBitmap().getWidth() / 2 <= startX) {
					if (trainListVtDown.get(i).getX()
							+ trainListVtDown.get(i).getBitmap().getWidth() / 2 >= endX) {
						flagHz = 1;
						collisionOccur();
					}
				}
			}
		}
		crossList.clear();

	}

	/**
	 * Example: x = 430 with density 1.5 and mDxDiff 60 gives 645 + 60 = 705. The cast truncates
	 * toward zero, and negative inputs give positions left of the background.
	 */
	private int shiftedCoordinateX(int x) {

		return (int) (x * mDensity + mDxDiff);

	}

	/**
	 * Same conversion for y using mDyDiff. Before the constructor sets mDyDiff, the result has no
	 * offset.
	 */
	private int shiftedCoordinateY(int y) {

		return (int) (y * mDensity + mDyDiff);

	}

}
