/*
 * Feeds an expandable list in which each group is a Groups entry shown as an upper-case header and
 * each child is one of its Childs shown by name. Group and child rows are recycled through holder
 * objects kept in the view tag: the init methods fill a holder once per inflated view, and the
 * configure methods refresh it on every call. Ids are plain positions and hasStableIds returns
 * false.
 */
package com.velsatro.vmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.ia.request.Childs;
import com.velsatro.vmobile.api.to.ia.request.Groups;

import java.util.List;

public class IARequestGroupAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Groups> categories;

    public IARequestGroupAdapter(Context context, List<Groups> categories){
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.categories = categories;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.categories.get(groupPosition).getChilds().get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so different groups repeat the same ids.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        ViewHolderItem holderItem;
        if (view == null) {
            view = inflater.inflate(getLayoutToInflateItem(), parent,false);
            holderItem = new ViewHolderItem();
            // create holder object
            view.setTag(holderItem);

            initViewHolderItem(view, holderItem);

        }else{
            holderItem = (ViewHolderItem) view.getTag();
        }

        Childs child = this.categories.get(groupPosition).getChilds().get(childPosition);
        configureViewHolderItem(child, holderItem, groupPosition, childPosition);

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.categories.get(groupPosition).getChilds().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        ViewHolderHeader holderHeader;
        if (view == null) {
            view = inflater.inflate(getLayoutToInflateHeader(), parent,false);
            holderHeader = new ViewHolderHeader();
            // create holder object
            view.setTag(holderHeader);

            initViewHolderHeader(view, holderHeader);

        }else{
            holderHeader = (ViewHolderHeader) view.getTag();
        }

        String category = this.categories.get(groupPosition).getName();
        configureViewHolderHeader(category, holderHeader);

        return view;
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
     * Headers reuse the report list row layout and are read through its list_report_item_title
     * view.
     */
    protected int getLayoutToInflateHeader(){
        return R.layout.list_report_item;
    }

    protected int getLayoutToInflateItem(){
        return R.layout.list_ia_group_request_item;
    }

    protected void initViewHolderHeader(View convertView, final ViewHolderHeader holder){
        holder.titulo = (TextView) convertView.findViewById(R.id.list_report_item_title);
    }

    protected void configureViewHolderHeader(String category, final ViewHolderHeader holder){
        // toUpperCase() follows the device's default locale.
        holder.titulo.setText(category.toUpperCase());
    }

    protected void initViewHolderItem(View convertView, final ViewHolderItem holder){
        holder.titulo = (TextView) convertView.findViewById(R.id.list_ia_request_group_item_title);
        holder.separator = (LinearLayout) convertView.findViewById(R.id.list_separator);
    }

    protected void configureViewHolderItem(Childs child, final ViewHolderItem holder, final Integer groupPosition, final Integer position){
        // setup the item for display
        holder.titulo.setText(child.getName());

        // Hides the separator under the last child of every group except the final group and shows
        // it everywhere else. With three groups of two children, child 1 of groups 0 and 1 is
        // hidden, while child 1 of group 2 and every child 0 stay visible. INVISIBLE keeps the
        // separator's space in the layout.
        if (this.categories.get(groupPosition).getChilds().size() - 1 == position && groupPosition < this.categories.size() - 1){
            holder.separator.setVisibility(View.INVISIBLE);
        }else{
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public and static so subclasses overriding the init and configure hooks can fill and read
     * them.
     */
    public static class ViewHolderItem {
        public LinearLayout separator;
        public TextView titulo;
    }

    public static class ViewHolderHeader {
        public TextView titulo;
    }
}
