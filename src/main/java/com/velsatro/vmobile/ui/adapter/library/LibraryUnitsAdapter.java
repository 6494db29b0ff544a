/*
 * Lists the copies of a title held by each library unit and lets the user book one. getView
 * inflates a row or reuses a recycled one through a ViewHolder kept in the view's tag, then
 * configureViewHolder fills in the unit name, location and copy count and wires the booking
 * button. A press asks for confirmation, shows a progress dialog and runs SetLibraryBookingTask.
 * The result is shown in a dialog, and on success the listener's onLibraryUpdate is called once
 * the user dismisses it. The context must be an ActivityBase, since every dialog call casts it to
 * one.
 */
package com.velsatro.vmobile.ui.adapter.library;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.library.SetLibraryBookingTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.library.CopyItems;
import com.velsatro.vmobile.api.to.library.LibraryResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.widget.CustomTextView;

import java.util.List;

public class LibraryUnitsAdapter extends BaseAdapter {


    /**
     * Rows are read straight from the list passed to the constructor, so getCount and getItem
     * reflect any later change made to that list.
     */
    private List<CopyItems> items;
    private LayoutInflater inflater;
    /**
     * Also the host for dialogs: the click handlers cast it to ActivityBase, so passing any other
     * Context fails on the first booking press.
     */
    private Context context;
    private ContextResponse.EducationalContext educationalContext;
    private UserCredentials credentials;
    /**
     * Called only after a successful booking, when the user closes the success message.
     */
    private LibraryUnitsAdapterListener listener;

    public LibraryUnitsAdapter(final Context context, List<CopyItems> selectedAllies,
                               ContextResponse.EducationalContext educationalContext,
                               UserCredentials credentials,
                               LibraryUnitsAdapterListener listener) {
        this.items = selectedAllies;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.educationalContext = educationalContext;
        this.credentials = credentials;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the item's hashCode widened to long, so the id depends on how CopyItems
        // defines hashCode.
        return this.items.get(i).hashCode();
    }

    /**
     * Caches the four views of a row so a recycled row is rebound without repeating findViewById.
     */
    private class ViewHolder {
        private TextView unitLocation;
        private CustomTextView unitTitle;
        private TextView unitTotal;
        private Button buttonBooking;
    }

    protected int getLayoutToInflate() {
        return R.layout.library_unit_item;
    }

    /**
     * The ids looked up here must exist in the layout returned by getLayoutToInflate, or the
     * holder fields stay null and binding throws.
     */
    protected void initViewHolder(View v, ViewHolder viewHolder) {
        viewHolder.unitTitle = (CustomTextView)v.findViewById(R.id.library_unit_name);
        viewHolder.unitLocation = (TextView)v.findViewById(R.id.library_unit_location_val);
        viewHolder.unitTotal = (TextView)v.findViewById(R.id.library_unit_total_items);
        viewHolder.buttonBooking = (Button)v.findViewById(R.id.library_unit_booking);
    }

    protected void configureViewHolder(final CopyItems item, ViewHolder viewHolder, int pos) {

        viewHolder.unitTitle.setText(item.getLibraryUnit().getName());
        viewHolder.unitLocation.setText(item.getLocation());
        viewHolder.unitTotal.setText(item.getTotalCopiesAvailableDescription());
        // The text is set before this check, and visibility is reset in both branches because a
        // recycled row may still carry the state of its previous item. For example, a null or ""
        // location hides the line, while "Sala 2" shows it.
        if (item.getLocation() == null || item.getLocation().isEmpty()) {
            viewHolder.unitLocation.setVisibility(View.GONE);
        } else {
            viewHolder.unitLocation.setVisibility(View.VISIBLE);
        }

        // Visibility is set both ways for the same recycling reason, so a row that once allowed
        // booking does not keep the button.
        viewHolder.buttonBooking.setVisibility(item.getCanBooking() ? View.VISIBLE : View.GONE);

        // A new listener replaces the old one on each bind, so the captured item is always the
        // row's current item.
        viewHolder.buttonBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((ActivityBase)LibraryUnitsAdapter.this.context).showConfirmation("Biblioteca",
                        String.format("Confirma reserva para \"%s\"?", item.getTitle(),
                                item.getLibraryUnit().getName()), LibraryUnitsAdapter.this.context.getString(R.string.ok),
                        new Runnable() {
                            @Override
                            public void run() {

                                ((ActivityBase)LibraryUnitsAdapter.this.context).showProgressDialog("Aguarde", null, null);

                                SetLibraryBookingTask task = new SetLibraryBookingTask(new TaskResult() {
                                    @Override
                                    public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                                        ((ActivityBase)LibraryUnitsAdapter.this.context).hideProgressDialog();
                                        // When the response has no transfer object, the user is
                                        // told the booking failed.
                                        if (taskResponse.getTo() != null && ((LibraryResponse)taskResponse.getTo()).getSuccess()) {
                                            ((ActivityBase)LibraryUnitsAdapter.this.context).showInformation("Biblioteca",
                                                    "Reserva concluída com sucesso.", LibraryUnitsAdapter.this.context.getString(R.string.ok),
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Runs from the information dialog's button, so the
                                                            // list refreshes only after the user acknowledges
                                                            // the success.
                                                            LibraryUnitsAdapter.this.listener.onLibraryUpdate();
                                                        }
                                                    });
                                        } else if (taskResponse.getTo() != null && !((LibraryResponse)taskResponse.getTo()).getSuccess()){
                                            ((ActivityBase)LibraryUnitsAdapter.this.context).showInformation("Biblioteca",
                                                    ((LibraryResponse)taskResponse.getTo()).getError(), LibraryUnitsAdapter.this.context.getString(R.string.ok),
                                                    null);
                                        } else {
                                            ((ActivityBase)LibraryUnitsAdapter.this.context).showInformation("Biblioteca",
                                                    "Não foi possível concluir a reserva.", LibraryUnitsAdapter.this.context.getString(R.string.ok),
                                                    null);
                                        }
                                    }
                                });

                                // The task gets three strings in this order: serialized
                                // credentials, serialized educational context and the title id.
                                // The unit itself is not sent.
                                task.execute(new String[]{
                                        LibraryUnitsAdapter.this.credentials.toString(),
                                        LibraryUnitsAdapter.this.educationalContext.toString(),
                                        item.getTitleId()
                                });

                            }
                        }, LibraryUnitsAdapter.this.context.getString(R.string.cancel), null);

            }
        });

    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A null convertView means no row is available for reuse, so a new one is inflated and
        // tagged with a fresh holder. Otherwise the holder stored in the tag is reused.
        if( convertView == null ) {
            viewHolder = new ViewHolder();
            convertView = this.inflater.inflate(getLayoutToInflate(), parent, false);

            // The holder is tagged before it is filled. This is fine because the tag holds the
            // same object that initViewHolder fills next.
            convertView.setTag(viewHolder);

            initViewHolder(convertView, viewHolder);


        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CopyItems item = items.get(position);
        configureViewHolder(item, viewHolder, position);

        return convertView;
    }



    /**
     * Implemented by the owner of the list so it can reload data after a booking succeeds.
     */
    public interface LibraryUnitsAdapterListener {

        void onLibraryUpdate();

    }

}
