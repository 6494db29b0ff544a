/*
 * Feeds an expandable list in which each group is a Category from the given list and its children
 * are that category's subcategories. Group rows show the description in upper case; child rows
 * show a description, an icon looked up by name among the drawables, and a favorite checkbox. Row
 * views are recycled: a holder and its click listener are built only when a row is inflated, and
 * the configure methods rebind data on every call. The checkbox tag carries "group|child" so the
 * row's one listener finds the current item, asks for confirmation through the hosting
 * ActivityBase and then runs AddFavoriteReportTask; the report's favorite flag changes only after
 * a successful response.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.favorites.AddFavoriteReportTask;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.favorites.UserPrefsResponse;
import com.velsatro.vmobile.api.to.report.Category;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.fragment.Principal;

import java.util.List;

public class SubCategoryAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;


    private UserContext userContext;
    private UserCredentials credentials;
    private List<Category> categories;


    /**
     * The context must be an ActivityBase for favorite clicks to work, since the listener casts
     * it. The constructor also writes the credentials' person type into the given UserContext, so
     * the caller's object is changed; the category list is kept by reference and read on every
     * call.
     */
    public SubCategoryAdapter(Context context, List<Category> items, UserCredentials credentials, UserContext uctx) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.credentials = credentials;
        this.userContext = uctx;
        this.userContext.setUsrType(credentials.getPersonType());
        this.categories = items;
    }

    @Override
    public Object getChild(int groupPosititon, int childPosititon) {
        return this.categories.get(groupPosititon).getSubCategory().get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so they shift whenever the lists change; hasStableIds returns
        // false to match.
        return childPosition;
    }

    /**
     * Este método nos dá a View de cada filho. Podemos customizar
     * esta view através do objeto holder.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolderItem holder;

        // A new row gets its holder and click listener here once; a recycled row reuses both, so
        // anything that depends on the item must be set in configureViewHolderItem, which runs on
        // every call.
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutToInflateItem(), parent, false);
            holder = new ViewHolderItem();
            convertView.setTag(holder);
            initViewHolderItem(convertView, holder);
        } else {
            holder = (ViewHolderItem) convertView.getTag();
        }

        Category item = this.categories.get(groupPosition).getSubCategory().get(childPosition);
        configureViewHolderItem(item, holder, groupPosition, childPosition);

        return convertView;
    }

    /**
     * Conta a quantidade de filhos de um determinado pai.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return categories.get(groupPosition).getSubCategory().size();
    }

    /**
     * Pega o agrupamento.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return this.categories.get(groupPosition);
    }

    /**
     * Conta a quantidade de agrupamentos.
     */
    @Override
    public int getGroupCount() {
        return this.categories.size();
    }

    /**
     * Pega o id do agrupamento
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Pega a View do agrupamento
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final ViewHolderHeader holder;

        if (convertView == null) {
            convertView = inflater.inflate(getLayoutToInflateHeader(), parent, false);
            holder = new ViewHolderHeader();
            convertView.setTag(holder);
            initViewHolderHeader(convertView, holder);
        } else {
            holder = (ViewHolderHeader) convertView.getTag();
        }

        String item = this.categories.get(groupPosition).getDescription();
        configureViewHolderHeader(item, holder);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Armazena os itens em cache a fim de otimizar o app.
     */
    public static class ViewHolderItem {
        public TextView titulo;
        public LinearLayout separator;
        public CheckBox favorito;
        public ImageView icon;
    }

    public static class ViewHolderHeader {
        public TextView titulo;
    }

    /*
        Ini Métodos do template
     */

    /**
     * Objetivo: Recuperar o layout a ser inflado para o cabeçalho
     * <p>
     * Nota: Alterar este método para sobreescrever um novo layout para o respectivo item
     */
    protected int getLayoutToInflateHeader() {
        return R.layout.list_report_item;
    }

    protected int getLayoutToInflateItem() {
        return R.layout.list_report_subitem;
    }



    /**
     * Resolves a drawable by its file name at runtime, so "abc" becomes the id of drawable/abc;
     * getIdentifier returns 0 when no such drawable exists.
     */
    private static int getImageId(Context context, String imageName) {
        return context.getResources().getIdentifier("drawable/" + imageName, null, context.getPackageName());
    }

    /**
     * Objetivo: inicializar as instancias do cada view do menu
     *
     * @param convertView
     * @param holder
     */
    protected void initViewHolderHeader(View convertView, ViewHolderHeader holder) {
        holder.titulo = (TextView) convertView.findViewById(R.id.list_report_item_title);
    }

    /**
     * Objetivo: inicializar os valores de <code>ViewHolder</code>
     *
     * @param category
     * @param holder
     */
    protected void configureViewHolderHeader(String category, ViewHolderHeader holder) {
        // A null description would throw here, since toUpperCase is called on it directly.
        holder.titulo.setText(category.toUpperCase());
    }


    /**
     * Objetivo: inicializar as instancias do cada view do menu
     *
     * @param convertView
     * @param holder
     */
    protected void initViewHolderItem(View convertView, ViewHolderItem holder) {
        holder.titulo = (TextView) convertView.findViewById(R.id.list_report_item_title);
        holder.icon = (ImageView) convertView.findViewById(R.id.report_icon);
        holder.separator = (LinearLayout) convertView.findViewById(R.id.list_separator);
        holder.icon.setColorFilter(context.getResources().getColor(R.color.default_icon_color));
        holder.favorito = (CheckBox) convertView.findViewById(R.id.checkBox_favorite);

        // This tint and the icon's are applied once per inflated row and stay on the view through
        // recycling.
        holder.favorito.getBackground().setColorFilter(context.getResources().getColor(R.color.default_navbar_color), PorterDuff.Mode.SRC_IN);
        // The listener must not capture a position, because the same row view is later rebound to
        // other items; it reads the positions from the tag set in configureViewHolderItem.
        holder.favorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CheckBox cb = (CheckBox) v;
                // A tag of "2|5" splits into group 2 and child 5.
                final Integer groupPosition = Integer.parseInt(cb.getTag().toString().split("\\|")[0]);
                final Integer childPosition = Integer.parseInt(cb.getTag().toString().split("\\|")[1]);
                final Category selectedCategory = (Category) getChild(groupPosition, childPosition);
                // By the time onClick runs the checkbox has already toggled itself, so for a
                // subcategory without a report the toggle is simply undone and nothing is sent.
                if (selectedCategory.getReport() == null) {
                    cb.setChecked(!cb.isChecked());
                    return;
                }

                ((ActivityBase) context).showConfirmation("Favoritos", (!cb.isChecked() ? "Remover dos seus favoritos ?" : "Adicionar aos seus favoritos ?"), context.getString(R.string.ok), new Runnable() {
                    @Override
                    public void run() {
                        // The state is read when the user confirms and sent as "true" or "false"
                        // after the string forms of the credentials, user context and report.
                        final boolean checked = cb.isChecked();
                        AddFavoriteReportTask task = new AddFavoriteReportTask(new TaskResult() {
                            @Override
                            public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
                                // On failure or an empty response the model still holds the old
                                // flag, so notifyDataSetChanged rebinds the rows and the checkbox
                                // returns to it; on success Principal.clear() is called and the
                                // flag takes the new state.
                                if (taskResponse.getTo() != null && ((UserPrefsResponse) taskResponse.getTo()).isSuccess()) {
                                    Principal.clear();
                                    selectedCategory.getReport().setFavorito(checked);
                                }
                                else
                                    SubCategoryAdapter.this.notifyDataSetChanged();
                            }
                        });

                        task.execute(credentials.toString(), userContext.toString(),
                                selectedCategory.getReport().toString(),
                                Boolean.toString(checked)
                        );
                    }
                }, context.getString(R.string.cancel), new Runnable() {
                    @Override
                    public void run() {
                        // Cancelling flips the box back to where it was before the click.
                        cb.setChecked(!cb.isChecked());
                    }});
            }
        });
    }

    /**
     * Objetivo: inicializar os valores de <code>ViewHolder</code>
     *
     * @param category
     * @param holder
     * @param parent
     * @param position
     */
    protected void configureViewHolderItem(Category category, ViewHolderItem holder, Integer parent, Integer position) {
        holder.titulo.setText(category.getDescription());

        // Rows whose subcategory has no report show an unchecked box and no icon.
        if (category.getReport() != null) {
            holder.favorito.setChecked(category.getReport().isFavorito());
            holder.icon.setImageResource(getImageId(context, category.getReport().getNomeImgIcone().toLowerCase()));
        } else {
            holder.favorito.setChecked(false);
            holder.icon.setImageResource(0);
        }

        // Rewritten on every bind so the click listener sees the positions of the item now shown
        // in this recycled row.
        holder.favorito.setTag(parent.toString() + "|" + position.toString());

        //Última posição do filho.
        if (this.categories.get(parent).getSubCategory().size() - 1 == position && parent < categories.size() - 1)
            holder.separator.setVisibility(View.INVISIBLE);
        else
            holder.separator.setVisibility(LinearLayout.VISIBLE);
    }
    /*
        End Métodos do template
     */

}
