/*
 * Backs an expandable help list of questions and answers taken from two string arrays in the app
 * resources. Each question is a group, and the answer entry at the same index is split on '|' by
 * LogicManager.splitText into that group's child rows. Every group and child view is built from
 * the same contact_group layout: questions are bold with the image hidden, and answers show a sync
 * icon on a blue circle.
 */
package com.obrilio.net;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilio.logic.LogicManager;

import java.util.List;

public class AdapterHelp extends BaseExpandableListAdapter {

    /**
     * Question titles, one per group, and the index that is used to look up the matching entry in
     * childs.
     */
    String[] groups;
    /**
     * One entry per question, holding all of its answers joined by '|', so it must have at least
     * as many entries as groups.
     */
    String[] childs;
    Context context;

    public AdapterHelp(Context context) {
        this.context = context;
        groups = this.context.getResources().getStringArray(R.array.help_array_question);
        childs = this.context.getResources().getStringArray(R.array.help_array_anwser);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<String> answers;
        // The entry is split again on every call, and childPosition must be below getChildrenCount
        // for the same group.
        answers = LogicManager.splitText(childs[groupPosition], '|');
        return answers.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0, which matches hasStableIds returning false.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLast, View convertView, ViewGroup parent) {
        // A new view is inflated on each call and convertView is ignored, so no recycled state has
        // to be reset.
        View childview = View.inflate(context, R.layout.contact_group, null);
        ImageView image = (ImageView) childview.findViewById(R.id.contact_group_image);
        image.setImageDrawable(context.getResources().getDrawable(R.drawable.sync_on));
        image.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));
        TextView answerText = (TextView)childview.findViewById(R.id.contact_group_name);
        answerText.setText(getChild(groupPosition, childPosition).toString());
        return childview;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return LogicManager.splitText(childs[groupPosition], '|').size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return groups.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupview = View.inflate(context, R.layout.contact_group, null);
        ImageView image = (ImageView) groupview.findViewById(R.id.contact_group_image);
        // INVISIBLE keeps the image's space, so question text lines up with answer text in the
        // shared layout.
        image.setVisibility(View.INVISIBLE);
        TextView textname = (TextView)groupview.findViewById(R.id.contact_group_name);
        textname.setText(groups[groupPosition]);

        Typeface ty = Typeface.create("", Typeface.BOLD);
        textname.setTypeface(ty);
        return groupview;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
