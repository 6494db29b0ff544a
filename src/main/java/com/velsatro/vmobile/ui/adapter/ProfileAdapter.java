/*
 * Feeds a list with one profile header row followed by one row per configuration option. Position
 * 0 always maps to the selected profile and position n maps to option n-1, so the count is the
 * option count plus one. Two row layouts are used, each with its own holder kept in the view tag.
 * getView picks the branch by position, builds or reuses the holder, then binds data. The header's
 * photo button reports clicks through the listener given to the constructor, while option rows
 * resolve their icon by drawable name at runtime.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.profile.ProfileConfig;
import com.velsatro.vmobile.api.to.profile.ProfileInfo;

import java.util.List;

public class ProfileAdapter extends BaseAdapter {

	protected Context context;
	protected ProfileAdapterListener listener;
	protected LayoutInflater inflater;
	private ProfileInfo selectedProfile;
	private List<ProfileConfig> configOptions;


	public ProfileAdapter(Context context, ProfileInfo profile,List<ProfileConfig> config,ProfileAdapterListener listener) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.selectedProfile = profile;
		this.configOptions = config;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// One extra slot holds the header; with no option list only the header row is shown.
		return (configOptions != null) ? configOptions.size()+1 : 1 ;
	}

	@Override
	public Object getItem(int position) {
		// Offsets by one so option rows index the list from 0. With a null option list the count
		// is 1, so only position 0 is asked for.
		return (position == 0) ? selectedProfile : (configOptions != null) ? configOptions.get(position-1) : selectedProfile ;
	}

	@Override
	public long getItemId(int position) {
		// Ids come from object hash codes; a missing profile gets 0.
		return (position == 0) ? (selectedProfile == null) ? 0 : selectedProfile.hashCode() : configOptions.get(position-1).hashCode() ;
	}

	@Override
	public int getViewTypeCount() {
		// Header and options need separate recycling pools, since getView casts the tag to a
		// holder type chosen by position.
		return (configOptions != null) ? 2 : 1 ; 
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header and 1 is an option, matching getView's branch. The list then hands
		// back only a view of the same layout, so the tag cast holds.
		return (position > 0) ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// The header row is not selectable; only option rows react to item clicks.
		return (position > 0) ? true : false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		//Profile Info
		if(position == 0){

			//View holder
			final ViewHolderProfile holder;

			//First creation
			if(convertView == null) {

				//Create view holder
				holder = new ViewHolderProfile();

				//Inflate layout
				convertView = this.inflater.inflate(R.layout.profile_info_list_item, parent, false);
				// The holder is stored as soon as the view exists, so later reuse reads it back
				// from the tag instead of searching the view tree again.
				convertView.setTag(holder);

				initViewHolderProfile(convertView, holder);

				//Reuse the views
			} else {
				holder = (ViewHolderProfile) convertView.getTag();
			}
			// Binding runs on both fresh and reused views, so every field of a recycled row is
			// rewritten here.
			configureViewHolderProfile(selectedProfile, holder, position);
		}
		//Profile Config - Options
		else{
			//View holder
			final ViewHolderConfigOptions holder;

			//First creation
			if(convertView == null) {

				//Create view holder
				holder = new ViewHolderConfigOptions();

				//Inflate layout
				convertView = this.inflater.inflate(R.layout.profile_config_list_item, parent, false);
				convertView.setTag(holder);

				initViewHolderConfigOption(convertView, holder);

				//Reuse the views
			} else {
				holder = (ViewHolderConfigOptions) convertView.getTag();
			}

			//Current config
			ProfileConfig config = configOptions.get(position-1);
			configureViewHolderConfigOption(config, holder, position);
		}

		return convertView;
	}


	protected void initViewHolderProfile(View convertView, ViewHolderProfile holder) {

		//Configuration the cell here
		holder.userPhoto = (CircularImageView) convertView.findViewById(R.id.profile_info_list_item_user_photo);
		holder.userName = (TextView) convertView.findViewById(R.id.profile_info_list_item_user_name);
		holder.userInfo = (TextView) convertView.findViewById(R.id.profile_info_list_item_user_desc);
		holder.uploadButton = (ImageButton)convertView.findViewById(R.id.profile_info_list_item_button_photo);

	}


	protected void configureViewHolderProfile(ProfileInfo profileInfo, final ViewHolderProfile holder ,int position) {

		//Configuration the cell here
		if(profileInfo == null){
			// With no profile, the placeholder image and empty texts replace whatever a recycled
			// row showed, and the upload button is hidden.
			holder.userPhoto.setImageResource(R.drawable.blank_profile);
			holder.userName.setText("");
			holder.userInfo.setText("");
			holder.uploadButton.setVisibility(View.GONE);
		}else{
			// Picasso loads the photo asynchronously; the blank profile drawable shows while
			// loading and if loading fails.
			Picasso.with(this.context).load(profileInfo.getUserPhoto()).placeholder(R.drawable.blank_profile).error(R.drawable.blank_profile).into(holder.userPhoto);
			holder.userName.setText(profileInfo.getUserName());
			holder.userInfo.setText(profileInfo.getUserInfo());
			// A new listener is set on each bind; it forwards to the adapter listener without
			// passing the row.
			holder.uploadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onSelectButtonPhoto();
				}
			});
		}
	}

	protected static int getImageId(Context context, String imageName) {
		// Looks up the drawable by its name at runtime; Resources.getIdentifier returns 0 when no
		// drawable has that name.
		return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
	}


	protected void initViewHolderConfigOption(View convertView, ViewHolderConfigOptions holder) {

		//Configuration the cell here
		holder.optionIcon = (ImageView)convertView.findViewById(R.id.icon_config);
		holder.optionName = (TextView)convertView.findViewById(R.id.config_name);
	}


	protected void configureViewHolderConfigOption(ProfileConfig config, ViewHolderConfigOptions holder ,int position) {

		//Configuration the cell here
		holder.optionIcon.setImageResource(getImageId(this.context, config.getMenuIcon()));
		// Every option icon is tinted with the same color, whatever the drawable's own colors.
		holder.optionIcon.setColorFilter(this.context.getResources().getColor(R.color.score_step_text_color));
		holder.optionName.setText(config.getMenuName());

	}

	public class ViewHolderProfile{

		//User photo
		public CircularImageView userPhoto;

		//Name
		private TextView userName;

		//Photo upload button
		private ImageButton uploadButton;

		//User info
		private TextView userInfo;

		//Loading bar
		private ProgressBar uploadProgress;
	}

	private class ViewHolderConfigOptions{

		//Config Icon
		private ImageView optionIcon;

		//Config Name
		private TextView optionName;
	}


	/**
	 * Implemented by the list's owner to act when the header's photo button is pressed.
	 */
	public interface ProfileAdapterListener{

		void onSelectButtonPhoto();

	}

}
