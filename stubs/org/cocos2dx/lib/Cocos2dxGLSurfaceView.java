/*
 * Only passes the context to GLSurfaceView.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the cocos2d-x engine's GL view (the engine is not served): a GLSurfaceView
 * with no renderer, as there is no GL here.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
