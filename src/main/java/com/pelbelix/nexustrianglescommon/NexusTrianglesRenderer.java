package com.pelbelix.nexustrianglescommon;

import android.content.Context;
import android.opengl.GLU;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.pelbelix.nexustrianglescommon.themes.DefaultTheme;
import com.pelbelix.nexustrianglescommon.themes.HorizontalGradientTheme;
import com.pelbelix.nexustrianglescommon.themes.PlayTheme;
import com.pelbelix.nexustrianglescommon.themes.RadialGradientTheme;
import com.pelbelix.nexustrianglescommon.themes.RandomColorTheme;
import com.pelbelix.nexustrianglescommon.themes.RandomIntensityTheme;
import com.pelbelix.nexustrianglescommon.themes.RandomVertexTheme;
import com.pelbelix.nexustrianglescommon.themes.Theme;
import com.pelbelix.nexustrianglescommon.themes.TwoColorTheme;
import com.pelbelix.nexustrianglescommon.themes.TwoColorTriangleTheme;
import com.pelbelix.nexustrianglescommon.themes.VerticalGradientTheme;

import glwallpaperservice.GLWallpaperService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Builds a mesh of shared points into triangles and animates it. triangleInit runs as a Runnable
 * posted to the supplied Handler, while frames are drawn on the GL thread. Both sides lock
 * mPoints, and the draw side also skips work while mIsTriangleInitRunning is set.
 */
public class NexusTrianglesRenderer implements GLWallpaperService.Renderer {
	private final String TAG = NexusTrianglesRenderer.class.getName();
	// Width and height of the screen
	private int width;
	private int height;

	private final int SIZEOF_FLOAT = 4;
	private final int COORDS_PER_VERTEX = 2; // 2 coordinates per vertex (x, y)
	private final int COMPONENTS_PER_COLOR = 4; // each color has 4 components
												// (r, g, b, a)
	private final float ACCURACY = 10.0f;
	private final float MAX_SPEED = 0.04f; // Maximum speed allowed
	private final float MIN_SPEED = 0.0001f; // Minimum speed to be considered
												// "stopped"
	private final float FRICTION = 0.9f; // Speed multiplier applied each frame
											// while decelerating

	private final String THEME_DEFAULT = "default";
	private final String THEME_HORIZONTAL_GRADIENT = "hgradient";
	private final String THEME_RADIAL_GRADIENT = "rgradient";
	private final String THEME_RAINBOW = "rainbow";
	private final String THEME_RANDOM_INTENSITY = "randintensity";
	private final String THEME_RANDOM_COLOR = "randcolor";
	private final String THEME_TWO_COLORS = "twocolors";
	private final String THEME_TWO_COLOR_TRIANGLE = "twocolortriangle";
	private final String THEME_VERTICAL_GRADIENT = "vertgradient";
	private final String THEME_PLAY = "play";

	private Context mContext;
	private FloatBuffer mVertexBuffer; // Buffer holding triangles' vertices
	private FloatBuffer mColorBuffer; // Buffer holding triangles' vertex colors
	private float[] mVertices; // Array to pass into the vertexBuffer
	private ArrayList<RadialPoint> mPoints; // List of points
	private ArrayList<RadialPoint[]> mTriangles; // List of Points of triangles
	private ArrayList<Integer> mLevels; // List of level for each triangle
	private volatile boolean mNewClearColor = false;
	private Theme mColorTheme; // Theme that will affect the triangle color

	private float mMaxSpeed = MAX_SPEED; // Maximum speed allowed
	private float mTranslateX;
	private boolean mIsDown = false; // For touch, finger on screen or not
	private float mLastX; // For touch, last X value reported by touch event
	private float mOffsetDelta; // Latest change in offset
	private float mLastOffset; // For determining offset deltas
	private boolean mUseOffsets = false;
	private RendermodeListener mModeListener; // Changes RenderMode depending on
												// renderer state
	private boolean mIsTriangleInitRunning = false;

	/**
	 * Constructor
	 */
	public NexusTrianglesRenderer(Handler h) {
		Log.d(TAG, "NexusTrianglesRenderer() constructor");
		mHandler = h;
		mPoints = new ArrayList<RadialPoint>();
		mTriangles = new ArrayList<RadialPoint[]>();
		mLevels = new ArrayList<Integer>();
	}

	/**
	 * Update the geometry
	 */
	private void update() {
		// The point and triangle lists are being cleared and refilled, so leave the buffers
		// untouched this frame.
		if (mIsTriangleInitRunning) {
			return;
		}
		// Check speed to ensure it's within the limits
		if (Math.abs(mOffsetDelta) > mMaxSpeed) {
			// Clamp keeps the sign. With mMaxSpeed 0.04, a delta of -0.1 becomes -0.04.
			mOffsetDelta = (mOffsetDelta > 0 ? 1 : -1) * mMaxSpeed;
		}
		// Calculate the change in angle
		float dAngle = mOffsetDelta * 180.0f * s_speed;

		// Idle spin applies only when there is no offset change. Otherwise the delta turns every
		// point's offset. At s_speed 1 and delta 0.04 that is 0.04 * 180 = 7.2 degrees this frame.
		for (RadialPoint p : mPoints) {
			if (mOffsetDelta == 0.0f && s_idleAnim) {
				// Update the angle according to the point's rSpeed
				p.angle += p.rSpeed;
			} else if (s_gestureAnim) {
				// Update the offset according to current speed from touch
				// interaction
				p.angleOffset = p.angleOffset + dAngle;
			}
			// Must run before the vertex copy below, which reads the X/Y values set here.
			p.update();
		}

		// Launcher offsets set a fresh delta per event, so each one is spent in a single frame
		// instead of coasting.
		if (mUseOffsets) {
			mOffsetDelta = 0;
		} else if (Math.abs(mOffsetDelta) > MIN_SPEED) {
			// Apply some friction to the offset change for natural deceleration
			mOffsetDelta *= FRICTION;
			if (Math.abs(mOffsetDelta) < MIN_SPEED) {
				mOffsetDelta = 0;

				// Once stopped, keep rendering continuously only while a finger is down or the
				// idle animation is on. This needs the listener set before the first frame.
				mModeListener.setContinuous(mIsDown || s_idleAnim);
			}
		}

		// Update the vertex buffer
		int index = 0;
		int point = 0;
		mVertexBuffer.position(0);
		for (int i = 0; i < mTriangles.size(); i++) {
			RadialPoint[] points = mTriangles.get(i);
			for (point = 0; point < 3; point++) {
				mVertices[index++] = points[point].X;
				mVertices[index++] = points[point].Y;
			}
		}
		mVertexBuffer.put(mVertices);
		mVertexBuffer.position(0);
	}

	private long frameTime = 0;
	private int frameCount = 0;
	private Handler mHandler;
	/**
	 * Sets the flag before taking the lock so onDrawFrame stops calling update() while the lists
	 * are rebuilt.
	 */
	private final Runnable mTriangleInitRunner = new Runnable() {
		public void run() {
			mIsTriangleInitRunning = true;
			synchronized (mPoints) {
				triangleInit();
			}
			mIsTriangleInitRunning = false;
		}
	};

	/**
	 * Draw the scene on the surface
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		long sTime = System.currentTimeMillis();
		// The clear color is reapplied only after setTheme picks a new theme or a new context is
		// created.
		if (mNewClearColor) {
			float[] clearColor = mColorTheme.getBackground(s_colorA, s_colorB);
			gl.glClearColor(clearColor[0], clearColor[1], clearColor[2],
					clearColor[3]);
			mNewClearColor = false;
		}
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// mVertexBuffer stays null until the first triangleInit finishes. Until then only the
		// background is cleared.
		if (!mIsTriangleInitRunning && mVertexBuffer != null) {
			// Update geometry and draw it under the lock, so a rebuild never swaps the buffers
			// mid-frame.
			synchronized (mPoints) {
				update();

				// Map the vertex buffer to this and draw the triangles
				gl.glVertexPointer(COORDS_PER_VERTEX, GL10.GL_FLOAT, 0, mVertexBuffer);
				gl.glColorPointer(COMPONENTS_PER_COLOR, GL10.GL_FLOAT, 0, mColorBuffer);

				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

				// The count is vertices, three per triangle.
				gl.glDrawArrays(GL10.GL_TRIANGLES, 0, mTriangles.size() * 3);

				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			}

			frameCount++;
			frameTime += (System.currentTimeMillis() - sTime);

			// Logs the total milliseconds across 1000 frames. Divide by 1000 for the per-frame
			// average.
			if (frameCount == 1000) {
				Log.v(TAG, "FrameTime: " + frameTime);
				frameTime = 0;
				frameCount = 0;
			}
		}

	}

	/**
	 * Called when the surface size has changed
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Log.d(TAG, "onSurfaceChanged(" + w + ", " + h + ")");
		// Prevent Divide By 0 issue
		if (h == 0) {
			// Height is a divisor in centerYNormalized and the projection.
			h = 1;
		}
		// A new GL context needs the viewport and projection even at the same size.
		gl.glViewport(0, 0, w, h);

		gl.glMatrixMode(GL10.GL_PROJECTION); // select projection matrix
		gl.glLoadIdentity(); // reset the matrix
		// Bottom = h and top = 0 flip y, so units are pixels from the top-left. This matches
		// touch X values and the onScreen bounds.
		GLU.gluOrtho2D(gl, 0.0f, w, h, 0.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW); // select modelview matrix
		gl.glLoadIdentity(); // reset the matrix

		// Same-size callbacks keep the existing geometry. Only a real size change rebuilds it.
		if (width != w || height != h) {
			// On changes store the new dimensions and init any objects that use
			// them
			width = w;
			height = h;
			init();
		}
	}

	/**
	 * Called when the surface was created
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig conf) {
		Log.d(TAG, "onSurfaceCreate()");

		gl.glShadeModel(GL10.GL_SMOOTH); // Enable Smooth Shading
		// Disable backface culling to avoid artifacts
		gl.glDisable(GL10.GL_CULL_FACE);

		// Use the nicest line smoothing
		gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);

		// A new context starts from the default clear color: the next frame reapplies the theme's.
		if (mColorTheme != null) {
			mNewClearColor = true;
		}
	}

	public void release() {

	}

	public void onTouchEvent(MotionEvent event) {
		if (s_gestureAnim && !mUseOffsets) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mIsDown = true;
				mLastX = event.getX();
				mOffsetDelta = 0.0f;
				mModeListener.setContinuous(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Delta is the fraction of the width moved since the last event. For example, 54
				// px on a 1080 px screen gives 0.05, later clamped in update().
				mOffsetDelta = (event.getX() - mLastX) / width;
				mLastX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				mIsDown = false;
				break;
			}
		}
	}

	public void onOffsetEvent(float offset) {
		if (s_gestureAnim || mUseOffsets) {
			// Offsets run 0..1. A step of 0.25 becomes a 0.25 * s_speed delta, which update()
			// clamps to mMaxSpeed.
			mOffsetDelta = (offset - mLastOffset) * s_speed;
			mLastOffset = offset;
		}
	}

	/**
	 * Create triangles
	 */
	private void triangleInit() {
		// create the three corner points of the big triangle
		setTheme();
		// setTheme runs first so the theme exists before createGLBuffers asks it for colors.
		mPoints.clear();
		mTriangles.clear();
		mLevels.clear();
		
		// Size is a fraction of the width. At 1080 px and 0.2 this gives 216 px.
		float tsize = width * s_size;
		float cx = width / 2;
		float cy = height / 2;
		float offset = 0.0f;

		// An equilateral triangle with circumradius tsize: a above the center, b at -30 degrees
		// (lower right), c at 210 degrees (lower left). The y offsets are subtracted because y
		// grows downward.
		RadialPoint a = new RadialPoint(cx + offset, cy - tsize + offset);
		RadialPoint b = new RadialPoint(cx
				+ (float) Math.cos(Math.toRadians(-30.0f)) * tsize + offset, cy
				- (float) Math.sin(Math.toRadians(-30.0f)) * tsize + offset);
		RadialPoint c = new RadialPoint(cx
				+ (float) Math.cos(Math.toRadians(210.0f)) * tsize + offset, cy
				- (float) Math.sin(Math.toRadians(210.0f)) * tsize + offset);

		// Add points
		mPoints.add(a);
		mPoints.add(b);
		mPoints.add(c);

		// Add first triangle
		addTriangle(a, b, c, 0);

		// Recursively generate triangles
		generateTriangles(a, b, c, 1);
		// Grows outward across two edges of the first triangle, a-b and c-b.
		generateTriangles(c, b, a, 1);

		// Larger triangles turn more slowly. At size 0.2, rSpeed falls in [-0.4, 0.4) times
		// s_speed.
		float maxSpeed = (1.0f - s_size) / 2.0f;

		// Jitter comes after all triangles are built, so deduplication sees the regular grid.
		// Points are shared by reference, so moving one moves every triangle that uses it.
		for (RadialPoint p : mPoints) {
			// Shift each point by a random amount within the triangle size
			p.x += (Math.random() * tsize - tsize / 2.0);
			p.y += (Math.random() * tsize - tsize / 2.0);

			// Set each speed depending on size
			p.rSpeed = (float) (Math.random() * maxSpeed * 2 - maxSpeed)
					* s_speed;

			// Random angle
			p.angle = (float) (Math.random() * 360);

			// Random magnitude - distance from center
			p.magnitude = (float) (Math.random() * tsize - tsize / 2.0);
		}
		
		createGLBuffers();
	}

	/**
	 * Recursively generate all the triangles "(-30) _ (+90) / _
	 * (-30)/___________\ (+90)
	 */
	private void generateTriangles(RadialPoint a, RadialPoint b,
			RadialPoint c, int level) {
		// b is always the left and right points

		// Add next triangle to TOP, midpoint- topnew -> b + (a - mainMidPoint)
		// = 2*mainMidPoint - c + a

		// Get the mainMidPoint between a and b

		float midx = (a.x + b.x) / 2.0f;
		// The new vertex is c mirrored through the midpoint of a-b. For example, a(0,0), b(2,0),
		// c(1,1) gives (1,-1).
		float midy = (a.y + b.y) / 2.0f;

		// New triangle top point
		float newX = 2 * midx - c.x;
		float newY = 2 * midy - c.y;

		// Search if this point has been created before
		RadialPoint newC = new RadialPoint(newX, newY);
		// Reusing the matched point keeps vertices shared by reference, which the == test in
		// congruent depends on.
		boolean isNew = true;
		for (RadialPoint p : mPoints) {
			if (p.equals(newX, newY, ACCURACY)) {
				newC = p;
				isNew = false;
				break;
			}
		}

		if (isNew) {
			mPoints.add(newC);
		}
		
		// A branch ends when the triangle already exists or none of its vertices are on screen.
		// Off-screen triangles are still kept and drawn.
		boolean continueBranch = addTriangle(a, b, newC, level);

		// Continue down this branch
		if (continueBranch) {
			generateTriangles(a, newC, b, level + 1);
			generateTriangles(b, newC, a, level + 1);
		}
	}

	/**
	 * Add the triangle unless it already exists; returns whether a new
	 * triangle is on screen
	 */
	private boolean addTriangle(RadialPoint a, RadialPoint b,
			RadialPoint c, int level) {
		boolean isVisible = onScreen(a) || onScreen(b) || onScreen(c);
		RadialPoint[] newT = { a, b, c };

		// Linear scan per add, so building is quadratic in the triangle count. Returning false
		// here is what stops the recursion.
		for (RadialPoint[] t : mTriangles) {
			if (congruent(t, newT)) {
				return false;
			}
		}
		
		mTriangles.add(newT);
		mLevels.add(level);
		
		return isVisible;
	}

	
	
	/**
	 * Initialize the triangle vertex and color buffers
	 */
	private void createGLBuffers() {
		ByteBuffer vBuf = ByteBuffer.allocateDirect(mTriangles.size()
				* COORDS_PER_VERTEX * 3
				* SIZEOF_FLOAT);
		vBuf.order(ByteOrder.nativeOrder());
		mVertexBuffer = vBuf.asFloatBuffer();
		mVertexBuffer.position(0);

		ByteBuffer cBuf = ByteBuffer.allocateDirect(mTriangles.size()
				* COMPONENTS_PER_COLOR * COORDS_PER_VERTEX * 3 * SIZEOF_FLOAT);
		cBuf.order(ByteOrder.nativeOrder());
		mColorBuffer = cBuf.asFloatBuffer();
		mColorBuffer.position(0);
		
		mVertices = new float[mTriangles.size() * COORDS_PER_VERTEX * 3];
		float[] colors = new float[mTriangles.size() * COORDS_PER_VERTEX * 3 * COMPONENTS_PER_COLOR];
		int index = 0;
		int cIndex = 0;
		
		for (int i = 0; i < mTriangles.size(); i++) {
			RadialPoint[] points = mTriangles.get(i);
			// In the range 0..1 for centers on screen, and outside it for triangles hanging off
			// the edges.
			float cxn = centerXNormalized(points);
			float cyn = centerYNormalized(points);
			// mLevels is index-aligned with mTriangles. The theme returns one color per vertex, of
			// which 4 floats are copied.
			float[][] triangleColor = mColorTheme.getNextColor(mLevels.get(i), s_colorA, s_colorB,
					s_useGradients, cxn, cyn);
			
			for (int point = 0; point < 3; point++) {
				mVertices[index++] = points[point].x;
				mVertices[index++] = points[point].y;
				System.arraycopy(triangleColor[point], 0, colors, cIndex, COMPONENTS_PER_COLOR);
				cIndex += COMPONENTS_PER_COLOR;
			}
		}
		
		mVertexBuffer.put(mVertices);
		mColorBuffer.put(colors);
		// Position goes back to 0 after put, because GL reads from the current position.
		mVertexBuffer.position(0);
		mColorBuffer.position(0);
	}

	private float centerXNormalized(RadialPoint[] points) {
		float avg = 0.0f;
		for (RadialPoint p : points) {
			avg += p.x;
		}
		avg /= points.length;
		return avg / width;
	}

	private float centerYNormalized(RadialPoint[] points) {
		float avg = 0.0f;
		for (RadialPoint p : points) {
			avg += p.y;
		}
		avg /= points.length;
		return avg / height;
	}

	/**
	 * Test whether the given point is on the screen
	 */
	private boolean onScreen(RadialPoint p) {
		// Bounds are inclusive, so points exactly on the edge count as on screen.
		return ((0.0f) <= p.x && (width) >= p.x)
				&& ((0.0f) <= p.y && (height) >= p.y);
	}

	/**
	 * Whether every point of a is also a point of b
	 */
	private boolean congruent(RadialPoint[] a, RadialPoint[] b) {
		// Matches by object identity in any order, so {a,b,c} equals {c,a,b}.
		for (int i = 0; i < a.length; i++) {
			boolean dup = false;
			for (int j = 0; j < b.length; j++) {
				if (a[i] == b[j]) {
					dup = true;
					break;
				}
			}
			if (!dup)
				return false;
		}
		return true;
	}

	//
	// Settings
	//////////////////////////////////////////////////////////////////////////////
	private String s_theme = THEME_DEFAULT;
	private float[] s_colorA = { 0.f, 0.f, 0.f };
	private float[] s_colorB = { 0.f, 0.f, 0.f };
	private boolean s_useGradients;
	private float s_speed = 1.f;
	private boolean s_idleAnim;
	private boolean s_gestureAnim;
	private float s_size;

	public void setSettings(String theme, float[] colorA, float[] colorB,
			boolean useGradients, float speed, boolean idleAnim,
			boolean gestureAnim, float size) {
		s_theme = theme;
		s_colorA = colorA;
		s_colorB = colorB;
		s_useGradients = useGradients;
		// Square-root scaling for speed settings
		s_speed = (float) Math.sqrt(speed);
		mMaxSpeed = MAX_SPEED * s_speed;
		s_idleAnim = idleAnim;
		s_gestureAnim = gestureAnim;
		s_size = size;
	}

	public void init() {
		// Removing first means repeated calls leave a single queued rebuild.
		mHandler.removeCallbacks(mTriangleInitRunner);
		mHandler.post(mTriangleInitRunner);
	}

	public void setContext(Context baseContext) {
		mContext = baseContext;
	}

	public void setUseOffsets(boolean use) {
		mUseOffsets = use;
	}

	public void setRendermodeListener(RendermodeListener r) {
		mModeListener = r;
	}

	private void setTheme() {
		if (s_theme.equals(THEME_DEFAULT)) {
			mColorTheme = new DefaultTheme();
		} else if (s_theme.equals(THEME_HORIZONTAL_GRADIENT)) {
			mColorTheme = new HorizontalGradientTheme();
		} else if (s_theme.equals(THEME_RADIAL_GRADIENT)) {
			mColorTheme = new RadialGradientTheme();
		} else if (s_theme.equals(THEME_RAINBOW)) {
			mColorTheme = new RandomVertexTheme();
		} else if (s_theme.equals(THEME_RANDOM_INTENSITY)) {
			mColorTheme = new RandomIntensityTheme();
		} else if (s_theme.equals(THEME_RANDOM_COLOR)) {
			mColorTheme = new RandomColorTheme();
		} else if (s_theme.equals(THEME_TWO_COLORS)) {
			mColorTheme = new TwoColorTheme();
		} else if (s_theme.equals(THEME_TWO_COLOR_TRIANGLE)) {
			mColorTheme = new TwoColorTriangleTheme();
		} else if (s_theme.equals(THEME_VERTICAL_GRADIENT)) {
			mColorTheme = new VerticalGradientTheme();
		} else if (s_theme.equals(THEME_PLAY)) {
			mColorTheme = new PlayTheme();
		} else {
			mColorTheme = new DefaultTheme();
		}
		// Set only now, so the GL thread never sees the flag before the theme exists.
		mNewClearColor = true;
	}
}
