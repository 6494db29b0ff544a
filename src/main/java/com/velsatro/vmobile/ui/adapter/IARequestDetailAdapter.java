/*
 * Builds one editable row per request field, choosing by the field's numeric type code which of
 * five input containers (checkbox, spinner, date label, number box, text box) is visible and
 * hiding the rest. getView recycles rows through a ViewHolder kept in the view's tag, and
 * configureViewHolder rebinds that holder to the field at each position, replacing listeners so
 * edits reach the current field. Input is written straight back into the Fields objects of the
 * list passed to the constructor, so that list ends up holding the entered values. Checkbox, date
 * and spinner choices are stored at once, text on every change, and numbers only when the box
 * loses focus. Lookup fields get a placeholder entry inserted at the front of their own value
 * list.
 */
package com.velsatro.vmobile.ui.adapter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.ia.request.params.Fields;
import com.velsatro.vmobile.api.to.ia.request.params.LookupValues;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class IARequestDetailAdapter extends BaseAdapter {

    /**
     * Type codes compared against Fields.getType(); the Decimal and Int codes both use the number
     * container.
     */
    public class FieldType {
        public static final int IAParamTypeBoolean = 3;
        public static final int IAParamTypeDate = 5;
        public static final int IAParamTypeDecimal = 7;
        public static final int IAParamTypeInt = 11;
        public static final int IAParamTypeLookup = 18;
        public static final int IAParamTypeString = 16;
    }

    /**
     * Held by reference, so the rows write entered values into these Fields objects and lookup
     * lists are changed in place.
     */
    private List<Fields> items;
    private LayoutInflater inflater;
    private Context context;

    public IARequestDetailAdapter(Context context, List<Fields> it){
        items = it;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Ids come from Fields.hashCode(), so two equal fields report the same id.
        return items.get(position).hashCode();
    }

    /**
     * Overridable so a subclass can supply another row layout, which still has to contain every id
     * looked up in initViewHolder.
     */
    protected int getLayoutToInflate(){
        return R.layout.list_ia_request_detail_item;
    }

    /**
     * Runs once per newly inflated row, so later rebinds reuse these references instead of
     * searching the view tree again.
     */
    protected void initViewHolder(View convertView, final ViewHolder holder){
        holder.booleanContainer = (LinearLayout) convertView.findViewById(R.id.list_ia_request_detail_item_container_boolean);
        holder.booleanCheck = (CheckBox) convertView.findViewById(R.id.list_ia_request_detail_item_check);
        holder.booleanHint = (TextView) convertView.findViewById(R.id.list_ia_request_detail_item_boolean_name);

        holder.lookupContainer = (LinearLayout) convertView.findViewById(R.id.list_ia_request_detail_item_container_lookup);
        holder.lookupSpinner = (Spinner) convertView.findViewById(R.id.list_ia_request_detail_item_lookup_value);
        holder.lookupHint = (TextView) convertView.findViewById(R.id.list_ia_request_detail_item_lookup_name);

        holder.numberContainer = (LinearLayout) convertView.findViewById(R.id.list_ia_request_detail_item_container_number);
        holder.numberValue = (EditText) convertView.findViewById(R.id.list_ia_request_detail_item_number_value);
        holder.numberHint = (TextView) convertView.findViewById(R.id.list_ia_request_detail_item_number_name);

        holder.textContainer = (LinearLayout) convertView.findViewById(R.id.list_ia_request_detail_item_container_text);
        holder.textValue = (EditText) convertView.findViewById(R.id.list_ia_request_detail_item_text_value);
        holder.textHint = (TextView) convertView.findViewById(R.id.list_ia_request_detail_item_text_name);

        holder.dateContainer = (LinearLayout) convertView.findViewById(R.id.list_ia_request_detail_item_container_date);
        holder.dateValue = (TextView) convertView.findViewById(R.id.list_ia_request_detail_item_date_value);
        holder.dateHint = (TextView) convertView.findViewById(R.id.list_ia_request_detail_item_date_name);
    }

    /**
     * Called for every getView, new or recycled row. Each branch sets all five container
     * visibilities because a recycled view may still show the container of the field it held
     * before. The position argument is not read.
     */
    protected void configureViewHolder(final Fields field, final ViewHolder holder, int position){

        if (field.getType() == FieldType.IAParamTypeBoolean) { // boolean
            holder.booleanContainer.setVisibility(View.VISIBLE);
            holder.lookupContainer.setVisibility(View.GONE);
            holder.numberContainer.setVisibility(View.GONE);
            holder.textContainer.setVisibility(View.GONE);
            holder.dateContainer.setVisibility(View.GONE);

            holder.booleanHint.setText(setupRequiredHintDisplay(field));
            // Checked only when the stored value is "1" (case-insensitive); anything else, such as
            // "0" or "", shows unchecked.
            holder.booleanCheck.setChecked(field.getValue().equalsIgnoreCase("1"));
            // Replacing the click listener on every bind ties the checkbox to this field rather
            // than to the one the recycled row showed earlier; a click stores "1" or "0".
            holder.booleanCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    field.setValue(holder.booleanCheck.isChecked()?"1":"0");
                }
            });
        }else if (field.getType() == FieldType.IAParamTypeLookup) { // lookup
            holder.booleanContainer.setVisibility(View.GONE);
            holder.lookupContainer.setVisibility(View.VISIBLE);
            holder.numberContainer.setVisibility(View.GONE);
            holder.textContainer.setVisibility(View.GONE);
            holder.dateContainer.setVisibility(View.GONE);

            holder.lookupHint.setText(setupRequiredHintDisplay(field));

            // Adds a "Selecione" entry with key "-1" at index 0 unless the first key is already
            // "-1", so rebinding the same row does not stack placeholders. Keys [A, B] become [-1,
            // A, B]; the next bind sees -1 first and leaves the list alone. A null or empty list
            // gets no placeholder.
            if (field.getLookupValues() != null && field.getLookupValues().size() > 0 && !field.getLookupValues().get(0).getKey().equalsIgnoreCase("-1")){
                LookupValues select = new LookupValues();
                select.setValue("Selecione");
                select.setKey("-1");
                field.getLookupValues().add(0, select);
            }

            setupSpinner(field, holder);

        }else if (field.getType() == FieldType.IAParamTypeDate) { // date
            holder.booleanContainer.setVisibility(View.GONE);
            holder.lookupContainer.setVisibility(View.GONE);
            holder.numberContainer.setVisibility(View.GONE);
            holder.textContainer.setVisibility(View.GONE);
            holder.dateContainer.setVisibility(View.VISIBLE);
            holder.dateHint.setText(setupRequiredHintDisplay(field));
            // The stored text is shown as is; it changes only when a date is picked.
            holder.dateValue.setText(field.getValue());
            holder.dateValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens on today's date, not on the date already shown.
                    Calendar newCalendar = Calendar.getInstance();

                    DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        // Each dialog listener gets its own formatter, producing a zero-padded day
                        // and month and a four-digit year separated by slashes.
                        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                                "dd/MM/yyyy", Locale.getDefault());

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar newDate = Calendar.getInstance();
                            // DatePicker passes a zero-based month, the same base Calendar.set
                            // expects, so no adjustment is needed.
                            newDate.set(year, monthOfYear, dayOfMonth);
                            String selectedDate = dateFormatter.format(newDate.getTime());
                            holder.dateValue.setText(selectedDate);
                            // Updating the field as well as the label keeps the chosen date when
                            // the row is rebound.
                            field.setValue(selectedDate);
                        }
                    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
            });

        }else if (field.getType() == FieldType.IAParamTypeDecimal || field.getType() == FieldType.IAParamTypeInt) { // number
            holder.booleanContainer.setVisibility(View.GONE);
            holder.lookupContainer.setVisibility(View.GONE);
            holder.numberContainer.setVisibility(View.VISIBLE);
            holder.textContainer.setVisibility(View.GONE);
            holder.dateContainer.setVisibility(View.GONE);
            holder.numberHint.setText(setupRequiredHintDisplay(field));
            // The previous watcher is detached and cleared before setText, so loading this field's
            // value does not run the money formatting and an int field reusing a decimal row gets
            // no watcher.
            holder.numberValue.removeTextChangedListener(holder.numberWatcher);
            holder.numberWatcher = null;
            holder.numberValue.setText(field.getValue());
            if (field.getType() == FieldType.IAParamTypeInt) { // ints
                holder.numberValue.setInputType(InputType.TYPE_CLASS_NUMBER);
            }else if (field.getType() == FieldType.IAParamTypeDecimal){ // decimal -> money
                holder.numberValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                // Attached only after setText, so the stored value appears unformatted and only
                // later edits are reformatted.
                holder.numberWatcher = new TextWatcher() {

                    // Last text this watcher wrote; comparing with it keeps the watcher from
                    // reacting to its own output.
                    private String current = "";

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        if (!s.toString().equals(current)) {
                            // Detached while it sets the text so that change does not re-enter
                            // afterTextChanged; it is attached again at the end.
                            holder.numberValue.removeTextChangedListener(this);

                            // Removes everything except digits and the minus sign, such as the
                            // currency symbol, separators and spaces.
                            String cleanString = s.toString().replaceAll("[^0-9-]", "");

                            // Every digit is read as cents: typing 1, 2, 3 gives "123", parsed
                            // 123, divided to 1.23, shown as "1.23" in a US locale once "$" is
                            // stripped. Typing 4 next gives "1.234", cleaned to "1234", shown as
                            // "12.34". An empty box becomes 0 and shows "0.00".
                            double parsed = cleanString.isEmpty() ? 0 : Double.parseDouble(cleanString);
                            // Grouping and decimal marks follow the device's default locale, and
                            // the symbol is removed by a plain text replace.
                            String formatted = NumberFormat.getCurrencyInstance().format((parsed/100)).replace(NumberFormat.getCurrencyInstance().getCurrency().getSymbol(), "");

                            current = formatted;
                            holder.numberValue.setText(formatted);
                            // Keeping the cursor at the end means the next digit is appended and
                            // shifts the amount one place left.
                            holder.numberValue.setSelection(formatted.length());

                            holder.numberValue.addTextChangedListener(this);
                        }
                    }
                };
                holder.numberValue.addTextChangedListener(holder.numberWatcher);
            }

            // Search or Done only hides the keyboard; returning true consumes those two actions
            // while other actions fall through to default handling.
            holder.numberValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(holder.numberValue.getWindowToken(), 0);
                        handled = true;
                    }
                    return handled;
                }
            });
            // The value is copied into the field only on focus loss, and it is the displayed text
            // that is stored, so a decimal field keeps the formatted amount.
            holder.numberValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                private String current = "";

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus){
                        field.setValue(holder.numberValue.getText().toString());
                    }
                }
            });

        }else if (field.getType() == FieldType.IAParamTypeString) { // text
            holder.booleanContainer.setVisibility(View.GONE);
            holder.lookupContainer.setVisibility(View.GONE);
            holder.numberContainer.setVisibility(View.GONE);
            holder.textContainer.setVisibility(View.VISIBLE);
            holder.dateContainer.setVisibility(View.GONE);
            holder.textHint.setText(setupRequiredHintDisplay(field));
            // Removing the watcher from the row's previous bind before setText stops this setText
            // from being written into the field that row showed earlier.
            holder.textValue.removeTextChangedListener(holder.textWatcher);
            holder.textValue.setText(field.getValue());
            holder.textValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(holder.textValue.getWindowToken(), 0);
                        handled = true;
                    }
                    return handled;
                }
            });
            holder.textValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus){
                        field.setValue(holder.textValue.getText().toString());
                    }
                }
            });

            // A new watcher per bind captures this field so each edit is stored at once; it is
            // kept in the holder so the next bind can detach it.
            holder.textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    field.setValue(holder.textValue.getText().toString());
                }
            };
            holder.textValue.addTextChangedListener(holder.textWatcher);
        }
    }

    /**
     * Cached child views of one row, plus the watchers currently attached, which have to be kept
     * so they can be removed when the row is rebound.
     */
    private class ViewHolder {
        private TextWatcher numberWatcher;
        private TextWatcher textWatcher;

        private LinearLayout booleanContainer;
        private CheckBox booleanCheck;
        private TextView booleanHint;

        private LinearLayout lookupContainer;
        private Spinner lookupSpinner;
        private TextView lookupHint;

        private LinearLayout numberContainer;
        private EditText numberValue;
        private TextView numberHint;

        private LinearLayout textContainer;
        private EditText textValue;
        private TextView textHint;

        private LinearLayout dateContainer;
        private TextView dateValue;
        private TextView dateHint;
    }

    /**
     * Required fields get a "* " prefix: required 1 with name "Valor" gives "* Valor". Boolean
     * fields never get it, and any required value other than 1 shows the bare name.
     */
    private String setupRequiredHintDisplay(Fields field){
        if (field.getType() == FieldType.IAParamTypeBoolean){
            return field.getName();
        }else{
            return (field.getRequired() == 1)?"* " + field.getName():field.getName();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A holder is created and filled only when no recycled view is passed in; otherwise the
        // one stored in the tag is reused. Either way the row is then bound to the field at this
        // position.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(getLayoutToInflate(), parent,false);
            // create holder object
            convertView.setTag(holder);

            initViewHolder(convertView, holder);


        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        Fields field = items.get(position);
        configureViewHolder(field, holder, position);


        return convertView;
    }

    private void setupSpinner(final Fields field, final ViewHolder holder){
        // Wraps the field's own lookup list, so spinner positions match indexes in
        // getLookupValues(), placeholder included. Both overrides inflate a new label on every
        // call rather than reusing convertView.
        ArrayAdapter<LookupValues> adapter = new ArrayAdapter<LookupValues>(context, R.layout.spinner_item_classtime, field.getLookupValues()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView lbl = (TextView) View.inflate(context, R.layout.spinner_item_classtime, null);
                    lbl.setText(getItem(position).getValue());
                    return lbl;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView lbl = (TextView) View.inflate(context, R.layout.spinner_item_drop_classtime, null);
                    lbl.setText(getItem(position).getValue());
                    return lbl;
                }
            };

            holder.lookupSpinner.setAdapter(adapter);
            // Selects the first entry whose key equals the stored value; when none matches,
            // setSelection is not called.
            for (int i = 0; i < field.getLookupValues().size(); i++) {
                if (field.getLookupValues().get(i).getKey().equals(field.getValue())) {
                    holder.lookupSpinner.setSelection(i);
                    break;
                }
            }

            // Set after the initial selection. Whatever position the spinner reports as selected,
            // the placeholder included, has its key written into the field, so choosing
            // "Selecione" stores "-1".
            holder.lookupSpinner.setOnItemSelectedListener(getSelectedSpinnerListener(field));


    }

    /**
     * Finds the choice by position in the field's list, which lines up only because the spinner
     * adapter wraps that same list.
     */
    private AdapterView.OnItemSelectedListener getSelectedSpinnerListener(final Fields field){
        return new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            LookupValues selectedVal = field.getLookupValues().get(position);
            field.setValue(selectedVal.getKey());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
}
}
