/*
 * Shows the options of one question as checkable rows and keeps each option's answer in step with
 * its box: "1" when checked, null when not. For types "V" and "A" several options may be checked,
 * up to the question's maximum; for any other type checking one option clears the other rows shown
 * in the list. The checkbox tag holds the option's index, set on every bind, so the one listener
 * per row finds the current option.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.survey.SurveyResponse;

import java.util.ArrayList;
import java.util.List;

public class SurveyAnswersOptionsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private SurveyResponse.Questao questao;

    public SurveyAnswersOptionsAdapter(Context context, SurveyResponse.Questao questao) {
        this.context = context;
        this.questao = questao;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return questao.getOpcaos().size();
    }

    @Override
    public Object getItem(int position) {
        return questao.getOpcaos().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the option's hashCode, so two options that hash alike share an id.
        return questao.getOpcaos().get(position).hashCode();
    }


    /*
   Ini Métodos do template
    */

    /**
     * Objetivo: Recuperar o layout a ser inflado para o respectivo item
     *
     * Nota: Alterar este método para sobreescrever um novo layout para o respectivo item
     */
    protected int getLayoutToInflate(){ return R.layout.list_survey_answer_subitem_f;}

    /**
     * Objetivo: inicializar as instancias do cada view do menu
     * @param convertView
     * @param holder
     */
    protected void initViewHolder(View convertView, ViewHolder holder, SurveyResponse.OpcaoQuestao opcao){
        holder.opcaoTitle = (TextView)convertView.findViewById(R.id.survey_answer_option_description);
        holder.opcaoCheck = (CheckBox)convertView.findViewById(R.id.survey_answer_check_option);

        // The background is chosen once per inflated row from the question type; every row of this
        // adapter belongs to the same question, so a recycled row keeps the right one.
        if(questao.getTipo().equals("V"))
            holder.opcaoCheck.setBackgroundResource(R.drawable.checkbox_settings);
        else
            holder.opcaoCheck.setBackgroundResource(R.drawable.radiobutton_settings);

        holder.opcaoCheck.getBackground().setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
        holder.opcaoCheck.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final CheckBox cb = (CheckBox)v;
                final SurveyResponse.OpcaoQuestao selectedOpcao =  questao.getOpcaos().get((Integer)cb.getTag());
                SurveyResponse.Predicate<SurveyResponse.OpcaoQuestao> validOpcaoPredicate = new SurveyResponse.Predicate<SurveyResponse.OpcaoQuestao>() {
                    @Override
                    public boolean apply( SurveyResponse.OpcaoQuestao opcao) {
                        // Counts the options already answered other than the clicked one, so the
                        // clicked option's own earlier state does not count toward the limit.
                        return opcao.getResposta() != null && !opcao.getIdOpcao().equals(selectedOpcao.getIdOpcao());
                    }
                };
                List<SurveyResponse.OpcaoQuestao> result = new ArrayList<SurveyResponse.OpcaoQuestao>(SurveyResponse.filter(questao.getOpcaos(), validOpcaoPredicate)) ;
                Boolean canCheck = false;

                // With a maximum of 2 and two other options answered, 2 < 2 is false and the new
                // check is refused; with only one other answered it is allowed.
                if(questao.getTipo().equals("V") || questao.getTipo().equals("A"))
                    canCheck = result.size() < questao.getMaxRespostas();
                else
                    canCheck = true;

                // The answer follows the box first and is taken back in the else branch when the
                // limit is exceeded.
                selectedOpcao.setResposta(cb.isChecked() ? "1" : null);

                if(canCheck) {
                    if(!questao.getTipo().equals("V") && !questao.getTipo().equals("A")) {
                        // Only the row views attached to the ListView are visited, reached through
                        // the checkbox's parent's parent, so the checkbox must sit directly inside
                        // the row's root layout.
                        ListView lv = (ListView) v.getParent().getParent();
                        int childCount = lv.getChildCount();
                        for(int i=0; i<childCount; i++){
                            CheckBox ck = (CheckBox)lv.getChildAt(i).findViewById(R.id.survey_answer_check_option);
                            SurveyResponse.OpcaoQuestao opcao =  questao.getOpcaos().get((Integer)ck.getTag());
                            // Ids are compared null-safely: two null ids count as the same option.
                            boolean sameOpcao = opcao.getIdOpcao() == null
                                    ? selectedOpcao.getIdOpcao() == null
                                    : opcao.getIdOpcao().equals(selectedOpcao.getIdOpcao());
                            if(!sameOpcao) {
                                ck.setChecked(false);
                                opcao.setResposta(null);
                            }
                        }
                    }
                } else {
                    // Over the maximum: the option is neither shown nor kept as answered.
                    cb.setChecked(false);
                    selectedOpcao.setResposta(null);
                }
            }
        });
    }

    private static int getImageId(Context context, String imageName) {
        return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
    }

    /**
     * Objetivo: inicializar os valores de <code>ViewHolder</code>
     * @param opcao
     * @param holder
     * @param position
     */
    protected void configureViewHolder(SurveyResponse.OpcaoQuestao opcao, ViewHolder holder, int position){
        // Both state and tag are set on every bind because the row view may have shown another
        // option before.
        holder.opcaoTitle.setText(opcao.getDescricao());
        holder.opcaoCheck.setChecked(opcao.getResposta() != null);
        holder.opcaoCheck.setTag(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SurveyResponse.OpcaoQuestao opcaoQuestao = questao.getOpcaos().get(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(getLayoutToInflate(), parent, false);
            convertView.setTag(holder);
            initViewHolder(convertView, holder, opcaoQuestao);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        configureViewHolder(opcaoQuestao, holder, position);

        return convertView;
    }
    /*
        End Métodos do template
     */


    /**
     * Armazena os itens em cache a fim de otimizar o app.
     */
    public static class ViewHolder {
        public TextView opcaoTitle;
        public CheckBox opcaoCheck;
    }



}
