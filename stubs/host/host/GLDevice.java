/*
 * Stand-in for the GL device that this machine lacks (OpenGL ES behind EGL is native code).
 * gl is a javax.microedition.khronos.opengles.GL10 that does for the calls the renderers make what
 * a device would: it keeps the clear colour, the vertex and colour pointers and the projection and
 * modelview matrices (the current translation among them); glClear fills image with the clear
 * colour, and glDrawArrays paints GL_TRIANGLES and GL_LINES into it, each vertex taken through the
 * matrices and the viewport to its pixel. Other calls do nothing.
 */
package host;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GLDevice implements InvocationHandler {
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, this);
	public final float[] clearColor = new float[4];
	/** The draw calls since the last glClear, each {mode, first, vertex count}. */
	public final List<int[]> drawCalls = new ArrayList<int[]>();
	public BufferedImage image;

	private final float[] projection = identity();
	private final float[] modelview = identity();
	private float[] matrix = modelview;
	private final int[] viewport = new int[4];
	private FloatBuffer vertices;
	private FloatBuffer colors;
	private int vertexSize;
	private int colorSize;
	private boolean colorArray;
	private final float[] color = { 1, 1, 1, 1 };

	/** The modelview matrix's translation along x and y. */
	public float[] translation() {
		return new float[] { modelview[12], modelview[13] };
	}

	/** The pixels of the first count vertices of the vertex pointer, x and y one after the other. */
	public float[] pixels(int count) {
		float[] pixels = new float[2 * count];
		for (int i = 0; i < count; i++)
			System.arraycopy(pixel(i), 0, pixels, 2 * i, 2);
		return pixels;
	}

	/** The pixel (x right, y down) at which vertex i of the vertex pointer lands. */
	public float[] pixel(int i) {
		int at = vertices.position() + i * vertexSize;
		return toPixel(vertices.get(at), vertices.get(at + 1));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
		if (method.getDeclaringClass() == Object.class)
			return method.invoke(this, args);
		switch (method.getName()) {
		case "glClearColor":
			for (int i = 0; i < 4; i++)
				clearColor[i] = (Float) args[i];
			break;
		case "glClear":
			drawCalls.clear();
			if (image != null) {
				Graphics2D g = image.createGraphics();
				g.setBackground(awtColor(clearColor));
				g.clearRect(0, 0, image.getWidth(), image.getHeight());
				g.dispose();
			}
			break;
		case "glViewport":
			for (int i = 0; i < 4; i++)
				viewport[i] = (Integer) args[i];
			image = new BufferedImage(viewport[2], viewport[3], BufferedImage.TYPE_INT_ARGB);
			break;
		case "glMatrixMode":
			matrix = (Integer) args[0] == GL10.GL_PROJECTION ? projection : modelview;
			break;
		case "glLoadIdentity":
			System.arraycopy(identity(), 0, matrix, 0, 16);
			break;
		case "glLoadMatrixf":
			System.arraycopy((float[]) args[0], (Integer) args[1], matrix, 0, 16);
			break;
		case "glTranslatef":
			float[] t = identity();
			for (int i = 0; i < 3; i++)
				t[12 + i] = (Float) args[i];
			ShadowMatrix4.mul(matrix, t);
			break;
		case "glOrthof":
			float l = (Float) args[0], r = (Float) args[1], b = (Float) args[2], tp = (Float) args[3];
			float n = (Float) args[4], f = (Float) args[5];
			float[] o = identity();
			o[0] = 2 / (r - l);
			o[5] = 2 / (tp - b);
			o[10] = -2 / (f - n);
			o[12] = -(r + l) / (r - l);
			o[13] = -(tp + b) / (tp - b);
			o[14] = -(f + n) / (f - n);
			ShadowMatrix4.mul(matrix, o);
			break;
		case "glVertexPointer":
			vertexSize = (Integer) args[0];
			vertices = (FloatBuffer) args[3];
			break;
		case "glColorPointer":
			colorSize = (Integer) args[0];
			colors = (FloatBuffer) args[3];
			break;
		case "glEnableClientState":
		case "glDisableClientState":
			if ((Integer) args[0] == GL10.GL_COLOR_ARRAY)
				colorArray = method.getName().startsWith("glEnable");
			break;
		case "glColor4f":
			for (int i = 0; i < 4; i++)
				color[i] = (Float) args[i];
			break;
		case "glDrawArrays":
			draw((Integer) args[0], (Integer) args[1], (Integer) args[2]);
			break;
		}
		Class<?> type = method.getReturnType();
		return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
	}

	private void draw(int mode, int first, int count) {
		drawCalls.add(new int[] { mode, first, count });
		Graphics2D g = image.createGraphics();
		int step = mode == GL10.GL_TRIANGLES ? 3 : mode == GL10.GL_LINES ? 2 : count + 1;
		for (int v = first; v + step <= first + count; v += step) {
			int[] xs = new int[step], ys = new int[step];
			float[] rgba = new float[4];
			for (int k = 0; k < step; k++) {
				float[] p = pixel(v + k);
				xs[k] = Math.round(p[0]);
				ys[k] = Math.round(p[1]);
				for (int c = 0; c < 4; c++)
					rgba[c] += (colorArray ? colors.get(colors.position() + (v + k) * colorSize + c) : color[c]) / step;
			}
			g.setColor(awtColor(rgba));
			if (step == 3)
				g.fillPolygon(xs, ys, 3);
			else
				g.drawLine(xs[0], ys[0], xs[1], ys[1]);
		}
		g.dispose();
	}

	private float[] toPixel(float x, float y) {
		float[] projectionModelview = projection.clone();
		ShadowMatrix4.mul(projectionModelview, modelview);
		float[] ndc = { x, y, 0 };
		ShadowMatrix4.prj(projectionModelview, ndc);
		float wx = viewport[0] + (ndc[0] + 1) / 2 * viewport[2];
		float wy = viewport[1] + (ndc[1] + 1) / 2 * viewport[3];
		return new float[] { wx, viewport[3] - wy };
	}

	private static float[] identity() {
		return new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	}

	private static Color awtColor(float[] rgba) {
		float[] c = new float[4];
		for (int i = 0; i < 4; i++)
			c[i] = Math.max(0, Math.min(1, rgba[i]));
		return new Color(c[0], c[1], c[2], c[3]);
	}
}
