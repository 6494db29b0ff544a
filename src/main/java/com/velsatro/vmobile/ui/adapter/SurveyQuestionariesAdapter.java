package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.survey.SurveyResponse;

import java.util.List;

/**
 * Plain list of questionnaires, showing each one's description.
 */
public class SurveyQuestionariesAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<SurveyResponse.Questionario> mQuestionarios;

    public SurveyQuestionariesAdapter(Context context, List<SurveyResponse.Questionario> items) {
        this.context = context;
        this.mQuestionarios = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mQuestionarios.size();
    }

    @Override
    public Object getItem(int position) {
        return mQuestionarios.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each questionnaire's hashCode, not from its position.
        return mQuestionarios.get(position).hashCode();
    }


    /*
   Ini Métodos do template
    */

    /**
     * Objetivo: Recuperar o layout a ser inflado para o respectivo item
     *
     * Nota: Alterar este método para sobreescrever um novo layout para o respectivo item
     */
    protected int getLayoutToInflate(){ return R.layout.list_survey_questionary_item;}

    /**
     * Objetivo: inicializar as instancias do cada view do menu
     * @param convertView
     * @param holder
     */
    protected void initViewHolder(View convertView, ViewHolder holder){
        holder.name = (TextView)convertView.findViewById(R.id.list_survey_questionary_item_title);
    }

    /**
     * Objetivo: inicializar os valores de <code>ViewHolder</code>
     * @param questionario
     * @param holder
     * @param position
     */
    protected void configureViewHolder(SurveyResponse.Questionario questionario, ViewHolder holder, int position){
        holder.name.setText(questionario.getDescricao());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A row is inflated only when there is no view to recycle; a recycled row already carries
        // its ViewHolder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(getLayoutToInflate(), parent, false);
            convertView.setTag(holder);
            initViewHolder(convertView, holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The list is read at bind time, so changes to it appear after notifyDataSetChanged.
        SurveyResponse.Questionario questionario = mQuestionarios.get(position);
        configureViewHolder(questionario, holder, position);

        return convertView;
    }
    /*
        End Métodos do template
     */


    /**
     * Armazena os itens em cache a fim de otimizar o app.
     */
    private static class ViewHolder {
        private TextView name;
    }



}
