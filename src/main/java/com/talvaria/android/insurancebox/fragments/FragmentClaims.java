/*
 * Collects a claim (licence details, phone number, an optional location and photos) and hands it
 * off to be sent. Photos come from a chooser started with a temporary file. onActivityResult
 * shrinks the chosen image on a background task, saves it under the current incidentId with a
 * sequence number and adds a thumbnail whose tag holds that number. Send writes the record through
 * IncidentUtils, marks it complete and starts ServiceIncidentProcessor. incidentReceiver then
 * waits for a local broadcast carrying the same incidentId. Location is read once, and only after
 * the user answers yes to the dialog shown in onActivityCreated; closing the success dialog clears
 * the form and starts a new incidentId.
 */
package com.talvaria.android.insurancebox.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.Utils;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.incident.IncidentUtils;
import com.talvaria.android.vanguard.incident.ServiceIncidentProcessor;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;
import com.talvaria.android.wunelliui.dialogs.WDialogConfirm;
import com.talvaria.android.wunelliui.widgets.WEditText;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.ImageUtils;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimeZone;

/**
 * Acts as its own listener for the location client, the success alert and the location confirm
 * dialog. Those callbacks tell the dialogs apart by the tag constants below.
 */
public class FragmentClaims extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		WDialogAlert.IAlertDialogListener, WDialogConfirm.IConfirmDialogListener
{
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// Variables
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	private static final int REQUEST_IMAGE = 273;

	/**
	 * Tag of the success alert. onAlertDialogClosed resets the form only for this tag.
	 */
	private static final String TAG_INCIDENT_SUCCESS = "DIALOG_INCIDENT_SUCCESS";
	/**
	 * Tag of the location question. Only a positive answer with this tag connects googleApiClient.
	 */
	private static final String TAG_CONFIRM_LOCATION = "DIALOG_CONFIRM_LOCATION";
	
	WEditText licenseDetailsInput;
	WEditText phoneInput;
	LinearLayout imagesLayout;
	HorizontalScrollView imagesScrollView;
	
	Context context;
	
	Location lastLocation;
	private GoogleApiClient googleApiClient;
	/**
	 * Set to the current epoch millis in onActivityCreated and again once a sent claim is cleared.
	 * Image files, the database record and the result broadcasts are all keyed by it. It is -1 until then.
	 */
	private long incidentId = -1;
	/**
	 * True between onPause and onResume. incidentReceiver checks it before showing a result
	 * dialog, but it still hides the progress circle either way.
	 */
	private boolean paused = false;

	// for image capturing
	private Uri imageUri;
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// Fragment management
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_claims, container, false);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// imageUri is the chooser's output target. It is kept here and restored in
		// onActivityCreated so that onActivityResult can still find the temporary file after the
		// fragment is re-created.
		outState.putParcelable("image_uri", imageUri);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		if (savedInstanceState != null)
			imageUri = savedInstanceState.getParcelable("image_uri");
		
		// The views are looked up here, after the view exists. setupButtons also depends on
		// getView, so it must run after these lookups.
		licenseDetailsInput = (WEditText) getView().findViewById(R.id.fragment_claims_license_details);
		phoneInput = (WEditText) getView().findViewById(R.id.fragment_claims_phone);
		imagesLayout = (LinearLayout) getView().findViewById(R.id.fragment_uploadincident_images_layout);
		imagesScrollView = (HorizontalScrollView) getView().findViewById(R.id.fragment_uploadincident_images_scrollview);
		
		setupButtons();
		
		// get a unique incident id
		incidentId = System.currentTimeMillis();
		
		// first let us get permission for location tracking if need be
		WDialogConfirm
				.newInstance(TAG_CONFIRM_LOCATION, getString(R.string.fragment_incident_location_title), getString(R.string.fragment_incident_location_message),
						getString(R.string.yes), getString(R.string.no), this).show(getChildFragmentManager(), TAG_CONFIRM_LOCATION);

		// The client is built once and is not connected here. connect is only called from
		// onConfirmDialogClosed after a yes.
		if (googleApiClient == null)
		{
			googleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
					.addApi(LocationServices.API).build();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		paused = false;
		IntentFilter filter = new IntentFilter();
		filter.addAction("incident_processing_incident_sent");
		filter.addAction("incident_processing_incident_failed");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(incidentReceiver, filter);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		paused = true;
		// googleApiClient is always built in onActivityCreated, so it is non-null here. Nothing
		// reconnects it on resume, so lastLocation keeps the fix read before the pause.
		if (googleApiClient.isConnected())
		{
			googleApiClient.disconnect();
		}
		try
		{
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(incidentReceiver);
		}
		catch (IllegalArgumentException e)
		{
			// do nothing, the receiver was not registered
		}
	}

	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// Listeners
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	private void setupButtons()
	{
		getView().findViewById(R.id.fragment_claims_call_us).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// ACTION_DIAL opens the dialer with the number filled in and leaves the user to
				// place the call.
				intent.setData(Uri.parse("tel:" + getString(R.string.fragment_claims_number)));
				startActivity(intent);
			}
		});
		
		getView().findViewById(R.id.fragment_claims_add1).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				File newIncidentImageFile;
				// create file in which to save the selected image
				try
				{

					// The temporary file is keyed by incidentId. If creation fails the error is
					// logged and the chooser is not opened, so imageUri keeps its previous value.
					newIncidentImageFile = IncidentUtils.createTemporaryIncidentImageFile(getActivity(), incidentId);

				}
				catch (IOException e)
				{
					ExternalLogger.ex(getActivity(), "Error while preparing new image", e);
					return;
				}
				// imageUri is stored in the field, not a local, because onActivityResult reads it
				// later to find and delete this temporary file.
				imageUri = Uri.fromFile(newIncidentImageFile);

				Intent chooserIntent = ImageUtils.getImageSourceChooserIntent(getActivity(), imageUri);

				startActivityForResult(chooserIntent, REQUEST_IMAGE);
			}
		});
		
		
		getView().findViewById(R.id.fragment_claims_send).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Without a connection only an alert is shown, and nothing is saved.
				if (HTTPUtils.isHTTPConnectionPossible(getActivity(), false))
				{

					// The progress circle stays up until incidentReceiver gets a sent or failed
					// broadcast for this incidentId.
					Utils.showProgressCircle(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), true, null, -1);
					// save the info on the device
					saveIncident(true);
					// send it off
					sendIncident();

				}
				else
				{
					WDialogAlert.newInstance(null, getString(R.string.dialogalert_noconnection_title), getString(R.string.dialogalert_noconnection_message),
							false).show(getChildFragmentManager(), null);
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results and other request codes are ignored, so a temporary file from a
		// cancelled pick is left in place.
		if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK)
		{
			// A null result Intent counts as the camera. If isCamera ends up false, data was
			// non-null, so data.getData() below cannot be called on null.
			boolean isCamera = true;
			if (data != null)
			{
				// check if camera was used or gallery
				String action = data.getAction();
				isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
			}

			// figure out where the image will be saved
			final int nextImageNumber = IncidentUtils.getNextIncidentImageNumber(context, incidentId);
			final File incidentImageFile = new File(IncidentUtils.getIncidentImagePath(context, incidentId,
					nextImageNumber));

			// The temporary URI is copied before imageUri may be replaced by the gallery URI, so
			// the temporary file can still be deleted after the image has been saved.
			final Uri temporaryImageUri = imageUri;

			// For a camera shot the image is in the temporary file. For a gallery pick it is the
			// URI the picker returned.
			imageUri = isCamera ? imageUri : data.getData();

			if (imageUri == null)
			{
				ExternalLogger.w(context, getClass().getSimpleName(), "sImageUri is null");
				Toast.makeText(context, "Unfortunately we've been unable to get that image.", Toast.LENGTH_SHORT).show();
				return;
			}

			// run in the background
			synchronized (this) {
				AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>()
				{

					@Override
					protected Bitmap doInBackground(Void... params)
					{
						
						try
						{
							// The image is read and shrunk off the UI thread.
							// Utils.getBitmapReadyToArchive receives the argument 400.
							Bitmap resizedBitmap = Utils.getBitmapReadyToArchive(context, imageUri, 400);
							if (resizedBitmap != null)
							{
								// save the bitmap to private space
								saveBitmapToFile(resizedBitmap, incidentImageFile);
								// saveBitmapToFile deletes the file when writing fails, so a
								// missing file here means failure, and null is returned so that no
								// thumbnail is added.
								if (!incidentImageFile.exists())
								{
									return null;
								}

								// delete the image the camera took
								IncidentUtils.deleteTemporaryIncidentImageFile(context, new File(temporaryImageUri.getPath()));
								// The temporary file is deleted only after the final file exists.
								// A failed save keeps it.
								return resizedBitmap;
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}

						// Reached when the resize returned null or threw an IOException.
						// onPostExecute then adds nothing.
						return null;
					}

					@Override
					protected void onPostExecute(Bitmap resizedBitmap)
					{
						// create a set of new views to host the thumbnail
						showThumbnail(resizedBitmap);
					}

					//////////////////////////////////////////////////////////////////////////////////////////////////////
					// Local Usage
					//////////////////////////////////////////////////////////////////////////////////////////////////////

					
					protected void showThumbnail(Bitmap resizedBitmap) {
						// onPostExecute runs on the UI thread, so the views can be added here. A
						// null bitmap leaves the strip unchanged.
						if (resizedBitmap != null)
						{

							FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							ImageView image = new ImageView(context);
							// The Integer tag becomes a string such as "3" in removeImage, which
							// passes isInteger and is parsed back to 3.
							image.setTag(nextImageNumber);
							image.setLayoutParams(flp);
							// The 20dp right padding spaces the thumbnails apart in the horizontal
							// strip.
							image.setPadding(0, 0, SystemUtils.dipToPixels(context, 20), 0);
							image.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v) {
									ExternalLogger.d(getActivity(), "Image onClick");
									// A tap deletes the image file and its thumbnail at once, with
									// no confirmation.
									removeImage(v);
									}
							});
							// add the image to the linear layout and scroll
							// it into view
							imagesLayout.addView(image, imagesLayout.getChildCount());

							// The scroll is posted so it runs after the new child has been laid
							// out, which lets FOCUS_RIGHT reach the thumbnail just added.
							imagesScrollView.post(new Runnable()
							{
								@Override
								public void run()
								{
									imagesScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
								}
							});

							// animate the addition
							Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_anim);
							// The animation starts before the bitmap is set, as the comment below
							// requires.
							image.startAnimation(animation);

							// resize the bitmap to larger than the view,
							// because we'll be shrinking it down with the
							// animation, but not too big
							final Bitmap largerBmp = ImageUtils.getResizedBitmap(resizedBitmap, SystemUtils.dipToPixels(context, 80));

							// we assign the bitmap after we start the
							// animation, or else it will cause a jump
							image.setImageBitmap(largerBmp);
						}

					}

				};

				// From API 11 on, plain execute runs tasks one after another, so the thread pool
				// executor is used to let several picked images be processed at once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					// this works on Android versions HoneyComb and above to
					// execute the tasks in parallel
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else
				{
					// this works on older Android versions to execute tasks in
					// parallel
					task.execute();
				}
			}
		}
	}


	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// Local Usage
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	private void saveIncident(boolean complete)
	{
		String details = licenseDetailsInput.getText().toString();
		// A blank phone number is stored as "0".
		String phone = (StringUtils.isNullOrWhiteSpace(phoneInput.getText().toString())) ? "0" : phoneInput.getText().toString();

		// With no fix (the user answered no, the connection failed or no last location existed)
		// the record gets 0, 0.
		double latitude = 0;
		double longitude = 0;
		if (lastLocation != null)
		{
			latitude = lastLocation.getLatitude();
			longitude = lastLocation.getLongitude();
		}
		
		// fall back to the email when there is no surname
		String surname = UserUtils.getActiveUser(getActivity()).getSurName();
		// The name comes from the first non-blank of surname, then email, then the literal
		// "UNKNOWN".
		if (StringUtils.isNullOrWhiteSpace(surname))
		{
			surname = UserUtils.getActiveUser(getActivity()).getEmail();
		}
		
		if (StringUtils.isNullOrWhiteSpace(surname))
		{
			surname = "UNKNOWN";
		}
		
			// put all the info into the database
		IncidentUtils.createIncident(getActivity(),
				incidentId, 0, surname, phone, details, latitude, longitude,
				ConversionUtils.EpochToLocalTime(System.currentTimeMillis(), TimeZone.getDefault()), System.currentTimeMillis());

		// The only caller in this class passes true, so each send both creates and completes the
		// record.
		if (complete) {
			IncidentUtils.completeIncident(getActivity(),
					incidentId);
		}
	}

	private void showIncidentError(String msg)
	{
		// A blank message falls back to the generic title and text. Otherwise the broadcast's
		// message is shown under the title "Fail".
		if (StringUtils.isNullOrWhiteSpace(msg))
		{
			msg = getString(R.string.dialogalert_generic_unknownerror);
			WDialogAlert.newInstance(null, getString(R.string.dialogalert_generic_title), msg, false).show(getChildFragmentManager(), null);
		}
		else
		{
			WDialogAlert.newInstance(null, "Fail", msg, false).show(getChildFragmentManager(), null);
		}
	}

	private void showSuccessDialog()
	{
		// This alert passes this as listener and carries TAG_INCIDENT_SUCCESS, so closing it runs
		// the form reset in onAlertDialogClosed.
		WDialogAlert.newInstance(TAG_INCIDENT_SUCCESS, getString(R.string.fragment_incident_success_title),
				getString(R.string.fragment_incident_success_message), getString(R.string.dialogconfirm_bluetooth_positive), true, null,

				this).show(getChildFragmentManager(), TAG_INCIDENT_SUCCESS);
	}

	public void sendIncident()
	{
		// No extras are passed to the service. The fragment learns the outcome only through the
		// broadcasts matched in incidentReceiver.
		getActivity().startService(new Intent(getActivity(), ServiceIncidentProcessor.class));
	}

	private void removeImage(View imageView) {
		
		// Views with no tag or a non-numeric tag are left in place, and nothing is deleted for
		// them.
		if (imageView != null && imageView.getTag() != null && isInteger(imageView.getTag().toString())) {
			ExternalLogger.d(getActivity(), "Image to delete: " + imageView.getTag().toString());
			// remove the file
			int imageNumber = Integer.parseInt(imageView.getTag().toString());
			// The file is deleted before the view is removed, using the current incidentId. It
			// must run before incidentId is replaced.
			IncidentUtils.deleteIncidentImage(getActivity(), incidentId, imageNumber);
			// remove from the gui
			imagesLayout.removeView(imageView);
		}
	}

	private void removeAllImages() {
		int childCount = imagesLayout.getChildCount();
		// Each pass removes child 0 because the list shifts left. The loop runs childCount + 1
		// times, so with 2 thumbnails the passes get view, view, then null, and removeImage
		// ignores null.
		for (int i = 0; i <= childCount; i++) {
			removeImage(imagesLayout.getChildAt(0));
		}
	}
	
	private void saveBitmapToFile(Bitmap finalBitmap, File mediaFile)
	{

		// Returning without a file makes the exists() check in doInBackground fail, so no
		// thumbnail is shown.
		if (mediaFile == null || finalBitmap == null)
		{
			ExternalLogger.d(getActivity(), "Error creating media file, check storage permissions: ");
			return;
		}

		try
		{
			FileOutputStream fos = new FileOutputStream(mediaFile);
			// PNG is lossless, so the quality value 90 has no effect on the output.
			boolean written = finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();
			// A failed compress may leave a partial file. Deleting it keeps exists() false so the
			// caller treats the save as failed.
			if (!written)
			{
				mediaFile.delete();
			}
		}
		catch (FileNotFoundException e)
		{
			ExternalLogger.d(getActivity(), "File not found: " + e.getMessage());
			mediaFile.delete();
		}
		catch (IOException e)
		{
			ExternalLogger.d(getActivity(), "Error accessing file: " + e.getMessage());
			mediaFile.delete();
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// Dialog Listeners
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onAlertDialogClosed(String tag, boolean wasPositiveClicked)
	{
		// Only the success alert resets the form. Clearing the images deletes their files under
		// the old incidentId before the new id is taken.
		if (tag.equals(TAG_INCIDENT_SUCCESS))
		{
			licenseDetailsInput.setText("");
			phoneInput.setText("");
			removeAllImages();
			// the next claim is an incident of its own
			incidentId = System.currentTimeMillis();
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// Confirm Dialog listener
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onConfirmDialogClosed(String tag, boolean wasPositiveClicked)
	{
		// A no, or any other dialog tag, leaves the client disconnected, so the claim is saved
		// with 0, 0.
		if (wasPositiveClicked)
		{
			if (tag.equals(TAG_CONFIRM_LOCATION))
			{
				googleApiClient.connect();
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// Connection change listener
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		// A failed connection is only logged, and lastLocation keeps its previous value.
		ExternalLogger.d(getActivity(), getClass().getSimpleName(), "Fused Locations onConnectionFailed");
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		// Only one last-known fix is read, and no updates are requested. getLastLocation can
		// return null, which saveIncident treats as no location.
		lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
		ExternalLogger.d(getActivity(), "location updated");
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// BroadcastReceivers
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	private BroadcastReceiver	incidentReceiver	= new BroadcastReceiver()
														{
															@Override
															public void onReceive(Context context, Intent intent)
															{
																// Broadcasts for other incidents, or with no
																// incident_id (which reads as -1), are ignored. The
																// progress circle is hidden even while paused.
																if (intent != null && intent.getLongExtra("incident_id", -1) == incidentId) {
																	Utils.showProgressCircle(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), false, null, -1);
																	// The action is one of the two registered in
																	// onResume, so only these two branches can match.
																	if (intent.getAction().equals("incident_processing_incident_failed"))
																	{
																		if (!paused)
																		{
																			showIncidentError(intent.getStringExtra("incident_error_message"));
																		}
																	}
																	else if (intent.getAction().equals("incident_processing_incident_sent"))
																	{
																		if (!paused) {
																			showSuccessDialog();
																		}
																	}
																}
															}
														};

	/**
	 * Returns true for text Integer.parseInt accepts, such as "12" or "-3". Returns false for "",
	 * "3.0" or "99999999999", which is out of int range.
	 */
	public static boolean isInteger(String str)
	{
		boolean isInteger = false;
		try
		{
			Integer.parseInt(str);
			isInteger = true;
		}
		catch (NumberFormatException e)
		{
		}
		return isInteger;
	}
}
