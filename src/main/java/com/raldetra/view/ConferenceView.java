/*
 * A GLSurfaceView subclass built from a context, with an empty RenderHost interface for callers to
 * implement.
 */
package com.raldetra.view;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class ConferenceView extends GLSurfaceView {

    public interface RenderHost {

    }

    public ConferenceView(Context context, RenderHost renderHost) {
        super(context);
    }

    public void requestRedraw() {
        // NOP
    }
}
