package com.telvovan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvovan.ui.R;
import com.telvovan.ui.activity.BaseActivity;
import com.telvovan.ui.pojo.AudioCommentDetailPojo;

import java.util.ArrayList;

/**
 * Comment rows: the writer's name, the comment and how long ago it was posted.
 */
public class AudioCommentAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<? extends AudioCommentDetailPojo> comments;

    public AudioCommentAdapter(Context context, ArrayList<? extends AudioCommentDetailPojo> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, parent, false);
        }
        AudioCommentDetailPojo comment = comments.get(position);
        ((TextView) convertView.findViewById(R.id.comment_name)).setText(comment.getFullname());
        ((TextView) convertView.findViewById(R.id.comment_text)).setText(comment.getComment());
        String date = comment.getCreated_date();
        ((TextView) convertView.findViewById(R.id.comment_date)).setText(date == null ? "" : BaseActivity.getDateDiffString(date));
        return convertView;
    }
}
