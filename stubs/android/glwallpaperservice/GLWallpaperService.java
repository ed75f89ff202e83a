/*
 * Stand-in for the GLWallpaperService library, which hosts a GL renderer in a wallpaper engine and
 * which no package registry serves. Only what the earlier version calls is here: the engine keeps
 * the config chooser, the renderer and the render mode it is given; it runs no GL thread and draws
 * nothing (a host such as the tests drives the renderer).
 */
package glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;

public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public class GLEngine extends WallpaperService.Engine {
		protected GLSurfaceView.EGLConfigChooser eglConfigChooser;
		protected Renderer renderer;
		protected int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

		public void setEGLConfigChooser(GLSurfaceView.EGLConfigChooser configChooser) {
			eglConfigChooser = configChooser;
		}

		public void setRenderer(Renderer renderer) {
			this.renderer = renderer;
		}

		public void setRenderMode(int renderMode) {
			this.renderMode = renderMode;
		}

		public void requestRender() {
		}
	}
}
