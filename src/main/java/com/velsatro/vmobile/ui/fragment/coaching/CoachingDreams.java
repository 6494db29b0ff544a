/*
 * Shows a dream board: a text, a video thumbnail that opens the first video on tap, a horizontal
 * row of photo slots, and editable board name and description fields. onStart reads credentials
 * and context from the Home activity and fetches the board with GetCoachingMyDreamsTask into the
 * static response. The fetch callback fills the views and builds the adapter. Tapping a slot opens
 * a popup. Filled slots can be viewed or deleted with DeletePhotoDreamTask. Empty slots record
 * rowIndex and ask for a photo, which the overridden handleCrop then uploads into that slot.
 * Leaving a text field, or pressing next or done, sends both texts with SetDreamTextTask.
 */
package com.velsatro.vmobile.ui.fragment.coaching;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.coaching.DeletePhotoDreamTask;
import com.velsatro.vmobile.api.task.coaching.GetCoachingMyDreamsTask;
import com.velsatro.vmobile.api.task.coaching.SetDreamTextTask;
import com.velsatro.vmobile.api.task.coaching.UploadDreamPhotoTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.CoachMyDreamsResponse;
import com.velsatro.vmobile.api.to.coaching.CoachingResponse;
import com.velsatro.vmobile.api.to.coaching.CoanchingDreamTextRequest;
import com.velsatro.vmobile.api.to.coaching.Photos;
import com.velsatro.vmobile.api.to.coaching.Videos;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.ImageViewer;
import com.velsatro.vmobile.ui.adapter.coaching.CoachingDreamsAdapter;
import com.velsatro.vmobile.ui.widget.CustomEditText;
import com.velsatro.vmobile.util.FileUtils;
import com.velsatro.vmobile.util.MediaUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Observable;

public class CoachingDreams extends CoachingBase
{
	public interface CoachingDreamsListener
	{

	}

	/**
	 * Static, so it outlives this fragment's view and is shared by every instance. onStart fetches
	 * while it is null or this instance has no adapter yet, and only newInstance sets it back to null.
	 */
	private static CoachMyDreamsResponse coachMyDreamsResponse = null;
	public CoachingDreamsListener listener;
	private ExpandableTextView txtDreams;
	private CoachingDreamsAdapter adapter;

	private RecyclerView gridView;
	private CustomEditText editTextBoardName, editTextBoardDesc;

	/**
	 * Built through Fragment.instantiate with an empty bundle, so the listener is set on the new
	 * object rather than carried in its arguments. Clearing the static response makes the next
	 * onStart of any instance fetch again.
	 */
	public static CoachingDreams newInstance(Context context, CoachingDreamsListener listener)
	{
		Bundle bundle = new Bundle();
		CoachingDreams coaching = (CoachingDreams)Fragment.instantiate(context, CoachingDreams.class.getName(), bundle);
		coaching.listener = listener;
		coachMyDreamsResponse = null;
		return coaching;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.coaching_option_dreams, container, false);

		this.txtDreams = (ExpandableTextView)view.findViewById(R.id.my_dreams_text);
		this.imgVideoThumb = (ImageView)view.findViewById(R.id.coaching_video_thumb);
		this.imgPlayIcon = (ImageView)view.findViewById(R.id.coaching_button_play);

		this.imgPlayIcon.setColorFilter(getActivity().getResources().getColor(R.color.score_background_color));

		this.mainContainnerView = (ViewGroup)view.findViewById(R.id.my_dreams_main_containner);
		// Hidden until a successful response fills it. The video container below copies this
		// visibility, so both stay hidden until onStart shows the main container.
		this.mainContainnerView.setVisibility(View.INVISIBLE);
		this.spinKitView = (AVLoadingIndicatorView)view.findViewById(R.id.spin_kit);

		this.spinKitView.hide();

		this.videoContainnerView = (ViewGroup)view.findViewById(R.id.coaching_video_containner);
		this.imgPlayIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Plays only the first video, and only when the response, its video list, the
				// first entry and its URL are all present. Otherwise the tap does nothing.
				if (coachMyDreamsResponse != null) {
					if (coachMyDreamsResponse.getVideos() != null) {
						if (coachMyDreamsResponse.getVideos().size() > 0) {
							Videos video = coachMyDreamsResponse.getVideos().get(0);
							if (video != null) {
								if (video.getUrl() != null) {
									openVimeoVideo(video.getUrl());
								}
							}
						}
					}
				}
			}
		});

		this.textVideoPlay = (TextView)view.findViewById(R.id.coaching_video_title);
		// Title taps are routed through the play icon, so both go through the same checks.
		this.textVideoPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imgPlayIcon.performClick();
			}
		});

		this.videoContainnerView.setVisibility(this.mainContainnerView.getVisibility());

		this.gridView = (RecyclerView)view.findViewById(R.id.coaching_photos_list);

		this.gridView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));

		this.editTextBoardName = (CustomEditText)view.findViewById(R.id.coaching_option_dream_board_name);
		// Both fields share one focus listener and one editor listener, and each of those sends
		// the name and description together.
		this.editTextBoardName.setOnFocusChangeListener(this.focusChangeListener);
		this.editTextBoardName.setOnEditorActionListener(this.editorActionListener);
		this.editTextBoardDesc = (CustomEditText)view.findViewById(R.id.coaching_option_dream_board_desc);
		this.editTextBoardDesc.setOnFocusChangeListener(this.focusChangeListener);
		this.editTextBoardDesc.setOnEditorActionListener(this.editorActionListener);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void onStart() {
		super.onStart();

		// Casts the host to Home, so attaching this fragment to any other activity throws
		// ClassCastException here.
		this.educationalContext = ((Home)getActivity()).getCurrentContext();
		this.credentials = ((Home)getActivity()).getCredentials();

		// Fetches when nothing is cached or this instance has not built its adapter yet. Otherwise
		// the else branch reuses the data and the adapter built on the first load.
		if (coachMyDreamsResponse == null || adapter == null) {
			spinKitView.show();
			// The callback runs when the task delivers its result, after getMyDreamsData has
			// stored any non-null response.
			getMyDreamsData(credentials, educationalContext, true, new Runnable() {
				@Override
				public void run() {
					spinKitView.hide();
					// Stops once the fragment is detached, because every later step needs the
					// activity.
					if (getActivity() == null) return;
					if (coachMyDreamsResponse != null) {
						// No response shows nothing. A response with success false shows its error
						// instead of the board.
						if (coachMyDreamsResponse.getSuccess()) {
							if (coachMyDreamsResponse.getVideos() != null) {
								if (coachMyDreamsResponse.getVideos().size() > 0) {
									Videos video = coachMyDreamsResponse.getVideos().get(0);
									Picasso.with(getActivity())
											.load(video.getVideoThumb())
											.placeholder(R.drawable.video_icon)
											.error(R.drawable.video_icon)
											.into(imgVideoThumb);
								}
							}
							mainContainnerView.setVisibility(View.VISIBLE);
							txtDreams.setText(coachMyDreamsResponse.getText());
							videoContainnerView.setVisibility(mainContainnerView.getVisibility());

							editTextBoardName.setText(coachMyDreamsResponse.getBoardName());
							editTextBoardDesc.setText(coachMyDreamsResponse.getBoardDescription());
							
							// Built only on a successful load. Later slot changes edit
							// coachMyDreamsResponse.getPhotos() and then call notifyDataSetChanged
							// on this adapter.
							adapter = new CoachingDreamsAdapter(getActivity(), coachMyDreamsResponse.getPhotos());
							gridView.setAdapter(adapter);
							adapter.setOnItemClickListener(new CoachingDreamsAdapter.OnItemClickListener() {
								@Override
								public void onItemClick(final Photos photo, final View v, final int position) {
									// A slot with a photo URL gets the view and delete menu. A
									// slot without one gets a menu whose only handled item is
									// adding a photo.
									if (photo.getPhotoUrl() != null) {
										PopupMenu popup = new PopupMenu(getActivity(), v);
										popup.getMenuInflater().inflate(R.menu.coaching_dreams_popup_edit_item, popup.getMenu());
										popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
											@Override
											public boolean onMenuItemClick(MenuItem item) {

												if (item.getItemId() == R.id.item_delete) {
													((ActivityBase) getActivity())
															.showConfirmation(getString(R.string.app_name),
																	"Confirma a exclusão desta foto ?",
																	getActivity().getString(R.string.ok),
																	new Runnable() {
																		@Override
																		public void run() {
																			DeletePhotoDreamTask task = new DeletePhotoDreamTask(new TaskResult() {
																				@Override
																				public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
																					// On success the tapped view shows the empty-slot
																					// image. Both URLs of the slot at the same position
																					// are cleared, so the adapter redraws it as empty.
																					if (taskResponse.getTo() != null && ((CoachingResponse)taskResponse.getTo()).getSuccess()) {
																						((ImageView)v).setImageResource(R.drawable.no_photo_icon);
																						Photos photo = coachMyDreamsResponse.getPhotos().get(position);
																						photo.setPhotoUrl(null);
																						photo.setOriginalPhotoUrl(null);
																						adapter.notifyDataSetChanged();
																					}
																					else {
																						// Only a response that reports failure shows a
																						// message. A null response leaves the slot unchanged
																						// and says nothing.
																						if (taskResponse.getTo() != null && !((CoachingResponse)taskResponse.getTo()).getSuccess()) {
																							((ActivityBase)getActivity())
																									.showInformation(
																											getString(R.string.app_name),
																											((CoachingResponse)taskResponse.getTo()).getError(),
																											getActivity().getString(R.string.ok),
																											null);
																						}
																					}
																				}
																			});
																			// Deletes by the photo id of the tapped item, sent
																			// after the credentials and context strings.
																			task.execute(new String[] {credentials.toString(), educationalContext.toString(), photo.getPhotoId()});
																		}
																	},
																	getActivity().getString(R.string.cancel), null);
												}

												if (item.getItemId() == R.id.item_view) {
													Intent intent = new Intent(getContext(), ImageViewer.class);
													intent.putExtra(Constant.ItentParams.IMAGE_URL, photo.getPhotoUrl());
													getContext().startActivity(intent);
												}
												return true;
											}
										});
										popup.show();
									}
									else {
										PopupMenu popup = new PopupMenu(getActivity(), v);
										popup.getMenuInflater().inflate(R.menu.coaching_dreams_popup_item, popup.getMenu());
										popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
											@Override
											public boolean onMenuItemClick(MenuItem item) {
												if (item.getItemId() == R.id.item_new) {
													// Records the slot that the next cropped image
													// fills. handleCrop reads it and the upload result
													// clears it.
													rowIndex = position;
													askUserAPhotoAndMayUploadIt();
												}
												return true;
											}
										});
										popup.show();
									}
								}
							});
						} else {
							showDialogError(coachMyDreamsResponse.getError(), null);
						}
					}
				}
			});
		}
		else {
			// Reached when both the shared response and this adapter exist. The earlier load is
			// reused without a network call and the adapter is reattached to the current list
			// view.
			if (coachMyDreamsResponse.getVideos() != null) {
				if (coachMyDreamsResponse.getVideos().size() > 0) {
					Videos video = coachMyDreamsResponse.getVideos().get(0);
					Picasso.with(getActivity())
							.load(video.getVideoThumb())
							.placeholder(R.drawable.video_icon)
							.error(R.drawable.video_icon)
							.into(imgVideoThumb);
				}
			}
			mainContainnerView.setVisibility(View.VISIBLE);
			txtDreams.setText(coachMyDreamsResponse.getText());
			gridView.setAdapter(adapter);
			videoContainnerView.setVisibility(mainContainnerView.getVisibility());
		}
	}

	@Override
	public void update(Observable observable, Object data) {

	}

	/**
	 * Stores the result in the static field only when it is non-null, so a failed fetch keeps any
	 * previous value. The finally block runs completeCallback even if the cast throws, so the
	 * caller always gets to hide its spinner. The progress flag is not read here.
	 */
	private void getMyDreamsData(final UserCredentials credentials, ContextResponse.EducationalContext context, boolean showProgressDialog, final Runnable completeCallback)
	{
		GetCoachingMyDreamsTask task = new GetCoachingMyDreamsTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
				try {
					if (taskResponse.getTo() != null) {
						coachMyDreamsResponse = (CoachMyDreamsResponse) taskResponse.getTo();
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
				finally {
					if (completeCallback != null) {
						completeCallback.run();
					}
				}
			}
		});
		// The task takes the credentials and context as strings, in that order.
		task.execute(new String[]{credentials.toString(), context.toString()});
	}

	/**
	 * Shows the cropped file in its slot right away, then uploads it. The slot is replaced by the
	 * server's photo only if a response comes back. Otherwise the slot is emptied again.
	 */
	@Override
	protected void handleCrop()
	{
		// Captured now so the upload result lands in the slot picked for this crop, even if
		// rowIndex changes while the upload runs.
		final int slotIndex = this.rowIndex;
		Photos photo = null;
		try {
			photo = coachMyDreamsResponse.getPhotos().get(this.rowIndex);
			// The slot briefly points at the local crop URI. Invalidating Picasso's cache for that
			// URI makes the adapter load the new file rather than an earlier crop saved at the
			// same URI.
			photo.setPhotoUrl(getCropUri().toString());
			Picasso.with(getContext()).invalidate(getCropUri());

			this.adapter.notifyDataSetChanged();

			String realPath = FileUtils.getPath(getActivity(), getCropUri());
			// Decodes the cropped file and passes the bitmap to MediaUtils.saveBitmap with the
			// same path, before that path is handed to the upload task.
			Bitmap photoBitmap = BitmapFactory.decodeFile(realPath);
			MediaUtils.saveBitmap(photoBitmap, realPath);

			UploadDreamPhotoTask photoTask = new UploadDreamPhotoTask(new TaskResult()
			{
				@Override
				public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
					try {
						Photos photo = coachMyDreamsResponse.getPhotos().get(slotIndex);
						// Drops the cached image of the slot's previous original URL before the
						// slot is replaced or emptied.
						Picasso.with(getContext()).invalidate(photo.getOriginalPhotoUrl());

						if (taskResponse.getTo() != null) {
							Photos response = (Photos) taskResponse.getTo();
							// Replace the uploaded slot with the server's photo
							coachMyDreamsResponse.getPhotos().remove(slotIndex);
							coachMyDreamsResponse.getPhotos().add(slotIndex, response);

							// Resets rowIndex only if it still names this slot, so a newer pick
							// for another slot is kept.
							if (rowIndex == slotIndex) rowIndex = -1;
							adapter.notifyDataSetChanged();
						} else {
							// With no response the slot drops the local URI and shows as empty
							// again.
							photo.setPhotoUrl(null);
							adapter.notifyDataSetChanged();
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			});
			photoTask.execute(new String[] {credentials.toString(), educationalContext.toString(), realPath });
		}
		catch(Exception ex) {
			// Any failure while preparing the upload lands here, such as a null response or
			// rowIndex -1 causing an out-of-range get. The slot is reset if it was found, and an
			// error dialog is shown.
			ex.printStackTrace();
			if (photo != null && adapter != null) {
				photo.setPhotoUrl(null);
				adapter.notifyDataSetChanged();
			}
			showDialogError("Não foi possível enviar a foto.", null);
		}
	}

	/**
	 * Always sends both texts in one request, with textRequest.toString() as the third task
	 * argument. Only a response with success false shows a message. A null response is ignored.
	 */
	private void updateDreamTexts(String boardName, String boardDesc) {
		CoanchingDreamTextRequest textRequest = new CoanchingDreamTextRequest();
		textRequest.setBoardName(boardName);
		textRequest.setBoardDescription(boardDesc);

		SetDreamTextTask task = new SetDreamTextTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
				try {
					if (taskResponse.getTo() != null) {
						CoachingResponse coachingResponse = (CoachingResponse) taskResponse.getTo();
						if (!coachingResponse.getSuccess()) {
							((ActivityBase) getActivity())
									.showInformation(
											getActivity().getString(R.string.app_name),
											coachingResponse.getError(),
											getActivity().getString(R.string.ok),
											null);
						}
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		task.execute(new String[] {credentials.toString(), educationalContext.toString(), textRequest.toString()});
	}

	/**
	 * Saves when a field loses focus. On any focus change the cursor moves to the end of the text,
	 * and this is skipped when the field is empty.
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				updateDreamTexts(editTextBoardName.getText().toString(), editTextBoardDesc.getText().toString());
			}
			EditText edit = (EditText) v;
			int posCursor = edit.getText().length();
			if (posCursor > 0) {
				edit.setSelection(posCursor);
			}
		}
	};

	/**
	 * Saves on next or done. Returning false leaves the framework's default handling of the action
	 * in place.
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
				updateDreamTexts(editTextBoardName.getText().toString(), editTextBoardDesc.getText().toString());
			}
			return false;
		}
	};

}
