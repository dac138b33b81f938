/*
 * Shows a square sheet of paper as a list of polygon parts, lets the user fold it by dragging a
 * finger, and draws the level's target outline as a dashed path over it. Each touch move turns the
 * drag into a fold ray that PathBender applies to storedParts, writing the result into
 * drawableParts. On release the result is committed: the old parts and the fold ray are pushed
 * onto the history lists so back() can pop them and play an unfold animation. After each bend the
 * area checker gets the current parts. Unfold, color, path, fade and border-hit animations are
 * driven by flags and start times, and onDraw advances them and re-invalidates while they run.
 */
package by.briretor.paperama.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import by.briretor.paperama.checker.AreaChecker;
import by.briretor.paperama.checker.NativeAreaChecker;
import by.briretor.paperama.checker.StubAreaChecker;
import by.briretor.paperama.geom.Path;
import by.briretor.paperama.geom.PathBender;
import by.briretor.paperama.levels.LevelData;
import by.briretor.paperama.sound.SoundManager;
import by.briretor.paperama.util.ProgressCalculator;

import com.fdgentertainment.paperama.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pythagoras.f.Point;
import pythagoras.f.Ray2;
import pythagoras.f.Rectangle;
import pythagoras.f.Vector;

/**
 * Paper view. Handle paper folding and shows whole level game field.
 *
 */
public class PaperView extends SquareView {

	private static final String TAG = PaperView.class.getSimpleName();

	/**
	 * Square root from 2 used for calculating square diagonal. Value is equal to Math.sqrt(2)
	 */
	private static final float SQUARE_ROOT_FROM_2 = (float) Math.sqrt(2);

	/**
	 * Used for floats comparison.
	 */
	private static final float EPSILON = 0.01F;	

	/**
	 * Amount of time in milliseconds for undo animation duration.
	 */
	private static final float UNDO_FOLD_ANIMATION_DURATION = 1000;

	/**
	 * Amount of time in milliseconds for color change animation duration.
	 */
	private static final float COLOR_ANIMATION_DURATION = 600;

	/**
	 * Amount of time in milliseconds for path animation duration.
	 */
	public static final float PATH_ANIMATION_DURATION = 800;

	/**
	 * Stored paper parts.
	 */
	private final List<Path> storedParts = new ArrayList<Path>();

	/**
	 * Draw paper parts. Many times it's equal to {@link #storedParts}, but while user
	 * folds the sheet the set of the elements is changing in realtime.
	 */
	private List<Path> drawableParts = new ArrayList<Path>();

	/**
	 * Fill colors.
	 */
	private int[] fillColors;

	/**
	 * Border colors.
	 */
	private int[] borderColors;

	/**
	 * Color index from either {@link #fillColors} or {@link #borderColors}.
	 */
	private int colorIndex;

	/**
	 * Fold history.
	 */
	private LinkedList<List<Path>> foldsHistory = new LinkedList<List<Path>>();

	/**
	 * Fold lines history.
	 */
	private List<Ray2> foldRays = new ArrayList<Ray2>();

	/**
	 * Level path.
	 */
	private final Path pattern = new Path();

	/**
	 * Path bender.
	 */
	private final PathBender bender;

	/**
	 * Fill paint.
	 */
	private final Paint fillPaint;

	/**
	 * Border paint.
	 */
	private final Paint borderPaint;

	/**
	 * Drawing dashes.
	 */
	private final Paint dashedPaint;

	/**
	 * Checks if level is completed.
	 */
	private AreaChecker areaChecker;

	/**
	 * Bitmask with last screen border hit mask.
	 */
	private int hightlightBoundMask;

	/**
	 * Initial user touch point.
	 */
	private final Point start = new Point();

	/**
	 * Curent move event.
	 */
	private final Ray2 moveVector = new Ray2();

	/**
	 * Previous move event.
	 */
	private final Ray2 prevMoveVector = new Ray2();

	/**
	 * Squared touch slop.
	 */
	private int slop2;

	/**
	 * Indicates that user is folding the view.
	 */
	private boolean folding = false;

	/**
	 * Indicates that view state changed.
	 */
	private boolean changed = false;

	/**
	 * Current folds count.
	 */
	private int folds = 0;

	/**
	 * Indicates that unfold animation is still working.
	 */
	private boolean unfoldAnimating = false;

	/**
	 * Previous animation frame time.
	 */
	private long animationPreviousTime= -1;

	/**
	 * Tracks border hit animation.
	 */
	private boolean hightlightAnimation;

	/**
	 * Border hit animation start time.
	 */
	private long hightlightAnimationStart;

	/**
	 * Indicates that animation for fading out old fill color is still working.
	 */
	private boolean colorAnimation;

	/**
	 * Animation start time stamp.
	 */
	private long colorAnimatinStart;

	/**
	 * Indicates that pattern path animation is playing.
	 */
	private boolean pathAnimation;

	/**
	 * Animation start time stamp.
	 */
	private long pathAnimatinStart;

	/**
	 * Path length used for path animation.
	 */
	private float pathAnimatinPathLength;

	/**
	 * Indicates that user touches the view.
	 */
	private boolean touched;

	/**
	 * Fold ray used by unfold animation.
	 */
	private Ray2 undoRay;

	/**
	 * Indicates that first move on current level was already notified.
	 */
	private boolean firstMoveInLevel = false;

	/**
	 * Indicates that start point for the current fold was not searched yet.
	 */
	private boolean firstFold = true;

	/**
	 * Current user fold ray.
	 */
	private Ray2 foldRay = new Ray2();

	/**
	 * Paper parts copy. Used by fade out animation.
	 */
	private final List<Path> fadeShadowParts = new ArrayList<Path>();

	/**
	 * Fade animation flag.
	 */
	private boolean fadeAnimation;

	/**
	 * Fade animation start time.
	 */
	private long fadeAnimatinStart;

	/**
	 * Paint used for path animation.
	 */
	private Paint pathAnimationPaint;

	/**
	 * Callbacks for fold changes.
	 */
	private OnFoldListener foldsListener;

	/**
	 * Hint folds.
	 */
	private Ray2[] hintFolds;

	/**
	 * Paper left.
	 */
	private int paperLeft;

	/**
	 * Paper top.
	 */
	private int paperTop;

	/**
	 * Paper size.
	 */
	private int paperSize;

	/**
	 * Indicates that player used any hints.
	 */
	private boolean hintUsed = false;

	/**
	 * Broadcast action that is sent when a first fold is done on a level
	 */
	public static final String FIRST_FOLD_ACTION = "by.briretor.paperama.view.FIRST_FOLD";

	/**
	 * Chooses the minimum travel needed to move a fold's start point in findStartPoint: a quarter
	 * of paperSize on big screens, a third otherwise.
	 */
	private boolean bigScreen;

	/**
	 * Highlight animation length.
	 */
	private static final float BORDER_HIGHLIGHT_ANIMATION_DURATION = 1000;

	/**
	 * Step used while searching for a fold start point.
	 */
	private static final float STEP_DISTANCE = 1f;

	/**
	 * Border hit animation paint.
	 */
	private final Paint highlighAnimationPaint;

	/**
	 * Paper alpha.
	 */
	private static final int PAPER_ALPHA = 200;

	/**
	 * Last touch position of the current gesture. ACTION_MOVE creates it on the first move, and
	 * ACTION_UP and ACTION_CANCEL set it back to null.
	 */
	private Point prev;

	@SuppressLint("NewApi")
	public PaperView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		bigScreen = ProgressCalculator.isBigScreen(wm);
		
		// Software layers are used because BlurMaskFilter, which the border highlight paint uses,
		// is not drawn under hardware acceleration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// In the layout editor, or when the native library fails to link, the stub checker is used
		// instead.
		if (!isInEditMode()) {
			try {
				areaChecker = new NativeAreaChecker();
			} catch (final UnsatisfiedLinkError err) {
				Log.e(TAG, "Can't native native checker", err);
				areaChecker = new StubAreaChecker();
			}
		} else {
			areaChecker = new StubAreaChecker();
		}
		final ViewConfiguration config = ViewConfiguration.get(context);
		// The slop is squared once so ACTION_MOVE can compare a squared distance without a square
		// root; a slop of 8 px gives 64.
		slop2 = Math.round(config.getScaledTouchSlop() * config.getScaledTouchSlop());

		// The bender is handed both list objects. Later code clears and refills these lists in
		// place and never replaces them, so the bender keeps working on the same lists.
		bender = new PathBender(storedParts, drawableParts);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.paper_border));

		dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dashedPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.paper_dash));
		dashedPaint.setColor(Color.WHITE);
		dashedPaint.setStyle(Paint.Style.STROKE);
		dashedPaint.setPathEffect(new DashPathEffect(
				new float[] {
						getResources().getDimensionPixelSize(R.dimen.paper_dash_length_1),
						getResources().getDimensionPixelSize(R.dimen.paper_dash_length_2)
				}, 0));
		dashedPaint.setAntiAlias(true);
		dashedPaint.setStrokeCap(Paint.Cap.ROUND);
		
		highlighAnimationPaint = new Paint();
		highlighAnimationPaint.setColor(Color.RED);
		highlighAnimationPaint.setMaskFilter(new BlurMaskFilter(
				getResources().getDimensionPixelSize(R.dimen.paper_highlight), 
					BlurMaskFilter.Blur.NORMAL));
		highlighAnimationPaint.setStyle(Paint.Style.STROKE);
		highlighAnimationPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.paper_highlight));
		

		// loadColors has to run first because switchPaperColor indexes the arrays. It moves
		// colorIndex from 0 to 1, so the first level uses the second color outside edit mode. In
		// edit mode the single color wraps back to index 0.
		loadColors();
		switchPaperColor();
	}

	@Override
	public void setEnabled(boolean enabled) {
		setEnabled(enabled, false);
	}

	/**
	 * Enabling stops any desaturation and restores the level's colors at PAPER_ALPHA. Disabling
	 * with animate starts the grey-out in drawColorAnimation. Disabling without animate leaves the
	 * paints unchanged.
	 */
	public void setEnabled(boolean enabled, boolean animate) {
		super.setEnabled(enabled);
		if (enabled) {
			colorAnimation = false;
			fillPaint.setColor(fillColors[colorIndex]);
			fillPaint.setAlpha(PAPER_ALPHA);
			borderPaint.setColor(borderColors[colorIndex]);
			borderPaint.setAlpha(PAPER_ALPHA);
			invalidate();
		} else {
			if (animate) {
				colorAnimatinStart = SystemClock.elapsedRealtime();
				colorAnimation = true;
				invalidate();
			}
		}
	}

	private void switchPaperColor() {
		// Advances to the next color and wraps around; with 11 colors, index 10 goes back to 0.
		// Alpha is set after setColor because setColor replaces the alpha channel.
		colorIndex = (colorIndex + 1) % fillColors.length;
		fillPaint.setColor(fillColors[colorIndex]);
		fillPaint.setAlpha(PAPER_ALPHA);
		borderPaint.setColor(borderColors[colorIndex]);
		borderPaint.setAlpha(PAPER_ALPHA);
	}

	/**
	 * Both arrays must have the same length, because one colorIndex selects from both of them.
	 */
	private void loadColors() {
		if (isInEditMode()) {
			fillColors = new int[] { Color.BLUE };
			borderColors = new int[] { Color.BLUE };
		} else {
			fillColors = new int[] {
					getResources().getColor(R.color.paper_color_1),
					getResources().getColor(R.color.paper_color_2),
					getResources().getColor(R.color.paper_color_3),
					getResources().getColor(R.color.paper_color_4),
					getResources().getColor(R.color.paper_color_5),
					getResources().getColor(R.color.paper_color_6),
					getResources().getColor(R.color.paper_color_7),
					getResources().getColor(R.color.paper_color_8),
					getResources().getColor(R.color.paper_color_11),
					getResources().getColor(R.color.paper_color_12),
					getResources().getColor(R.color.paper_color_14)
			};
			borderColors = new int[] {
					getResources().getColor(R.color.paper_border_1),
					getResources().getColor(R.color.paper_border_2),
					getResources().getColor(R.color.paper_border_3),
					getResources().getColor(R.color.paper_border_4),
					getResources().getColor(R.color.paper_border_5),
					getResources().getColor(R.color.paper_border_6),
					getResources().getColor(R.color.paper_border_7),
					getResources().getColor(R.color.paper_border_8),
					getResources().getColor(R.color.paper_border_11),
					getResources().getColor(R.color.paper_border_12),
					getResources().getColor(R.color.paper_border_14)
			};
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The paper geometry has to be computed before initPaths, which builds the square from
		// paperLeft, paperTop and paperSize.
		calculatePaperSize();
		initPaths(w, h, oldw, oldh);
		areaChecker.onSizeChanged(w, h);
		areaChecker.calculatePattern();
	}

	private void calculatePaperSize() {
		// The paper is the largest square that fits inside the padding, centered horizontally
		// across the full width. For a 1200x1000 view with no padding, paperSize is 1000 and
		// paperLeft is 100.
		paperSize = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingBottom() - getPaddingTop());
		if (getWidth() > paperSize) {
			paperLeft = (getWidth() - paperSize) / 2;
		} else {
			paperLeft = 0;
		}
		paperTop = getPaddingTop();
		// The bender's bounds extend a tenth of paperSize past each view edge. With paperSize 1000
		// on a 1200x1000 view, the bounds are -100,-100 with size 1400x1200.
		bender.setScreenBounds(new Rectangle(
			-paperSize / 10, -paperSize / 10,
			getWidth() + paperSize / 5, getHeight() + paperSize / 5
		));
	}

	private void initPaths(int w, int h, int oldw, int oldh) {
		Path square = new Path();
		square.moveTo(paperLeft, paperTop);
		square.lineTo(paperLeft + paperSize, paperTop);
		square.lineTo(paperLeft + paperSize, paperTop + paperSize);
		square.lineTo(paperLeft, paperTop + paperSize);
		square.close();

		// When the lists are empty (first layout or after a reset) they get the fresh square; the
		// same Path instance goes into both lists. Otherwise the existing parts are rescaled to
		// the new size.
		if (storedParts.isEmpty()) {
			storedParts.add(square);
		} else {
			recalculate(storedParts, square, w, h, oldw, oldh);
		}

		if (drawableParts.isEmpty()) {
			drawableParts.add(square);
		} else {
			recalculate(drawableParts, square, w, h, oldw, oldh);
		}
	}

	private void initPaths() {
		// Clearing both lists first makes initPaths add the new square instead of rescaling old
		// parts.
		storedParts.clear();
		drawableParts.clear();
		initPaths(0, 0, 0, 0);
	}

	private void recalculate(
		List<Path> paths,
		Path square,
		int w, int h,
		int oldw, int oldh
	) {
		// Rescaling needs both the old and new sizes. On the first layout, oldw and oldh are 0, so
		// the parts are replaced by the square.
		if (w != 0 && h != 0 && oldw != 0 && oldh != 0) {
			final List<Path> parts = new ArrayList<Path>();
			parts.addAll(paths);
			paths.clear();
			for (Path part : parts) {
				Path newPath = new Path();
				// Each point is scaled separately on each axis by new size over old size; going
				// from 1000x1000 to 500x800 multiplies x by 0.5 and y by 0.8.
				final float sx = (float) w / oldw;
				final float sy = (float) h / oldh;
				for (Point point : part.getPoints()) {
					newPath.lineTo(point.x * sx, point.y * sy);
				}
				newPath.close();
				paths.add(newPath);
			}
		} else {
			Log.w(TAG, "can't recalculate, one dimen is zero: " +
				"w = " + w + ", h = " + h + ", oldw = " + oldw + ", oldh = " + oldh);
			paths.clear();
			paths.add(square);
		}
	}

	/**
	 * Folds view.
	 * @param moveVector current fold move vector
	 * @return true if fold was done success, false otherwise
	 */
	private boolean doFolds(Ray2 moveVector) {
		// The bend is computed from the gesture's start point and the current move ray.
		final PathBender.BendResult result = bender.bendWithResult(start, moveVector);
		boolean fold;
		// During hint replay only an exact OK result counts. In normal play, processBendResult
		// decides whether the result is accepted.
		if (hintUsed) {
			fold = result == PathBender.BendResult.OK;
		} else {
			fold = bender.processBendResult(result);	
		}

		if (fold) {
			changed = true;
			// A copy of the accepted ray is kept in foldRay. fixIntersections later pushes it to
			// foldRays for the unfold animation.
			updateCurrentFoldRay(moveVector);
			if (!hintUsed) {
				// The start point is searched only on the first accepted bend of a gesture.
				// firstFold is cleared before findStartPoint calls doFolds again, so that nested
				// call does not search a second time.
				if (firstFold) {
					firstFold = false;
					findStartPoint();
				}
			}
		} else {
			if (hintUsed) {
				Log.w(TAG, "bender failed to bend paper during hint");
			}
			// A rejected bend puts moveVector back to the last saved ray, so the next move builds
			// on the last position that worked.
			restoreMoveVector();
		}

		// The checker is updated after every attempt, accepted or not, because drawableParts may
		// have changed.
		areaChecker.recalculate(drawableParts);
		invalidate();

		return fold;
	}

	private void updateCurrentFoldRay(Ray2 normal) {
		foldRay.direction.x = normal.direction.x;
		foldRay.direction.y = normal.direction.y;
		foldRay.origin.x = normal.origin.x;
		foldRay.origin.y = normal.origin.y;
	}

	private void findStartPoint() {
		// drawableParts is backed up and reset to the unfolded stored parts so each trial bend
		// starts from the committed paper.
		final List<Path> copy = new ArrayList<Path>(drawableParts.size());
		copy.addAll(drawableParts);
		drawableParts.clear();
		drawableParts.addAll(storedParts);
		Ray2 ray = new Ray2(moveVector);
		float totalDistance = 0;
		boolean folded = true;
		Point start = new Point();
		// move the fold line backward step by step until the paper can't be bent anymore
		do {
			moveRayBackward(ray, STEP_DISTANCE);
			// This local start shadows the field. It is placed one direction length behind the ray
			// origin, the same way showHint and drawUnfoldAnimation derive start.
			start.x = ray.origin.x - ray.direction.x;
			start.y = ray.origin.y - ray.direction.y;
			folded = bender.bend(start, ray);
			totalDistance += STEP_DISTANCE;
		} while (folded && totalDistance < (paperSize * SQUARE_ROOT_FROM_2));
		
		// If the bend stopped failing only after a long enough move (for example more than 300 px
		// with paperSize 900 on a small screen), the fold is restarted. The fold line goes to the
		// midpoint between the touch point and the found start, and the gesture's start becomes
		// the found point. Otherwise the backed-up parts are restored.
		int maxDist = bigScreen ? paperSize / 4 : paperSize / 3;
		if (!folded && totalDistance > maxDist) {
			moveVector.origin.x = (this.start.x + start.x) / 2f;
			moveVector.origin.y = (this.start.y + start.y) / 2f;
			this.start.x = start.x;
			this.start.y = start.y;
			doFolds(moveVector);
		} else {
			drawableParts.clear();
			drawableParts.addAll(copy);
		}
	}

	private void fixIntersections() {
		// Commits a finished fold. The fold count goes up and the listener is told. The previous
		// stored parts go onto the history. The folded parts become the new stored parts.
		setFolds(folds + 1);
		final List<Path> parts = new ArrayList<Path>(storedParts);
		foldsHistory.add(parts);
		storedParts.clear();
		storedParts.addAll(drawableParts);

		// The next gesture must search for its start point again.
		firstFold = true;
		// foldRay is reused by every gesture, so a copy is stored.
		foldRays.add(new Ray2(foldRay));
		invalidate();
	}

	/**
	 * Both save and restore copy the fields one by one, so moveVector and prevMoveVector stay the
	 * same preallocated objects.
	 */
	private void restoreMoveVector() {
		moveVector.origin.x = prevMoveVector.origin.x;
		moveVector.origin.y = prevMoveVector.origin.y;
		moveVector.direction.x = prevMoveVector.direction.x;
		moveVector.direction.y = prevMoveVector.direction.y;
	}

	private void saveMoveVector() {
		prevMoveVector.origin.x = moveVector.origin.x;
		prevMoveVector.origin.y = moveVector.origin.y;
		prevMoveVector.direction.x = moveVector.direction.x;
		prevMoveVector.direction.y = moveVector.direction.y;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored while disabled or while the unfold animation runs. Only events whose
		// action index is 0 are handled. The method returns true in every case so the view keeps
		// receiving the gesture.
		if (isEnabled()) {
			if (unfoldAnimating) {
				Log.d(TAG, "touch event ignored: animating");
			} else {
				final int actionIndex = event.getActionIndex();
				if (actionIndex <= 0) {
					final float x = event.getX(0);
					final float y = event.getY(0);
					switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						touched = true;
						changed = false;
						start.x = x;
						start.y = y;
						// The origin and the direction both start at the touch point. This places
						// start one direction length behind the origin, as elsewhere.
						moveVector.origin.x = x;
						moveVector.origin.y = y;
						moveVector.direction.x = x;
						moveVector.direction.y = y;
						break;
					case MotionEvent.ACTION_UP:
						touched = false;
						// The gesture is committed only if the number of drawable parts differs
						// from the stored count. A bend that leaves the same number of parts is
						// discarded.
						if (changed) {
							changed = drawableParts.size() != storedParts.size();
							if (changed) {
								fixIntersections();
								SoundManager.getInstance(getContext()).playFoldSound();
							} else {
								Log.w(TAG, "nothing changed but wanted to fix: recovered");
							}
						} else {
							Log.d(TAG, "obviously nothing changed");
						}
						prev = null;
						folding = false;
						changed = false;
						// Releasing the finger starts fading out any border highlight.
						startBorderHitFadeAnimationIfNeeded();
						break;
					case MotionEvent.ACTION_MOVE:
						if (prev == null) {
							prev = new Point(x, y);
						}
						// Until the finger moves past the touch slop, only prev is updated and no
						// fold is tried. Once folding is set, it stays set until the finger is
						// lifted or the gesture is cancelled.
						if (!folding) {
							final int dist2 = Math.round(
								(start.x - x) * (start.x - x) + (start.y - y) * (start.y - y));
							if (dist2 < slop2) {
								prev.x = x;
								prev.y = y;
								break;
							}
							folding = true;
						}
						final float dx = x - prev.x;
						final float dy = y - prev.y;
						saveMoveVector();
						// The origin moves by about half the finger's motion, so the fold line
						// follows roughly midway between the start and the finger. A 19 px move to
						// the right shifts the origin 10 px, and the direction points from the
						// origin to the finger.
						moveVector.origin.x += dx / 1.9F;
						moveVector.origin.y += dy / 1.9F;
						moveVector.direction.x = x - moveVector.origin.x;
						moveVector.direction.y = y - moveVector.origin.y;
						prev.x = x;
						prev.y = y;
						final boolean folded = doFolds(moveVector);
						int mask = 0;
						if (!folded) {
							mask = bender.getMask();
							// When the bend hit a screen bound, half of the motion on that axis is
							// taken back from the origin and the fold is tried again. If the retry
							// works, that border is highlighted. A mask that combines sides
							// matches no case, so the retry uses the unchanged vector.
							if (mask != 0) {
								switch (mask) {
								case Rectangle.OUT_LEFT:
								case Rectangle.OUT_RIGHT:
									moveVector.origin.x -= dx / 2F;
									moveVector.direction.x = x - moveVector.origin.x;
									break;
								case Rectangle.OUT_TOP:
								case Rectangle.OUT_BOTTOM:
									moveVector.origin.y -= dy / 2F;
									moveVector.direction.y = y - moveVector.origin.y;
									break;
								}
								final boolean refolded = doFolds(moveVector);
								if (refolded) {
									changeBorderHitMask(mask);
								}
							} else if (!changed) {
								moveVector.origin.x = x;
								moveVector.origin.y = y;
								Log.d(TAG, "move vector origin point moved");
							}
						}
						// A move that hit no bound fades out any highlight left from an earlier
						// hit.
						if (mask == 0) {
							startBorderHitFadeAnimationIfNeeded();
						}
						notifyFirstMoveIfNeeded();
						break;
					case MotionEvent.ACTION_CANCEL:
						touched = false;
						// A cancelled gesture folds nothing: the paper goes back to its stored parts.
						prev = null;
						folding = false;
						changed = false;
						// The next gesture must search for its start point again.
						firstFold = true;
						drawableParts.clear();
						drawableParts.addAll(storedParts);
						areaChecker.recalculate(drawableParts);
						invalidate();
						break;
					}
				}
			}
		}

		return true;
	}

	public boolean isTouched() {
		return touched;
	}

	public boolean isPathAnimationPlaying() {
		return pathAnimation;
	}

	/**
	 * Moves the ray origin by dist along the line through the origin and the point one direction
	 * length behind it. Forward moves away from that point; backward moves toward it.
	 */
	private void moveRay(Ray2 ray, float dist, boolean backward) {
		// move the ray origin along the line y = k * x + b
		final float x1 = ray.origin.x;
		final float y1 = ray.origin.y;
		final float x2 = ray.origin.x - ray.direction.x;
		final float y2 = ray.origin.y - ray.direction.y;
		// For a line that is not vertical, the x step is dist/sqrt(k²+1), so the move along the
		// line is exactly dist. With dist 5 and slope 0.75, x moves 4 and y moves 3.
		if (Math.abs(x1 - x2) > EPSILON) {
			final float k = (y2 - y1) / (x2 - x1);
			final float b = y1 - k * x1;
			final float f = x2 > x1 ? -1 : 1;
			final float f1 = backward ? -f : f;
			final float dx = (float) Math.sqrt((dist * dist) / (Math.pow(k, 2) + 1)) * f1;
			ray.origin.x += dx;
			ray.origin.y = k * ray.origin.x + b;
		} else {
			final float f = y2 > y1 ? -1 : 1;
			final float dy = dist * (backward ? -f : f);
			ray.origin.y += dy;
		}
	}

	private void moveRayBackward(Ray2 ray, float dist) {
		moveRay(ray, dist, true);
	}

	/**
	 * Returns how far the animation moves this frame. The first frame (prevTime -1) moves 1 px.
	 * After that it moves paperSize scaled by elapsed time over duration: paperSize 1000 and a 16
	 * ms frame over 1000 ms give 16 px, so one paper width per second.
	 */
	private float getDistance(long prevTime, float duration) {
		float dist;
		if (prevTime < 0) {
			dist = 1;
		} else {
			final int elapsed = (int) (SystemClock.elapsedRealtime() - prevTime);
			dist = paperSize * elapsed / duration;
		}
		return dist;
	}

	private void drawUnfoldAnimation(Canvas canvas) {
		final float dist = getDistance(animationPreviousTime, UNDO_FOLD_ANIMATION_DURATION);
		// Each frame moves the undo ray further back and bends again. undoFold has already
		// restored the stored parts, so the fold visibly opens. The animation ends at the first
		// failed bend.
		moveRayBackward(undoRay, dist);
		start.x = undoRay.origin.x - undoRay.direction.x;
		start.y = undoRay.origin.y - undoRay.direction.y;

		final boolean folded = bender.bend(start, undoRay);
		if (folded) {
			animationPreviousTime = SystemClock.elapsedRealtime();
		} else {
			Log.d(TAG, "unfold animation ends");
			onUnfoldAnimationEnd();
		}
	}

	private void drawColorAnimation() {
		final long elapsed = SystemClock.elapsedRealtime() - colorAnimatinStart;
		final float progress = elapsed / COLOR_ANIMATION_DURATION;

		final float[] fillHSV = new float[3];
		Color.colorToHSV(fillColors[colorIndex], fillHSV);
		final float[] borderHSV = new float[3];
		Color.colorToHSV(borderColors[colorIndex], borderHSV);
		// Over 600 ms, the fill saturation moves linearly toward 0.3 and its brightness toward
		// 0.6; the border moves toward 0.4 for both. At progress 0.5, a fill saturation of 0.9
		// becomes 0.6.
		if (progress < 1) {
			fillHSV[1] = (fillHSV[1] - 0.3f) * (1 - progress) + 0.3f;
			fillHSV[2] = 0.6f + (fillHSV[2] - 0.6f) * (1 - progress);

			borderHSV[1] = (borderHSV[1] - 0.4f) * (1 - progress) + 0.4f;
			borderHSV[2] = (borderHSV[2] - 0.4f) * (1 - progress) + 0.4f;
		} else {
			fillHSV[1] = 0.3f;
			fillHSV[2] = 0.6f;

			borderHSV[1] = 0.4f;
			borderHSV[2] = 0.4f;

			colorAnimation = false;
		}
		// Color.HSVToColor returns a fully opaque color, so the paper is drawn without PAPER_ALPHA
		// while this runs.
		fillPaint.setColor(Color.HSVToColor(fillHSV));
		borderPaint.setColor(Color.HSVToColor(borderHSV));
	}

	private void drawFadeAnimation(Canvas canvas) {
		final long elapsed = SystemClock.elapsedRealtime() - fadeAnimatinStart;
		final float progress = elapsed / COLOR_ANIMATION_DURATION;

		// The old parts are drawn here with falling alpha. The paints are then set to the matching
		// rising alpha for the new parts, which onDraw draws next. At progress 0.25, the old parts
		// are drawn at alpha 150 and the new ones at 50.
		if (progress < 1) {
			fillPaint.setAlpha(Math.round(PAPER_ALPHA * (1 - progress)));
			borderPaint.setAlpha(Math.round(PAPER_ALPHA * (1 - progress)));
			for (Path path : fadeShadowParts) {
				canvas.drawPath(path, fillPaint);
				canvas.drawPath(path, borderPaint);
			}
			fillPaint.setAlpha(Math.round(PAPER_ALPHA * progress));
			borderPaint.setAlpha(Math.round(PAPER_ALPHA * progress));
		} else {
			fillPaint.setAlpha(PAPER_ALPHA);
			borderPaint.setAlpha(PAPER_ALPHA);
			fadeAnimation = false;
			fadeShadowParts.clear();
		}
	}

	private void drawPathAnimation(Canvas canvas) {
		final long elapsed = SystemClock.elapsedRealtime() - pathAnimatinStart;
		final float progress = elapsed / PATH_ANIMATION_DURATION;
		// The dash and the gap are each as long as the whole path. The phase shrinks from the full
		// length to 0, so the outline goes from hidden to fully drawn along its length.
		if (progress < 1) {
			pathAnimationPaint.setPathEffect(new DashPathEffect(
				new float[] { pathAnimatinPathLength, pathAnimatinPathLength }, pathAnimatinPathLength * (1 - progress)));
		} else {
			pathAnimationPaint.setPathEffect(null);
			pathAnimation = false;
		}
	}

	private void changeBorderHitMask(int mask) {
		// A running fade is ended so the newly hit border is shown at full alpha.
		if (hightlightAnimation) {
			onBorderHitAnimationEnd();
		}
		hightlightBoundMask = mask;
		invalidate();
	}

	private void startBorderHitFadeAnimationIfNeeded() {
		if (hightlightBoundMask != 0 && !hightlightAnimation) {
			startBorderHitFadeAnimation();
		}
	}

	private void startBorderHitFadeAnimation() {
		hightlightAnimation = true;
		hightlightAnimationStart = SystemClock.elapsedRealtime();
		invalidate();
	}

	private void onBorderHitAnimationEnd() {
		highlighAnimationPaint.setAlpha(255);
		hightlightBoundMask = 0;
		hightlightAnimation = false;
	}

	/**
	 * Without a fade, the highlight stays at full alpha until a fade is started. During a fade,
	 * alpha drops from 255 to 0 over one second and a redraw is requested for each frame. Only
	 * single-side masks draw a line.
	 */
	private void drawBorderHitAnimation(Canvas canvas) {
		if (hightlightBoundMask == 0) {
			if (hightlightAnimation) {
				onBorderHitAnimationEnd();
			}
		} else {
			if (hightlightAnimation) {
				final long elapsed = SystemClock.elapsedRealtime() - hightlightAnimationStart;
				final float progress = elapsed / BORDER_HIGHLIGHT_ANIMATION_DURATION;

				if (progress < 1) {
					highlighAnimationPaint.setAlpha(Math.round(255 * (1 - progress)));
					invalidate();
				} else {
					onBorderHitAnimationEnd();
				}
			}
			switch (hightlightBoundMask) {
			case Rectangle.OUT_LEFT:
				canvas.drawLine(0, 0, 0, getHeight(), highlighAnimationPaint);
				break;
			case Rectangle.OUT_RIGHT:
				canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), highlighAnimationPaint);
				break;
			case Rectangle.OUT_TOP:
				canvas.drawLine(0, 0, getWidth(), 0, highlighAnimationPaint);
				break;
			case Rectangle.OUT_BOTTOM:
				canvas.drawLine(0, getHeight(), getWidth(), getHeight(), highlighAnimationPaint);
				break;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Animations run first, so their changes to the parts and paints apply to this frame. The
		// fade draws the old parts under the current ones, the pattern goes on top of the paper,
		// and the border highlight is drawn last.
		if (unfoldAnimating) {
			drawUnfoldAnimation(canvas);
			invalidate();
		}

		if (colorAnimation) {
			drawColorAnimation();
			invalidate();
		}

		if (pathAnimation) {
			drawPathAnimation(canvas);
			invalidate();
		}

		if (fadeAnimation) {
			drawFadeAnimation(canvas);
			invalidate();
		}

		for (Path path : drawableParts) {
			canvas.drawPath(path, fillPaint);
			canvas.drawPath(path, borderPaint);
		}

		canvas.drawPath(pattern, dashedPaint);

		if (pathAnimationPaint != null) {
			canvas.drawPath(pattern, pathAnimationPaint);
		}

		drawBorderHitAnimation(canvas);
	}

	private void onUnfoldAnimationEnd() {
		// The animation ends with the parts back at the committed state, and the frame timer reset
		// so the next unfold starts with a 1 px step.
		drawableParts.clear();
		drawableParts.addAll(storedParts);
		unfoldAnimating = false;
		animationPreviousTime = -1;
	}

	/**
	 * Level points and hint origins are fractions of the paper side mapped into view pixels; 0.5
	 * becomes the paper center. Hint directions are copied without scaling. This depends on
	 * paperSize and the offsets from the last onSizeChanged.
	 */
	public void setLevelData(LevelData levelData) {
		final Point[] points = levelData.getPoints();
		final LevelData.PointRay[] folds = levelData.getFolds();
		hintFolds = new Ray2[folds.length];
		for (int i = 0; i < folds.length; i++) {
			final LevelData.PointRay ray = folds[i];
			hintFolds[i] = new Ray2(
				new Vector(
					ray.origin.x * paperSize + paperLeft,
					ray.origin.y * paperSize + paperTop),
				new Vector(ray.direction.x, ray.direction.y));
		}
		// A new level allows one more FIRST_FOLD broadcast, moves to the next paper color and
		// drops the outline overlay from startPathAnimation.
		firstMoveInLevel = false;
		pattern.reset();
		for (Point point : points) {
			pattern.lineTo(point.x * paperSize + paperLeft, point.y * paperSize + paperTop);
		}
		pattern.close();
		areaChecker.setPatternPath(pattern);
		areaChecker.calculatePattern();
		switchPaperColor();
		pathAnimationPaint = null;
	}

	public int getHintsCount() {
		return hintFolds == null ? 0 : hintFolds.length;
	}

	/**
	 * Resets the paper with a fade, then replays hints 0 through index, committing each one
	 * through the normal fold path. While hintUsed is set, doFolds accepts only an exact OK and
	 * does not search for a start point, and the listener is told that a hint was used. Replay
	 * stops at the first hint that fails.
	 */
	public boolean showHint(int index) {
		boolean success;
		if (hintFolds != null) {
			if (index < hintFolds.length) {
				reset(true);
				success = true;
				hintUsed = true;
				for (int i = 0; i < index + 1; i++) {
					final Ray2 ray = hintFolds[i];

					start.x = ray.origin.x - ray.direction.x;
					start.y = ray.origin.y - ray.direction.y;
					
					final boolean folded = doFolds(ray);
					if (!folded) {
						success = false;
						Log.w(TAG, "failed to do hint fold at index " + i);
						break;
					} else {
						fixIntersections();
					}
				}
				hintUsed = false;
				invalidate();
			} else {
				success = false;
				Log.w(TAG, "there are only " + hintFolds.length
					+ " hints but requested to show hint at index " + index);
			}
		} else {
			success = false;
			Log.w(TAG, "no hints, can't show");
		}
		return success;
	}

	public void reset() {
		reset(false);
	}

	public void setFirstMoveInLevel(boolean firstMoveInLevel) {
		this.firstMoveInLevel = firstMoveInLevel;
	}

	/**
	 * With animate, the current stored parts are copied for the cross-fade before initPaths
	 * replaces them with a fresh square.
	 */
	public void reset(boolean animate) {
		if (animate) {
			if (!storedParts.isEmpty()) {
				fadeAnimation = true;
				fadeAnimatinStart = SystemClock.elapsedRealtime();
				fadeShadowParts.clear();
				fadeShadowParts.addAll(storedParts);
			}
		} else {
			if (fadeAnimation) {
				fadeAnimation = false;
			}
		}
		firstFold = true;
		setFolds(0);
		foldsHistory.clear();
		foldRays.clear();
		initPaths();
		// An unfold in progress is ended after initPaths, so drawableParts ends up as the fresh
		// square.
		if (unfoldAnimating) {
			onUnfoldAnimationEnd();
		}
		if (pathAnimation) {
			pathAnimation = false;
		}
		pathAnimationPaint = null;
		colorAnimation = false;
		areaChecker.recalculate(storedParts);
		invalidate();
		// Any border highlight is cleared.
		onBorderHitAnimationEnd();
	}

	public void setAreaCheckListener(AreaChecker.AreaCheckerListener listener) {
		areaChecker.setAreaCheckListener(listener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		areaChecker.destroy();
		if (unfoldAnimating) {
			onUnfoldAnimationEnd();
		}
	}

	public boolean canGoBack() {
		return !foldsHistory.isEmpty();
	}

	private void undoFold() {
		// Both lists go back to the parts saved before the last fold, and the count goes down.
		if (!foldsHistory.isEmpty()) {
			final List<Path> parts = foldsHistory.removeLast();
			if (parts != null) {
				storedParts.clear();
				storedParts.addAll(parts);
				drawableParts.clear();
				drawableParts.addAll(parts);
				setFolds(folds - 1);
				areaChecker.recalculate(storedParts);
			}
		}
	}

	/**
	 * The unfold animation plays on the restored parts, along the ray of the fold that was just
	 * undone.
	 */
	private void animateUnfold(Ray2 ray) {
		SoundManager.getInstance(getContext()).playUnfoldSound();
		unfoldAnimating = true;
		undoRay = ray;
		invalidate();
	}

	public boolean isHintUsed() {
		return hintUsed;
	}

	/**
	 * Busy covers a gesture past the slop and every animation that changes the paper; the color
	 * animation and the border-hit fade are not included.
	 */
	public boolean isPaperViewBusy() {
		return folding
			|| unfoldAnimating
			|| pathAnimation
			|| fadeAnimation;
	}

	/**
	 * Does nothing while busy. The history entry and its fold ray are removed together, so the
	 * unfold animation uses the fold that was undone.
	 */
	public void back() {
		if (!isPaperViewBusy()) {
			undoFold();
			if (!foldRays.isEmpty()) {
				final Ray2 ray = foldRays.remove(foldRays.size() - 1);
				if (ray != null) {
					Log.d(TAG, "unfold animation started");
					animateUnfold(ray);
				} else {
					Log.w(TAG, "fold line is null, no animation will be played");
				}
			} else {
				Log.w(TAG, "No fold line to undo");
			}

			// Once every fold is undone, the next fold sends FIRST_FOLD again.
			if (foldRays.isEmpty()) {
				firstMoveInLevel = false;
			}

			invalidate();
		}
	}

	private void setFolds(int folds) {
		// The listener gets the new count along with whether a hint replay is running.
		this.folds = folds;
		if (foldsListener != null) {
			foldsListener.onFoldsChanged(folds, hintUsed);
		}
	}

	public int[] getProgressSync() {
		// Progress is computed right away and only from committed parts, not from a fold still
		// under the finger.
		areaChecker.recalculateSync(storedParts);
		return areaChecker.getProgress();
	}

	public void setOnFoldListener(OnFoldListener listener) {
		foldsListener = listener;
	}

	public int getFoldsCount() {
		return folds;
	}

	public boolean hasProgress() {
		// Counts as progress during a gesture past the slop, even before anything is committed.
		return folds > 0 || folding;
	}

	/**
	 * Sent once per level through a local broadcast on the application context. The flag is
	 * cleared by setLevelData, by undoing every fold, or through setFirstMoveInLevel.
	 */
	private void notifyFirstMoveIfNeeded() {
		if (!firstMoveInLevel) {
			Log.d(TAG, "first move notified");
			firstMoveInLevel = true;
			final Intent intent = new Intent(FIRST_FOLD_ACTION);
			LocalBroadcastManager.getInstance(
					getContext().getApplicationContext()).sendBroadcast(intent);
		}
	}

	public void startPathAnimation() {
		// The overlay copies the dashed paint's stroke and color. It stays drawn after the
		// animation ends, until reset or setLevelData clears it. The length is measured from the
		// current pattern, so the level has to be set first.
		pathAnimationPaint = new Paint(dashedPaint);
		final PathMeasure measure = new PathMeasure(pattern, false);
		pathAnimatinPathLength = measure.getLength();
		pathAnimation = true;
		pathAnimatinStart = SystemClock.elapsedRealtime();
		invalidate();
	}

	public int getPaperSize() {
		return paperSize;
	}

	/**
	 * Receives the new fold count after each commit, undo, reset or hint step, along with whether
	 * a hint replay caused it.
	 */
	public static interface OnFoldListener {

		public void onFoldsChanged(int folds, boolean hintUsed);
	}
}
