/*
 * Shows one row per question of the questionnaire held by a SetSurveyAnswerRequest and stores
 * answers back into that request's question objects. Type "V" rows show an options list limited to
 * the question's maximum, type "A" rows show a text field, and any other type shows an options
 * list reduced to a single answer. Each options list gets a new SurveyAnswersOptionsAdapter over
 * the same question object, so selections made there land in the request directly, while open text
 * is copied in by the text field's listener.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.survey.SetSurveyAnswerRequest;
import com.velsatro.vmobile.api.to.survey.SurveyResponse;
import com.velsatro.vmobile.ui.widget.CustomEditText;
import com.velsatro.vmobile.ui.widget.CustomListView;

public class SurveyAnswersAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private SetSurveyAnswerRequest answer;
    private CustomListView mList;


    /**
     * The request is read through getQuestionario().getQuestoes() on every call, so changes to
     * that list appear on the next redraw.
     */
    public SurveyAnswersAdapter(Context context, SetSurveyAnswerRequest answer, CustomListView list) {
        this.context = context;
        this.answer = answer;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
    }

    @Override
    public int getCount() {
        return answer.getQuestionario().getQuestoes().size();
    }

    @Override
    public Object getItem(int position) {
        return answer.getQuestionario().getQuestoes().get(position);
    }

    @Override
    public long getItemId(int position) {
        return answer.getQuestionario().getQuestoes().get(position).hashCode();
    }


    /*
   Ini Métodos do template
    */

    /**
     * Objetivo: Recuperar o layout a ser inflado para o respectivo item
     *
     * Nota: Alterar este método para sobreescrever um novo layout para o respectivo item
     */
    protected int getLayoutToInflate(){ return R.layout.list_survey_answer_item;}

    /**
     * Objetivo: inicializar as instancias do cada view do menu
     * @param convertView
     * @param holder
     */
    protected void initViewHolder(View convertView, ViewHolder holder){
        holder.questaoNumberTitle = (TextView)convertView.findViewById(R.id.questao_number_description);
        holder.questaoEnunciadoTile = (TextView)convertView.findViewById(R.id.survey_question_title);
        holder.questaoMaxRespostasTitle = (TextView)convertView.findViewById(R.id.questao_max_respostas_description);
        holder.respostasListView = (CustomListView)convertView.findViewById(R.id.survey_answers_options_list);
        holder.questaoRespostaAbertaEdit = (CustomEditText)convertView.findViewById(R.id.survey__answer_edt_question);
        // The text is written into the question only when this onImeBack callback fires; the
        // field's tag, set in configureViewHolder to the question index, selects which question
        // receives it.
        holder.questaoRespostaAbertaEdit.setCustomEditTextListener(new CustomEditText.CustomEditTextListener() {
            @Override
            public void onImeBack(CustomEditText ctrl, String text) {
                SurveyResponse.Questao questao = answer.getQuestionario().getQuestoes().get((Integer) ctrl.getTag());
                questao.setResposta(ctrl.getText().toString());
            }
        });
        holder.questaoRespostaAbertaEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    CustomEditText text = (CustomEditText)v.findViewById(R.id.survey__answer_edt_question);
                }
            }
        });

    }

    /**
     * Objetivo: inicializar os valores de <code>ViewHolder</code>
     * @param questao
     * @param holder
     * @param questaoIndex
     */
    protected void configureViewHolder(SurveyResponse.Questao questao, ViewHolder holder, int questaoIndex){
        // The order is padded to two digits, so order 3 shows "Questão 03".
        holder.questaoNumberTitle.setText(String.format("Questão %02d", questao.getOrdem()));
        holder.questaoEnunciadoTile.setText(questao.getEnunciado());

        holder.respostasListView.setExpanded(true);

        String textObs = null;
        if(questao.getTipo().equals("V")){
            textObs = String.format("Selecione até %d opções", questao.getMaxRespostas());
            // A fresh options adapter is built on each bind because the recycled row may have
            // shown another question before.
            holder.respostasListView.setAdapter(new SurveyAnswersOptionsAdapter(context, questao));
            holder.respostasListView.setVisibility(View.VISIBLE);
            holder.questaoRespostaAbertaEdit.setVisibility(View.INVISIBLE);
        }
        else if(questao.getTipo().equals("A")) {
            textObs = null;
            holder.respostasListView.setVisibility(View.INVISIBLE);
            holder.questaoRespostaAbertaEdit.setVisibility(View.VISIBLE);
            holder.questaoRespostaAbertaEdit.setTag(questaoIndex);
            holder.questaoRespostaAbertaEdit.setVisibility(View.VISIBLE);
            // Clearing the field when there is no answer keeps a recycled row from showing the
            // previous question's text.
            if(questao.getResposta() != null) {
                holder.questaoRespostaAbertaEdit.setText(questao.getResposta());
            } else {
                holder.questaoRespostaAbertaEdit.setText("");
            }
        }
        else {
            // The note reads "Obrigatória." or "Não obrigatória.", and the maximum of 1 is written
            // into the question object itself, so it stays in the request.
            textObs = String.format("%s.", (questao.getObrigatoria() ? "Obrigatória" : "Não obrigatória"));
            questao.setMaxRespostas(1);
            holder.respostasListView.setAdapter(new SurveyAnswersOptionsAdapter(context, questao));
            holder.respostasListView.setVisibility(View.VISIBLE);
            holder.questaoRespostaAbertaEdit.setVisibility(View.INVISIBLE);
        }

        // GONE rather than INVISIBLE, so an open question leaves no empty gap where the note would
        // be.
        if(textObs != null) {
            holder.questaoMaxRespostasTitle.setText(textObs);
            holder.questaoMaxRespostasTitle.setVisibility(View.VISIBLE);
        } else {
            holder.questaoMaxRespostasTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Holder and listeners are created only for a new row; every call then rebinds the
        // question at this position.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(getLayoutToInflate(), parent, false);
            convertView.setTag(holder);
            initViewHolder(convertView, holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SurveyResponse.Questao questao = answer.getQuestionario().getQuestoes().get(position);
        configureViewHolder(questao, holder, position);

        return convertView;
    }
    /*
        End Métodos do template
     */


    /**
     * Armazena os itens em cache a fim de otimizar o app.
     */
    public static class ViewHolder {
        public TextView questaoNumberTitle;
        public TextView questaoEnunciadoTile;
        public TextView questaoMaxRespostasTitle;
        public CustomListView respostasListView;
        public CustomEditText questaoRespostaAbertaEdit;
    }



}
