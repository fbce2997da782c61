/*
 * Fills each comment row from one comment object. The shared row adapter base inflates the comment
 * layout and calls showItem for every row it shows.
 */
package com.telvovan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telvovan.ui.R;
import com.telvovan.ui.activity.BaseActivity;
import com.telvovan.ui.pojo.AudioCommentDetailPojo;

import java.util.ArrayList;

/**
 * Comment rows: the writer's name, the comment and how long ago it was posted.
 */
public class AudioCommentAdapter extends ItemListAdapter<AudioCommentDetailPojo> {

    public AudioCommentAdapter(Context context, ArrayList<? extends AudioCommentDetailPojo> comments) {
        super(context, comments, R.layout.comment_list_item);
    }

    @Override
    protected void showItem(View row, AudioCommentDetailPojo comment) {
        ((TextView) row.findViewById(R.id.comment_name)).setText(comment.getFullname());
        ((TextView) row.findViewById(R.id.comment_text)).setText(comment.getComment());
        // A null creation date leaves the date field empty instead of reaching the relative-date
        // formatter. Any other value is passed to the formatter as it is.
        String date = comment.getCreated_date();
        ((TextView) row.findViewById(R.id.comment_date)).setText(date == null ? "" : BaseActivity.getDateDiffString(date));
    }
}
