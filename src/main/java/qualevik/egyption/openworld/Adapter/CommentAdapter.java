/*
 * Binds a list of Comment objects into single_comment_row views for a RecyclerView. Each bind
 * colours rows written by the signed-in user, shows the comment text, turns the stored date fields
 * into relative text through timeAgo, and starts a live lookup of the author's name and picture
 * through showUser. The signed-in uid is cached in auth when holders are created and read on every
 * bind. Tapping a row's name opens ProfileActivity for that comment's author. timeAgo and showUser
 * are static and need no adapter instance.
 */
package qualevik.egyption.openworld.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import qualevik.egyption.openworld.ProfileActivity;
import qualevik.egyption.openworld.R;
import qualevik.egyption.openworld.UnderCode.Comment;

import java.util.GregorianCalendar;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Items are cast to Comment on bind and on click, so every element must be a Comment; the
     * caller's list is kept as given, not copied.
     */
    private List<Object>mComment;
    /**
     * Uid of the signed-in user, or null when nobody is signed in; one value shared by all rows.
     */
    private String auth;

    public CommentAdapter(Context mContext, List<Object> mComment) {
        this.mContext = mContext;
        this.mComment = mComment;
    }

    @Override
    public int getItemViewType(int position) {
        // Always the default type, so every holder is a CommentsViewHolder and the cast in
        // onBindViewHolder holds.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Read again only when a new holder is made, not on each bind, so recycled rows compare
        // against the value from the last creation.
        FirebaseUser firebaseUser= FirebaseAuth.getInstance().getCurrentUser();
        auth = firebaseUser!=null? firebaseUser.getUid() : null;
                View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.single_comment_row,parent,false);
                return new CommentsViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CommentsViewHolder cvh=(CommentsViewHolder)holder;
        Comment comment= (Comment) mComment.get(position);
        // Marks rows written by the signed-in user, and unmarks a reused row of someone else's.
        // With nobody signed in, auth is null and equals(null) is false, so no row is marked.
        if(comment.getUidComment().equals(auth)){
            cvh.itemView.setBackgroundResource(R.color.colorPrimaryDark);
        }else{
            cvh.itemView.setBackgroundResource(0);
        }
        cvh.commentProfileComment.setText(comment.getTextComment());
        // month is zero-based, as CreatePost stores it from Calendar.MONTH, and goes into timeAgo
        // unchanged.
        int year = comment.getYear();
        int month = comment.getMonth();
        int day = comment.getDay();
        int hour = comment.getHour();
        int minute = comment.getMinute();
        int second = comment.getSecond();
        cvh.timeProfileComment.setText(timeAgo(year, month, day, hour, minute, second));
        showUser(mContext, comment.getUidComment(), cvh.nameProfileComment, cvh.imageProfileComment);
    }

    /**
     * The time from a post's or note's stored date fields to now, as the rows and CommentActivity
     * show it.
     */
    public static String timeAgo(int year, int month, int day, int hour, int minute, int second) {
        // Both calendars use the device's default time zone, the same way the fields were taken,
        // so the zone does not shift the difference.
        GregorianCalendar comingDate = new GregorianCalendar(year, month, day, hour, minute, second);
        GregorianCalendar nowDate = new GregorianCalendar();
        int currentYear = nowDate.get(GregorianCalendar.YEAR);
        int currentMonth = nowDate.get(GregorianCalendar.MONTH);
        int currentDay = nowDate.get(GregorianCalendar.DAY_OF_MONTH);
        int currentHour = nowDate.get(GregorianCalendar.HOUR_OF_DAY);
        int currentMinute = nowDate.get(GregorianCalendar.MINUTE);
        int currentSecond = nowDate.get(GregorianCalendar.SECOND);
        // Rebuilt from fields so now also has zero milliseconds, like comingDate, and the gap is a
        // whole number of seconds.
        GregorianCalendar currentCal = new GregorianCalendar(currentYear, currentMonth, currentDay, currentHour, currentMinute,currentSecond);
        // Second resolution allows texts such as "30 seconds ago"; a gap of 150 seconds gives
        // 150000/60000 = 2, so "2 minutes ago", and a time in the future gives an "in ..." form.
        CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(comingDate.getTimeInMillis(),currentCal.getTimeInMillis(),DateUtils.SECOND_IN_MILLIS);
        return timeAgo.toString();
    }

    /**
     * Shows the name and picture of Users/<uid> in the given views.
     */
    static void showUser(Context mContext, String uid, TextView name, ImageView image) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("Users").child(uid);
        // This listener stays attached and rewrites the name and image each time the user's record
        // changes, until the screen is closed or the row is bound to another item (the name view's
        // tag holds the row's current listener).
        name.setTag(reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // A stale listener, whose tag was replaced by a newer bind, or one whose
                    // screen is destroyed detaches itself instead of writing into the views; the
                    // cast requires mContext to be an Activity.
                    if (name.getTag() != this || ((Activity) mContext).isDestroyed()) {
                        reference.removeEventListener(this);
                        return;
                    }
                    name.setText(String.valueOf(snapshot.child("userName").getValue()));

                    // The stored value "non" marks a user with no picture, who gets the launcher
                    // icon; any other value is handed to Glide as the image source.
                    if (!String.valueOf(snapshot.child("userImage").getValue()).equals("non")) {
                        Glide.with(mContext).load(snapshot.child("userImage").getValue()).into(image);
                    }else{
                        Glide.with(mContext).load(R.drawable.ic_launcher).into(image);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            }));

    }

    @Override
    public int getItemCount() {
        return mComment.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    public class CommentsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imageProfileComment;
        TextView nameProfileComment;
        ExpandableTextView commentProfileComment;
        TextView timeProfileComment;

        private CommentsViewHolder(View view){

            super(view);
            imageProfileComment=view.findViewById(R.id.image_profile_comment);
            nameProfileComment=view.findViewById(R.id.name_profile_comment);
            commentProfileComment=view.findViewById(R.id.comment_profile_comment);
            timeProfileComment=view.findViewById(R.id.time_profile_comment);
            // Only the name view takes clicks; the picture, text and time do not.
            view.findViewById(R.id.name_profile_comment).setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position, so the comment looked up
            // matches the row even if the list moved since binding.
            Comment comment= (Comment) mComment.get(getAdapterPosition());
            if(v.getId()==R.id.name_profile_comment){
                viewProfile(comment.getUidComment());
            }
        }
        private void viewProfile(String uid){
            Intent intent=new Intent(mContext, ProfileActivity.class);
            intent.putExtra("user_id",uid);
            mContext.startActivity(intent);
        }

        }
    }
