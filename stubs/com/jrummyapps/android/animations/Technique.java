// Stand-in for jrummyapps' android animations Technique (com.jrummyapps.android.animations; not
// served by the registry). That library is a fork of daimajia's AndroidViewAnimations, which is on
// the class path: each technique here plays daimajia's animation of the same name.
package com.jrummyapps.android.animations;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public enum Technique {
    FADE_IN(Techniques.FadeIn),
    FADE_OUT(Techniques.FadeOut),
    PULSE(Techniques.Pulse),
    ZOOM_IN(Techniques.ZoomIn),
    ZOOM_OUT(Techniques.ZoomOut),
    BOUNCE_IN(Techniques.BounceIn),
    SLIDE_IN_UP(Techniques.SlideInUp),
    SLIDE_IN_DOWN(Techniques.SlideInDown);

    private final Techniques techniques;

    Technique(Techniques techniques) {
        this.techniques = techniques;
    }

    public void playOn(View view) {
        YoYo.with(techniques).playOn(view);
    }

    public void playOn(View view, long duration) {
        YoYo.with(techniques).duration(duration).playOn(view);
    }
}
