package net.obvolio.photogo.components;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.d_2;
import com.xiaopo.flying.sticker.g;
import com.xiaopo.flying.sticker.h;
import com.xiaopo.flying.sticker.j;

import java.util.Random;

/**
 * Only c acts; a and b ignore their events.
 */
public class StickerDuplicateListener implements h {

	@Override
	public void a (StickerView stickerView, MotionEvent event) {

	}

	@Override
	public void b (StickerView stickerView, MotionEvent event) {

	}

	/**
	 * Adds a copy of the current sticker near the view center, shifted by a random -100..99 px on
	 * each axis (nextInt(200) - 100). Its size is g() and h() times m(). A sticker that is not a j
	 * is cast to d_2, so only those two kinds can be duplicated.
	 */
	@Override
	public void c (StickerView stickerView, MotionEvent event) {
		g currentSticker = stickerView.getCurrentSticker ();
		currentSticker.i ();
		
		if (stickerView.getCurrentSticker () instanceof j) {
			j adjustSticker = (j) currentSticker;
			adjustSticker = adjustSticker.a ();
			Random random = new Random ();
			int randomX = random.nextInt (200) - 100;
			int randomY = random.nextInt (200) - 100;
			
			stickerView.a (adjustSticker, (stickerView.getWidth () - currentSticker.g ()) / 2 + randomX, (stickerView.getHeight () - currentSticker.h ()) / 2 + randomY, (int) (currentSticker.g () * currentSticker.m ()), (int) (currentSticker.h () * currentSticker.m ()), 1, 1, (int) (currentSticker.n ()));
			stickerView.invalidate ();
		} else {
			// mutate() gives the copy its own drawable state, so later changes to one sticker's
			// drawable leave the other alone.
			d_2 drawableSticker = new d_2 (currentSticker.f ().getConstantState ().newDrawable ().mutate ());
			drawableSticker.a (((d_2) (currentSticker)).e ());
			Random random = new Random ();
			int randomX = random.nextInt (200) - 100;
			int randomY = random.nextInt (200) - 100;
			
			stickerView.a (drawableSticker, (stickerView.getWidth () - currentSticker.g ()) / 2 + randomX, (stickerView.getHeight () - currentSticker.h ()) / 2 + randomY, (int) (currentSticker.g () * currentSticker.m ()), (int) (currentSticker.h () * currentSticker.m ()), 1, 1, (int) (currentSticker.n ()));
			stickerView.invalidate ();
		}
	}

}
