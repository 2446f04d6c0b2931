package com.talvaria.android.wunelliutilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageUtils
{
	/**
	 * Draws a view that is not attached to a window. A width or height set in its LayoutParams is
	 * used as the exact size, otherwise the view takes the size it asks for.
	 */
	public static Bitmap createBitmapFromView(View view)
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		view.measure(measureSpec(params == null ? 0 : params.width), measureSpec(params == null ? 0 : params.height));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static int measureSpec(int size)
	{
		return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}

	/**
	 * A chooser of gallery pickers with every camera app as an extra choice. A camera writes its
	 * picture to cameraOutput and usually returns no data; a picker returns the image Uri as data.
	 */
	public static Intent getImageSourceChooserIntent(Context context, Uri cameraOutput)
	{
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<Intent> cameraIntents = new ArrayList<Intent>();
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(captureIntent, 0))
		{
			Intent intent = new Intent(captureIntent);
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutput);
			cameraIntents.add(intent);
		}

		Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
		pickIntent.setType("image/*");

		Intent chooser = Intent.createChooser(pickIntent, null);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Intent[cameraIntents.size()]));
		return chooser;
	}

	/**
	 * Scales the bitmap so that its longer side is maxSizePx, keeping its proportions.
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int maxSizePx)
	{
		float scale = (float) maxSizePx / Math.max(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * Decodes the image down-sampled to about targetHeightPx, then scales it to that height when it
	 * is still taller. Null when the content is not an image.
	 */
	public static Bitmap getOptimizedBitmapFromUri(Context context, Uri uri, int targetHeightPx) throws IOException
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = openStream(context, uri);
		try
		{
			BitmapFactory.decodeStream(in, null, options);
		}
		finally
		{
			in.close();
		}

		int sampleSize = 1;
		while (options.outHeight / (sampleSize * 2) >= targetHeightPx)
		{
			sampleSize *= 2;
		}

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = sampleSize;
		Bitmap bitmap;
		in = openStream(context, uri);
		try
		{
			bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
		}
		finally
		{
			in.close();
		}

		if (bitmap != null && bitmap.getHeight() > targetHeightPx)
		{
			int width = Math.max(1, Math.round((float) bitmap.getWidth() * targetHeightPx / bitmap.getHeight()));
			bitmap = Bitmap.createScaledBitmap(bitmap, width, targetHeightPx, true);
		}
		return bitmap;
	}

	private static InputStream openStream(Context context, Uri uri) throws FileNotFoundException
	{
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null)
		{
			throw new FileNotFoundException("Cannot open " + uri);
		}
		return in;
	}

	/**
	 * Clockwise rotation in degrees (0, 90, 180 or 270) that turns the image upright: from the EXIF
	 * data of a file Uri, or from the MediaStore orientation of a content Uri; 0 when unknown.
	 */
	public static int getImageOrientationFromUri(Context context, Uri uri)
	{
		try
		{
			if ("file".equals(uri.getScheme()))
			{
				switch (new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
				{
					case ExifInterface.ORIENTATION_ROTATE_90:
						return 90;
					case ExifInterface.ORIENTATION_ROTATE_180:
						return 180;
					case ExifInterface.ORIENTATION_ROTATE_270:
						return 270;
					default:
						return 0;
				}
			}

			Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
			if (cursor != null)
			{
				try
				{
					if (cursor.moveToFirst())
					{
						return cursor.getInt(0);
					}
				}
				finally
				{
					cursor.close();
				}
			}
		}
		catch (Exception e)
		{
			// orientation unknown
		}
		return 0;
	}

	/**
	 * Rotates clockwise by orientation degrees (as given by getImageOrientationFromUri).
	 */
	public static Bitmap getRotatedBitmapWithOrientation(Bitmap bitmap, int orientation)
	{
		if (bitmap == null || orientation % 360 == 0)
		{
			return bitmap;
		}

		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
