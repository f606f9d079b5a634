/*
 * Rebinds PostAdapter's row for Talent items: the text is always hidden, the picture view shows a
 * still frame taken from the video URL, and bindRow wires the author and live counts under
 * Talents. Tapping the frame starts MediaActivity with the URL as its "video" extra.
 */
package qualevik.egyption.openworld.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bumptech.glide.Glide;

import qualevik.egyption.openworld.MediaActivity;
import qualevik.egyption.openworld.UnderCode.Talent;

import java.util.List;

/**
 * Binds the talent feeds: rows as PostAdapter's, showing the video's frame. The frame plays the
 * video in MediaActivity; the note control opens CommentActivity on the talent.
 */
public class VideoAdapter extends PostAdapter {

    public VideoAdapter(Context mContext, List<Object> mItems) {
        super(mContext, mItems);
    }

    @Override
    void bindItem(PostsViewHolder pvh, Object item) {
        Talent talent = (Talent) item;
        pvh.textPost.setVisibility(View.GONE);
        pvh.imagePost.setVisibility(View.VISIBLE);
        // asBitmap makes Glide decode a single frame from the video URL rather than the whole
        // clip.
        Glide.with(mContext).asBitmap().load(talent.getTalentVideo()).into(pvh.imagePost);
        bindRow(pvh, "Talents", talent.getTalentId(), talent.getUid());
        pvh.timePost.setText(CommentAdapter.timeAgo(talent.getYear(), talent.getMonth(), talent.getDay(),
                talent.getHour(), talent.getMinute(), talent.getSecond()));
        pvh.imagePost.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, MediaActivity.class);
            intent.putExtra("video", talent.getTalentVideo());
            mContext.startActivity(intent);
        });
        // Only the note control opens comments here, since the frame's click is taken by playback.
        pvh.commentPost.setOnClickListener(v -> openComments("Talents", talent.getTalentId()));
    }
}
