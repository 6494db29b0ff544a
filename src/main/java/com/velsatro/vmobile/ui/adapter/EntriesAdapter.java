/*
 * Shows finance entries as list rows with a description, due date, amount and a payment status
 * badge. getView recycles rows through a tagged ViewHolder, binds one Entries item via
 * configureViewHolder, then stripes the row background by position. configureViewHolder chooses
 * the badge color, icon and label from the entry status. Every branch sets visibility explicitly,
 * because a recycled row keeps whatever the previous entry left.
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
import com.velsatro.vmobile.api.to.schoolfinance.Entries;

import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class EntriesAdapter extends BaseAdapter {
    private List<Entries> items;
    private LayoutInflater inflater;
    private Context context;

    public EntriesAdapter(Context context, List<Entries> items){
        this.items = items;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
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

    protected int getLayoutToInflate(){
        return R.layout.list_school_entrie_item;
    }

    protected void initViewHolder(View convertView, ViewHolder holder) {
        holder.entrieName = (TextView) convertView.findViewById(R.id.list_school_entry_name);
        holder.entrieDate = (TextView) convertView.findViewById(R.id.list_school_entry_date);
        // Kept as a plain View because only its background color is changed.
        holder.entrieStatus = convertView.findViewById(R.id.list_school_entry_status);
        holder.entrieStatusImg = (ImageView) convertView.findViewById(R.id.list_school_entry_img_status);
        holder.entrieVal = (TextView) convertView.findViewById(R.id.list_school_entry_val);
        holder.entrieStatusText = (TextView) convertView.findViewById(R.id.list_school_entry_status_text);
    }


    protected void configureViewHolder(Entries entrie, final ViewHolder holder, int position){
        holder.entrieName.setText(entrie.getDescription());
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Format formatter = new SimpleDateFormat("dd/MM/yy");
            // Shows the due date as dd/MM/yy. On a parse failure this text is cleared.
            holder.entrieDate.setText(formatter.format(sdf.parse(entrie.getDueDate())));
        } catch (ParseException pe) {
            pe.printStackTrace();
            holder.entrieDate.setText("");
        }

        // Formats the value with the default locale's currency format, then removes the symbol,
        // keeping grouping and decimals. In a US locale, 1234.5 becomes '$1,234.50' and then
        // '1,234.50'. Any spacing around the symbol stays, since only the symbol text is removed.
        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        String currencySymbol = formatter.getCurrency().getSymbol();
        String moneyString = formatter.format(entrie.getValue());
        holder.entrieVal.setText(moneyString.replace(currencySymbol,""));

        // The tint is reapplied on every bind, so it covers both the barcode icon and the check
        // icon.
        holder.entrieStatusImg.setColorFilter(context.getResources().getColor(R.color.score_sub_text_color));

        // Status 2 shows as unpaid with the alert color and barcode icon, and status 1 as paid
        // with the check icon. Any other value hides both the icon and the label over the neutral
        // background.
        if(entrie.getStatus() == 2){
            holder.entrieStatus.setBackgroundColor(context.getResources().getColor(R.color.score_cell_alert_color));
            holder.entrieStatusImg.setImageResource(R.drawable.icon_barcode);
            holder.entrieStatusText.setText(R.string.school_scores_entry_status_unpaid);
            holder.entrieStatusText.setVisibility(View.VISIBLE);

            // The barcode icon is visible only when invoiceDoc is 1 or -1.
            if(entrie.getInvoiceDoc() == 1 || entrie.getInvoiceDoc() == -1 )
                holder.entrieStatusImg.setVisibility(View.VISIBLE);
            else
                holder.entrieStatusImg.setVisibility(View.INVISIBLE);

        }else if(entrie.getStatus() == 1) {
            holder.entrieStatus.setBackgroundColor(context.getResources().getColor(R.color.score_warm_color));
            holder.entrieStatusImg.setImageResource(R.drawable.icon_approved_checked);
            holder.entrieStatusText.setText(R.string.school_scores_entry_status_paid);
            holder.entrieStatusImg.setVisibility(View.VISIBLE);
            holder.entrieStatusText.setVisibility(View.VISIBLE);
        }else{
            holder.entrieStatus.setBackgroundColor(context.getResources().getColor(R.color.score_background_color));
            // INVISIBLE keeps the icon and label space, so the row layout does not shift between
            // statuses.
            holder.entrieStatusImg.setVisibility(View.INVISIBLE);
            holder.entrieStatusText.setVisibility(View.INVISIBLE);
        }

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView=inflater.inflate(getLayoutToInflate(), parent, false);
            convertView.setTag(holder);
            initViewHolder(convertView, holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        Entries entrie = items.get(position);
        configureViewHolder(entrie, holder, position);

        // Odd positions get the title background color and even positions the plain one, which
        // gives alternating stripes. Both cases are set because a recycled row moves between odd
        // and even positions.
        if (position%2 == 1)
        {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.score_title_background_color));
        }
        else
        {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.score_background_color));
        }

        return convertView;
    }



    private class ViewHolder{
        private TextView entrieName;
        private TextView entrieDate;
        private TextView entrieVal;
        private TextView entrieStatusText;
        private View entrieStatus;
        private ImageView entrieStatusImg;
    }
}
