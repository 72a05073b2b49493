/*
 * Static helpers for an image-enhancing app. They grey out and restore toolbar buttons, show
 * progress, error and upgrade dialogs, and load, rotate, downscale, watermark and save bitmaps.
 * The main image path starts in createOriginalImage. It samples the picked image down to a
 * power-of-two bound taken from the display, applies the stored orientation and writes a fixed
 * cache file named by getOriginalName. saveEnhancedImage later writes numbered PNGs beside that
 * file. Both save paths decode the file they just wrote and return null if it can't be read back,
 * and failures are logged and returned as null or false rather than thrown.
 */
package au.com.brivabex.enhancebooth.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bugsense.trace.BugSenseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CyclicBarrier;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

public class Utility {
	
	public static final String BUGSENSE_KEY = "YOUR_BUGSENSE_KEY";
	
	/**
	 * Requested bound for the test decode in saveEnhancedImage. A heavily sampled decode is enough
	 * to prove the file is readable without allocating the full image.
	 */
	private static final int TEST_BM_SIZE = 128;
	
	/**
	 * PNG is lossless, so compress ignores this quality argument for every PNG written here.
	 */
	private static final int IMAGE_QUALITY = 100;
	
	/**
	 * The icon goes in the top slot because the compound-drawable setter takes left, top, right,
	 * bottom. enableToolbarButton puts back the unfiltered icon from the same resource.
	 */
	public static void disableToolbarButton(Button toDisable, int drawable) {
		toDisable.setEnabled(false);
		Drawable normalIcon=toDisable.getContext().getResources().getDrawable(drawable);
		Drawable disabled = convertDrawableToGrayScale(normalIcon);
		toDisable.setCompoundDrawablesWithIntrinsicBounds(null,disabled,null,null);		
	}
	
	public static void enableToolbarButton(Button toEnable, int drawable) {
		toEnable.setEnabled(true);
		Drawable normalIcon=toEnable.getContext().getResources().getDrawable(drawable);
		toEnable.setCompoundDrawablesWithIntrinsicBounds(null,normalIcon,null,null);		
	}
	
	/**
	 * ImageButton variant: the grey copy replaces the button's own image instead of a compound
	 * drawable.
	 */
	public static void disableToolbarButton(ImageButton toDisable, int drawable) {
		toDisable.setEnabled(false);
		Drawable normalIcon=toDisable.getContext().getResources().getDrawable(drawable);
		Drawable disabled = convertDrawableToGrayScale(normalIcon);
		toDisable.setImageDrawable(disabled);		
	}
	
	public static void enableToolbarButton(ImageButton toEnable, int drawable) {
		toEnable.setEnabled(true);
		Drawable normalIcon=toEnable.getContext().getResources().getDrawable(drawable);
		toEnable.setImageDrawable(normalIcon);			
	}
	
    /**
     * Returns null for a null drawable. Otherwise it tints the drawable in place and returns the
     * same object.
     */
    private static Drawable convertDrawableToGrayScale(Drawable drawable)
    {
        Drawable res = null;
        if (drawable == null)
            return res;

    	// mutate() gives this drawable its own state, so the colour filter doesn't spread to other
    	// drawables loaded from the same resource, such as the normal icon shown on enable.
    	res = drawable.mutate();

        // SRC_IN keeps the icon's alpha and replaces every visible pixel's colour with the opaque
        // grey. The result is a flat grey silhouette.
        res.setColorFilter(0xFF888888, PorterDuff.Mode.SRC_IN);

        return res;    	
    }
	
    /**
     * Derives a sample factor from the larger side. Width is used only when it is strictly larger,
     * so squares use height.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        
        // An image within both bounds keeps factor 1. Example: 800x600 with a 1024 bound gives 1.
        if (height > reqHeight || width > reqWidth) {
            // Example: 3000x2000 with a 1024 bound takes the width branch, 3000/1024 = 2.93,
            // floored to 2. For 1000x1100 the height branch gives 1100/1024 = 1.07, floored to 1.
            if (width > height) {
                inSampleSize = (int)Math.floor((float)width / (float)reqWidth);
            } else {
                inSampleSize = (int)Math.floor((float)height / (float)reqHeight);
            }
        }

        return inSampleSize;
    }
    
    /**
     * Builds the view and dialog inside runOnUiThread, so callers on worker threads can use it.
     * The OK listener is empty because the button alone dismisses the dialog.
     */
    public static void debugDumpBitmap(final Activity activity, final Bitmap bm) {
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
     			ImageView iv = new ImageView(activity);
     			iv.setImageBitmap(bm);
     			new AlertDialog.Builder(activity).setView(iv).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
		});
    }
	
	/**
	 * Decodes the whole image at full size, with no sampling. Every failure, including running out
	 * of memory, ends in a null return.
	 */
	public static Bitmap decodeBitmapFromUri(Context context, Uri uri) {
		Bitmap bitmap;
		try {
			InputStream is = context.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			// A stream that isn't an image decodes to null. Throwing here routes that case to the
			// error-level log below.
			if (bitmap == null) {
				throw new InvalidBitmapException();
			}
		} catch (InvalidBitmapException ibe) {
			Log.e("enhancebooth", "Error loading image", ibe);
			bitmap = null;
		} catch (FileNotFoundException e) {
			Log.i("enhancebooth", "Error loading file " + uri, e);
			bitmap = null;
		} catch (OutOfMemoryError e) {
			Log.i("enhancebooth", "Out of memory loading file " + uri, e);
			bitmap = null;
		} catch (Throwable e) {
			Log.e("enhancebooth", "Error loading image", e);
        	// sendException takes an Exception, so Errors other than OutOfMemoryError are wrapped
        	// first.
        	if(e instanceof Exception) {
        		BugSenseHandler.sendException((Exception) e);
        	} else {
        		BugSenseHandler.sendException(new Exception(e));
        	}
			bitmap = null;
		}
		
		return bitmap;
	}
	
    /**
     * Two passes. The first reads only the dimensions into options, without allocating pixels. The
     * second decodes with the derived sample factor. The result can still be larger than
     * requested, so callers scale it further.
     */
    private static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri,
            int reqWidth, int reqHeight) throws IOException {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inScaled off, no density scaling is applied. The output size depends only on
        // inSampleSize.
        options.inScaled = false;
        options.inDither = false;
        InputStream is = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(is, null, options);
        is.close();

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The first pass consumed its stream, so the Uri is opened again for the real decode.
        InputStream bs = context.getContentResolver().openInputStream(uri);        
        Bitmap bm = BitmapFactory.decodeStream(bs, null, options);
        bs.close();
        
        return bm;
    }
    
    /**
     * The dialog is already showing and can't be cancelled, so the caller must dismiss it.
     */
    public static Dialog createLoadingDialog(Context context, int messageRes) {
     	ProgressDialog dialog=new ProgressDialog(context);
    	dialog.setMessage(context.getText(messageRes));
     	dialog.setIndeterminate(true);
     	dialog.setCancelable(false);
     	dialog.show();
     	return dialog;
    }
    
    /**
     * Confirming finishes the given activity. Because it isn't cancelable, the back key can't skip
     * that step.
     */
    public static Dialog createErrorDialogImage(final Activity context) {
     	return  new AlertDialog.Builder(context)
    	.setMessage("An error occured trying to open the image.  Please report to support@mail.example")
    	.setTitle("Error opening image")
    	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.finish();
			}
		}).setCancelable(false).show();
    }
    
    /**
     * Resolves the title resource to a string and delegates to the String overload.
     */
    public static Dialog createErrorDialog(Context context, int title, int message) {
    	return createErrorDialog(context, context.getResources().getString(title), message);
    }
    
    public static Dialog createErrorDialog(Context context, String title, int message) {
     	return new AlertDialog.Builder(context)
    	.setMessage(message)
    	.setTitle(title)
    	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//do nothing
			}
		}).show();
    }
    
	/**
	 * Writes a PNG named with a timestamp into the external storage root. Returns false on any
	 * Exception, while Errors are not caught.
	 */
	public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
		boolean ret;
		try {
			String path = Environment.getExternalStorageDirectory().toString();
			
			Calendar currentDate = Calendar.getInstance();
		    // Locale.US keeps the month abbreviation in this name the same whatever the device
		    // language is.
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMMddHmmss",Locale.US);
			String dateNow = formatter.format(currentDate.getTime());
			
			File file = new File(path, "EnhanceBooth-" + dateNow + ".png");
			
			OutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, IMAGE_QUALITY, out);
			out.flush();
			out.close();
			
			// The scan broadcast adds the new file to the media store so that it shows up in the
			// gallery.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			
			ret = true;
		} catch (Exception e){
			Log.i("enhancebooth", "Error saving bitmap", e);
			ret = false;
		}

		return ret;
	}
	
	/**
	 * Compares the resource string ignoring case, so "TRUE" also counts. Any other value means the
	 * paid build.
	 */
	public static boolean isFreeVersion(Context context) {
		return context.getResources().getString(R.string.is_free_version).equalsIgnoreCase("true");
	}	
	
	public static EnhanceType getEnhanceType(Context context) {
		// Only "lean", in any case, selects LEAN. Every other value falls back to ENHANCE.
		return context.getResources().getString(R.string.app_type).equalsIgnoreCase("lean") ? EnhanceType.LEAN : EnhanceType.ENHANCE;
	}	
	
	public enum EnhanceType {ENHANCE, LEAN};
	
	/**
	 * The positive button opens the store page for the paid package. The negative button cancels
	 * and finishes the activity only when finishActivity is set. Dismissing with the back key
	 * leaves the activity running.
	 */
	public static void showFreeVersionAlert(final Activity context, final boolean finishActivity) {
        AlertDialog.Builder alertUpgrade = new AlertDialog.Builder(context);
        alertUpgrade.setTitle(context.getResources().getString(R.string.upgrade_now_text));
        alertUpgrade.setMessage(context.getResources().getString(R.string.upgrade_text_title));
        alertUpgrade.setPositiveButton(context.getResources().getString(R.string.upgrade_text),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              startPlayStore(context, context.getResources().getString(R.string.upgrade_paid_package));
            }
        });
        alertUpgrade.setNegativeButton(context.getResources().getString(R.string.upgrade_not_text),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if(finishActivity){
                	context.finish();
                }
            }
        });
        alertUpgrade.show();
	}
	
	/**
	 * First tries the market scheme, which needs a store app to handle it. If nothing handles it,
	 * the method opens the web page for the same package. If there is no browser either, it shows
	 * an error dialog.
	 */
	public static void startPlayStore(Context context, String packageNameString) {
		try {
			Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNameString));
	    	context.startActivity(playStoreIntent);
		} catch (ActivityNotFoundException e) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageNameString)));
			} catch (ActivityNotFoundException e1) {
				Utility.createErrorDialog(context, R.string.no_web_browser_error_title, R.string.no_web_browser_error_message_paid);
			}
		}
	}
	
    /**
     * Uses the deprecated Display getters to fill a Point with width in x and height in y.
     */
    @SuppressWarnings("deprecation")
    public static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        point.x = display.getWidth();
        point.y = display.getHeight();
        return point;
    }	
	
	/**
	 * Returns the Uri of a new numbered PNG in the external cache directory. It returns null if
	 * the copy can't be allocated, the write fails or the file doesn't decode back. The caller's
	 * bitmap is never recycled here; only the watermarked copy is.
	 */
	public static Uri saveEnhancedImage(Bitmap bitmap, Context context, Uri originalImageUri, boolean addWatermark) {
		try {
			Bitmap watermarkedBitmap = null;
			
			if (addWatermark) {
				// The watermark is drawn on a mutable copy, so the caller's bitmap stays unmarked
				// and may be immutable.
				watermarkedBitmap = bitmap.copy(bitmap.getConfig(), true);
				if(watermarkedBitmap == null) {
					Log.i("enhancebooth", "Error occured trying to allocate a new bitmap with a watermark");
					return null;
				}
			    Canvas canvas = new Canvas(watermarkedBitmap);
			    Bitmap watermarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.watermark);
			    // Scales the watermark to three quarters of the image width, keeping its aspect.
			    // Example: a 1000-wide image and a 400x100 watermark give factor 1.875, a 750x187
			    // watermark and a target rect from x 250 to 1000 along the bottom edge.
			    float scaleFactor = (bitmap.getWidth() * 0.75f) / watermarkBitmap.getWidth(); 
			    int newWidth = (int)(watermarkBitmap.getWidth() * scaleFactor);
			    int newHeight = (int)(watermarkBitmap.getHeight() * scaleFactor);
			    canvas.drawBitmap(watermarkBitmap, null, new Rect( watermarkedBitmap.getWidth() - newWidth, watermarkedBitmap.getHeight() - newHeight, watermarkedBitmap.getWidth(), watermarkedBitmap.getHeight()), null);
			    watermarkBitmap.recycle();
			    bitmap = watermarkedBitmap;
			}
			
			String originalFileName = originalImageUri.getLastPathSegment();
			
			//work out what the current number is
			int number = 1;
			// Earlier outputs are named "enhanced-imageN.png". The digits between the 14-character
			// prefix and ".png" are parsed and incremented. Example: "enhanced-image3.png" yields
			// "3", so this save writes enhanced-image4.png. Any other source name starts at 1.
			if(originalFileName.contains("enhanced-image")) {
				String numberString = originalFileName.substring(originalFileName.indexOf("enhanced-image") + 14, originalFileName.indexOf(".png"));
				number = Integer.parseInt(numberString) + 1;
			}
			
			File file = new File(context.getExternalCacheDir(), "enhanced-image" + number + ".png");
			
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, IMAGE_QUALITY, out);
			out.close();
			
			Log.i("enhancebooth", "Saved image with dimensions " + bitmap.getWidth() + " x " + bitmap.getHeight());
			
			// Only the copy made above is recycled, since it is owned here.
			if (watermarkedBitmap != null) {
				watermarkedBitmap.recycle();
			}
			
			// A small sampled decode checks that the written file is readable. The bitmap it
			// returns is freed at once.
			Bitmap bm=decodeSampledBitmapFromUri(context, Uri.fromFile(file), TEST_BM_SIZE, TEST_BM_SIZE);
			if(bm == null) {
				return null;
			}
			bm.recycle();
			
			return Uri.fromFile(file);
		} catch (FileNotFoundException e) {
			Log.i("enhancebooth", "Error saving file ", e);
			return null;
		} catch (OutOfMemoryError e) {
			Log.i("enhancebooth", "Out of memory saving file ", e);
			return null;
		} catch (Throwable e) {
			Log.e("enhancebooth", "Error saving image",e);
			if(e instanceof Exception) {
				BugSenseHandler.sendException((Exception) e);
			} else {
				BugSenseHandler.sendException(new Exception(e));
			}
			return null;
		}
	}
	
	/**
	 * Steps run in order: bound, sampled decode, rotate, scale, write start-image.png, then a
	 * read-back check. Each intermediate bitmap is recycled once the next one exists. Returns null
	 * on any failure.
	 */
	public static Uri createOriginalImage(Context context, Uri imageUri, WindowManager wm) {
		try {			
			Uri ret;
			
			Point p = Utility.getDisplaySize(wm.getDefaultDisplay());
			// Uses the larger display side, so the bound holds in either orientation.
			int maxSizeInt = p.x > p.y ? p.x : p.y;
			
			// round down to a power of two
			maxSizeInt = (int)Math.pow(2, Math.floor(Math.log(maxSizeInt)/Math.log(2)));

            Bitmap originalBitmap=decodeSampledBitmapFromUri(context, imageUri, maxSizeInt, maxSizeInt);
            if(originalBitmap == null) {
            	throw new InvalidBitmapException();
            }

            // The returned value is in degrees, and 0 means no rotation. Orientation is applied
            // after decoding because sampling ignores it.
            int orientation = getOrientation(context, imageUri);
            Log.i("enhancebooth", "Orientation " + orientation + " from file " + imageUri + " image is " + 
            		originalBitmap.getWidth() + " x " + 
            		originalBitmap.getHeight());

            Bitmap rotatedBitmap;
            if(orientation == 0) {
            	rotatedBitmap = originalBitmap;
            } else {
                //rotate bitmap if necessary
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
                // createBitmap can hand back the same object, so recycling only a different result
                // avoids freeing the bitmap still in use.
                if(rotatedBitmap != originalBitmap)
                	originalBitmap.recycle();
            }

            float scaleFactor = 1f;
            // Square images take the first branch because of >=. Example: a sampled 1088x816
            // bitmap with a 1024 bound gets factor 1024/1088, giving 1024x768.
            if(rotatedBitmap.getWidth() >= rotatedBitmap.getHeight() && rotatedBitmap.getWidth() > maxSizeInt) {
            	scaleFactor = (float)maxSizeInt / (float)rotatedBitmap.getWidth();
            } else if(rotatedBitmap.getHeight() > rotatedBitmap.getWidth() && rotatedBitmap.getHeight() > maxSizeInt) {
            	scaleFactor = (float)maxSizeInt / (float)rotatedBitmap.getHeight();
            }
            
            
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, (int)((float)rotatedBitmap.getWidth() * scaleFactor), (int)((float)rotatedBitmap.getHeight() * scaleFactor), true);
            Log.i("enhancebooth", "Scaled bitmap size is " +
            		scaledBitmap.getWidth() + " x " + 
            		scaledBitmap.getHeight());
            // Same guard as after rotation. With factor 1 the scaled result may be the same
            // object.
            if(scaledBitmap != rotatedBitmap)
            	rotatedBitmap.recycle();
            
            // The fixed start-image.png is overwritten on every call.
            File originalFile = new File(Utility.getOriginalName(context).getPath());
            FileOutputStream out = new FileOutputStream(originalFile);
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, IMAGE_QUALITY, out);
            out.close();
            scaledBitmap.recycle();
            
    		// Reopens the written file through the content resolver and decodes it in full to
    		// confirm it is readable before returning its Uri.
    		InputStream is = context.getContentResolver().openInputStream(Utility.getOriginalName(context));
            Bitmap bm=BitmapFactory.decodeStream(is);
            is.close();            
            
            if(bm == null) {
            	ret = null;
            } else {
	            bm.recycle(); 
	            ret =  Uri.fromFile(originalFile);
            }
            
			return ret;
		} catch (InvalidBitmapException ibe) {
			Log.e("enhancebooth", "Error loading image", ibe);
			return null;
		} catch (FileNotFoundException e) {
			Log.i("enhancebooth", "Error loading file " + imageUri, e);
			return null;
		} catch (OutOfMemoryError e) {
			Log.i("enhancebooth", "Out of memory loading file " + imageUri, e);
			return null;
		} catch (Throwable e) {
			Log.e("enhancebooth", "Error creating original bitmap from image " + imageUri, e);
        	if(e instanceof Exception) {
        		BugSenseHandler.sendException((Exception) e);
        	} else {
        		BugSenseHandler.sendException(new Exception(e));
        	}
        	
			return null;
		}
    }
	
	public static Uri getOriginalName(Context context) {
		return Uri.fromFile(new File(context.getExternalCacheDir(), "start-image.png"));
	}
	
	/**
	 * Returns degrees in 0, 90, 180 or 270 for file Uris. For content Uris it returns the stored
	 * column value. Other schemes are reported as an event and treated as 0.
	 */
	private static int getOrientation(Context context, Uri photoUri) throws URISyntaxException, IOException {
		int ret;

		if(photoUri.getScheme().equals("file")) {
			File file = new File(new URI(photoUri.toString()));
			String path = file.getAbsolutePath();
			ExifInterface exif = new ExifInterface(path);
			int temp = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three rotate tags map to degrees. Normal, undefined and flipped
			// orientations all become 0.
			ret = temp == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : 
					temp == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : 
						temp == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            
		} else if(photoUri.getScheme().equals("content")) {
			String[] columns = {MediaStore.Images.ImageColumns.ORIENTATION};
			Cursor cursor = context.getContentResolver().query(photoUri, columns, null, null, null);        	
			// The MediaStore column already holds degrees. Any row count other than exactly one
			// falls back to 0.
			if (cursor.getCount() != 1) {
				ret = 0;
			} else {		 
				cursor.moveToFirst();
				ret = cursor.getInt(0);
			}
			cursor.close();
        } else {
        	BugSenseHandler.sendEvent("Got unknown photo URI scheme " + photoUri);
        	ret = 0;
        }
		
		return ret;
	}
	
	/**
	 * Matches Build.DEVICE against a fixed list of prefixes. startsWith lets variants that share a
	 * prefix match too.
	 */
	public static boolean needsGalaxyYHack() {
		return Build.DEVICE.startsWith("GT-S5360") || 
			   Build.DEVICE.startsWith("GT-S5830") || 
			   Build.DEVICE.startsWith("GT-S5570I") || 
			   Build.DEVICE.startsWith("GT-S5300") || 
			   Build.DEVICE.startsWith("V768") || 
			   Build.DEVICE.startsWith("GT-S5363") || 
			   Build.DEVICE.startsWith("GT-S6802") || 
			   Build.DEVICE.startsWith("GT-B5512") || 
			   Build.DEVICE.startsWith("GT-S6102") || 
			   Build.DEVICE.startsWith("cayman") || 
			   Build.DEVICE.startsWith("warp2") || 
			   Build.DEVICE.startsWith("GT-S5839i") || 
			   Build.DEVICE.startsWith("GT-S5302") || 
			   Build.DEVICE.startsWith("GT-B5510L") || 
			   Build.DEVICE.startsWith("GT-S5369") || 
			   Build.DEVICE.startsWith("GT-S6800");
	}
	
	/**
	 * Fetches a rendered bitmap through static fields on GPUImageRenderer. The two-party barrier
	 * is shared by this thread and the SAVED_CALLBACK runnable, so this thread resumes only after
	 * that callback has run and reached the barrier too.
	 */
	public static Bitmap samsungGalaxyYHack(GPUImage gpuImage) {		
		Log.w("enhancebooth", "Executing Samsung Galaxy Y OpenGL hack!");
		final CyclicBarrier blocker = new CyclicBarrier(2);
		GPUImageRenderer.SAVE_TO_BITMAP = true;
		GPUImageRenderer.SAVED_CALLBACK = new Runnable() {
			@Override
			public void run() {
				try {
					blocker.await();
				} catch (Exception e) {
					Log.e("enhancebooth", "Error waiting for OpenGL blocker", e);
					BugSenseHandler.sendException(e);
				}
			}
		};
		gpuImage.requestRender();
		try {
			// If the wait fails (interrupted or broken barrier), the error is logged and reported.
			// The method still returns whatever SAVED_BITMAP holds, which may be null.
			blocker.await();
		} catch (Exception e) {
			Log.e("enhancebooth", "Error waiting for OpenGL blocker", e);
			BugSenseHandler.sendException(e);
		}
		Bitmap bitmap = GPUImageRenderer.SAVED_BITMAP;
		// Clearing the field means a later call can't pick up this bitmap again.
		GPUImageRenderer.SAVED_BITMAP = null;
		return bitmap;
	}
}
