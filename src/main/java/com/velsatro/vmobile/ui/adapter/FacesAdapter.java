/*
 * Lists Face entries as recycled rows with a round profile photo, name, description and academic
 * code. getView inflates faces_list_item once per row view and caches its child views in a
 * ViewHolderFace stored as the tag. configureViewHolder then rebinds the row from
 * faces.get(position) on every call.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.faces.Face;

import java.util.List;

public class FacesAdapter extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    private List<Face> faces;

    public FacesAdapter(Context context, List<Face> faces, UserCredentials credentials,  UserContext userContext){
        this.context = context;
        inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.faces = faces;
    }


    @Override
    public int getCount() {
        return faces.size();
    }

    @Override
    public Object getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return faces.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderFace holder;
        // On first use the holder is created and tagged; on reuse it is read back.
        if(convertView == null) {
            holder = new ViewHolderFace();
            convertView=inflater.inflate(R.layout.faces_list_item, parent, false);
            convertView.setTag(holder);
            initViewHolder(convertView, holder);
        }else{
            holder = (ViewHolderFace)convertView.getTag();
        }

        Face face = faces.get(position);
        configureViewHolder(face, holder, position);

        return convertView;
    }


    protected void initViewHolder(View convertView, ViewHolderFace holder) {
        holder.userPhoto = (CircularImageView) convertView.findViewById(R.id.faces_list_item_user_photo);
        holder.userName = (TextView) convertView.findViewById(R.id.faces_list_item_user_name);
        holder.userInfo = (TextView) convertView.findViewById(R.id.faces_list_item_user_desc);
        holder.userRA = (TextView) convertView.findViewById(R.id.faces_list_item_user_ra);
    }

    protected void configureViewHolder(Face face, final ViewHolderFace holder, int position){

        // Picasso loads the photo at low priority with blank_profile as the placeholder and error
        // image. Binding a new target cancels the previous request, so a recycled row shows the
        // placeholder rather than the earlier person's photo while loading.
        Picasso.with(context).load(face.getUserPhoto()).placeholder(R.drawable.blank_profile).error(R.drawable.blank_profile).priority(Picasso.Priority.LOW).into(holder.userPhoto);

        holder.userName.setText(face.getUserName());
        holder.userInfo.setText(face.getUserInfo());
        // Prefixes the academic code with 'RA ', so code 12345 shows as 'RA 12345'.
        holder.userRA.setText(String.format("RA %s", face.getAcademicCode()));

    }


    private class ViewHolderFace{
        private CircularImageView userPhoto;
        private TextView userName;
        private TextView userInfo;
        private TextView userRA;
    }
}
