/*
 * Draws a field of coloured triangles as a libGDX live wallpaper and animates it on demand. A
 * background TriangleInitTask regenerates the geometry whenever settings or the screen size
 * change. triangleInit seeds one triangle at the centre, generateTriangles tiles outward by
 * reflecting across edges, and createGLBuffers fills the vertex, colour and outline buffers.
 * render calls update and updateScroll under the _points lock shared with the task, then draws.
 * While _isTriangleInitRunning is set, render, update and batteryLevelChanged do nothing. Touch,
 * launcher offsets and battery broadcasts only change velocities or colours and then request
 * another frame.
 */
package com.pelbelix.nexustriangles;

import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.pelbelix.nexustriangles.themes.BatteryIndicatorTheme;
import com.pelbelix.nexustriangles.themes.DefaultTheme;
import com.pelbelix.nexustriangles.themes.HorizontalGradientTheme;
import com.pelbelix.nexustriangles.themes.PlayTheme;
import com.pelbelix.nexustriangles.themes.RadialGradientTheme;
import com.pelbelix.nexustriangles.themes.RandomColorTheme;
import com.pelbelix.nexustriangles.themes.RandomIntensityTheme;
import com.pelbelix.nexustriangles.themes.RandomVertexTheme;
import com.pelbelix.nexustriangles.themes.Theme;
import com.pelbelix.nexustriangles.themes.TwoColorTheme;
import com.pelbelix.nexustriangles.themes.TwoColorTriangleTheme;
import com.pelbelix.nexustriangles.themes.VerticalGradientTheme;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Stack;

public class NexusTrianglesRenderer implements ApplicationListener, InputProcessor, 
	AndroidWallpaperListener, SharedPreferences.OnSharedPreferenceChangeListener{
	private static final String TAG = NexusTrianglesRenderer.class.getName();
	
	/**
	 * Bytes per float (4), used to size the direct buffers.
	 */
	private static final int SIZEOF_FLOAT = Float.SIZE / Byte.SIZE;
	private static final int COORDS_PER_VERTEX = 2;
	private static final int COMPONENTS_PER_COLOR = 4;
	
	/**
	 * Cap on _offsetDelta, as a fraction of screen width per frame; it is also the range of each
	 * point's random rSpeed and the kick given after generation and on resume.
	 */
	private static final float MAX_SPEED = 15.0f / 1000.0f;//delta x per frame

	/**
	 * Velocities below this are snapped to zero, so the coasting eventually stops.
	 */
	private static final float MIN_SPEED = 0.0001f;
	/**
	 * Per-frame decay of coasting velocity: 0.015 falls to about 0.0052 after ten frames.
	 */
	private static final float FRICTION = 0.90f;
	private static final float SPEED_FACTOR = 1.0f;
	/**
	 * Tolerance for matching a reflected vertex to an existing point in generateTriangles, and
	 * divisor of the scroll kick after generation.
	 */
	private static final float ACCURACY = 10.0f;
	/**
	 * Maximum free-scroll step as a fraction of width per frame, e.g. 216 px at width 1080.
	 */
	private static final float MAX_SCROLL_SPEED = .2f;
	private static final float SCROLL_SPEED_FACTOR = 0.3f;
	private static final long SLEEP_TIME = 200;

	//Themes
	private static final String THEME_DEFAULT = "default";
	private static final String THEME_HORIZONTAL_GRADIENT = "hgradient";
	private static final String THEME_RADIAL_GRADIENT = "rgradient";
	private static final String THEME_RAINBOW = "rainbow";
	private static final String THEME_RANDOM_INTENSITY = "randintensity";
	private static final String THEME_RANDOM_COLOR = "randcolor";
	private static final String THEME_TWO_COLORS = "twocolors";
	private static final String THEME_TWO_COLOR_TRIANGLE = "twocolortriangle";
	private static final String THEME_VERTICAL_GRADIENT = "vertgradient";
	private static final String THEME_PLAY = "play";
	/**
	 * Theme whose per-vertex colours fill _colorBuffer; it is a BatteryIndicatorTheme whenever
	 * s_battery is on.
	 */
	private Theme _colorTheme;
	
	private OrthographicCamera _camera;
	/**
	 * Set by resize; height is forced to at least 1.
	 */
	private int _width;
	private int _height;
	
	private ShapeRenderer _shapeRenderer;
	
	/**
	 * CPU-side copies that are pushed into the direct, native-order FloatBuffers, which GL reads.
	 * All are reallocated by createGLBuffers for each new triangle count.
	 */
	private float[] _vertices;
	private float[] _lines;
	private FloatBuffer _vertexBuffer;
	private FloatBuffer _colorBuffer;
	private FloatBuffer _lineBuffer;
	
	/**
	 * Gesture velocity as a fraction of screen width per frame, set by drags, launcher offsets,
	 * generation and resume.
	 */
	private float _offsetDelta;
	private float _maxSpeed = MAX_SPEED;
	private float _lastX;
	private float _lastOffset;
	private boolean _isDown = false;
	/**
	 * Set once the launcher reports a scroll offset that is not a multiple of 0.25. Input then
	 * comes from offsetChange instead of touches.
	 */
	private boolean _useOffsets = false;
	/**
	 * Volatile because the render thread, the main thread and the AsyncTask all read these flags.
	 */
	private volatile boolean _isTriangleInitRunning = false;
	private volatile boolean _triangleInitFlag = false;
	
	/**
	 * Launcher offset (0..1), free-scroll velocity in pixels, and the resulting horizontal shift
	 * applied in render.
	 */
	private float _scrollOffset;
	private float _scrollOffsetDelta;
	private float _scrollTranslate;
	/**
	 * Horizontal bounds of the generated area, widened by half a screen on each side when
	 * scrolling is on.
	 */
	private int _minX;
	private int _maxX;
	
    /**
     * The broadcast receiver that listens for changes in the battery level
     */
   
    private final IntentFilter _batteryIntentFilter =
        new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    /**
     * Level is level/scale, e.g. 45/100 gives 0.45. It is -1 when either extra is missing, and
     * batteryLevelChanged clamps that to 0.
     */
    private final BroadcastReceiver _batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int rawlevel = intent.getIntExtra("level", -1);
		    int scale = intent.getIntExtra("scale", -1);
		    float level = -1;
		    if (rawlevel >= 0 && scale > 0) {
		        level = (float) rawlevel / scale;
		    }
			batteryLevelChanged(level);
			Gdx.graphics.requestRendering();
		}
    };
    
    //Battery Indicator Attributes
    private Theme _fullBatteryTheme;
    /**
     * Theme used at full battery (the normal theme) and at low battery; BatteryIndicatorTheme
     * blends between their precomputed colours.
     */
    private Theme _lowBatteryTheme;
    
    private boolean s_battery = false;
    private boolean s_battery_fade = true;
    /**
     * Threshold passed to the battery theme along with the fade setting.
     */
    private int s_battery_switch = 15;
    private String s_theme_battery = THEME_DEFAULT;
	private float[] s_colorA_battery = new float[]{ 1.0f, 0.0f, 0.0f };
    private float[] s_colorB_battery = new float[]{ 0.0f, 1.0f, 0.0f };
    private boolean s_useGradients_battery;
     
    
    
	//Settings Attributes
	private String s_theme = THEME_DEFAULT;
	/**
	 * HSV triples filled by Color.colorToHSV from the stored colour ints.
	 */
	private float[] s_colorA = new float[]{ 1.0f, 0.0f, 0.0f };	
	private float[] s_colorB = new float[]{ 0.0f, 1.0f, 0.0f };
	private float s_speed = 1.0f;
	private boolean s_idleAnim;
	private boolean s_gestureAnim;
	private boolean s_scrollAnim;
	private boolean s_useGradients;
	private float s_size;
	private boolean _canAnimate = true;
	private boolean s_outline;
	/**
	 * Makes the next render set the GL clear colour on the GL thread, because theme changes happen
	 * on other threads.
	 */
	private boolean _newClearColorFlag = false;
	
	//Generation Info
	private ArrayList<RadialPoint> _points;
	private ArrayList<RadialPoint[]> _triangles;
	private ArrayList<Integer> _levels;
	private SharedPreferences _preferences;
	private Context _context;
	private Resources _resources;
	
	/**
	 * Registers for preference changes, then loads every setting and starts the first generation
	 * through onSharedPreferenceChanged.
	 */
	public NexusTrianglesRenderer(Context c, Resources res){
		//Setup Instance Vars
		_points = new ArrayList<RadialPoint>();
		_triangles = new ArrayList<RadialPoint[]>();
		_levels = new ArrayList<Integer>();
		_context = c;
		_resources = res;
		_preferences = PreferenceManager.getDefaultSharedPreferences(_context);
		_preferences.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(_preferences, "");//Handle Prefs
	}
	
	/**
	 * Returns true when point positions moved and the vertex and line buffers were rewritten.
	 * Colours are never touched here.
	 */
	private boolean update(){
		//never update when generating triangles
		if(_isTriangleInitRunning) return false;
		//animate and update all points
		if(Math.abs(_offsetDelta) > _maxSpeed)
			_offsetDelta = (_offsetDelta > 0 ? 1 : -1) * _maxSpeed;
		boolean triangleChanged = false;
		// Idle rotation runs only when there is no gesture velocity and no finger is down with
		// gesture animation enabled.
		if(_offsetDelta == 0 && s_idleAnim &&
				!(_isDown && s_gestureAnim)){
			for(RadialPoint p : _points){
				p.angle += p.rSpeed;
				p.update();
			}
			triangleChanged = true;
		}
		else if(s_gestureAnim && _offsetDelta != 0){
			// One unit of offset velocity is a full turn, so 0.015 at speed 1 adds about 0.094 rad
			// to every point.
			float dAngle = (float) (_offsetDelta * Math.PI * 2.0d * s_speed);
			for(RadialPoint p : _points){
				p.angleOffset += dAngle;
				p.update();
			}
			triangleChanged = true;
		}
		//Apply friction
		if(_useOffsets)
			_offsetDelta = 0.0f;
		else if(Math.abs(_offsetDelta) > MIN_SPEED){
			_offsetDelta *= FRICTION;
			if(Math.abs(_offsetDelta) < MIN_SPEED)
				_offsetDelta = 0;
		}
		if(triangleChanged){
			int index = 0;
			int lIndex = 0;
			((Buffer) _vertexBuffer).position(0);
			for(int i = 0 ; i < _triangles.size() ; i++){
				RadialPoint[] points = _triangles.get(i);
				for(int j = 0 ; j < 3 ; j++){
					_vertices[index++] = points[j].X;
					_vertices[index++] = points[j].Y;
				}
			}
			_vertexBuffer.put(_vertices);
			((Buffer) _vertexBuffer).position(0);
			if(s_outline){
				// Two endpoints per edge, edge j running to vertex (j+1)%3, so each triangle takes
				// 12 floats.
				for(int i = 0 ; i < _triangles.size() ; i++){
					RadialPoint[] points = _triangles.get(i);
					for(int j = 0 ; j < 3 ; j++){
						_lines[lIndex++] = points[j].X;
						_lines[lIndex++] = points[j].Y;					
						_lines[lIndex++] = points[(j+1)%3].X;
						_lines[lIndex++] = points[(j+1)%3].Y;
					}
				}
				_lineBuffer.put(_lines);
				((Buffer) _lineBuffer).position(0);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Accumulated render time, logged and reset every 300 frames.
	 */
	private long _frameTime = 0;
	private int _frameCount = 0;
	
	@Override
	public void render() {
		//don't render if the triangles aren't initialized
		GL10 gl = Gdx.gl10;
		long sTime = System.currentTimeMillis();
		boolean changed = false;
		// A null theme can occur before the first generation, so setTheme is called here to get a
		// background.
		if(_newClearColorFlag){
			if(_colorTheme == null)
				setTheme();
			float[] clearColor = _colorTheme.getBackground(s_colorA, s_colorB);
			gl.glClearColor(clearColor[0],clearColor[1],clearColor[2],clearColor[3]);
			_newClearColorFlag = false;
		}
		// Nothing is drawn until resize has built the camera and a generation pass has built the
		// buffers.
		if(_isTriangleInitRunning || _vertexBuffer == null || _camera == null)
			return;
		// This shares the _points lock with TriangleInitTask, so a frame never updates or draws
		// the points while triangleInit() is rebuilding the lists and buffers.
		synchronized(_points){
			try{ 
				changed = update();
				if(updateScroll())
					changed = true;
			}catch(Exception e){
				Log.d(TAG, "Error in update():" + e.getStackTrace());
				return;
			}
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			gl.glLoadIdentity();
			_camera.update();
			_camera.apply(gl);
			// Moves pixel coordinates (0..width, 0..height) onto the origin-centred camera view,
			// shifted by the scroll translation.
			gl.glTranslatef(-_width/2.0f - _scrollTranslate, -_height/2.0f, 0);
			gl.glVertexPointer(COORDS_PER_VERTEX, GL10.GL_FLOAT, 0, _vertexBuffer);
			gl.glColorPointer(COMPONENTS_PER_COLOR, GL10.GL_FLOAT, 0, _colorBuffer);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			// Three vertices per triangle.
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 3 * _triangles.size());
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			// The colour array is disabled, so glColor4f applies: lines are drawn in black at 20%
			// alpha over the fill.
			if(s_outline){
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				gl.glColor4f(0, 0, 0, 0.2f);
				gl.glVertexPointer(COORDS_PER_VERTEX, GL10.GL_FLOAT, 0, _lineBuffer);
				// Six line vertices (three edges) per triangle, read from the same vertex slot now
				// pointing at _lineBuffer.
				gl.glDrawArrays(GL10.GL_LINES, 0, 6 * _triangles.size());
			}
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		}
		_frameCount++;
		_frameTime += System.currentTimeMillis() - sTime;
		if(_frameCount == 300){
			Log.v(TAG, "FrameTime: " + _frameTime);
			_frameTime = 0;
			_frameCount = 0;
		}
		// Rendering is not continuous, so frames keep coming only while idle animation is on or
		// something moved.
		if(s_idleAnim || changed)
			Gdx.graphics.requestRendering();
	}
	
	/**
	 * Returns true if the horizontal translation changed. With scrolling on, the bounds give a
	 * translation range of -width/2..width/2.
	 */
	private boolean updateScroll(){
		boolean isChanged = false;
		if(!s_scrollAnim){
			_scrollTranslate = 0;
		}else{
			float oldTranslate = _scrollTranslate;
			if(_useOffsets){//viewing on homescreen
				// Maps launcher offset 0..1 linearly, e.g. width 1080 and offset 0.25 give -270.
				_scrollTranslate = (_scrollOffset - 0.5f) * _width;
			}else{
				if(Math.abs(_scrollOffsetDelta) / _width > MAX_SCROLL_SPEED)
					_scrollOffsetDelta = Math.signum(_scrollOffsetDelta) * MAX_SCROLL_SPEED * _width;
				// The step is 0.3 of half the velocity, e.g. a 100 px velocity moves 15 px.
				_scrollTranslate -= SCROLL_SPEED_FACTOR * _scrollOffsetDelta / 2;
				_scrollOffsetDelta *= FRICTION;
				if(Math.abs(_scrollOffsetDelta) < MIN_SPEED)
					_scrollOffsetDelta = 0;
				// At either edge the translation is clamped and the velocity is reversed and
				// doubled, so the view bounces back.
				if(_scrollTranslate > -_minX){
					_scrollTranslate = -_minX;
					_scrollOffsetDelta *= -2;
				}
				if(_scrollTranslate < _width - _maxX){
					_scrollTranslate = _width - _maxX;
					_scrollOffsetDelta *= -2;
				}
			}
			if(oldTranslate != _scrollTranslate)
				isChanged = true;
		}
		return isChanged;
		
	}
	@Override
	public void resize(int width, int height) {
		GL10 gl = Gdx.gl10;
	    boolean regen = true;
	    if(height == 0) height = 1; 
	    if(_width == width && _height == height)
	    	regen = false;
	    _width = width;
	    _height = height;
	    gl.glMatrixMode(GL10.GL_PROJECTION);
	    gl.glLoadIdentity();
        _camera = new OrthographicCamera(width, height);
	    _camera.update();
	    _camera.apply(gl);
	    gl.glViewport(0, 0, width, height);
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
	    gl.glLoadIdentity();
	    if(regen)
	    	init();
	}

	@Override
	public void create() {
		GL10 gl = Gdx.gl10;
		gl.glShadeModel(GL10.GL_SMOOTH); 
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		Gdx.input.setInputProcessor(this);
		Gdx.graphics.setContinuousRendering(false);
		_shapeRenderer = new ShapeRenderer();
	}

	@Override
	public void dispose() {
		// A disposed renderer no longer regenerates on preference changes.
		_preferences.unregisterOnSharedPreferenceChangeListener(this);
		try{
			_context.unregisterReceiver(_batteryReceiver);
    	}catch (Exception e){
    		//Battery was not registered
    	}
	}
	
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		boolean result = true;
		Gdx.graphics.requestRendering();
		_isDown = true;
		if(_useOffsets)
			result = false;
		else{
			if(s_gestureAnim)
				_offsetDelta = 0;
			if(s_scrollAnim)
				_scrollOffsetDelta = 0;
			_lastX = x;
		}
		return result;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		boolean result;
		Gdx.graphics.requestRendering();
		if(_useOffsets)
			result = false;
		else{
			if(s_gestureAnim)
				_offsetDelta = SPEED_FACTOR * s_speed * (x - _lastX) / _width;
			if(s_scrollAnim)
				_scrollOffsetDelta += x - _lastX;
			_lastX = x;
			result = true;
		}
		return result;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		Gdx.graphics.requestRendering();
		_isDown = false;
		return (s_gestureAnim && !_useOffsets);
	}

	@Override
	public void offsetChange(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		Gdx.graphics.requestRendering();
		if(!_useOffsets && xOffset % 0.25 != 0){
			_useOffsets = true;
		}
		if(_useOffsets){
			if(s_gestureAnim){
				_offsetDelta = (xOffset - _lastOffset) * s_speed * SPEED_FACTOR;
				_lastOffset = xOffset;
			}
			if(s_scrollAnim){
				_scrollOffset = xOffset;
			}
		}
	}
	/**
	 * Runs inside the _points lock from TriangleInitTask. setTheme comes first because
	 * createGLBuffers depends on the theme type.
	 */
	private void triangleInit(){
		setTheme();
		_points.clear();
		_triangles.clear();
		_levels.clear();
		if(s_scrollAnim){
			_minX = -_width/2;
			_maxX = _width + (_width/2);
		} else {
			_minX = 0;
			_maxX = _width;
		}
		// E.g. a 1080x1920 screen with s_size 0.2 gives a size of 216.
		float size = Math.min(_width,_height)*s_size;
		float x = _width/2;
		float y = _height/2;
		// same random shift applied to both axes
		float jitter = (float)(Math.random() * size * 2 - size);
		RadialPoint a, b, c;
		// The three vertices lie at distance size from the centre, 120 degrees apart. With size
		// 200 they are at (cx, cy-200), (cx+173, cy+100) and (cx-173, cy+100).
		a = new RadialPoint(x + jitter, y - size + jitter);		
		b = new RadialPoint((float)Math.cos(Math.toRadians(-30)) * size + x + jitter,
				y - (float)Math.sin(Math.toRadians(-30)) * size + jitter);
		c = new RadialPoint((float)Math.cos(Math.toRadians(210)) * size + x + jitter,
				y - (float)Math.sin(Math.toRadians(210)) * size + jitter);
		_points.add(a);
		_points.add(b);
		_points.add(c);
		addTriangle(a, b, c, 0);
		generateTriangles(a, b, c, 1);
		float half = (size/2);
		// Each point is displaced only after tiling. Triangles share point objects, so neighbours
		// stay joined; each point also gets a random rotation speed, angle and radius.
		for(RadialPoint r : _points){
			r.x += Math.random() * size - half;
			r.y += Math.random() * size - half;
			r.rSpeed = (float)(Math.random() * _maxSpeed * 2 - _maxSpeed);
			r.angle = (float)(Math.random() * 2 * Math.PI);
			r.magnitude = (float)(Math.random() * size - half);
		}
		createGLBuffers();
	}
	
	/**
	 * Uses an explicit stack in place of recursion. The four stacks are always pushed and popped
	 * together as one (a, b, c, level) entry. Each entry grows a triangle across edge ab, and the
	 * loop ends once addTriangle rejects every candidate, because each is a duplicate or lies
	 * outside the bounds.
	 */
	private void generateTriangles(RadialPoint firstA, RadialPoint firstB, 
			RadialPoint firstC, int firstL){
		Stack<RadialPoint> stackA = new Stack<RadialPoint>();
		Stack<RadialPoint> stackB = new Stack<RadialPoint>();
		Stack<RadialPoint> stackC = new Stack<RadialPoint>();
		Stack<Integer> stackL = new Stack<Integer>();
		stackA.push(firstA);
		stackB.push(firstB);
		stackC.push(firstC);
		stackL.push(firstL);
		while(stackA.size() > 0){
			RadialPoint a, b, c;
			int l;
			a = stackA.pop();
			b = stackB.pop();
			c = stackC.pop();
			l = stackL.pop();
			//reflect c across the midpoint of ab
			float midx, midy, newX, newY;
			midx = (a.x+b.x)/2;
			midy = (a.y+b.y)/2;
			// E.g. a (0,0), b (10,0) and c (5,8) give midpoint (5,0) and newC (5,-8).
			newX = 2*midx - c.x;
			newY = 2*midy - c.y;
			RadialPoint newC = new RadialPoint(newX, newY);
			boolean isNew = true;
			// Reuses any existing point within ACCURACY, so neighbouring reflections share one
			// object. congruent compares by identity and depends on this to detect duplicates.
			for(RadialPoint r : _points){
				if(r.equals(newX, newY, ACCURACY)){
					newC = r;
					isNew = false;
					break;
				}
			}
			if(isNew)
				_points.add(newC);
			// The new triangle's other two edges are pushed, each with the vertex opposite it, so
			// they reflect away from this triangle.
			if(addTriangle(a, b, newC, l)){
				stackA.push(a);
				stackB.push(newC);
				stackC.push(b);
				stackL.push(l+1);
				
				stackA.push(b);
				stackB.push(newC);
				stackC.push(a);
				stackL.push(l+1);
			}
		}
	}
	
	/**
	 * Duplicates are dropped and return false. A new triangle is always stored, but it returns
	 * true, and so spreads further, only if some vertex lies within the bounds.
	 */
	private boolean addTriangle(RadialPoint a, RadialPoint b, RadialPoint c, int l){
		boolean added = false;
		
		boolean isValid = onScreen(a) || onScreen(b) || onScreen(c);
		RadialPoint[] newT = new RadialPoint[]{a, b, c};
		for(RadialPoint[] t : _triangles){
			if(congruent(t, newT))
				return added;
		}
		_triangles.add(newT);
		_levels.add(l);
		if(isValid){
			added = true;
		}
		return added;
	}
	
	private void createGLBuffers(){
		// Vertex buffer: triangles × 3 vertices × 2 coords × 4 bytes.
		ByteBuffer buffer = ByteBuffer.allocateDirect(_triangles.size() * SIZEOF_FLOAT * COORDS_PER_VERTEX * 3);
		buffer.order(ByteOrder.nativeOrder());
		_vertexBuffer = buffer.asFloatBuffer();
		((Buffer) _vertexBuffer).position(0);
		buffer = ByteBuffer.allocateDirect(_triangles.size() * SIZEOF_FLOAT * COORDS_PER_VERTEX * 3 * COMPONENTS_PER_COLOR);
		buffer.order(ByteOrder.nativeOrder());
		_colorBuffer = buffer.asFloatBuffer();
		((Buffer) _colorBuffer).position(0);
		buffer = ByteBuffer.allocateDirect(_triangles.size() * SIZEOF_FLOAT * COORDS_PER_VERTEX * 6);
		buffer.order(ByteOrder.nativeOrder());
		_lineBuffer = buffer.asFloatBuffer();
		((Buffer) _lineBuffer).position(0);
		_vertices = new float[_triangles.size() * COORDS_PER_VERTEX * 3];
		_lines = new float[_triangles.size() * COORDS_PER_VERTEX * 6];
		float[] colors;
		
		// For each triangle, the colours of both battery themes are precomputed, so a level change
		// only needs an array from the theme. The cast relies on setTheme having built a
		// BatteryIndicatorTheme when s_battery is on.
		if(s_battery){
			BatteryIndicatorTheme t = (BatteryIndicatorTheme)_colorTheme;
			t.initArray(_triangles.size());
			for(int i = 0 ; i < _triangles.size() ; i++){
				RadialPoint[] points = _triangles.get(i);
				float cxn =centerXNormalized(points);
				float cyn =centerYNormalized(points);
				
				float[][] themeOutputA = _fullBatteryTheme.getNextColor(_levels.get(i), s_colorA, 
						s_colorB, s_useGradients, cxn, cyn);		
				float[][] themeOutputB = _lowBatteryTheme.getNextColor(_levels.get(i), s_colorA_battery, 
						s_colorB_battery, s_useGradients_battery, cxn, cyn);
				
				t.precomputeBatteryGradient(themeOutputA, themeOutputB, i);
				
				
			}
			colors = new float[_triangles.size()* 3 * COMPONENTS_PER_COLOR];
		}else{
			colors = new float[_triangles.size() * 3 * COMPONENTS_PER_COLOR];
		}
		int vIndex=0, cIndex=0, lIndex=0;
		for(int i = 0 ; i < _triangles.size() ; i++){
			RadialPoint[] points = _triangles.get(i);
			float cxn =centerXNormalized(points);
			float cyn =centerYNormalized(points);
			// The theme is asked once per triangle in list order and gives one RGBA array per
			// vertex.
			float[][] triangleColor = _colorTheme.getNextColor(_levels.get(i), s_colorA, 
					s_colorB, s_useGradients, cxn, cyn);
			for(int j = 0 ; j < 3 ; j++){
				_vertices[vIndex++] = points[j].x;
				_vertices[vIndex++] = points[j].y;
				System.arraycopy(triangleColor[j], 0, colors, cIndex, COMPONENTS_PER_COLOR);
				cIndex += COMPONENTS_PER_COLOR;
				// Outline lines start from the x and y fields here; update later rewrites them
				// from X and Y.
				if(s_outline){
					_lines[lIndex++] = points[j].x;
					_lines[lIndex++] = points[j].y;
					_lines[lIndex++] = points[(j+1)%3].x;
					_lines[lIndex++] = points[(j+1)%3].y;
				}
			}
		}
		_vertexBuffer.put(_vertices);
		_colorBuffer.put(colors);
		((Buffer) _vertexBuffer).position(0);
		((Buffer) _colorBuffer).position(0);
		if(s_outline){
			_lineBuffer.put(_lines);
			((Buffer) _lineBuffer).position(0);
		}
	}
	/**
	 * Mean x relative to _minX over the bounds width, e.g. bounds -540..1620 and a mean x of 540
	 * give 1080/2160 = 0.5.
	 */
	private float centerXNormalized(RadialPoint[] points){
		float x = 0;
		for(RadialPoint p : points)
			x += p.x - _minX;
		x /= points.length * (_maxX - _minX);
		return x;
	}

	/**
	 * Mean y over height, flipped so y = 0 gives 1 and y = height gives 0.
	 */
	private float centerYNormalized(RadialPoint[] points){
		float y = 0;
		for(RadialPoint p : points){
			y += p.y;
		}
		y /= points.length * _height;
		y = 1 - y;
		return y;
	}
	
	/**
	 * Bounds are inclusive; the horizontal range widens with scrolling as set in triangleInit.
	 */
	private boolean onScreen(RadialPoint p){
		return _minX <= p.x && _maxX >= p.x && 0 <= p.y && _height >= p.y;
	}
	
	/**
	 * True when every point of a is the same object as some point of b, whatever the order; no
	 * coordinates are compared.
	 */
	private boolean congruent(RadialPoint[] a, RadialPoint[] b){
		outer:
		for(int i = 0 ; i < a.length ; i++){
			for(int j = 0 ; j < b.length ; j++){
				if(a[i] == b[j]){
					continue outer;				
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		s_battery = prefs.getBoolean("battery", _resources.getBoolean(R.bool.default_battery));
		s_battery_fade = prefs.getBoolean("battery_fade", _resources.getBoolean(R.bool.default_battery_fade));
		s_battery_switch = prefs.getInt("battery_switch", _resources.getInteger(R.integer.default_battery_switch));
		s_theme_battery = prefs.getString("theme_battery", _resources.getString(R.string.default_theme));
		int colorInt = prefs.getInt("colorA_battery", _resources.getColor(R.color.default_colorA));
		s_colorA_battery = new float[3];
		Color.colorToHSV(colorInt, s_colorA_battery);
		colorInt = prefs.getInt("colorB_battery", _resources.getColor(R.color.default_colorB));
		s_colorB_battery = new float[3];
		Color.colorToHSV(colorInt, s_colorB_battery);
		s_useGradients_battery = prefs.getBoolean("usegradients_battery", _resources.getBoolean(R.bool.default_useGradients));
		
		s_theme = prefs.getString("theme", _resources.getString(R.string.default_theme));
		colorInt = prefs.getInt("colorA", _resources.getColor(R.color.default_colorA));
		s_colorA = new float[3];
		Color.colorToHSV(colorInt, s_colorA);
		
		colorInt = prefs.getInt("colorB", _resources.getColor(R.color.default_colorB));
		s_colorB = new float[3];
		Color.colorToHSV(colorInt, s_colorB);
		
		s_useGradients = prefs.getBoolean("usegradients", _resources.getBoolean(R.bool.default_useGradients));
		// Stored as a percentage, e.g. 150 gives a speed of 1.5.
		s_speed = prefs.getInt("animspeed", _resources.getInteger(R.integer.default_speed)) / 100f;
		s_idleAnim = prefs.getBoolean("idleanim", _resources.getBoolean(R.bool.default_idleAnim));
		s_gestureAnim = prefs.getBoolean("touchanim", _resources.getBoolean(R.bool.default_gestureAnim));
		s_size = prefs.getInt("trianglesize", _resources.getInteger(R.integer.default_size)) / 100.0f;
		s_scrollAnim = prefs.getBoolean("scrollanim", false);
		s_outline = prefs.getBoolean("outline", false);
		_canAnimate = s_scrollAnim || s_idleAnim || s_gestureAnim;
		
		if(prefs.getBoolean("backup", false)){
			BackupManager bManager = new BackupManager(_context);
			bManager.dataChanged();
		}
		init();
		
	}
	
	
	/**
	 * Synchronised with the end-of-pass check in TriangleInitTask. Each call either makes the
	 * running task loop once more or starts a new task, so at most one generation runs at a time.
	 */
	public synchronized void init(){
		if(_isTriangleInitRunning){
			_triangleInitFlag = true;
			Log.v(TAG, "TriangleTask already running, flagging current loop");
		}else{	
			Log.v(TAG, "TriangleInit Task NOT running, starting new task" );
			new TriangleInitTask().execute(0);
		}
	}
	
	class TriangleInitTask extends AsyncTask<Integer, Integer, Integer>{
		@Override
		protected Integer doInBackground(Integer... params) {
			_triangleInitFlag = true;
			while(_triangleInitFlag){
				_triangleInitFlag = false;
				long sTime = System.currentTimeMillis();
				_isTriangleInitRunning = true;
				synchronized(_points){
					triangleInit();
				}
				// Kicks both velocities so the new pattern moves and coasts to a stop, e.g. the
				// scroll kick is 1080 × 0.2 / 10 = 21.6 px at width 1080.
				_offsetDelta = _maxSpeed;
				_scrollOffsetDelta = MAX_SCROLL_SPEED * _width / ACCURACY;
				Log.v(TAG, "Generated " + _triangles.size() + " triangles in (" +
						(System.currentTimeMillis() - sTime) + "ms)");
				// Under init()'s lock, a request either sets the flag before this check, for another
				// pass, or finds the task over and starts a new one.
				synchronized(NexusTrianglesRenderer.this){
					// Stays true only if init flagged another pass; the loop condition reads the
					// same flag.
					_isTriangleInitRunning = _triangleInitFlag;
				}
			}
			_isTriangleInitRunning = false;
			// Exceptions from the render request are ignored.
			try{
				Gdx.graphics.requestRendering();
			}catch (Exception e){}
			return null;
		}
		@Override
		protected void onPostExecute(Integer result) {		
			try{
				Gdx.graphics.requestRendering();
			}catch (Exception e){}
		}
	}
	
	/**
	 * Called from the battery receiver. It is skipped while generating or when the theme is not a
	 * battery theme, and levels outside 0..1 are clamped, so -1 becomes 0.
	 */
	public void batteryLevelChanged(float newLevel){
		if(_isTriangleInitRunning)
			return;
		newLevel = Math.min(1.0f, Math.max(0.0f, newLevel));
		if(!s_battery)
			return;
		BatteryIndicatorTheme t;
		try{
			t = (BatteryIndicatorTheme)_colorTheme;
			if(t == null)
				return;
		}catch(Exception e){
			return;
		}
		((Buffer) _colorBuffer).position(0);
		// Replaces the whole colour buffer with the theme's colours for this level; the vertices
		// are left alone.
		_colorBuffer.put(t.getLevelArray(newLevel, s_battery_fade, s_battery_switch));
		((Buffer) _colorBuffer).position(0);
		t.setLevelBackground(	_fullBatteryTheme.getBackground(s_colorA, s_colorB),
								_lowBatteryTheme.getBackground(s_colorA_battery, s_colorB_battery),
								newLevel, s_battery_fade, s_battery_switch);
		// The blended background is applied by the next render on the GL thread.
		_newClearColorFlag = true;
	}
	
	/**
	 * Registering for the sticky ACTION_BATTERY_CHANGED broadcast also delivers the current level
	 * at once. When battery mode is off, unregistering throws if the receiver was never
	 * registered, which is ignored.
	 */
	private void setTheme(){
		_newClearColorFlag = true;
		if(s_battery){
			//Create the new battery theme
			_colorTheme = new BatteryIndicatorTheme();
			
			//Get the two chosen themes
			_fullBatteryTheme = getTheme(s_theme);
			_lowBatteryTheme = getTheme(s_theme_battery);

			//register the receiver
			if (_context != null) {
	            _context.registerReceiver(_batteryReceiver, _batteryIntentFilter);
	        }
		}else{
			//unregister the receiver

			if (_context != null) {
	            try {
	            	_context.unregisterReceiver(_batteryReceiver);
            	} catch (Exception e) {
	                // Ignore: receiver was not registered
            	}
			}
			//Get the selected theme
			_colorTheme = getTheme(s_theme);
		}
	}

	
	/**
	 * Maps a stored theme key to a new theme; unknown keys fall back to the default theme, and
	 * "rainbow" gives RandomVertexTheme.
	 */
	private Theme getTheme(String s_theme_key){
		Theme theme;
		if(s_theme_key.equals(THEME_DEFAULT))
			theme = new DefaultTheme();
		else if(s_theme_key.equals(THEME_HORIZONTAL_GRADIENT))
			theme = new HorizontalGradientTheme();
		else if(s_theme_key.equals(THEME_RADIAL_GRADIENT))
			theme = new RadialGradientTheme();
		else if(s_theme_key.equals(THEME_RAINBOW))
			theme = new RandomVertexTheme();
		else if(s_theme_key.equals(THEME_RANDOM_INTENSITY))
			theme = new RandomIntensityTheme();
		else if(s_theme_key.equals(THEME_RANDOM_COLOR))
			theme = new RandomColorTheme();
		else if(s_theme_key.equals(THEME_TWO_COLORS))
			theme = new TwoColorTheme();
		else if(s_theme_key.equals(THEME_TWO_COLOR_TRIANGLE))
			theme = new TwoColorTriangleTheme();
		else if(s_theme_key.equals(THEME_VERTICAL_GRADIENT))
			theme = new VerticalGradientTheme();
		else if(s_theme_key.equals(THEME_PLAY))
			theme = new PlayTheme();
		else
			theme = new DefaultTheme();
		return theme;
	}
	
	/**
	 * Key, mouse and wheel events are not consumed.
	 */
	@Override
	public boolean keyDown(int keyCode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keyCode) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	@Override
	public void previewStateChange(boolean isPreview) {
		_useOffsets = false;
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		Gdx.input.setInputProcessor(this);
		_useOffsets = false;
		_offsetDelta = _maxSpeed;
		_scrollOffsetDelta = MAX_SCROLL_SPEED * _width / ACCURACY;
	}
}
