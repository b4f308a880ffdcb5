/*
 * Builds a vertical strip with an icon above a horizontally centered text label, filled from
 * drawable, string and color resource ids given to the constructor. Construction first creates
 * both children with placeholder content, then replaces the icon, text, color and layout params.
 * The two setters restyle the label afterward.
 */
package net.obvolio.photogo.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.obvolio.photogo.R;

public class ImageLabelView extends LinearLayout {
    
	private ImageView imageView;
 	private TextView labelView;
	
	public ImageLabelView (Context context, int drawableId, int stringId, int colorId) {
        super (context);
		
		// initViews must run first, because bindLabelAndIcon dereferences both views that it
		// creates.
		initViews ();
		
		bindLabelAndIcon (drawableId, stringId, colorId);
    }
	
	private void bindLabelAndIcon (int drawableId, int stringId, int colorId) {
		labelView.setText (stringId);
		imageView.setImageDrawable (getResources ().getDrawable (drawableId));
		imageView.setScaleType (ImageView.ScaleType.FIT_CENTER);
		
		LayoutParams imageViewParams = new LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageViewParams.gravity = Gravity.TOP;	
		imageView.setLayoutParams (imageViewParams);
		// The weight is set after setLayoutParams, but on the same params object, so it still
		// takes effect at the next measure.
		imageViewParams.weight = 1.0f;
		
		LayoutParams labelViewParams = new LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        labelViewParams.gravity = Gravity.BOTTOM;	
		labelViewParams.weight = 4.0f;
		labelView.setLayoutParams (labelViewParams);
		
		labelView.setTextSize (14);
		labelView.setTextColor (getResources ().getColor (colorId));
		labelView.setGravity (Gravity.CENTER_HORIZONTAL);
	}
	
    private void initViews () {
		setOrientation (VERTICAL);
		
		imageView = new ImageView (getContext ());
		
        labelView = new TextView(getContext());
		
		addView (imageView);
		addView (labelView);

		// If decoding the default background runs out of memory, the error is swallowed and the
		// image stays empty until bindLabelAndIcon sets its own drawable.
		try {
			imageView.setImageResource (R.drawable.image_bakground);
		} catch (OutOfMemoryError err) {
		}

		// Size 24 and this text are placeholders. bindLabelAndIcon overwrites them with size 14
		// and the string resource.
		labelView.setTextSize (24);
		labelView.setText ("Image Label View");
		labelView.setGravity (Gravity.CENTER_HORIZONTAL);
    }
	
	@Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure (widthMeasureSpec, heightMeasureSpec);
	}
    
	/**
	 * Takes an ARGB color value, unlike the constructor's colorId, which is a resource id.
	 */
	public void setLabelColor (int color) {
		if (labelView != null)
			labelView.setTextColor (color);
	}
	
	/**
	 * The size is in scaled pixels, the unit that TextView.setTextSize uses.
	 */
	public void setLabelSize (int size) {
		if (labelView != null)
			labelView.setTextSize (size);
	}
	
}
