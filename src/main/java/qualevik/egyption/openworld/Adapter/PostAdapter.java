/*
 * Turns a mixed list into feed rows: UnifiedNativeAd entries get an ad_row holder with nothing
 * bound, and every other entry goes to a single_post_row PostsViewHolder through bindItem.
 * bindItem fills the text, picture and time, then bindRow loads the author and attaches a live
 * Firebase listener on the item's node that redraws the like and note counts. The holder keeps
 * that listener in counts, so a reused row can tell its current listener from older ones.
 * VideoAdapter reuses the same path for Talents by overriding bindItem.
 */
package qualevik.egyption.openworld.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import qualevik.egyption.openworld.CommentActivity;
import qualevik.egyption.openworld.ProfileActivity;
import qualevik.egyption.openworld.R;
import qualevik.egyption.openworld.UnderCode.Post;

import java.util.List;

/**
 * Binds the feeds' rows: Post items, and the native ads the fragments mix in, which show as a
 * plain ad row. A post opens CommentActivity; its author's name opens the profile.
 */
public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of ad entries; every other entry gets 0, so anything that is not an ad is bound as
     * a post row.
     */
    private static final int AD_TYPE = 1;
    Context mContext;
    private List<Object> mItems;

    public PostAdapter(Context mContext, List<Object> mItems) {
        this.mContext = mContext;
        this.mItems = mItems;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position) instanceof UnifiedNativeAd ? AD_TYPE : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == AD_TYPE) {
            // An anonymous holder is enough because onBindViewHolder binds nothing into ad rows.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.ad_row, parent, false)) {};
        }
        return new PostsViewHolder(inflater.inflate(R.layout.single_post_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class picks the path, not the item, so bindItem and any override of it run
        // only for rows created as PostsViewHolder.
        if (holder instanceof PostsViewHolder) {
            bindItem((PostsViewHolder) holder, mItems.get(position));
        }
    }

    /**
     * Subclasses override this for their own item type; here each non-ad entry is cast to Post,
     * and an entry of another type throws ClassCastException.
     */
    void bindItem(PostsViewHolder pvh, Object item) {
        Post post = (Post) item;
        // Visibility is set on every bind, shown or hidden by null, because a reused holder still
        // carries what its previous post left it.
        pvh.textPost.setVisibility(post.getPostText() != null ? View.VISIBLE : View.GONE);
        pvh.textPost.setText(post.getPostText());
        pvh.imagePost.setVisibility(post.getPostImage() != null ? View.VISIBLE : View.GONE);
        if (post.getPostImage() != null) {
            Glide.with(mContext).load(post.getPostImage()).into(pvh.imagePost);
        }
        bindRow(pvh, "Posts", post.getPostId(), post.getUid());
        pvh.timePost.setText(CommentAdapter.timeAgo(post.getYear(), post.getMonth(), post.getDay(),
                post.getHour(), post.getMinute(), post.getSecond()));
        pvh.itemView.setOnClickListener(v -> openComments("Posts", post.getPostId()));
        pvh.commentPost.setOnClickListener(v -> openComments("Posts", post.getPostId()));
    }

    /**
     * The author and the like and note counts of <whatId>/<id>, drawn as CommentActivity draws
     * them: liked when the signed-in user likes it, commented when the newest note is theirs.
     */
    void bindRow(PostsViewHolder pvh, String whatId, String id, String uid) {
        CommentAdapter.showUser(mContext, uid, pvh.namePost, pvh.imageProfilePost);
        pvh.namePost.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, ProfileActivity.class);
            intent.putExtra("user_id", uid);
            mContext.startActivity(intent);
        });
        // The signed-in uid, checked against the keys under Like and against the writer of the
        // newest note.
        String auth = FirebaseAuth.getInstance().getUid();
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(whatId).child(id);
        // The listener is stored on the holder as soon as it is added, so the identity check in
        // onDataChange matches only the newest binding; a rebind replaces it, and each older
        // listener removes itself on its next event.
        pvh.counts = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A row bound to another item since, or a closed screen, stops listening.
                if (pvh.counts != this || ((Activity) mContext).isDestroyed()) {
                    // Removal has to happen inside the callback because no other code keeps the
                    // superseded listener; the cast means mContext must be an Activity.
                    reference.removeEventListener(this);
                    return;
                }
                // After the loop this holds the uidComment of the last child under Comments in the
                // order the snapshot gives them, or stays null with no notes, which keeps the
                // plain icon.
                String uidComment = null;
                for (DataSnapshot comment : snapshot.child("Comments").getChildren()) {
                    uidComment = String.valueOf(comment.child("uidComment").getValue());
                }
                // Counts are child counts, so three likes and two notes read " Like 3" and " Note
                // 2", the leading space setting the text off from the left drawable.
                pvh.likePost.setText(" Like " + snapshot.child("Like").getChildrenCount());
                pvh.likePost.setCompoundDrawablesWithIntrinsicBounds(snapshot.child("Like").hasChild(auth) ? R.drawable.liked : R.drawable.like, 0, 0, 0);
                pvh.commentPost.setText(" Note " + snapshot.child("Comments").getChildrenCount());
                pvh.commentPost.setCompoundDrawablesWithIntrinsicBounds(auth.equals(uidComment) ? R.drawable.commented : R.drawable.comment, 0, 0, 0);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Both adapters open comment pages here; whatId is the top node, "Posts" or "Talents", and Id
     * the item's key under it.
     */
    void openComments(String whatId, String id) {
        Intent intent = new Intent(mContext, CommentActivity.class);
        intent.putExtra("Id", id);
        intent.putExtra("whatId", whatId);
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * counts is the listener bindRow attached last for this row; older listeners compare
     * themselves against it to decide whether to stop.
     */
    static class PostsViewHolder extends RecyclerView.ViewHolder {
        ImageView imageProfilePost;
        TextView namePost;
        TextView timePost;
        ExpandableTextView textPost;
        ImageView imagePost;
        TextView likePost;
        TextView commentPost;
        ValueEventListener counts;

        PostsViewHolder(View view) {
            super(view);
            imageProfilePost = view.findViewById(R.id.image_profile_post_row);
            namePost = view.findViewById(R.id.name_post_row);
            timePost = view.findViewById(R.id.time_post_row);
            textPost = view.findViewById(R.id.text_post_row);
            imagePost = view.findViewById(R.id.image_post_row);
            likePost = view.findViewById(R.id.like_post_row);
            commentPost = view.findViewById(R.id.comment_post_row);
        }
    }
}
