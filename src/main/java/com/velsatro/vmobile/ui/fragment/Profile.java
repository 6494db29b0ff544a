/*
 * Shows the signed-in user's profile in a list and lets the user replace the profile photo.
 * onCreateView reads the credentials and current educational context from the hosting Home
 * activity and runs GetProfileInfoTask. Its callback builds a ProfileAdapter from the profile plus
 * one settings entry, and swipe-to-refresh repeats that fetch. The adapter's photo button opens a
 * camera or gallery chooser, and the chosen image goes through a crop activity into a cache file.
 * That file is shown at once and then sent with UploadProfilePhotoTask. handleCrop reads
 * profileInfoResponse, which only a completed fetch sets.
 */
package com.velsatro.vmobile.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.profile.GetProfileInfoTask;
import com.velsatro.vmobile.api.task.profile.UploadProfilePhotoTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.profile.ProfileConfig;
import com.velsatro.vmobile.api.to.profile.ProfileInfo;
import com.velsatro.vmobile.api.to.profile.ProfileInfoResponse;
import com.velsatro.vmobile.api.to.profile.ProfileUploadResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.ProfileAdapter;
import com.velsatro.vmobile.util.FileUtils;
import com.velsatro.vmobile.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

public class Profile extends FragmentBase implements AdapterView.OnItemClickListener {

	/**
	 * Callback to the host, fired when the list row at position 1 is tapped.
	 */
	public interface ProfileListener {
		void onSelectConfig();
	}
	
	/**
	 * Bundle key for the header title, read back in onCreateView.
	 */
	public static final String PARAM_PROFILE_HEADER_TITLE="PARAM_PROFILE_HEADER_TITLE";
	private ListView listView;
	private ProfileAdapter adapter;
	private TextView navbarTitle;
	private ProfileInfoResponse profileInfoResponse;
	/**
	 * The single settings entry handed to every ProfileAdapter this fragment builds; its fields
	 * are filled in onCreateView.
	 */
	final ProfileConfig option = new ProfileConfig();
	/**
	 * Set by each profile fetch and replaced by handleCrop so the list shows the cropped photo
	 * before the upload finishes.
	 */
	ProfileInfo profileInfo=null;
    private UserCredentials credentials;
    private UserContext userContext;
    private ContextResponse.EducationalContext educationalContext;
    private ProfileListener listener;
    /**
     * Request codes that onActivityResult uses to tell the picker results apart; they must differ
     * from each other and from CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private final int CAMERA_PIC_REQUEST = 5000;
    private final int SELECT_PHOTO = 100;
    /**
     * Photo URL from the last fetch, kept so Picasso's cached copy can be evicted after an upload.
     */
    String photoRemotePath;
    
    /**
     * The camera writes to this name, and onActivityResult rebuilds the same name to find the
     * shot, so both sides must keep matching.
     */
    private String getGetCameraPhotoFilemame(){
    	return getResources().getString(R.string.bundle_id)+"_camera_photo.jpg";
    }
    
    /**
     * Always the same name, so each crop overwrites the previous one in the cache directory.
     */
    private String getGetCameraCropPhotoFilemame(){
    	return getResources().getString(R.string.bundle_id)+"_camera_crop_photo.jpg";
    }
    
    /**
     * Item index 0 is the camera and 1 is the gallery; both results come back through
     * onActivityResult with their own request code.
     */
    void askUserAPhotoAndMayUploadIt(){
    	AlertDialog.Builder getImageFrom = new AlertDialog.Builder(getActivity());
    	getImageFrom.setTitle("Escolher nova foto");
    	final CharSequence[] opsChars = {"Câmera", "Galeria"};
    	getImageFrom.setItems(opsChars, new DialogInterface.OnClickListener() {

    	        @Override
    	        public void onClick(DialogInterface dialog, int which) {
    	            if (which == 0) {
    	            	Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    	            		// With EXTRA_OUTPUT the camera writes the full image to this URI, so
    	            		// the result intent need not carry the data.
    	            		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoFileUri(getGetCameraPhotoFilemame()));
    	            		startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
	
    	            } else if (which == 1) {
    	            	Intent intent = new Intent();
    	            	intent.setType("image/*");
    	            	intent.setAction(Intent.ACTION_GET_CONTENT);
    	           		startActivityForResult(Intent.createChooser(intent,"Escolha da galeria"),SELECT_PHOTO);
    	           	}

    	            dialog.dismiss();
    	        }

    	    });

		final AlertDialog dlg =	getImageFrom.create();
		dlg.show();
	}
	
	 /**
	  * Targets the shared public Pictures directory; if the directory can't be created it only
	  * logs and still returns the file path.
	  */
	 public File getCameraFile(String fileName) {
		// Get storage directory for photos
		File mediaStorageDir = Environment
		.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
		    Log.e("vmobile", "failed to create directory");
		}
		
		// Return the file target for the photo based on filename
		return new File(mediaStorageDir.getAbsolutePath(), fileName);
	}
	
	
	public Uri getPhotoFileUri(String fileName) {
		File file = getCameraFile(fileName);
		
		if (null==file)
			return null;
 
		return FileUtils.getUriFromFile(getActivity(), file);
	}
	
	/**
	 * Both the gallery and the camera results lead to beginCrop, and the crop result leads to
	 * handleCrop; results that are not OK, such as a cancel, do nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
	   switch(requestCode) { 

	    case SELECT_PHOTO:
	        if(resultCode == Activity.RESULT_OK){
	            Uri selectedImageUri = dataIntent.getData();
	            
	            beginCrop(selectedImageUri);
	           	            
	        }
	    break;
	    case CAMERA_PIC_REQUEST:
		    if (resultCode == Activity.RESULT_OK){
	    		
	    		// The camera result intent may carry no data, so the same file URI given as
	    		// EXTRA_OUTPUT is rebuilt here.
	    		beginCrop(getPhotoFileUri(getGetCameraPhotoFilemame()));
		   }

	    break;
	    case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
            // Read before the result code is checked, but used only for its error in the failure
            // branch.
            CropImage.ActivityResult result = CropImage.getActivityResult(dataIntent);
            if (resultCode == Activity.RESULT_OK) {
                // handleCrop reads getCropUri(), which names the cropped file because beginCrop
                // set it as the output.
                handleCrop();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
				Exception error = result.getError();
                error.printStackTrace();
            }
	    break;
	}
	    
	 }

	 /**
	  * Sends the crop to the fixed cache file and limits the result to 800 by 800 pixels. Passing
	  * this fragment routes the crop result back to this fragment's onActivityResult.
	  */
	 private void beginCrop(Uri source) {
		    Uri outputUri = getCropUri();
		    CropImage.ActivityBuilder activityBuilder = CropImage.activity(source);
		    activityBuilder.setOutputUri(outputUri);
		    activityBuilder.setMaxCropResultSize(800, 800);
		    activityBuilder.start(getContext(), this);
	}
	 
	/**
	 * First shows the crop locally by pointing the profile's photo at the cache file URI. It then
	 * decodes that file, writes it back to the same path through MediaUtils.saveBitmap, and
	 * uploads it. The cancelable progress dialog cancels the upload and backs out through Home.
	 * Any exception along the way is only printed.
	 */
	private void handleCrop() {
			try{
		    ProfileInfo info = profileInfoResponse.getProfile();
		    info.setUserPhoto(getCropUri().toString());
		    profileInfo=info;
		    
		    // The cache file keeps one URI across crops, so without this Picasso could keep
		    // showing the previous image from memory.
		    Picasso.with(this.getContext()).invalidate(getCropUri());
		    adapter.notifyDataSetChanged();
		    
	    	String realPath = FileUtils.getPath(getActivity(),getCropUri());
	    	
	    	Bitmap photoBitmap = BitmapFactory.decodeFile(realPath);
	    	
	    	MediaUtils.saveBitmap(photoBitmap, realPath);

		    final UploadProfilePhotoTask upTask = new UploadProfilePhotoTask(
		    		new TaskResult(){

						@Override
						public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
							try{
							// Runs first on every result, whether or not the upload succeeded.
							finishFragment();
							
							// Evicts the old remote photo so the next fetch downloads the new one
							// instead of reusing the cached bitmap.
							Picasso.with(getContext()).invalidate(photoRemotePath);
							
							if (taskResponse.getTo() != null){
								ProfileUploadResponse response = (ProfileUploadResponse)taskResponse.getTo();
								
								// A response that reports failure shows the server's error text in
								// a dialog. A missing response shows a toast and refetches the
								// profile without a dialog, so the list is rebuilt from server
								// data.
								if (!response.getSuccess()){
									((ActivityBase)getActivity()).showInformation(getString(R.string.app_name),
												response.getError(),
												getString(R.string.ok), null);
								}

							} else {
								Toast.makeText(getActivity(), "Não foi possível enviar a foto.",
										Toast.LENGTH_LONG).show();
								getProfile(credentials, educationalContext, false, null);
							}
							}catch(Exception e){
								e.printStackTrace();
							}
						}

			    });
		    // Arguments are passed by position as strings: credentials, context, then the file
		    // path.
		    upTask.execute(new String[]{credentials.toString(), educationalContext.toString(),realPath});
		    
		    ((ActivityBase) getActivity()).showProgressDialog(
					getString(R.string.app_name), getString(R.string.wait),
					new DialogInterface.OnCancelListener() {
		
						@Override
						public void onCancel(DialogInterface dialog) {
							upTask.cancel(true);
							((Home)getActivity()).onBackPressed();
							
						}
					});
		    }
			catch (Exception e){
				e.printStackTrace();
			}
	}

	private Uri getCropUri()
	{
			File cacheDir = new File(getActivity().getCacheDir(), getGetCameraCropPhotoFilemame());
	        
	        return Uri.fromFile(cacheDir);
	}
	 
	/**
	 * The title travels in the arguments bundle, while the listener is set only on this instance's
	 * field.
	 */
	public static Fragment newInstance(Context context, String title, ProfileListener listener) {
		
		Bundle params = new Bundle();
		
		params.putString(PARAM_PROFILE_HEADER_TITLE, title);
		
		Profile profile=(Profile) Fragment.instantiate(context, Profile.class.getName(), params);
		
		profile.listener=listener;
		
		return profile;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profile_info, container, false);
		
		// The host must be Home; any other activity fails this cast.
		this.credentials=((Home)getActivity()).getCredentials();
		this.educationalContext=((Home)getActivity()).getCurrentContext();
		this.userContext = new UserContext(this.educationalContext);
		this.listView = (ListView) view.findViewById(R.id.profile_info_list);
		this.listView.setOnItemClickListener(this);
		
		this.navbarTitle = (TextView) view.findViewById(R.id.profile_nav_bar_title);
		// Assumes the title argument is present, as newInstance always puts it.
		String navTitle = this.getArguments().getString(PARAM_PROFILE_HEADER_TITLE);
		this.navbarTitle.setText(navTitle.toUpperCase());
		

		
		option.setMenuIcon("ico_configuracao");
		option.setMenuId("1");
		option.setMenuName("Configurações");
		
		//invoke get profile info
		getProfile(this.credentials, this.educationalContext, (adapter==null), new Runnable() {
			
			@Override
			public void run() {
				
			}
		});
		
		swipeContainer = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeContainer);
		swipeContainer
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A pull to refresh reloads without a dialog, because the swipe spinner
						// already shows progress.
						getProfile(credentials, educationalContext,
								false, null);
					}
				});
		swipeContainer
				.setColorSchemeResources(
						R.color.default_navbar_color,
						R.color.background_color);
		

		return view;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		 
	}
	
	@Override
	public void onBackPressed(){
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Only position 1 reaches the listener; taps on other rows are ignored.
		if (pos==1){
			this.listener.onSelectConfig();
		}
	}
	
	/**
	 * With progress, the task start is posted to the activity's handler after
	 * DefaulOperationDelay. It is stored in service so the dialog's cancel listener can cancel it
	 * and back out through Home. Without progress, the task starts at once.
	 */
	private void getProfile(final UserCredentials credentials,
			final ContextResponse.EducationalContext context,
			boolean showProgress, final Runnable completeCallback) {
		if (showProgress) {
			((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
	
				@Override
				public void run() {
	
					service = getProfileInfoTask(credentials, context,
							completeCallback);
					((ActivityBase) getActivity()).showProgressDialog(
							getString(R.string.app_name), getString(R.string.wait),
							new DialogInterface.OnCancelListener() {
	
								@Override
								public void onCancel(DialogInterface dialog) {
									service.cancel(true);
									((Home)getActivity()).onBackPressed();
								}
							});
				}
	
			}, DefaulOperationDelay());
		} else {
			getProfileInfoTask(credentials, context, completeCallback);
		}
	}
	
	/**
	 * Every result ends the same way: the adapter is rebuilt and set on the list, and then
	 * completeCallback runs. On a missing response only a toast is added, and the adapter is still
	 * built from the previous profileInfo, which may be null.
	 */
	private AsyncTask<?, ?, ?> getProfileInfoTask(final UserCredentials credentials,
			final ContextResponse.EducationalContext context, final Runnable completeCallback) {

		return new GetProfileInfoTask(new TaskResult() {

			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task,
					TaskResponse taskResponse) {
				try {

					finishFragment();
					if (taskResponse.getTo() != null) {

						profileInfoResponse = (ProfileInfoResponse) taskResponse
								.getTo();
						profileInfo = ((ProfileInfoResponse) taskResponse
								.getTo()).getProfile();
						
						// Remembered so handleCrop's upload callback can evict this URL from
						// Picasso.
						photoRemotePath=profileInfo.getUserPhoto();

					} else {
						showProfileInfoTaskError();
					}

					adapter = new ProfileAdapter(getActivity(), profileInfo,
							new ArrayList<ProfileConfig>() {{
					        	add(option);
					        }}, getProfileListener());

					listView.setAdapter(adapter);
					

					
					if (completeCallback != null) {
						completeCallback.run();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(
				new String[] { credentials.toString(), context.toString() });
	}
	
	/**
	 * Links the adapter's photo button to the camera or gallery chooser.
	 */
	private ProfileAdapter.ProfileAdapterListener getProfileListener(){
		return new ProfileAdapter.ProfileAdapterListener() {
			
			@Override
			public void onSelectButtonPhoto() {
				askUserAPhotoAndMayUploadIt();
			}
		};
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	private void showProfileInfoTaskError() {
		Toast.makeText(getActivity(), "Não foi possível obter os dados do perfil.",
				Toast.LENGTH_LONG).show();
	}

}
