/*
 * Draws one frozen frame of a circular spinner for a fixed fraction: a translucent ring, eighteen
 * translucent segments around its edge and a solid dot, with the whole picture turned by the
 * fraction. All drawing happens in draw, around the centre of the bounds, and reuses the paths and
 * rectangle kept in fields.
 */
package com.welretia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class SpinnerDrawable extends Drawable {
    private final float fraction;
    private final Path slice;
    private final RectF arc;
    private final Path background;
    private final Paint paint;
    private final float thickness;

	SpinnerDrawable(Context context, float fraction) {
        Resources resources = context.getResources();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fraction = fraction;
        this.background = new Path();
        this.slice = new Path();
        this.arc = new RectF();
        this.thickness = resources.getDimension(R.dimen.progress_bar_height);
    }

    /**
     * Returns half the longer side, so bounds of 100 by 60 give 50.
     */
    private float getRadius(Rect bounds) {
    	float radius = bounds.width();
		if (radius < bounds.height())
			radius = bounds.height();
		radius /= 2;
		return radius;
    }
    
	@Override
	public void draw(@NonNull Canvas canvas) {
		Rect bounds = getBounds();
		float radius = getRadius(bounds);
		canvas.save();
		this.background.reset();
		this.background.setFillType(Path.FillType.EVEN_ODD);
		// Even-odd fill of two concentric circles leaves only a ring one thickness wide.
		this.background.addCircle(0, 0, radius, Path.Direction.CW);
		this.background.addCircle(0, 0, radius-this.thickness, Path.Direction.CW);

		// The drawing is centred and turned counter-clockwise by 360·fraction degrees. The save
		// and restore around it keep this transform out of later drawing on the canvas.
		canvas.translate(bounds.centerX(), bounds.centerY());
		canvas.rotate(this.fraction * -360);
		
		paint.setStyle(Paint.Style.FILL);
        paint.setARGB(64, 0, 0, 0);
        canvas.drawPath(this.background, paint);
        
        this.arc.set(-radius, -radius, radius, radius);
        
        // inset equals two thicknesses. Each of the 18 passes (every other 10-degree step) draws
        // an outer wedge and an inner wedge inset by 2·thickness. Even-odd fill keeps only the
        // band between them, so 10-degree segments alternate with 10-degree gaps.
        float inset = 3 * this.thickness / 2 + this.thickness / 2; 
        for (int index = 0; index < 36; index += 2) {
        	this.slice.reset();
        	this.slice.setFillType(Path.FillType.EVEN_ODD);
        	this.slice.moveTo(0, 0);
        	this.slice.arcTo(this.arc, 10 * index, 10, false);
        	this.arc.inset(inset, inset);
        	this.slice.moveTo(0, 0);
        	this.slice.arcTo(this.arc, 10 * index, 10, false);
        	this.slice.close();
        	// Restores the rectangle to full size for the next pass.
        	this.arc.inset(-inset, -inset);

        	canvas.drawPath(this.slice, this.paint);
        }

        // With radius 50 and thickness 4, inset is 8, the band spans 42 to 50, and the dot of
        // radius 1.6 sits 44 from the centre. elevation covers three turns as fraction goes from 0
        // to 1, inside a frame already turned back one turn.
        float inner = radius - (inset - this.thickness / 2);
        double elevation = this.fraction * 6.0 * Math.PI;
        paint.setARGB(255, 0, 0, 0);
        canvas.drawCircle(inner * (float) Math.cos(elevation),
                inner * (float) Math.sin(elevation), this.thickness / 2.5f, this.paint);
        
        canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		
		
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
}
