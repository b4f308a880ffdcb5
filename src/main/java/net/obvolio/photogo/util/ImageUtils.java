/*
 * Static helpers for a photo editor: they load and orient images from content URIs, flip them,
 * write them to the gallery or cache as files, read text files, and build the cell geometry of
 * collage layouts. Item catalogs for pips, gifs, frames, overlays, filters and borders are JSON
 * arrays kept as strings in the default SharedPreferences; filters and borders are also merged
 * with JSON files bundled in the app's assets. loadScaledBitmap is the main chain: it calls
 * calculateInSampleSize to pick a decode size and computeScale on the longer side, and uses
 * getExifRotation when the media store gives no orientation row. The three public static fields
 * are process-wide mutable values that any class can read or change.
 */
package net.obvolio.photogo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//image processing utility functions
public class ImageUtils {
	
	/**
	 * Public, static and not final, so every class in the process sees and can change the same
	 * value; it starts at 0 and no method in this class writes it.
	 */
	public static int selectedIndex = 0;
	/**
	 * Shared in the same way as selectedIndex, starting at 1.
	 */
	public static int defaultIndex = 1;
	/**
	 * A boxed Float starting at 0; a caller that stores null here makes any later unboxing read
	 * throw NullPointerException.
	 */
	public static Float scaleFactor = 0f;
	
	//generate unique file-name 
	public static String createUniqueName(){
		// Seconds, not milliseconds, so names made within the same second share this middle part
		// and differ only in their random digits.
		String time = Long.valueOf(System.currentTimeMillis() / 1000).toString();
		// Each call builds its own Random, so the two runs come from separately seeded generators.
		String randNum1 = randomDigits(10);
		String randNum2 = randomDigits(10);
		// The name is the second count placed between two 10-digit random runs; it may start with
		// 0, so keep it as text rather than parsing it as a number.
		return (randNum1) + (time) + (randNum2);
	}
	
	//generate random number with N digits
	public static String randomDigits(int n) { 
		// Each character is drawn uniformly from these ten digits, so leading zeros are as likely
		// as any other digit.
		String select_from = "0123456789";
		Random gen = new Random();
		// n sets only the starting capacity; n = 0 gives an empty string, and a negative n makes
		// this StringBuilder constructor throw NegativeArraySizeException.
		StringBuilder sb = new StringBuilder (n);
		for (int i = 0; i < n; i++)   
	         sb.append (select_from.charAt (gen.nextInt (select_from.length())));
		return sb.toString();
    }

	//get aspect ration used for image cropping
	public static float[] getAspectRatio(int mode){
		// {1, 1} is returned for any mode outside 1 to 6, including 0 and negatives. A fresh array is
		// built on each call, so callers may change it. Index 0 is the width part and index 1 the
		// height part.
		final float[] ratio = {1, 1};
		switch (mode) {
			case 6: {  // landscape mode
				// Width part about 2.59 times the height part; a crop 1080 wide would be about 417
				// high.
				ratio[0] = 2.587301587301587f;
				ratio[1] = 1;
				break;
			}
			case 5: {  // none
				// Both parts are 0, so dividing one by the other gives NaN in float arithmetic; a
				// caller must handle mode 5 before it computes a ratio.
				ratio[0] = 0;
				ratio[1] = 0;
				break;
			}
			case 4: {  // 16:9 portrait mode
				ratio[0] = 1;
				// Written as height over width with width 1, so a crop 1080 wide is 1920 high.
				ratio[1] = 1.777777777777778f;
				break;
			}
			case 3: {  // landscape mode
				// Width part about 1.91 times the height part; a crop 1080 wide would be about 566
				// high.
				ratio[0] = 1.9081272084805654f;
				ratio[1] = 1;
				break;
			}
			case 2: {  //4:5
				ratio[0] = 1;
				// 4:5 is stored as 1 : 1.25, so a crop 1080 wide is 1350 high.
				ratio[1] = 1.25f;
				break;
			}
			case 1: {  //1:1
				ratio[0] = 1;
				ratio[1] = 1;
				break;
			}
		}
		return ratio;
	}
	
	//vertical (1) or horizontal (2) image flip
	public static Bitmap flipBitmap(Bitmap src, int type) {
        Matrix matrix = new Matrix();
        // Type 1 negates y, turning the image upside down; type 2 negates x, giving a mirror
        // image.
        if (type == 1) {
            // vertical
            matrix.postScale(1f, -1f);
        } else if (type == 2) {
            // horizontal
            matrix.postScale(-1f, 1f);
        } else {
            // Any other type returns null and makes no copy, so callers must check for null before
            // using the result.
            return null;
        }
        try {
            // The negative scale maps the picture to negative coordinates; createBitmap moves the
            // result back to the origin, and true turns on bilinear filtering. A new bitmap the
            // size of src is allocated and src itself is not changed.
            return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        catch (java.lang.OutOfMemoryError ex){
            // On out-of-memory the unflipped source is returned, so a caller can only tell the
            // flip failed by comparing the result with src.
            return src;
        }
    }

	//get stored pip items from sharedpreference data
	public static JSONArray getPipsStore(Context c){
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			// A missing key yields "[]", so a fresh install gives an empty array; the four item
			// getters here follow the same pattern and differ only in the key.
			String pips_store = prefs.getString("pips_store_in", "[]");
			// The array is parsed again from the stored string on each call, so edits a caller
			// makes to the result are not written back to the preferences.
			return new JSONArray(pips_store);
		} catch (JSONException e) {
			e.printStackTrace();
			// Stored text that is not a JSON array is logged and also gives an empty array, so an
			// empty result cannot tell missing data from corrupt data.
			return new JSONArray();
		}
	}
	
	//get stored gif items from sharedpreference
	public static JSONArray getGifsStore(Context c){
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			// Same pattern as getPipsStore, read under gifs_store_in.
			String gifs_store = prefs.getString("gifs_store_in", "[]");
			return new JSONArray(gifs_store);
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}
	
	//get stored frame items from sharedpreference
	public static JSONArray getFramesStore(Context c){
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			// Same pattern as getPipsStore, read under frames_store_in.
			String frames_store = prefs.getString("frames_store_in", "[]");
			return new JSONArray(frames_store);
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}
	
	//get stored overlay items from sharedpreference data
	public static JSONArray getOverlaysStore(Context c){
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			// Same pattern as getPipsStore, read under overlays_store_in.
			String overlays_store = prefs.getString("overlays_store_in", "[]");
			return new JSONArray(overlays_store);
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}
	
	//get stored filters followed by the filters bundled with the app
	public static JSONArray getFiltersStore(Context c) {
		try {
			// Bundled filters are loaded first but appended after the stored ones, so stored
			// filters come first: 2 stored and 5 bundled give stored items at indexes 0–1 and
			// bundled ones at 2–6.
			JSONArray filters = loadFiltersFromAssets(c);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			String filters_store = prefs.getString("filters_store_in", "[]");
			JSONArray filtersStore = new JSONArray(filters_store);
			for (int i = 0; i < filters.length(); i++) {
				// If any bundled entry is not a JSON object, getJSONObject throws and the catch
				// returns an empty array, which drops the stored filters as well.
				filtersStore.put(filters.getJSONObject(i));
			}
			return filtersStore;
		} catch (JSONException e) {
			e.printStackTrace();
			// A stored string that is not valid JSON also ends here, so the bundled filters are
			// lost with it.
			return new JSONArray();
		}
	}
	
	//load filter data bundled with the app
	public static JSONArray loadFiltersFromAssets(Context c) {
		JSONArray filtersArray = new JSONArray();
		try {
			InputStream is = c.getAssets().open("filters.json");
			// The buffer length comes from available(), and one read() call fills it before the
			// bytes are decoded as UTF-8.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String json = new String(buffer, "UTF-8");
			// filtersArray is replaced here, so if a later step throws, this raw parsed array is
			// what gets returned, with thumb set only on the entries handled before the failure.
			filtersArray = new JSONArray(json);
			JSONArray filtersStore = new JSONArray();
			for (int i = 0; i < filtersArray.length(); i++) {
				JSONObject filter = filtersArray.getJSONObject(i);
				filter.put("thumb", "assets://filters/" + filter.getString("key_id") + "/" + filter.getString("key_id") + ".jpg");
				filtersStore.put(filter);
			} 
			filtersArray = filtersStore;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing or unparsable asset leaves the empty array created at the start, so the result
		// is never null.
		return filtersArray;
	}
	
	//get item list for the border module (items bundled with app + items stored in sharedpreference)
	public static JSONArray getBordersStore(Context c) {
		// Starting at null means a parse failure of borders.json returns null rather than an empty
		// array.
		JSONArray bordersArray = null;
		try {
			InputStream is = c.getAssets().open("borders.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String json = new String(buffer, "UTF-8");
			// Here the bundled borders come first and the stored ones are appended after them, the
			// reverse of the order getFiltersStore uses.
			bordersArray = new JSONArray(json);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			String borders_store = prefs.getString("borders_store_in", "[]");
			// If the stored string is not valid JSON, the JSONException catch returns the bundled
			// borders already parsed, without the stored ones.
			JSONArray bordersStore = new JSONArray(borders_store);
			for (int i = 0; i < bordersStore.length(); i++) {
				bordersArray.put(bordersStore.getJSONObject(i));
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A missing or unreadable borders.json returns null, so callers must check for null
			// before calling length().
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bordersArray;
	}
	
	//get display size for the device
	@SuppressLint("NewApi") @SuppressWarnings("deprecation")
	public static Point getDisplaySize(final Display display) {
	    final Point point = new Point();
	    try {
	        // getSize fills point in place; on a runtime without that method the call throws
	        // NoSuchMethodError and the older getWidth and getHeight supply the same two values.
	        display.getSize(point);
	    } catch (java.lang.NoSuchMethodError ignore) { // Older device
	        point.x = display.getWidth();
	        point.y = display.getHeight();
	    }
	    // A new Point is returned on each call, with x as the width and y as the height in pixels.
	    return point;
	}
	
	//get scale factor for the device
	public static Float computeScale(int longerSide, int density){
		Float scale = 1f;
		// Boundaries: a side up to 320 gives 1 whatever the density. 321 to 959 gives 0.75 ×
		// density, and 960 to 1279 gives density. 1280 to 1920 gives 2 × density, because 1920 is
		// caught by that branch before the next test. Only sides above 1920 give 3 × density.
		// Zero or negative sides give 1.
		if (longerSide <= 320) {
			scale = 1f;
		} else if (longerSide > 320 && longerSide < 960) {
			// A 720-pixel side with density 2 gives 1.5.
			scale = 0.75f * density;
		} else if (longerSide >= 960 && longerSide < 1280) {
			scale = 1f * density;
		} else if (longerSide >= 1280 && longerSide <= 1920) {
			scale = 2f * density;
		} else if (longerSide >= 1920) {
			scale = 3f * density;
		}
		// Worked values: side 1080 with density 3 gives 3.0, side 1920 with density 2 gives 4.0,
		// and side 2560 with density 2 gives 6.0. density is an int, so a fractional screen
		// density has to be rounded before it is passed in.
		return scale;
	}

	//load down-scaled version of an image from the given URI
	public static Bitmap loadScaledBitmap(Context context, Uri uri, int reqWidth, int reqHeight, int density) throws IOException {
		try {
			InputStream is = context.getContentResolver().openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeStream returns no bitmap and only fills
			// options.outWidth and outHeight, so the full image is not held in memory during this
			// pass.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			// The bounds pass has consumed the stream, so it is closed and the same URI is opened
			// again for the real decode.
			is.close();
			// A 4000×3000 image with reqWidth and reqHeight of 1000 gets 2, so the second pass
			// decodes at about 2000×1500.
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			is = context.getContentResolver().openInputStream(uri);
			// The same options object is reused, so only the flag changes and the sample size just
			// chosen applies to this decode.
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			String[] columns = {MediaStore.Images.ImageColumns.ORIENTATION};
			int angle = 0;
			// The media store orientation column is asked for first; for URIs the store knows, it
			// holds the image's rotation in degrees.
			Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// The first row is used; an orientation of 90 leads to the 90-degree rotation
				// applied below.
				angle = cursor.getInt(cursor.getColumnIndex(columns[0]));
			} else {
				// With no cursor or no row, the EXIF tag is read from uri.getPath(); that is a
				// file path only for file URIs, and for other URIs getExifRotation returns 0 from
				// its catch.
				angle = getExifRotation(context, uri.getPath());
			}
			// The cursor is closed in both branches, including when it had no rows.
			if (cursor != null) cursor.close();
			Float scale = 0f;
			// computeScale receives the longer side: 3000×2000 and 2000×3000 both pass 3000, and a
			// square passes its height.
			if (bitmap.getWidth() > bitmap.getHeight()){
				scale = ImageUtils.computeScale(bitmap.getWidth(), density);
			} else {
				scale = ImageUtils.computeScale(bitmap.getHeight(), density);
			}
			Matrix matrix = new Matrix();
			// A rotation of 90 or 270 swaps the dimensions, so a 2000×1500 decode becomes
			// 1500×2000; 0 and 180 keep them.
			matrix.postRotate(angle);
			// Closes the stream opened for the second decode, which is no longer needed once
			// bitmap exists.
			is.close();
			// The rotated copy replaces bitmap, so the caller receives the image the right way up.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			return bitmap;
		}  catch (OutOfMemoryError ex){
			// Out-of-memory during either decode or the rotation returns null; an IOException from
			// opening the URI is not caught here and reaches the caller through the throws clause.
			return null;
		}
	}
	
	//get sample size to down-scale image from the given URI
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// outHeight and outWidth come from a bounds-only decode; after a failed decode they are
		// -1, which fails the test below and gives 1.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// An image no larger than the request on both sides keeps 1, meaning full size.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height/2;
			final int halfWidth = width/2;
			// Doubles while both halved sides, divided by the current size, still exceed the
			// request, so the result is always a power of two. Trace 4000×3000 with a 1000×1000
			// request: halves 2000 and 1500 pass at size 1; at size 2 they are 1000 and 750,
			// neither above 1000, so the loop stops and 2 is returned.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
	
	//save image to the app specific directory in device gallery
	public static String saveBitmapToGallery(Context context, Bitmap scaledBitmap, int quality, Boolean rename, String ext) {
		FileOutputStream outStream = null;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The save_path preference takes priority; without it the public Pictures folder is the
		// base.
		String savePath = prefs.getString("save_path", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
		String secondaryStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Output always goes into a PhotoGo folder under the chosen base.
		File dir = new File(savePath, "PhotoGo");
		boolean success = false;
		if (!dir.exists()) {
			// If the folder cannot be made under the preferred base, the external storage root is
			// tried next.
			success = dir.mkdirs();
			if (!success) {
				dir = new File(secondaryStorage, "PhotoGo");
				// success is set before the exists check, so a fallback folder that already exists
				// counts as usable without a new mkdirs call.
				success = true;
				if (!dir.exists()) {
					success = dir.mkdirs();
				}
			}
		} else {
			success = true;
		}
		String fileName = "";
		if (success) {
			// rename is a boxed Boolean compared with false, so passing null throws
			// NullPointerException when it is unboxed.
			if (rename==false) {
				// Without rename every save writes Img.<ext> and replaces the earlier file of that
				// name.
				fileName = "Img." + ext;
			} else {
				// With rename the name carries the second count, as in Img_<seconds>.png; two
				// saves with the same ext within one second still share a name, and the later one
				// replaces the earlier.
				fileName = "Img_" + System.currentTimeMillis() / 1000 + "." + ext;
			}
		} else {
			return null;
		}
		File outFile = new File(dir, fileName);
		try {
			outStream = new FileOutputStream(outFile);
			// ext picks the format: "png" gives PNG and "jpg" gives JPEG; any other value, such as
			// "jpeg" or "webp", writes PNG data while the file keeps that extension. PNG is
			// lossless and ignores quality, so quality only matters for "jpg".
			if ("png".equals(ext)){
				scaledBitmap.compress(Bitmap.CompressFormat.PNG, quality, outStream);
			} else if ("jpg".equals(ext)){
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
			} else {
				scaledBitmap.compress(Bitmap.CompressFormat.PNG, quality, outStream);
			}
			outStream.close();
			// The media scanner broadcast asks the system to index the new file so that gallery
			// apps can list it.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(outFile));
			context.sendBroadcast(intent);
			// Returns the absolute file path on success. It returns null when no folder could be
			// made or the file could not be opened or written.
			return outFile.toString();
		} catch (IOException e) {
		   e.printStackTrace();
		   // A failed open or write is logged and reported as null; a partly written file can stay
		   // on disk.
		   return null;
		}
	}
	
	//save image to cache directory
	public static Uri saveBitmapToCache(Context context, Bitmap scaledBitmap, String prefix) {
		FileOutputStream outStream = null;
		// The app's cache directory is private storage that the system may clear when space runs
		// low.
		File dir = context.getCacheDir();
		// Prefix "crop" gives <cache>/crop_<seconds>.jpg; two calls with the same prefix within
		// one second reuse the name, and the second overwrites the first.
		String fileName = dir + File.separator + prefix + "_" + System.currentTimeMillis() / 1000 + ".jpg";
		try {
			outStream = new FileOutputStream(fileName);
			// Always JPEG at quality 100, so any transparency in the bitmap is not kept.
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.close();
		} catch (IOException e) {}
		// An IOException is swallowed above and the URI is returned anyway, so it can point to a
		// missing or partly written file.
		return Uri.fromFile(new File(fileName));
	}
	
	//get orientation of the image
	public static int getExifRotation(Context ctx, String path) {
		int result = 0;
		try {
			// Uri.decode turns percent escapes back into characters, so "%20" in an encoded path
			// becomes a space and the real file name is opened.
			File file = new File(Uri.decode(path));
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			// A file with no orientation tag reads as ORIENTATION_NORMAL and gives 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations map to degrees; flipped, transposed, transverse and
			// undefined values fall through and leave 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					result = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					result = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					result = 270;
					break;
			}
			return result;
		} catch (Exception e) {
			// Any failure, such as a file that cannot be read, is logged and gives 0, the same
			// result as an unrotated image.
			e.printStackTrace();
		}
		return result;
	}
	
	//capture the view's drawing cache as a bitmap (quarter size when memory runs out)
	public static Bitmap getBitmapFromView(View view) {
		// Renders the view into a cached bitmap at its current size.
		view.buildDrawingCache();
		Bitmap drawingCache = view.getDrawingCache();
		try {
			// Copying before destroyDrawingCache keeps the returned bitmap separate from the cache
			// that is released on the next step.
			Bitmap bitmap = Bitmap.createBitmap(drawingCache);
			view.destroyDrawingCache();
			return bitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// When the full copy runs out of memory, it retries at a quarter of each side:
			// 1080×1920 becomes 270×480, one sixteenth of the pixels; false turns off filtering.
			Bitmap bitmap = Bitmap.createScaledBitmap(drawingCache, drawingCache.getWidth() / 4, drawingCache.getHeight() / 4, false);
			view.destroyDrawingCache();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	//read a text file from a folder in the app's files directory
	public static String readTextFile(Context context, String folder, String fileName) {
		try {
			// The path is <filesDir>/<folder>/<fileName>; folder "data" and file "list.txt" read
			// <filesDir>/data/list.txt.
			String folderPath = context.getFilesDir().getAbsolutePath() + File.separator + folder;
			FileInputStream fis = new FileInputStream(new File(folderPath, fileName));
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			// readLine drops each line break and the loop appends "\n", so a file that has any
			// line always comes back ending with a newline, and "\r\n" endings come back as "\n".
			while (true) {
				String line = br.readLine();
				if (line == null) {
					br.close();
					return sb.toString();
				}
				sb.append(line);
				sb.append("\n");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	//get container layout template data: one value list per cell of the chosen layout
	public static ArrayList<ArrayList<Object>> createLayoutTemplates(int width, int height, int category, int layoutIndex, int borderWidth){
		// Each inner list is one cell in canvas pixels: indexes 0 and 1 are its left and top, 4
		// and 5 its width and height, and 6 is 0 except in a few layouts that use 2 or 4. In
		// layouts such as category 2 layout 1, index 2 is the width still to the cell's right, so
		// x + [2] + [4] equals the canvas width.
		ArrayList<ArrayList<Object>> layouts = new ArrayList<ArrayList<Object>>();
		// category is the cell count, 2 to 9, and layoutIndex picks an arrangement counted from 1;
		// a pair that matches no case returns an empty list.
		switch (category) {
			// Two cells: layouts 1 and 2 halve the canvas side by side or top over bottom, 3 to 6
			// use thirds, and 7 to 10 leave a band uncovered or stagger the two cells.
			case 2: {
				switch (layoutIndex) {
					case 1: {
						// For a 900×600 canvas this gives cells at (0,0) and (450,0), each
						// 450×600; the left cell's index 2 is 450, the width to its right.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, 0, width / 2, height, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, 0, width / 2, height, 0)));
						break;
					}
					case 2: {
						// Top over bottom: with height 600 the cells start at y 0 and y 300, each
						// 300 high and full width.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, 0, height / 2, width, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, 0, 0, width, height / 2, 0)));
						break;
					}
					case 3: {
						// A third above two thirds: with height 600 the cells are 200 and 400
						// high, the second starting at y 200; indexes 2 and 3 are both 0 here.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, 0, 0, width, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, 0, 0, width, height * 2 / 3, 0)));
						break;
					}
					case 4: {
						// Two thirds above one third, the mirror of layout 3: with height 600 the
						// first cell is 400 high and the second starts at y 400.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, 0, 0, width, height * 2 / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, 0, 0, width, height / 3, 0)));
						break;
					}
					case 5: {
						// The first cell takes 2w/3 of the width and the second the last third:
						// with width 900, widths 600 and 300, the second starting at x 600.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, 0, width * 2 / 3, height, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, 0, width / 3, height, 0)));
						break;
					}
					case 6: {
						// The reverse split: a third then two thirds, so with width 900 the second
						// cell starts at x 300 and is 600 wide.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, 0, width / 3, height, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, 0, 0, width * 2 / 3, height, 0)));
						break;
					}
					case 7: {
						// Two half-width cells in a band h/4 down and h/2 high: with height 600
						// they cover y 150 to 450, and the top and bottom 150 rows hold no cell.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 4, width / 2, height / 4, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 4, 0, height / 4, width / 2, height / 2, 0)));
						break;
					}
					case 8: {
						// The same idea on columns: both cells sit at x w/4 with width w/2, so
						// with width 900 they cover x 225 to 675 and are stacked in halves.
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, 0, width / 4, height / 2, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, height / 2, width / 4, 0, width / 2, height / 2, 0)));
						break;
					}
					case 9: {
						// Staggered: both cells are 3h/4 high, so with height 600 the left one
						// spans y 0–450 and the right one y 150–600.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height / 4, width / 2, height * 3 / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 4, 0, 0, width / 2, height * 3 / 4, 0)));
						break;
					}
					case 10: {
						// Staggered across the width: both cells are 3w/4 wide, the top one from x
						// 0 and the bottom one from x w/4.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 4, height / 2, width * 3 / 4, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, height / 2, 0, 0, width * 3 / 4, height / 2, 0)));
						break;
					}
				}
				break;
			}
			
			// Three cells: half splits in layouts 1–4, three bands in 5, slanted strips in 6,
			// mixed thirds in 7 and 8, and centred or offset cells from 9 on.
			case 3: { //3 cells
				switch (layoutIndex) {
					case 1: {
						// A full-width top half over two quarter cells: for 900×600, (0,0)
						// 900×300, then (0,300) and (450,300), each 450×300.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, 0, height / 2, width, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width / 2, 0, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 2, 0, 0, width / 2, height / 2, 0)));
						break;
					}
					case 2: {
						// The mirror of layout 1: two halves across the top and one full-width
						// cell across the bottom half.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height / 2, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, height / 2, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, 0, 0, width, height / 2, 0)));
						break;
					}
					case 3: {
						// A left column split into two stacked halves and a full-height right half
						// at x w/2.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height / 2, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width / 2, 0, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, 0, width / 2, height, 0)));
						break;
					}
					case 4: {
						// The mirror of layout 3: a full-height left half and a right column split
						// into two stacked halves.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, 0, 0, width / 2, height, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, height / 2, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 2, 0, 0, width / 2, height / 2, 0)));
						break;
					}
					case 5: {
						// Three full-width bands of h/3: with height 600 they start at y 0, 200
						// and 400.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, 0, 0, width, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, 0, 0, width, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, 0, 0, width, height / 3, 0)));
						break;
					}
					case 6: { // cells with corner points
						// These lists are 11 long: seven numbers, with index 6 set to 2, followed
						// by four Points in canvas coordinates. For 900×600, joined in order, the
						// first cell outlines the triangle (0,0), (450,0), (0,600), with its last
						// point repeated; the second the slanted strip (450,0), (900,0),
						// (450,600), (0,600); the third the triangle (900,0), (900,600),
						// (450,600). Neighbouring shapes share the diagonals from (450,0) to
						// (0,600) and from (900,0) to (450,600).
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, 0, width / 2, height, 2, new Point(0, 0), new Point(width / 2, 0), new Point(0, height), new Point(0, height))));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, 0, 0, width, height, 2, new Point(width / 2, 0), new Point(width, 0), new Point(width / 2, height), new Point(0, height))));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, 0, width, height, 2, new Point(width, 0), new Point(width, height), new Point(width, height), new Point(width / 2, height))));
						break;
					}
					case 7: {
						// A full-height left half, and a right column split a third over two
						// thirds: with height 600, the right cells are 200 and 400 high.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, 0, width / 2, height, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, height * 2 / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 3, 0, 0, width / 2, height * 2 / 3, 0)));
						break;
					}
					case 8: {
						// The mirror of layout 7: the left column split a third over two thirds
						// and a full-height right half at x w/2.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height * 2 / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width / 2, 0, width / 2, height * 2 / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, 0, width / 2, height, 0)));
						break;
					}
					case 9: {
						// These lists carry an eighth value, with indexes 6 and 7 both 4; the two
						// left cells are stacked halves, and the right cell is h/2 high starting
						// h/4 down, so with height 600 it covers y 150–450.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height / 2, width / 2, height / 2, 4, 4)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width / 2, 0, width / 2, height / 2, 4, 4)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 4, 0, height / 4, width / 2, height / 2, 4, 4)));
						break;
					}
					case 10: {
						// Eight-value lists with indexes 6 and 7 set to 4 and 2; the right side is
						// split into two stacked halves at x w/2.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 10, width / 2, height / 10, width / 2, height, 4, 2)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, height / 2, width / 2, height / 2, 4, 2)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 2, 0, 0, width / 2, height / 2, 4, 2)));
						break;
					}
					case 11: {
						// Three w/3 cells in a row across the middle band: with 900×600 they start
						// at x 0, 300 and 600, all at y 200 and 300×200 in size.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width * 2 / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 3, width / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 3, 0, height / 3, width / 3, height / 3, 0)));
						break;
					}
					case 12: {
						// Three cells stacked in the middle column at x w/3, each w/3 wide and h/3
						// high.
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 3, width / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height * 2 / 3, width / 3, 0, width / 3, height / 3, 0)));
						break;
					}
					case 13: {
						// Three columns each h - h/6 high with tops stepped by h/12: with height
						// 600 each is 500 high, starting at y 0, 50 and 100 and ending at 500, 550
						// and 600.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, height / 6, width / 3, height - height / 6, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 12, width / 3, height / 12, width / 3, height - height / 6, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 6, 0, 0, width / 3, height - height / 6, 0)));
						break;
					}
					case 14: {
						// Each cell is w - w/6 wide and a full h high, stepped by w/12 and h/3:
						// with 900×600 the cells start at (0,0), (75,200) and (150,400), each
						// 750×600, so they overlap.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 6, height * 2 / 3, width - width / 6, height, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 12, height / 3, width / 12, height / 3, width - width / 6, height, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 6, height * 2 / 3, 0, 0, width - width / 6, height, 0)));
						break;
					}
				}
				break;
			}
			
			// Four cells: a grid, four bands, four columns, and mixes of thirds, halves and
			// quarters.
			case 4: { //4 cells
				switch (layoutIndex) {
					case 1: { //grid
						// A 2×2 grid: for 900×600 each cell is 450×300. Integer division
						// truncates, so with width 901 the right cells start at 450 and are 450
						// wide, and the last pixel column at x 900 is in no cell.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height / 2, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, height / 2, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width / 2, 0, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 2, 0, 0, width / 2, height / 2, 0)));
						break;
					}
					case 2: {
						// Four full-width bands of h/4: with height 600 they start at y 0, 150,
						// 300 and 450.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, 0, height / 4, width, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 4, 0, height / 2, width, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, 0, height / 4, width, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 3 / 4, 0, 0, width, height / 4, 0)));
						break;
					}
					case 3: {
						// Four full-height columns of w/4: with width 900 each is 225 wide,
						// starting at x 0, 225, 450 and 675.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 4, 0, width / 4, height, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, 0, width / 2, 0, width / 4, height, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, width / 4, 0, width / 4, height, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, 0, 0, 0, width / 4, height, 0)));
						break;
					}
					case 4: {
						// These lists have an extra trailing 0 as an eighth value. Thirds are
						// computed as w*2/3 before dividing, so with width 1001 this gives 667,
						// while w/3 gives 333, and cells of 333 starting at 667 end at x 1000.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, 0, height / 3, width, height * 2 / 3, 0, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width * 2 / 3, 0, width / 3, height / 3, 0, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height * 2 / 3, width / 3, 0, width / 3, height / 3, 0, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 3, 0, 0, width / 3, height / 3, 0, 0)));
						break;
					}
					case 5: {
						// Three w/3 cells across the top third above one full-width cell two
						// thirds high, again with eight values per list.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, height * 2 / 3, width / 3, height / 3, 0, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height * 2 / 3, width / 3, height / 3, 0, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, 0, 0, width, height * 2 / 3, 0, 0)));
						break;
					}
					case 6: {
						// Two rows of h/2, the top split 2w/3 then w/3 and the bottom w/3 then
						// 2w/3, so the vertical splits do not line up.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, height / 2, width * 2 / 3, height / 2, 0, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height / 2, width / 3, height / 2, 0, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width * 2 / 3, 0, width / 3, height / 2, 0, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 2, 0, 0, width * 2 / 3, height / 2, 0, 0)));
						break;
					}
					case 7: {
						// A 2×2 grid like layout 1, but each list carries two extra values, 4 and
						// 2.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height / 2, width / 2, height / 2, 4, 2)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, height / 2, width / 2, height / 2, 4, 2)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width / 2, 0, width / 2, height / 2, 4, 2)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 2, 0, 0, width / 2, height / 2, 4, 2)));
						break;
					}
					case 8: {
						// An uneven grid: 2w/3×2h/3 top left, w/3×2h/3 top right, 2w/3×h/3 bottom
						// left and w/3×h/3 bottom right; for 900×600, 600×400, 300×400, 600×200
						// and 300×200.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, height / 3, width * 2 / 3, height * 2 / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height / 3, width / 3, height * 2 / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width / 3, 0, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 3, 0, 0, width / 3, height / 3, 0)));
						break;
					}
					case 9: {
						// A 2w/3×2h/3 cell at the top left, two w/3×h/3 cells stacked to its
						// right, and a full-width band across the bottom third.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, height / 3, width * 2 / 3, height * 2 / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 3, 0, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, 0, 0, width, height / 3, 0)));
						break;
					}
					case 10: {
						// A full-width top quarter, two half-width cells h/2 high in the middle,
						// and a full-width bottom quarter.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, 0, height * 3 / 4, width, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 4, width / 2, height / 4, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 4, 0, height / 4, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 3 / 4, 0, 0, width, height / 4, 0)));
						break;
					}
					case 11: {
						// A full-width top third, two w/3×h/3 cells stacked on the left below it,
						// and one 2w/3×2h/3 cell at (w/3, h/3).
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, 0, height * 2 / 3, width, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width * 2 / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width * 2 / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 3, 0, 0, width * 2 / 3, height * 2 / 3, 0)));
						break;
					}
					case 12: {
						// Two columns split at different heights: the left one two thirds over one
						// third, the right one one third over two thirds.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height / 3, width / 2, height * 2 / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width / 2, 0, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, 0, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 3, 0, 0, width / 2, height * 2 / 3, 0)));
						break;
					}
					case 13: {
						// Rows of h/3 and 2h/3 split in a narrow third and a wide two thirds:
						// (0,0) w/3×h/3, (w/3,0) 2w/3×h/3, then the same widths two thirds high
						// below.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, 0, height * 2 / 3, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width * 2 / 3, 0, width / 3, height * 2 / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 3, 0, 0, width * 2 / 3, height * 2 / 3, 0)));
						break;
					}
					case 14: {
						// A full-height w/3 column on each side, with the middle column split into
						// two stacked halves.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, 0, width / 3, height, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height / 2, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 2, width / 3, 0, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, 0, width / 3, height, 0)));
						break;
					}
					case 15: {
						// Three bands of h/3, the middle one split into two halves, giving a full
						// top cell, two middle cells and a full bottom cell.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, 0, height * 2 / 3, width, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width / 2, height / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 3, 0, height / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, 0, 0, width, height / 3, 0)));
						break;
					}
				}
				break;
			}
			
			// Five cells: rows and columns of halves and thirds, a pinwheel in layout 5, and
			// centred or full-canvas cells in layouts 12 and 13.
			case 5: { //5 cells
				switch (layoutIndex) {
					case 1: {
						// A full-width top third, only this first list carrying an eighth value,
						// then two rows of two half-width cells.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, 0, height * 2 / 3, width, height / 3, 0, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width / 2, height / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 3, 0, height / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width / 2, 0, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height * 2 / 3, 0, 0, width / 2, height / 3, 0)));
						break;
					}
					case 2: {
						// Two rows of two half-width cells above a full-width bottom third.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height * 2 / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, height * 2 / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width / 2, height / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 3, 0, height / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, 0, 0, width, height / 3, 0)));
						break;
					}
					case 3: {
						// The left two columns of w/3 are each split into halves, and a
						// full-height w/3 column stands at x 2w/3.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height / 2, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height / 2, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width * 2 / 3, 0, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 2, width / 3, 0, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, 0, width / 3, height, 0)));
						break;
					}
					case 4: {
						// A full-height w/3 column on the left, then two columns of w/3 each split
						// into two halves.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, 0, width / 3, height, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height / 2, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height / 2, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 2, width / 3, 0, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 2, 0, 0, width / 3, height / 2, 0)));
						break;
					}
					case 5: {
						// A pinwheel round a centre cell: (0,0) 2w/3×h/3, (2w/3,0) w/3×2h/3,
						// (0,h/3) w/3×2h/3 and (w/3,2h/3) 2w/3×h/3, with the w/3×h/3 centre at
						// (w/3,h/3) added last; for 900×600 the centre is (300,200) 300×200.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, height * 2 / 3, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height / 3, width / 3, height * 2 / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width * 2 / 3, 0, width / 3, height * 2 / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height * 2 / 3, 0, 0, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 3, width / 3, height / 3, width / 3, height / 3, 0)));
						break;
					}
					case 6: {
						// Two half-width cells in the top third, one full-width middle band, and
						// two half-width cells in the bottom third.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height * 2 / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, height * 2 / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, 0, height / 3, width, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width / 2, 0, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height * 2 / 3, 0, 0, width / 2, height / 3, 0)));
						break;
					}
					case 7: {
						// A left column split into two halves and a right column split into three
						// thirds.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height / 2, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width / 2, 0, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, height * 2 / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 3, 0, height / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height * 2 / 3, 0, 0, width / 2, height / 3, 0)));
						break;
					}
					case 8: {
						// The top row split w/3 then 2w/3, a full-width middle band, and the
						// bottom row split 2w/3 then w/3.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, 0, height * 2 / 3, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, 0, height / 3, width, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width / 3, 0, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 3, 0, 0, width / 3, height / 3, 0)));
						break;
					}
					case 9: {
						// Two half-width cells over the top half, and three w/3 cells across the
						// bottom half.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height / 2, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, height / 2, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width * 2 / 3, 0, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 2, width / 3, 0, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 2, 0, 0, width / 3, height / 2, 0)));
						break;
					}
					case 10: {
						// A 2w/3-wide full-height cell on the left and a right w/3 column split
						// into four quarters at y 0, h/4, h/2 and 3h/4.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, 0, width * 2 / 3, height, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 3 / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 4, 0, height / 2, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 2, 0, height / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 3 / 4, 0, 0, width / 3, height / 4, 0)));
						break;
					}
					case 11: {
						// A full-width top third; the middle row split w/3 then 2w/3 and the
						// bottom row split 2w/3 then w/3.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, 0, height * 2 / 3, width, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width * 2 / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 3, 0, height / 3, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width / 3, 0, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 3, 0, 0, width / 3, height / 3, 0)));
						break;
					}
					case 12: {
						// Four quadrants as in the 2×2 grid of category 4.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height / 2, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, height / 2, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width / 2, 0, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 2, 0, 0, width / 2, height / 2, 0)));
						// A fifth cell, centred and last in the list, overlaps all four quadrants:
						// for 900×600 it sits at (225,150) and is 450×300, with two extra values 4
						// and 0.
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, height / 4, width / 4, height / 4, width / 2, height / 2, 4, 0)));
						break;
					}
					case 13: {
						// The first cell is the whole canvas, and the four quadrants after it
						// carry the extra values 4 and 4, so every quadrant lies inside the first
						// cell.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, 0, 0, width, height, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height / 2, width / 2, height / 2, 4, 4)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, height / 2, width / 2, height / 2, 4, 4)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width / 2, 0, width / 2, height / 2, 4, 4)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 2, 0, 0, width / 2, height / 2, 4, 4)));
						break;
					}
				}
				break;
			}
			
			// Six cells: grids of halves and thirds, L-shapes round a large cell, and columns
			// split at different heights.
			case 6: { // 6 cells 
				switch (layoutIndex) {
					case 1: {
						// Three rows of h/3, each split into two half-width cells.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height * 2 / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, height * 2 / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width / 2, height / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 3, 0, height / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width / 2, 0, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height * 2 / 3, 0, 0, width / 2, height / 3, 0)));
						break;
					}
					case 2: {
						// Two rows of h/2, each split into three w/3 cells.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height / 2, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height / 2, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height / 2, width / 3, height / 2, 0)));
						// An empty list, subList(0, 0) of these values, is added and removed on
						// the next step, so this layout ends with exactly the six cells from the
						// add calls around it.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width / 3, 0, width / 3, height / 2, 0).subList(0, 0)));
						layouts.remove(layouts.size() - 1);
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width * 2 / 3, 0, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 2, width / 3, 0, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 2, 0, 0, width / 3, height / 2, 0)));
						break;
					}
					case 3: {
						// A 2w/3×2h/3 cell at the top left with five w/3×h/3 cells wrapped round
						// its right side and bottom: three down the right column and two more
						// along the bottom row.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, height / 3, width * 2 / 3, height * 2 / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 3, 0, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 3, 0, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height * 2 / 3, width / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width * 2 / 3, 0, width / 3, height / 3, 0)));
						break;
					}
					case 4: {
						// Three columns of w/3, each split at a different height: the left at
						// 2h/3, the middle at h/2, the right at h/3; for height 600, at y 400, 300
						// and 200.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height / 3, width / 3, height * 2 / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height / 2, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width * 2 / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 2, width / 3, 0, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 3, 0, 0, width / 3, height * 2 / 3, 0)));
						break;
					}
					case 5: {
						// Three w/3 cells across the top third above three w/3 cells two thirds
						// high.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width * 2 / 3, 0, width / 3, height * 2 / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 3, width / 3, 0, width / 3, height * 2 / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 3, 0, 0, width / 3, height * 2 / 3, 0)));
						break;
					}
					case 6: {
						// Three rows of h/3, each split w/3 then 2w/3, so the split lines line up
						// from top to bottom.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, 0, height * 2 / 3, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width * 2 / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 3, 0, height / 3, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width * 2 / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height * 2 / 3, 0, 0, width * 2 / 3, height / 3, 0)));
						break;
					}
					case 7: {
						// A left column of four quarter-height cells beside a right column split
						// 3h/4 over h/4.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height * 3 / 4, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 4, width / 2, height / 2, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width / 2, height / 4, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 3 / 4, width / 2, 0, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, height / 4, width / 2, height * 3 / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height * 3 / 4, 0, 0, width / 2, height / 4, 0)));
						break;
					}
					case 8: {
						// A full-width top quarter, two rows of two half-width quarter-height
						// cells, and a full-width bottom quarter.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, 0, height * 3 / 4, width, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 4, width / 2, height / 2, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 4, 0, height / 2, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width / 2, height / 4, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 2, 0, height / 4, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 3 / 4, 0, 0, width, height / 4, 0)));
						break;
					}
					case 9: {
						// Two half-width cells in the top third, three w/3 cells in the middle
						// third, and a full-width bottom third.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height * 2 / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, height * 2 / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 3, width / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 3, 0, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, 0, 0, width, height / 3, 0)));
						break;
					}
					case 10: {
						// Three rows of h/3 split in turn 2w/3 + w/3, w/3 + 2w/3 and 2w/3 + w/3,
						// so the splits zigzag down the canvas.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, height * 2 / 3, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width * 2 / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 3, 0, height / 3, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width / 3, 0, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 3, 0, 0, width / 3, height / 3, 0)));
						break;
					}
					case 11: {
						// Two large half-width cells two thirds high, top left and bottom right,
						// with four w/4×h/3 cells filling the bottom left and top right; for
						// 800×600 the small cells are 200×200.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height / 3, width / 2, height * 2 / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width / 2, 0, width / 4, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, height * 2 / 3, width / 2, 0, width / 4, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, width / 4, height * 2 / 3, width / 4, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, 0, 0, height * 2 / 3, width / 4, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 3, 0, 0, width / 2, height * 2 / 3, 0)));
						break;
					}
					case 12: {
						// A left column of three w/3×h/3 cells; on the right a 2w/3-wide top half
						// over two w/3×h/2 cells.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width * 2 / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width * 2 / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, 0, height / 2, width * 2 / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 2, width / 3, 0, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 2, 0, 0, width / 3, height / 2, 0)));
						break;
					}
					case 13: {
						// A full-width top third, two half-width cells in the middle third, and
						// three w/3 cells in the bottom third.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, 0, height * 2 / 3, width, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width / 2, height / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 3, 0, height / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width * 2 / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height * 2 / 3, width / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 3, 0, 0, width / 3, height / 3, 0)));
						break;
					}
					case 14: {
						// Three w/3 cells in the top third, two half-width cells in the middle
						// third, and a full-width bottom third.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, 0, height / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 3, 0, height / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, 0, 0, width, height / 3, 0)));
						break;
					}
					case 15: {
						// Three w/3 cells across the top, two more down the right column, and a
						// 2w/3×2h/3 cell at (0,h/3) added last.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 3, 0, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 3, 0, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width / 3, 0, width * 2 / 3, height * 2 / 3, 0)));
						break;
					}
				}
				break;
			}
			
			// Seven cells: columns, rows and mixed grids, several with a long middle or side cell.
			case 7: { // 7 cells
				switch (layoutIndex) {
					case 1: {
						// Left and right columns of three w/3×h/3 cells, with a full-height middle
						// column at x w/3 added last.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width * 2 / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width * 2 / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 3, 0, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 3, 0, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, 0, width / 3, height, 0)));
						break;
					}
					case 2: {
						// The bottom row of three comes first, then the top row of three with an
						// eighth value of 0, and a full-width middle band last.
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 3, 0, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height * 2 / 3, width / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width * 2 / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, height * 2 / 3, width / 3, height / 3, 0, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height * 2 / 3, width / 3, height / 3, 0, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, 0, height / 3, width, height / 3, 0)));
						break;
					}
					case 3: {
						// Thirds round the canvas: a tall cell on the left above one small cell,
						// two small cells on the right, two small cells in the middle column, and
						// a 2w/3-wide cell across the bottom right.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height / 3, width / 3, height * 2 / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width * 2 / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 3, 0, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height * 2 / 3, width / 3, height / 3, 0, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 3, width / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height * 2 / 3, 0, 0, width * 2 / 3, height / 3, 0)));
						break;
					}
					case 4: {
						// Side columns of w/4 split into halves around a w/2 middle column split
						// quarter, half, quarter; for 800×600 the middle cells are 400×150,
						// 400×300 and 400×150 at y 0, 150 and 450.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 3 / 4, height / 2, width / 4, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width * 3 / 4, 0, width / 4, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, 0, width / 4, height * 3 / 4, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, height / 4, width / 4, height / 4, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, height * 3 / 4, width / 4, 0, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, 0, 0, height / 2, width / 4, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, height / 2, 0, 0, width / 4, height / 2, 0)));
						break;
					}
					case 5: {
						// Two half-width quarter-height cells at the top and bottom, with a middle
						// row of w/4, w/2 and w/4 cells h/2 high; the right middle cell is added
						// last.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height * 3 / 4, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, height * 3 / 4, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 4, width * 3 / 4, height / 4, width / 4, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, height / 4, width / 4, height / 4, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 3 / 4, width / 2, 0, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height * 3 / 4, 0, 0, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, height / 4, 0, height / 4, width / 4, height / 2, 0)));
						break;
					}
					case 6: {
						// Two rows of three w/3 cells above a full-width bottom third.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width * 2 / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 3, width / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 3, 0, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, 0, 0, width, height / 3, 0)));
						break;
					}
					case 7: {
						// Two 2w/3-wide cells on the top two rows, two w/3 cells along the bottom
						// left, and a right column of three thirds.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, height * 2 / 3, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width / 3, height / 3, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width * 2 / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height * 2 / 3, width / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 3, 0, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 3, 0, 0, width / 3, height / 3, 0)));
						break;
					}
					case 8: {
						// Three 2w/3-wide rows on the left beside a right column of four
						// quarter-height cells; height*2/4 truncates to the same value as
						// height/2.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, height * 2 / 3, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width / 3, height / 3, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width / 3, 0, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 3 / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 4, 0, height * 2 / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 4, 0, height / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 3 / 4, 0, 0, width / 3, height / 4, 0)));
						break;
					}
					case 9: {
						// Rows of h/3 split 2w/3 + w/3... in the order w/3 + 2w/3, then three
						// equal thirds, then 2w/3 + w/3.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, 0, height * 2 / 3, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width * 2 / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 3, width / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 3, 0, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width / 3, 0, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 3, 0, 0, width / 3, height / 3, 0)));
						break;
					}
					case 10: {
						// A full-height w/4 column on the left, then three columns of w/4 each
						// split into two halves.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 3 / 4, 0, width / 4, height, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, 0, width / 2, height / 2, width / 4, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, height / 2, width / 2, 0, width / 4, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, width / 4, height / 2, width / 4, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 2, width / 4, 0, width / 4, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, 0, 0, height / 2, width / 4, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, height / 2, 0, 0, width / 4, height / 2, 0)));
						break;
					}
				}
				break;
			}
			
			// Eight cells: columns of quarters, rows split in thirds, and a large cell framed by
			// small ones.
			case 8: { // 8 cells
				switch (layoutIndex) {
					case 1: {
						// Two half-width columns, each split into four quarter-height cells.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 2, height * 3 / 4, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 4, width / 2, height / 2, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width / 2, height / 4, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 3 / 4, width / 2, 0, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, height * 3 / 4, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 4, 0, height / 2, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height * 2 / 4, 0, height / 4, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height * 3 / 4, 0, 0, width / 2, height / 4, 0)));
						break;
					}
					case 2: {
						// A top half split w/3 + 2w/3... as 2w/3 then w/3, above a 3×2 grid of
						// w/3×h/4 cells in the bottom half.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, height / 2, width * 2 / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height / 2, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width * 2 / 3, height / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 3 / 4, width * 2 / 3, 0, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 2, width / 3, height / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height * 3 / 4, width / 3, 0, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 2, 0, height / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 3 / 4, 0, 0, width / 3, height / 4, 0)));
						break;
					}
					case 3: {
						// Four quarter-height rows whose splits alternate: w/3 + 2w/3 on the first
						// and third rows, 2w/3 + w/3 on the second and fourth.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height * 3 / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, 0, height * 3 / 4, width * 2 / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 4, width / 3, height / 2, width * 2 / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 4, 0, height / 2, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width * 2 / 3, height / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 2, 0, height / 4, width * 2 / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 3 / 4, width / 3, 0, width * 2 / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 3 / 4, 0, 0, width / 3, height / 4, 0)));
						break;
					}
					case 4: {
						// Three w/3 cells in the top quarter, two full-width quarter bands, and
						// three w/3 cells in the bottom quarter.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height * 3 / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height * 3 / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 3 / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 4, 0, height / 2, width, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, 0, height / 4, width, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 3 / 4, width * 2 / 3, 0, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height * 3 / 4, width / 3, 0, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 3 / 4, 0, 0, width / 3, height / 4, 0)));
						break;
					}
					case 5: {
						// A 3×3 grid of thirds with the middle row's left and centre cells merged
						// into one 2w/3-wide cell, which gives eight cells.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width / 3, height / 3, width * 2 / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 3, 0, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width * 2 / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height * 2 / 3, width / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 3, 0, 0, width / 3, height / 3, 0)));
						break;
					}
					case 6: {
						// A left 2w/3 block of two quarter-height rows of two, a w/3×h/2 and a
						// 2w/3... cell below, and a right column of three thirds.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height * 3 / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height * 3 / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 4, width * 2 / 3, height / 2, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 4, width / 3, height / 2, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width / 3, 0, width * 2 / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 3, 0, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 3, 0, 0, width / 3, height / 3, 0)));
						break;
					}
					case 7: {
						// Four columns of w/4, each split at h/3 or 2h/3 in turn: the first and
						// third at 2h/3, the second and fourth at h/3.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 3 / 4, height / 3, width / 4, height * 2 / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width / 2, 0, width / 4, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, 0, width / 2, height * 2 / 3, width / 4, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, height / 3, width / 2, 0, width / 4, height * 2 / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, width / 4, height / 3, width / 4, height * 2 / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height * 2 / 3, width / 4, 0, width / 4, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, 0, 0, height * 2 / 3, width / 4, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, height / 3, 0, 0, width / 4, height * 2 / 3, 0)));
						break;
					}
					case 8: {
						// Two w/4 cells at the top left, two half-width quarter-height cells at
						// the bottom left, four half-width quarter-height cells at the top right,
						// and two w/4 cells at the bottom right.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 3 / 4, height / 2, width / 4, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, 0, width / 2, height / 2, width / 4, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width / 2, height / 4, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 3 / 4, width / 2, 0, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, 0, 0, height * 3 / 4, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 4, 0, height / 2, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 2, width / 4, 0, width / 4, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, height / 2, 0, 0, width / 4, height / 2, 0)));
						break;
					}
					case 9: {
						// A top row of three thirds, a middle row of two halves, and a bottom row
						// of three thirds.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width / 2, height / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 3, 0, height / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width * 2 / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height * 2 / 3, width / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 3, 0, 0, width / 3, height / 3, 0)));
						break;
					}
					case 10: {
						// A left column of three thirds, a middle column split into halves, and a
						// right column of three thirds.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width * 2 / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width * 2 / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height / 2, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 2, width / 3, 0, width / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 3, 0, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 3, 0, 0, width / 3, height / 3, 0)));
						break;
					}
					case 11: {
						// A 3w/4×3h/4 cell at the top left, four w/4×h/4 cells down the right
						// column and three more along the bottom row; for 800×600 the large cell
						// is 600×450 and each small one 200×150.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 4, height / 4, width * 3 / 4, height * 3 / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, 0, 0, height * 3 / 4, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, height / 4, 0, height / 2, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, height / 2, 0, height / 4, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, height * 3 / 4, 0, 0, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 3 / 4, width * 3 / 4, 0, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, height * 3 / 4, width / 2, 0, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height * 3 / 4, width / 4, 0, width / 4, height / 4, 0)));
						break;
					}
				}
				break;
			}
			
			// Nine cells: 3×3 grids with equal or unequal tracks, and mixes of a large cell with
			// rows of quarters.
			case 9: { // 9 cells
				switch (layoutIndex) {
					case 1: {
						// A 3×3 grid whose middle column is w/2 and middle row h/2, with outer
						// tracks of w/4 and h/4; for 800×600 the columns are 200, 400 and 200 wide
						// and the rows 150, 300 and 150 high.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 3 / 4, height * 3 / 4, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, 0, width / 4, height * 3 / 4, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, 0, 0, height * 3 / 4, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 4, width * 3 / 4, height / 4, width / 4, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, height / 4, width / 4, height / 4, width / 2, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, height / 4, 0, height / 4, width / 4, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 3 / 4, width * 3 / 4, 0, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, height * 3 / 4, width / 4, 0, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, height * 3 / 4, 0, 0, width / 4, height / 4, 0)));
						break;
					}
					case 2: {
						// A 2w/3×h/2 cell at the top left, a 2×2 block of w/3×h/4 cells below it,
						// and a right column of four w/3×h/4 cells.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width / 3, height / 2, width * 2 / 3, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width * 2 / 3, height / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 2, width / 3, height / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 3 / 4, width * 2 / 3, 0, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height * 3 / 4, width / 3, 0, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 3 / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 4, 0, height / 2, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 2, 0, height / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 3 / 4, 0, 0, width / 3, height / 4, 0)));
						break;
					}
					case 3: {
						// Three w/3 cells across the top quarter, then three rows of two
						// half-width quarter-height cells.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height * 3 / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height * 3 / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 3 / 4, width / 3, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 4, width / 2, height / 2, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 4, 0, height / 4, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width / 2, height / 4, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 2, 0, height / 4, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 3 / 4, width / 2, 0, width / 2, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height * 3 / 4, 0, 0, width / 2, height / 4, 0)));
						break;
					}
					case 4: {
						// An even 3×3 grid: for 900×600 each cell is 300×200.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width * 2 / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 3, width / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 3, 0, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width * 2 / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height * 2 / 3, width / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 3, 0, 0, width / 3, height / 3, 0)));
						break;
					}
					case 5: {
						// Rows of thirds at the top and bottom around a middle row split w/4, w/2
						// and w/4.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 2 / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, 0, width / 3, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, 0, 0, height * 2 / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width * 3 / 4, height / 3, width / 4, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, height / 3, width / 4, height / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, height / 3, 0, height / 3, width / 4, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width * 2 / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height * 2 / 3, width / 3, 0, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height * 2 / 3, 0, 0, width / 3, height / 3, 0)));
						break;
					}
					case 6: {
						// The top and bottom rows split w/4, w/2 and w/4 around a middle row of
						// three equal thirds.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 3 / 4, height * 2 / 3, width / 4, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, 0, width / 4, height * 2 / 3, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, 0, 0, height * 2 / 3, width / 4, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 3, width * 2 / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 3, height / 3, width / 3, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 3, height / 3, 0, height / 3, width / 3, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 2 / 3, width * 3 / 4, 0, width / 4, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, height * 2 / 3, width / 4, 0, width / 2, height / 3, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, height * 2 / 3, 0, 0, width / 4, height / 3, 0)));
						break;
					}
					case 7: {
						// Four w/4 cells across the top quarter; below them the left 3w/4 is split
						// into two 3w/8 columns, 300 wide each at width 800, beside three w/4×h/4
						// cells down the right.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 3 / 4, height * 3 / 4, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, 0, width / 2, height * 3 / 4, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 4, 0, width / 4, height * 3 / 4, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, 0, 0, height * 3 / 4, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 4, width * 5 / 8, 0, width * 3 / 8, height * 3 / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 8, height / 4, width / 4, 0, width * 3 / 8, height * 3 / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, height / 4, 0, height / 2, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, height / 2, 0, height / 4, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, height * 3 / 4, 0, 0, width / 4, height / 4, 0)));
						break;
					}
					case 8: {
						// A full-width top half over a 4×2 grid of w/4×h/4 cells in the bottom
						// half.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, 0, height / 2, width, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 2, width * 3 / 4, height / 4, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 3 / 4, width * 3 / 4, 0, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, height / 2, width / 2, height / 4, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, height * 3 / 4, width / 2, 0, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height / 2, width / 4, height / 4, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height * 3 / 4, width / 4, 0, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, height / 2, 0, height / 4, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, height * 3 / 4, 0, 0, width / 4, height / 4, 0)));
						break;
					}
					case 9: {
						// Rows of four w/4 cells in the top and bottom quarters around a
						// full-width middle band h/2 high.
						layouts.add(new ArrayList<Object>(Arrays.asList(0, 0, width * 3 / 4, height * 3 / 4, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, 0, width / 2, height * 3 / 4, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 2 / 4, 0, width / 4, height * 3 / 4, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, 0, 0, height * 3 / 4, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height / 4, 0, height / 4, width, height / 2, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(0, height * 3 / 4, width * 3 / 4, 0, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 4, height * 3 / 4, width / 2, 0, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width / 2, height * 3 / 4, width / 4, 0, width / 4, height / 4, 0)));
						layouts.add(new ArrayList<Object>(Arrays.asList(width * 3 / 4, height * 3 / 4, 0, 0, width / 4, height / 4, 0)));
						break;
					}
				}
				break;
			}
		}
		// The outer list is new on each call and each inner list is an ArrayList copy, so callers
		// may change them; values are boxed Integers, plus Points in category 3 layout 6, and must
		// be cast when read.
		return layouts;
	}


	//get app version code
	public static int getVersionCode(Context context) {
	    try {
	        // Reads the integer versionCode of this app's own installed package.
	        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // The app's own package name is looked up, so this catch turns the checked exception
	        // into an unchecked one that stops the caller.
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	//intentionally empty
	public static void log(String tag, String message, String details) {}
}
