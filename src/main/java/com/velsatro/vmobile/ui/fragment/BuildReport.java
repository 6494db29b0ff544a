/*
 * Shows one input per report parameter and turns the user's entries into a JSON object string that
 * is handed to the host activity to generate the report. newInstance stores the report and its
 * parameter list as strings in the fragment arguments. onCreateView rebuilds them, takes
 * credentials and context from the Home activity, and makeUserInterface creates a Button for each
 * lookup parameter or an EditText for any other, tagging each with a Param and keeping it in
 * userViews. The show button runs btnVisualizarClick, which calls makeRequestParams over userViews
 * in order and then buildReport.
 */
package com.velsatro.vmobile.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.Param;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.api.to.report.ReportParam;
import com.velsatro.vmobile.api.to.report.ReportParamResponse;
import com.velsatro.vmobile.helper.NetworkHelper;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.StringTokenizer;

/**
 * The host activity must be a Home and an ActivityBase, since both casts are made without checks.
 */
public class BuildReport extends FragmentBase implements View.OnClickListener {

	/**
	 * Taken from the Home activity in onCreateView and passed to bindParameters and buildReport.
	 */
	private UserCredentials credentials;
	private ContextResponse.EducationalContext educationalContext;
	/**
	 * Set only by newInstance; it is not kept in the arguments Bundle.
	 */
	private OnBuildReportCancel onBuildReportCancel;
	
	public static final String PARAM_REPORT = "PARAM_REPORT";
	public static final String PARAM_REPORTPARAM_RESPONSE = "PARAM_REPORTPARAM_RESPONSE";
	
	private Report report;
	private ReportParamResponse reportParamResponse;
	/**
	 * One view per parameter, in the order of getReportParams; each view's tag is the Param that
	 * makeRequestParams reads.
	 */
	private List<View> userViews;
	
	/**
	 * onCreateView reads both strings back with createByJson, so toString on Report and
	 * ReportParamResponse must give text that createByJson can parse.
	 */
	public static Fragment newInstance (Context context, Report report, ReportParamResponse reportParamResponse, OnBuildReportCancel onBuildReportCancel) {
		Bundle params = new Bundle();
		
		params.putString(PARAM_REPORT, report.toString());
		params.putString(PARAM_REPORTPARAM_RESPONSE, reportParamResponse.toString());
		
		BuildReport buildReport = (BuildReport)Fragment.instantiate(context, BuildReport.class.getName(), params);
		buildReport.onBuildReportCancel = onBuildReportCancel;
		
	    return buildReport;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.build_report, container, false);
		
		// Fills the fields here and not in onCreate, because makeUserInterface below needs
		// reportParamResponse, credentials and educationalContext already set.
		report = Report.createByJson(getArguments().getString(PARAM_REPORT), Report.class);
		credentials = ((Home)getActivity()).getCredentials();
		educationalContext = ((Home)getActivity()).getCurrentContext();
		reportParamResponse = ReportParamResponse.createByJson(getArguments().getString(PARAM_REPORTPARAM_RESPONSE), ReportParamResponse.class);
		
		TextView txtTitle = (TextView) view.findViewById(R.id.build_report_txt_title);	
		Button btnShow = (Button) view.findViewById(R.id.build_report_btn_show);	
		
		btnShow.setOnClickListener(this);
		txtTitle.setText(report.getDescricao().toUpperCase());
		
		makeUserInterface(view);
		
		return view;
	}
	
	/**
	 * Treats the argument as dp and returns pixels, truncated to int; for example, 150 at a
	 * density of 2.0 gives 300.
	 */
	private int convertToDP(int px) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, getResources().getDisplayMetrics());
	}

	// Cria o botão que abre a lista de opções de um parâmetro lookup
	private Button makeButton(String titulo) {
		Button button = new Button(getActivity());
		
		// Fixed size of 150 by 35 dp, the same as the text fields in makeEditText.
		button.setLayoutParams(new ViewGroup.LayoutParams(convertToDP(150), convertToDP(35)));
		button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_corner));

		button.setText(titulo);
		button.setTextSize(11);
		button.setTextColor(getResources().getColor(R.color.default_navbar_textcolor));
		button.setEllipsize(TextUtils.TruncateAt.END);
		
		return button;
	}
	
	private EditText makeEditText(String nome) {
		EditText editText = new EditText(getActivity());
		
		editText.setLayoutParams(new ViewGroup.LayoutParams(convertToDP(150), convertToDP(35)));
		editText.setTextColor(getResources().getColor(R.color.default_navbar_color));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		editText.setHint(nome);
		editText.setHintTextColor(getResources().getColor(R.color.default_navbar_color));
		
		return editText;
	}
	
	@SuppressLint("SimpleDateFormat")
	private void showDatePickerDialog(final EditText editText) {
		int dia, mes, ano;
		
		String value = editText.getText().toString();
		
		// getText().toString() is never null here, so only an empty field falls back to today. A
		// filled field must hold three numeric tokens split by "/", as written by onDateSet;
		// anything else makes parseInt or nextToken throw.
		if (value != null && value.length() > 0) {
			StringTokenizer st = new StringTokenizer(value, "/");
			
			dia = Integer.parseInt(st.nextToken());
			
			// o DatePickerDialog trabalha com meses começando em zero
			mes = Integer.parseInt(st.nextToken()) - 1;
			ano = Integer.parseInt(st.nextToken());
		}
		else {
			Calendar c = Calendar.getInstance();
			dia = c.get(Calendar.DAY_OF_MONTH);
			mes = c.get(Calendar.MONTH);
			ano = c.get(Calendar.YEAR);
		}
		
		// nova caixa de dialogo dia e/ou mês/ano
	    DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(),
	    		new DatePickerDialog.OnDateSetListener() {
	    	
	        @Override
	        public void onDateSet(DatePicker view, int ano, int mes, int dia) {
	        	try {
	        		Calendar c = Calendar.getInstance();
	                // Only the date is changed; the time of day stays as now, but the format below
	                // ignores it.
	                c.set(ano, mes, dia);
	                // The same dd/MM/yyyy layout is split on "/" by the parsing above and by
	                // makeRequestParams.
	                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	                editText.setText(sdf.format(c.getTime()));
            	} catch (Exception e) {
    				e.printStackTrace();
    			}                
	        }	        
	    }, ano, mes, dia);
	    
	    pickerDialog.show();
	}
	
	// Monta a caixa de diálogo com as opções do lookup, de seleção única ou múltipla
	private AlertDialog makeDialog(final Button button, final ReportParam param, final List<String> values) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(param.getTitulo());
		
		builder.setPositiveButton(getResources().getString(R.string.user_params_dialog_ok), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			if (!values.isEmpty()) {
    				String texto = "";
    				// Descriptions follow the lookup table order, not the order of selection; with
    				// table A, B and chosen codes B then A, the text is "A, B".
    				for (int i = 0; i < param.getLookupTable().size(); i++)
    					if (values.contains(param.getLookupTable().get(i).getCodigo()))
    						texto += param.getLookupTable().get(i).getDescricao() + ", ";
        			// Strips the trailing ", " left by the loop.
        			texto = texto.substring(0, texto.length() - 2);
        			
        			// Fits the text to the button width minus 20 px, measured with a default
        			// TextPaint.
        			button.setText(TextUtils.ellipsize(texto, new TextPaint(), button.getWidth()-20, TextUtils.TruncateAt.END));
    			}
    			else
	       			button.setText(getString(R.string.user_params_selecione));
    		}
    	});

		builder.setNegativeButton(getResources().getString(R.string.user_params_dialog_cancel), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			// Cancel removes every selection, including those made before this dialog opened,
    			// and resets the label.
    			if (!values.isEmpty())
    				values.clear();
       			button.setText(getString(R.string.user_params_selecione));
    		}
    	});
		
		if (param.isMultiSelection()) {
			
			final boolean[] itemsChecked = new boolean[param.getLookupTable().size() + 1];
			final String[] items         = new String[param.getLookupTable().size() + 1];
			
			// TODOS
			items[0] = "TODOS";
			itemsChecked[0] = true;
			for (int i = 0; i < param.getLookupTable().size(); i++) {
				items[i + 1] = param.getLookupTable().get(i).getDescricao();
	        	itemsChecked[i + 1] = values.contains(param.getLookupTable().get(i).getCodigo());
	        	if (!itemsChecked[i + 1])
					// Se algum item não está marcado, a opção TODOS também não fica marcada
					itemsChecked[0] = false;
			}
			
			builder.setMultiChoiceItems(items, itemsChecked, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					ListView list = ((AlertDialog)dialog).getListView();
					
					if (which == 0) {
						// TODOS
						for (int i = 0; i < list.getCount(); i++) {
							list.setItemChecked(i, isChecked);
							itemsChecked[i] = isChecked;
							if (i < list.getCount() - 1)
								checkItem(i, isChecked, values, param);
						}
					}
					else {
						// Se a opção TODOS estiver marcada
						// desmarca todos os itens
						if (list.isItemChecked(0)) {
							for (int i = 0; i < list.getCount(); i++) {
								list.setItemChecked(i, false);
								itemsChecked[i] = false;
								if (i < list.getCount() - 1)
									checkItem(i, false, values, param);
							}
						}
						else {
							// Converts the row to a lookup index, so row 2 updates lookup entry 1.
							checkItem(which-1, isChecked, values, param);
						}
					}
				}
			});
		}
		else {
			// DropDownList
			String[] items = new String[param.getLookupTable().size()];	
			
			for (int i = 0; i < param.getLookupTable().size(); i++)
				items[i] = param.getLookupTable().get(i).getDescricao();
			
			// -1 means no row is preselected, even if values already holds a code.
			builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// Clearing before adding keeps at most one code in values for a single-choice
					// lookup.
					if (!values.isEmpty())
						values.clear();
					
					String codigo = param.getLookupTable().get(item).getCodigo();
					values.add(codigo);
				}
			});
		}
			
		return builder.create();
	}
	
	/**
	 * Adds or removes the code at this lookup index so that values never holds it twice; asking
	 * for a state that is already present does nothing.
	 */
	private void checkItem(int indice, boolean isChecked, List<String> values, ReportParam param) {
		String codigo = param.getLookupTable().get(indice).getCodigo();
		if (isChecked && !values.contains(codigo))
			// Se o item deve estar marcado e esse não está adicionado, adiciona o mesmo à lista
			values.add(codigo);
		else if (!isChecked && values.contains(codigo))
			// Se o item não deve estar marcado e esse está adicionado, remove o mesmo da lista
			values.remove(codigo);
	}
	
	private void makeUserInterface(View view) {
		LinearLayout formContainer = (LinearLayout) view.findViewById(R.id.build_report_params_container);
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		userViews = new ArrayList<View>();
		for (final ReportParam param : reportParamResponse.getReportParams()) {
			
			ViewGroup formContainerItem = (ViewGroup) inflater.inflate(R.layout.user_params_item, formContainer, false);
			
			ViewGroup field      = (ViewGroup)formContainerItem.findViewById(R.id.user_params_item_campo);
			TextView txtCaption  = (TextView)formContainerItem.findViewById(R.id.user_params_item_caption);
			
			txtCaption.setText(param.getTitulo());
			
			// Lookup parameters get a button whose values list is passed to both the dialog and
			// the Param tag.
			if (param.isLookup()) {
				final List<String> values = new ArrayList<String>();
				final Button button       = makeButton(getString(R.string.user_params_selecione));
				
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						makeDialog(button, param, values).show();
					}
				};
								
				// Filtro
				button.setOnClickListener(onClickListener);
				button.setTag(new Param(values, param));

				field.addView(button);
				userViews.add(button);
			}
			else {
				final EditText editText = makeEditText(param.getTitulo());
								
				// Tipo 1 takes signed integers, 2 takes decimals and 3 takes a date through the
				// picker; any other tipo keeps the EditText's default input type.
				if (param.getTipo() == 1) {
					editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
				}
				else if (param.getTipo() == 2) {
					editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}
				else if (param.getTipo() == 3) {
					editText.setInputType(InputType.TYPE_CLASS_DATETIME);
					
					// Not focusable, so tapping opens the date picker instead of the keyboard.
					editText.setFocusable(false);
					editText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							showDatePickerDialog(editText);
						}						
					});
				}
				
				// This replaces any input type set above. Because makeRequestParams spots dates by
				// input type, a password field of tipo 3 is sent exactly as typed.
				if (param.isSenha()) {
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				
				List<ReportParam> rp = new ArrayList<ReportParam>();
				rp.add(param);
				
				// Asks the activity for a bound value for this one parameter; a non-null result
				// fills the field and hides its row, but the view stays in userViews and is still
				// sent.
				List<Param> p = ((ActivityBase)getActivity()).bindParameters(credentials, educationalContext, rp);
				
				if (p != null) {
					editText.setTag(p.get(0));
					editText.setText(p.get(0).getValues().toString());
					
					formContainerItem.setVisibility(View.GONE);
				}
				else {
					// Null values mark a field that the user fills by hand.
					editText.setTag(new Param(null, param));
				}
					
				field.addView(editText);
				userViews.add(editText);
			}
			
			formContainer.addView(formContainerItem);
		}
	}
	
	/**
	 * Returns a JSON object string such as {"a":["1"],"b":"x"}, an empty string if no parameter
	 * contributed, or null after a toast if a required entry is empty.
	 */
	private String makeRequestParams() {
		String jsParams = "";
		
		for (View view : userViews) {
			Param params = (Param)view.getTag();
			
			if (view instanceof Button) {
				String jsParam = "";
				String param = "";
				List<String> values = (ArrayList<String>) params.getValues();
				for (String value : values)
					jsParam += "\"" + value + "\",";
				
				// Se o usuário não escolheu nenhuma opção do lookup
				if (jsParam.compareTo("") == 0) {
					// Se o campo não é obrigatório
					if (!params.getReportParam().isObrigatorio())
						continue;

					Toast.makeText(getActivity(), 
							String.format(getResources().getString(R.string.user_params_campo_obrigatorio), params.getReportParam().getTitulo()),
							Toast.LENGTH_LONG).show();
					
					jsParams = null;
					return jsParams;
				}
				
				// With codes 1 and 2, jsParam "\"1\",\"2\"," becomes ["1","2"] once the last comma
				// is cut.
				jsParam = "[" + jsParam.substring(0, jsParam.length() - 1) + "]";
				
				param = "\"" + params.getName() + "\":" + jsParam;
				
				jsParams += param + ",";
			}
			else {
				EditText text = (EditText)view;
				String value = text.getText().toString();
				String param = "";
				
				// Every text field counts as required here, whether or not isObrigatorio is set,
				// and hidden bound fields are included.
				if (value == null || value.length() == 0) {
					Toast.makeText(getActivity(), 
							String.format(getResources().getString(R.string.user_params_campo_obrigatorio), params.getReportParam().getTitulo()),
							Toast.LENGTH_LONG).show();
					
					jsParams = null;
					return jsParams;
				}
				
				// Tipo 3 é tipo Data yyyy-MM-dd
				if (text.getInputType() == InputType.TYPE_CLASS_DATETIME) {
					StringTokenizer st = new StringTokenizer(value, "/");
					
					String dia = st.nextToken();
					String mes = st.nextToken();
					String ano = st.nextToken(); 					
										
					value = String.format("%s-%s-%s", ano, mes, dia);
				}
				
				// The text value goes through escapeJson before it is quoted.
				param = "\"" + params.getName() + "\":\"" + escapeJson(value) + "\"";
				
				jsParams += param + ",";
			}
		}
		
		// Removes the trailing comma and wraps the result in braces; when nothing was added, the
		// result stays "" and does not become "{}".
		if (jsParams.compareTo("") != 0)
			jsParams = "{" + jsParams.substring(0, jsParams.length() - 1) + "}";
				
		return jsParams;
	}
	
	private void btnVisualizarClick() {
		// When offline, no request is built.
		if (!NetworkHelper.isOnline(getActivity()))
        	Toast.makeText(getActivity(), getString(R.string.internet_error), Toast.LENGTH_LONG)
            .show();
		else {
			String params = makeRequestParams();
			
			// A null result means makeRequestParams has already shown the reason in a toast.
			if (params != null) {
				UserContext userContext = new UserContext(educationalContext);
				buildReport(credentials, userContext, report, params);				
			}
		}
	}
	
	@Override
	protected void buildReport(UserCredentials credentials, UserContext userContext, Report report, String jsParams) {
		// The activity starts the request and returns its task. Cancelling the progress dialog
		// cancels that task with interruption allowed.
		final AsyncTask<?, ?, ?> service = ((ActivityBase)getActivity()).buildReport(credentials, userContext, report, jsParams);
    	((ActivityBase)getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				service.cancel(true);
			}
		});
	}

	@Override
	public void onBackPressed() {
		
	}

	@Override
	public void update(Observable observable, Object data) {
		
	}
	
	@Override
	public void onClick(View v) {
		// The show button is the only view that registers this fragment as its click listener.
		switch (v.getId()) {
			case R.id.build_report_btn_show:
				btnVisualizarClick();
				break;
		}
	}

	/**
	 * The caller of newInstance provides this callback.
	 */
	public interface OnBuildReportCancel {
		public void onBuildReportCancel();
	}
}
