/*
 * Lets the user take a photo or pick one from the gallery, then sends it to CropImageActivity and
 * reports the cropped file's path and name to a listener. The listener is the target fragment if
 * one is set, otherwise the host activity, and it is called only if it implements ImageCallback.
 * Request codes link the steps: 1 for camera, 3 for gallery and 2 for crop. The camera file path
 * is kept in the "crop_temp_image_path" preference from the start of the camera step until the
 * crop result.
 */
package com.leo.wifi.ui.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.ui.CropImageActivity;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.utils.ImageUtils;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.StorageUtils;
import com.leo.wifi.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

public class GetImageDialog extends BaseDialogFragment implements View.OnClickListener {
	public static interface ImageCallback {
		public void onImageSelected(String path, String name);
		
		public void onImageCancelled();
		
		public void onImageError();
	}
	private TextView titleText;
	/**
	 * Tells the crop-result step whether a temporary camera file must be deleted.
	 */
	private boolean fromCamera = false;
	public GetImageDialog() {
		// The layout id travels as the "resId" argument so BaseDialogFragment can inflate it; a
		// fragment needs a no-argument constructor for the platform to recreate it.
		Bundle args = new Bundle();
    	args.putInt("resId", R.layout.dialog_get_photo);
    	this.setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment_style);
	}

	public void setTitle(String title) {
		// Takes effect only after initViews has run; earlier calls are ignored.
		if (titleText != null) {
			titleText.setText(title);
		}
	}
		
	@Override
	protected void initViews(View view) {
		titleText = (TextView) view.findViewById(R.id.title_txt);

		view.findViewById(R.id.take_photo_layout).setOnClickListener(this);
		view.findViewById(R.id.pick_up_photo_layout).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.take_photo_layout:
			takePhoto();
			// Set after starting the activity; the flag is read only when the crop result arrives.
			fromCamera = true;
			break;

		case R.id.pick_up_photo_layout:
			pickImageFromGallery();
			fromCamera = false;
			break;
		case R.id.cancel:
			dismissDialog();
			break;
		}
	}

	private void dismissDialog() {
		if (getDialog() != null && getDialog().isShowing()) {
			getDialog().dismiss();
		}
	}
	
	protected void pickImageFromGallery() {
		// Started from the fragment, so the result comes back to this fragment's onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		try {
			// request code 3: gallery
			startActivityForResult(intent, 3);
		} catch (Exception e) {
			ToastUtils.showShortToast(WMApplication.getInstance().getResources().getString(R.string.toast_hospot_set_avatar_fail));
		}
	}

	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes into the file made by createCameraOutputUri, whose path is saved in
		// preferences for the result step.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, createCameraOutputUri());
		try {
			// request code 1: camera
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			ToastUtils.showShortToast(WMApplication.getInstance().getResources().getString(R.string.toast_hospot_set_avatar_fail));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logEntry();	

		Context context = getActivity();

		// Any non-OK result, whether from camera, gallery or crop, reports cancellation and closes
		// the dialog.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1: // camera
				// Read back from the preference written by createCameraOutputUri.
				String path = PreferenceUtils.getPreference(WMApplication.getInstance() , "crop_temp_image_path", "");
				DebugLog.debug("GetImageDialog", "take photo -->>image path:" + path);
				if (path == null || TextUtils.isEmpty(path)) {
					notifyImageError();
				} else {
					// Start crop image.
					
					Uri photoUri = Uri.fromFile(new File(path));
					// The value from readPictureDegree goes to the crop screen along with the file
					// URI.
					startCrop(photoUri, ImageUtils.readPictureDegree(path));
				}

				break;
				
			case 2: // crop
				// Only camera files are temporary; a gallery image file is never deleted here.
				if(fromCamera) {
					String cropTempImagePath = PreferenceUtils.getPreference(WMApplication.getInstance() , "crop_temp_image_path", "");
					StorageUtils.deleteFileInDir(StorageUtils.getCropDir(), cropTempImagePath);
				}
				
				// Cleared after every crop result so a stale camera path is not reused.
				PreferenceUtils.putPreference(WMApplication.getInstance() , "crop_temp_image_path", "");
				
				// With null data no callback fires, but the dialog is still dismissed below.
				if (data != null) {
					String nPath = data.getStringExtra("cropped_image_path");
					String nName = data.getStringExtra("cropped_image_name");
					if (nPath == null || TextUtils.isEmpty(nPath)) {
						notifyImageError();
					} else {
						DebugLog.debug("GetImageDialog", "cropped image -->>path:" + nPath + "___name:" + nName);
						notifyImageSelected(nPath, nName);
					}
				}
				
				dismissDialog();
				break;
				
			case 3: // gallery
				Uri uri = data.getData();
				if (uri != null) {
					// The file path is used only to read the rotation; the crop screen still
					// receives the gallery URI.
					String imgPath = ImageUtils.getPathFromUri(WMApplication.getInstance(), uri);
					if (!TextUtils.isEmpty(imgPath)) {
						startCrop(uri, ImageUtils.readPictureDegree(imgPath));
						DebugLog.logResult();
					} else {
						notifyImageError();
					}
					// Returns without dismissing, so the dialog stays in place to receive the crop
					// result.
					return;
				}
				notifyImageError();
				break;
						
			default:
				break;
			}
		} else {
			notifyImageCancelled();
			dismissDialog();
		}
	}

	private void notifyImageSelected(String path, String name) {
		// A target fragment takes priority over the activity; if the chosen one does not implement
		// ImageCallback, the event is dropped.
		if (getTargetFragment() == null) {
			if (getActivity() instanceof ImageCallback) {
				((ImageCallback) getActivity()).onImageSelected(path, name);
			}
		} else {
			if (getTargetFragment() instanceof ImageCallback) {
				((ImageCallback) getTargetFragment()).onImageSelected(path, name);
			}
		}
	}

	private void notifyImageError() {
		if (getTargetFragment() == null) {
			if (getActivity() instanceof ImageCallback) {
				((ImageCallback) getActivity()).onImageError();
			}
		} else {
			if (getTargetFragment() instanceof ImageCallback) {
				((ImageCallback) getTargetFragment()).onImageError();
			}
		}
	}
	
	private void notifyImageCancelled() {
		if (getTargetFragment() == null) {
			if (getActivity() instanceof ImageCallback) {
				((ImageCallback) getActivity()).onImageCancelled();
			}
		} else {
			if (getTargetFragment() instanceof ImageCallback) {
				((ImageCallback) getTargetFragment()).onImageCancelled();
			}
		}
	}
	
	private void startCrop(Uri uri, int pictureDegree) {
		// A null or empty URI is logged, and the method returns without notifying any callback.
		if (uri == null || TextUtils.isEmpty(uri.toString())) {
			DebugLog.debug("GetImageDialog", "to crop image uri is null");
			return;
		}
		
		Intent intent = new Intent(getActivity(),
				CropImageActivity.class);
		// The URI goes as a string extra and the rotation as a separate int extra.
		intent.putExtra("key_crop_image_uri", uri.toString());
		intent.putExtra("key_crop_image_degree", pictureDegree);
		startActivityForResult(intent, 2);
	}
	
	private Uri createCameraOutputUri() {
		File outputDir = new File(StorageUtils.getCropDir());
		
		DebugLog.debug("GetImageDialog", StorageUtils.getDownloadDir());
		
		// Named from the current time in milliseconds with a .tmp suffix, inside the crop
		// directory.
		File outputFile = new File(outputDir,
				System.currentTimeMillis() + ".tmp");
		if (!outputFile.exists()) {
			try {
				outputFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				// Returns null when the file cannot be created, and then no path is saved.
				return null;
			}
		}
		
		String cametaImagePath = outputFile.getAbsolutePath();
		// Saved so onActivityResult can find the file and the crop step can delete it.
		PreferenceUtils.putPreference(WMApplication.getInstance(), "crop_temp_image_path", cametaImagePath);
		DebugLog.debug("GetImageDialog", "creat image uri--->> path:" + cametaImagePath);
		return Uri.fromFile(outputFile);
	}
}
