package net.obvolio.photogo.components;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.TextSticker;

import java.util.Random;

/**
 * Only onActionUp acts; onActionDown and onActionMove ignore their events.
 */
public class StickerDuplicateListener implements StickerIconEvent {

	@Override
	public void onActionDown (StickerView stickerView, MotionEvent event) {

	}

	@Override
	public void onActionMove (StickerView stickerView, MotionEvent event) {

	}

	/**
	 * Adds a copy of the current sticker near the view center, shifted by a random -100..99 px on
	 * each axis (nextInt(200) - 100). Its size is getWidth() and getHeight() times getCurrentScale().
	 * A sticker that is not a TextSticker is cast to DrawableSticker, so only those two kinds can be
	 * duplicated.
	 */
	@Override
	public void onActionUp (StickerView stickerView, MotionEvent event) {
		Sticker currentSticker = stickerView.getCurrentSticker ();
		currentSticker.getMatrix ();
		
		if (stickerView.getCurrentSticker () instanceof TextSticker) {
			TextSticker textSticker = (TextSticker) currentSticker;
			textSticker = textSticker.copy ();
			Random random = new Random ();
			int randomX = random.nextInt (200) - 100;
			int randomY = random.nextInt (200) - 100;
			
			stickerView.addSticker (textSticker, (stickerView.getWidth () - currentSticker.getWidth ()) / 2 + randomX, (stickerView.getHeight () - currentSticker.getHeight ()) / 2 + randomY, (int) (currentSticker.getWidth () * currentSticker.getCurrentScale ()), (int) (currentSticker.getHeight () * currentSticker.getCurrentScale ()), 1, 1, (int) (currentSticker.getCurrentAngle ()));
			stickerView.invalidate ();
		} else {
			// mutate() gives the copy its own drawable state, so later changes to one sticker's
			// drawable leave the other alone.
			DrawableSticker drawableSticker = new DrawableSticker (currentSticker.getDrawable ().getConstantState ().newDrawable ().mutate ());
			drawableSticker.setAlpha (((DrawableSticker) (currentSticker)).getAlpha ());
			Random random = new Random ();
			int randomX = random.nextInt (200) - 100;
			int randomY = random.nextInt (200) - 100;
			
			stickerView.addSticker (drawableSticker, (stickerView.getWidth () - currentSticker.getWidth ()) / 2 + randomX, (stickerView.getHeight () - currentSticker.getHeight ()) / 2 + randomY, (int) (currentSticker.getWidth () * currentSticker.getCurrentScale ()), (int) (currentSticker.getHeight () * currentSticker.getCurrentScale ()), 1, 1, (int) (currentSticker.getCurrentAngle ()));
			stickerView.invalidate ();
		}
	}

}
