/*
 * Lists discipline files in a ListView, one recycled row per DisciplineFile. getView inflates the
 * layout returned by getLayoutToInflate, caches the child views in a ViewHolder stored as the row
 * tag, and calls configureViewHolder for each position. That binding shows the display name, an
 * icon chosen from the file name, and a detail line with size and creation date. The list is held
 * by reference and read on every call, so changes to it show on the next redraw.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class DisciplineFileAdapter extends BaseAdapter {
    private List<ClassDisciplineFileListResponse.DisciplineFile> items;
    private LayoutInflater inflater;

    public DisciplineFileAdapter(Context context, List<ClassDisciplineFileListResponse.DisciplineFile> items){
        this.items = items;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).hashCode();
    }

    /**
     * getView inflates whatever this returns, so an override must supply a layout containing the
     * ids that initViewHolder looks up.
     */
    protected int getLayoutToInflate(){
        return R.layout.discipline_files_list_item;
    }

    protected void initViewHolder(View convertView, ViewHolder holder) {
        holder.description = (TextView) convertView.findViewById(R.id.discipline_files_list_item_txt_description);
        holder.fileTypeIcon = (ImageView) convertView.findViewById(R.id.file_type_icon);
        holder.fileDetail = (TextView) convertView.findViewById(R.id.discipline_files_list_item_txt_detail);
    }

    /**
     * Matches extension fragments anywhere in the lowercased name, not only at its end, and the
     * first check that hits wins. For example, 'slides.pptx' hits '.pp' and 'budget.xlsx' hits
     * '.xl'. 'scan.doc.png' gets the Word icon because '.doc' is tested before the image types. A
     * name with none of the fragments gets the general icon.
     */
    private int getFileNameIcon(String fileName){
        int result;

        if (fileName.toLowerCase().indexOf(".pp")!=-1)
            result = R.drawable.file_type_ppt_icon;
        else if(fileName.toLowerCase().indexOf(".xl")!=-1)
            result = R.drawable.file_type_excel_icon;
        else if(fileName.toLowerCase().indexOf(".doc")!=-1)
            result = R.drawable.file_type_word_icon;
        else if(fileName.toLowerCase().indexOf(".jpg")!=-1 || fileName.toLowerCase().indexOf(".png")!=-1
                || fileName.toLowerCase().indexOf(".gif")!=-1 || fileName.toLowerCase().indexOf(".bmp")!=-1
                || fileName.toLowerCase().indexOf(".jpeg")!=-1)
            result = R.drawable.file_type_image_icon;
        else if(fileName.toLowerCase().indexOf(".3gp")!=-1 || fileName.toLowerCase().indexOf(".mp4")!=-1
                || fileName.toLowerCase().indexOf(".mpeg")!=-1 || fileName.toLowerCase().indexOf(".h.264")!=-1
                || fileName.toLowerCase().indexOf(".mov")!=-1 || fileName.toLowerCase().indexOf(".m4v")!=-1)
            result = R.drawable.file_type_movie_icon;
        else if(fileName.toLowerCase().indexOf(".pdf")!=-1)
            result = R.drawable.file_type_pdf_icon;
        else
            result = R.drawable.file_type_general_icon;

        return result;
    }


    protected void configureViewHolder(ClassDisciplineFileListResponse.DisciplineFile disciplineFile, final ViewHolder holder, int position){
        holder.description.setText(disciplineFile.getFileNameUI());
        holder.fileTypeIcon.setImageResource(getFileNameIcon(disciplineFile.getFileName()));
        try {
            // Reparses the created-date string and shows it as day/month/year hour:minute.
            // DateFormat.parse(String) only needs a leading match, so text after the seconds is
            // ignored.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Format formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            String dataCriacao = formatter.format(sdf.parse(disciplineFile.getFileCreatedDate()));
            // Size and date are shown on two lines of one TextView.
            holder.fileDetail.setText(String.format("Tamanho: %s \nData: %s", disciplineFile.getFileSizeUI(), dataCriacao));
        } catch (ParseException pe) {
            // A date that does not fit the pattern blanks the whole detail line, size included.
            holder.fileDetail.setText("");
            pe.printStackTrace();
        }

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On first use the row is inflated and its holder cached in the tag; on reuse the holder
        // is read back. Every row is then rebound from items.get(position).
        if(convertView == null) {
            holder = new ViewHolder();
            convertView=inflater.inflate(getLayoutToInflate(), parent, false);
            convertView.setTag(holder);
            initViewHolder(convertView, holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        ClassDisciplineFileListResponse.DisciplineFile disciplineFile = items.get(position);
        configureViewHolder(disciplineFile, holder, position);

        return convertView;
    }



    private class ViewHolder{
        private TextView description;
        private TextView fileDetail;
        private ImageView fileTypeIcon;
    }
}
