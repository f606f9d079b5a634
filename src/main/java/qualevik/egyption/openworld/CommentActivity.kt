/*
 * Shows one post from the database node named by the "whatId" and "Id" extras, lists its notes
 * (comments) below it, and lets the signed-in user like it, add notes and act on the post or its
 * author. onCreate resolves dataRefPosts and calls showPost, whose long-lived listener redraws the
 * header and rebinds its click handlers on every change. onStart and addNoteButton fill the list
 * through getComments. likeButton and addNoteButton write under the post and then call
 * sendNotification, which looks up the receiver's token and posts a message through the Retrofit
 * APIService. userId is first assigned inside the post listener, so the actions that read it
 * depend on the post having loaded, and onDestroy detaches that listener.
 */
package qualevik.egyption.openworld

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.firebase.ui.database.FirebaseRecyclerAdapter
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.google.android.gms.ads.MobileAds
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.ms.square.android.expandabletextview.ExpandableTextView

import qualevik.egyption.openworld.Adapter.CommentAdapter
import qualevik.egyption.openworld.Notification.APIService
import qualevik.egyption.openworld.Notification.Client
import qualevik.egyption.openworld.Notification.Data
import qualevik.egyption.openworld.Notification.MyResponse
import qualevik.egyption.openworld.Notification.Sender
import qualevik.egyption.openworld.Notification.Token
import qualevik.egyption.openworld.UnderCode.Comment
import qualevik.egyption.openworld.ViewHolders.CommentViewHolder

import java.util.Calendar
import java.util.GregorianCalendar

import kotlinx.android.synthetic.main.activity_comment.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommentActivity : AppCompatActivity() {
    /**
     * Last post text read by the post listener; editPost uses it to prefill its input, so it stays
     * empty until the post has loaded.
     */
    var postText = ""
    private var adapter: FirebaseRecyclerAdapter<Comment, CommentViewHolder>? = null
    private var options: FirebaseRecyclerOptions<Comment>? = null
    /**
     * Rows handed to CommentAdapter; getComments clears and refills it on every reload.
     */
    private lateinit var objectsList: MutableList<Any>
    private lateinit var mAdapter: CommentAdapter
    /**
     * Post key from the "Id" extra; toString() turns a missing extra into the text "null" instead
     * of failing here.
     */
    private lateinit var id: String
    // "null" when the post has no picture, as the database reads back a missing child.
    var postImage = "null"
    /**
     * Top-level node the post lives under; the image click handler branches on the values
     * "Talents" and "Posts".
     */
    lateinit var whatId: String
    /**
     * Author's uid, reassigned from the "uid" child on every post snapshot and read by
     * notifications, profile links and the options menu.
     */
    lateinit var userId: String
    /**
     * Set only when the author's "userImage" child is not the "non" marker.
     */
    lateinit var userImage: String
    /**
     * Current user's uid; the !! in onCreate throws if nobody is signed in.
     */
    lateinit var auth: String
    /**
     * Points at <whatId>/<id>; it is the base for the comments, likes, edit and delete paths.
     */
    lateinit var dataRefPosts: DatabaseReference
    /**
     * Kept so onDestroy can detach the same listener that showPost attached.
     */
    private lateinit var postListener: ValueEventListener
    private lateinit var apiService: APIService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)
        MobileAds.initialize(this)

        apiService = Client.getClient("https://fcm.googleapis.com/").create(APIService::class.java)
        objectsList = ArrayList<Any>()
        // A missing extra becomes the text "null", which yields a reference to a child with that
        // name and no data.
        id = intent.getStringExtra("Id").toString()
        whatId = intent.getStringExtra("whatId").toString()
        auth = FirebaseAuth.getInstance().currentUser!!.uid
        // Must be assigned before showPost, which attaches its listener to this reference.
        dataRefPosts = FirebaseDatabase.getInstance().getReference().child(whatId).child(id)
        showPost()

        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycler_comment.setLayoutManager(layoutManager)
        // The list's size does not change with its content, so RecyclerView can skip relayouts
        // when items change.
        recycler_comment.setHasFixedSize(true)
        send_comment.setOnClickListener {
            val textComment = findViewById<EditText>(R.id.text_note)
            // Because the text is trimmed here, whitespace-only input is refused before
            // addNoteButton runs.
            if (TextUtils.isEmpty(textComment.text.toString().trim())) {
                Toast.makeText(this, "sorry you can't add empty note", Toast.LENGTH_LONG).show()
            } else {
                addNoteButton()
            }
        }
    }

    private fun showPost() {

        val ref = FirebaseDatabase.getInstance().reference
        val followingRef = ref.child("Following")



        // Stays attached until the page is closed, so the page follows the post's changes.
        postListener = dataRefPosts.addValueEventListener(object : ValueEventListener {
            // Runs on the first load and after every change to the post, so every view and click
            // handler below is reset each time.
            override fun onDataChange(p0: DataSnapshot) {
                // Once the post is deleted there is nothing left to show.
                if (!p0.exists()) {
                    finish()
                    return
                }
                // Each date field is parsed from its string form; a missing child reads back as
                // "null" and parseInt throws NumberFormatException.
                val year = Integer.parseInt(p0.child("year").value.toString())
                val month = Integer.parseInt(p0.child("month").value.toString())
                val day = Integer.parseInt(p0.child("day").value.toString())
                val hour = Integer.parseInt(p0.child("hour").value.toString())
                val minute = Integer.parseInt(p0.child("minute").value.toString())
                val second = Integer.parseInt(p0.child("second").value.toString())
                val timeAgo = CommentAdapter.timeAgo(year, month, day, hour, minute, second)
                userId = p0.child("uid").value.toString()
                // childrenCount is 0 when there are no comments, so the button then reads " Note
                // 0".
                val count = p0.child("Comments").childrenCount
                val like = p0.child("Like").childrenCount
                val time = findViewById<TextView>(R.id.time_profile_post_comment)
                time.setText(timeAgo)
                var uidComment: String? = null
                // uidComment ends up holding the author of the last comment in iteration order,
                // and only that author is compared with the current user.
                if (p0.child("Comments").exists()) {
                    for (snapshot in p0.child("Comments").children)
                        uidComment = snapshot.child("uidComment").value.toString()

                    // When that author is the current user, the button shows the commented icon
                    // and the note composer is hidden.
                    if (uidComment == auth) {
                        findViewById<Button>(R.id.comment_profile_post).setCompoundDrawablesWithIntrinsicBounds(R.drawable.commented, 0, 0, 0);
                        findViewById<Button>(R.id.comment_profile_post).setText(" Note " + count)
                        findViewById<LinearLayout>(R.id.layout_comment).setVisibility(View.GONE)
                    } else {
                        findViewById<Button>(R.id.comment_profile_post).setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment, 0, 0, 0);
                        findViewById<Button>(R.id.comment_profile_post).setText(" Note " + count)
                        findViewById<LinearLayout>(R.id.layout_comment).setVisibility(View.VISIBLE)
                    }
                } else {

                    findViewById<Button>(R.id.comment_profile_post).setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment, 0, 0, 0);
                    findViewById<Button>(R.id.comment_profile_post).setText(" Note " + count)
                    findViewById<LinearLayout>(R.id.layout_comment).setVisibility(View.VISIBLE)
                }


                // The icon depends only on whether the current user's uid is a child of "Like";
                // the count is always the number of children, e.g. " Like 4".
                if (p0.child("Like").exists()) {
                    if (p0.child("Like").hasChild(auth)) {
                        findViewById<Button>(R.id.like_profile_post).setText(" Like " + like)
                        findViewById<Button>(R.id.like_profile_post).setCompoundDrawablesWithIntrinsicBounds(R.drawable.liked, 0, 0, 0);
                    } else {
                        findViewById<Button>(R.id.like_profile_post).setText(" Like " + like)
                        findViewById<Button>(R.id.like_profile_post).setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0, 0, 0);
                    }
                } else {
                    findViewById<Button>(R.id.like_profile_post).setText(" Like " + like)
                    findViewById<Button>(R.id.like_profile_post).setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0, 0, 0);

                }

                dataRefPosts.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(p0: DatabaseError) {

                    }

                    override fun onDataChange(p0: DataSnapshot) {
                    }
                })
                followingRef.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(p0: DatabaseError) {

                    }

                    override fun onDataChange(p0: DataSnapshot) {
                    }
                })
                // toString() of a missing value gives "null", so text is shown only when the child
                // exists; showing text hides the video view.
                if (p0.child("postText").value.toString() != "null") {
                    findViewById<ExpandableTextView>(R.id.post_profile_post_comment).setText(p0.child("postText").getValue().toString())
                    findViewById<ExpandableTextView>(R.id.post_profile_post_comment).visibility = View.VISIBLE
                    findViewById<VideoView>(R.id.video_comment).visibility = View.GONE
                    postText = p0.child("postText").getValue().toString()
                }


                // The image URL is also stored in postImage so deletePost can remove the stored
                // file.
                if (p0.child("postImage").value.toString() != "null") {
                    Glide.with(this@CommentActivity).load(p0.child("postImage").value.toString()).into(findViewById(R.id.image_post_profile_post_comment))
                    findViewById<ImageView>(R.id.image_post_profile_post_comment).visibility = View.VISIBLE
                    findViewById<VideoView>(R.id.video_comment).visibility = View.GONE
                    postImage = p0.child("postImage").value.toString()
                }

                // For a video post, Glide decodes a still frame into the image view, and the text
                // is hidden. The video plays only after the image is tapped.
                if (p0.child("talentVideo").value.toString() != "null") {
                    Glide.with(this@CommentActivity).asBitmap().load(p0.child("talentVideo").value.toString()).into(findViewById(R.id.image_post_profile_post_comment))
                    findViewById<VideoView>(R.id.video_comment).visibility = View.GONE
                    findViewById<ImageView>(R.id.image_post_profile_post_comment).visibility = View.VISIBLE
                    findViewById<ExpandableTextView>(R.id.post_profile_post_comment).visibility = View.GONE
                }






                // setOnClickListener replaces the previous handler, so rebinding on every snapshot
                // keeps one handler that reads the newest snapshot.
                image_post_profile_post_comment.setOnClickListener {
                    if (whatId == "Talents") {
                        // Talents posts play inline: the still image is hidden and the VideoView
                        // loads the talentVideo URL with a MediaController.
                        findViewById<VideoView>(R.id.video_comment).setVideoPath(p0.child("talentVideo").value.toString())
                        findViewById<ImageView>(R.id.image_post_profile_post_comment).visibility = View.GONE
                        findViewById<VideoView>(R.id.video_comment).visibility = View.VISIBLE
                        val mediaController = MediaController(this@CommentActivity)
                        findViewById<VideoView>(R.id.video_comment).setMediaController(mediaController)
                        findViewById<VideoView>(R.id.video_comment).requestFocus()
                        findViewById<VideoView>(R.id.video_comment).setOnPreparedListener { mp ->
                            mediaController.clearFocus()
                            findViewById<VideoView>(R.id.video_comment).bufferPercentage
                        }
                    } else if (whatId == "Posts") {
                        // Posts open the picture full-screen, passing the postImage value, which
                        // may be "null".
                        val intent = Intent(this@CommentActivity, ImageActivity::class.java)
                        intent.putExtra("image", p0.child("postImage").value.toString())
                        startActivity(intent)
                    }

                }






                // Runs after userId is assigned above, so the author's name and picture follow the
                // current snapshot.
                FirebaseDatabase.getInstance().reference.child("Users").child(userId).addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(p0: DatabaseError) {
                    }

                    override fun onDataChange(p0: DataSnapshot) {

                        findViewById<TextView>(R.id.name_profile_post_comment).setText(p0.child("userName").getValue().toString())

                        // "non" marks an author without a picture; the old avatar stays when the
                        // author has none.
                        if (p0.child("userImage").value.toString() != "non") {
                            Glide.with(this@CommentActivity).load(p0.child("userImage").value.toString()).into(image_profile_post_comment)
                            userImage = p0.child("userImage").value.toString()


                            image_profile_post_comment.setOnClickListener {

                                val intent = Intent(this@CommentActivity, ImageActivity::class.java)
                                intent.putExtra("image", p0.child("userImage").value.toString())
                                startActivity(intent)


                            }
                        }
                    }

                })


                like_profile_post.setOnClickListener {
                    likeButton()
                }

                // The post's owner may edit or delete it; anyone else may open the author's
                // profile, follow or unfollow them, or stop seeing them.
                post_options.setOnClickListener {
                    // Which menu appears is decided when the button is tapped, by comparing userId
                    // with auth. Index 0 is the first item of each array.
                    val builder = AlertDialog.Builder(this@CommentActivity)
                    if (userId == auth) {
                        builder.setItems(arrayOf("edit post", "delete post")) { dialog, which ->
                            if (which == 0) editPost() else deletePost()
                        }
                    } else {
                        builder.setItems(arrayOf("view profile", "follow / unfollow", "don't show me this person")) { dialog, which ->
                            when (which) {
                                0 -> viewProfile()
                                1 -> addOrRemoveFollowing()
                                else -> noSeeAgain()
                            }
                        }
                    }
                    builder.show()
                }





                // This handler is set after the author lookup is started. It passes userId under
                // the "image" key.
                image_profile_post_comment.setOnClickListener {
                    val intent = Intent(this@CommentActivity,ImageActivity::class.java)
                    intent.putExtra("image",userId)
                    startActivity(intent)
                }

                // Opens the author's profile, keyed by "user_id" as viewProfile also does.
                name_profile_post_comment.setOnClickListener {
                    val intent = Intent(this@CommentActivity,ProfileActivity::class.java)
                    intent.putExtra("user_id",userId)
                    startActivity(intent)

                }

            }

            // A read error leaves the header unchanged.
            override fun onCancelled(p0: DatabaseError) {
            }

        })


    }

    /**
     * Toggles the current user's like under <whatId>/<id>/Like. The owner is notified only when a
     * like is added, not when it is removed.
     */
    fun likeButton() {
        // The Like node is read once, then the current user's entry is toggled on what that read
        // shows.
        val rootRef = FirebaseDatabase.getInstance().reference.child(whatId)
        val likes = rootRef.child(id).child("Like")
        val myLike = likes.child(auth)
        likes.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if (dataSnapshot.hasChild(auth)) {
                    // Removing the like fires the post listener, which sets the plain icon and a
                    // count lower by one.
                    myLike.removeValue()
                } else {
                    // A child value is written so the uid key exists under Like; a key with no
                    // value would not be stored.
                    myLike.child("statue").setValue("liked")
                    // Sent only on adding a like, with the post key and the author's uid as
                    // receiver.
                    sendNotification(id, userId, "new love on your post")

                }
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })
    }


    /**
     * Toggles Following/<auth>/<userId> and its mirror Followers/<userId>/<auth> together, as
     * ProfileActivity does: existing entries are removed, otherwise both are created.
     */
    private fun addOrRemoveFollowing() {

        val followingRef = FirebaseDatabase.getInstance().reference.child("Following")
        val followingUserRef = followingRef.child(auth);
        val followingUserKey = followingUserRef.child(userId)
        val followersUserKey = FirebaseDatabase.getInstance().reference.child("Followers").child(userId).child(auth)



        // Reads the whole Following node to check the single pair Following/<auth>/<userId>.
        followingRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // With no Following entry for the current user, the outer else creates the pair
                // just as when the user has entries but not this one.
                if (dataSnapshot.hasChild(auth)) {
                    if (dataSnapshot.child(auth).hasChild(userId)) {

                        followingUserKey.removeValue()
                        followersUserKey.removeValue()


                    } else {
                        // The marker key is "Follow" under Following and "follow" under Followers;
                        // code that reads these paths must use the same case.
                        followingUserKey.child("Follow").setValue("unWatching")
                        followersUserKey.child("follow").setValue("unWatching")


                    }
                } else {
                    followingUserKey.child("Follow").setValue("unWatching")
                    followersUserKey.child("follow").setValue("unWatching")
                }


            }


            override fun onCancelled(databaseError: DatabaseError) {
            }
        })
    }


    private fun editPost() {
        val builder = AlertDialog.Builder(this)

        // Set an EditText view to get user input
        val input = EditText(this)
        // MATCH_PARENT in both directions lets the input fill the dialog's content area.
        val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )
        input.setText(postText)
        input.setLayoutParams(lp)
        builder.setView(input)

        // Only the empty string is refused; whitespace is saved. The write fires the post
        // listener, which refreshes the header and postText.
        builder.setPositiveButton("Update") { dialog, which ->

            if (input.text.toString() != "") {
                dataRefPosts.child("postText").setValue(input.text.toString())
            } else {
                Toast.makeText(this, "sorry!", Toast.LENGTH_SHORT).show()
            }

        }
        // Cancel writes nothing; the dialog simply closes.
        builder.setNegativeButton("Cancel") { dialog, which ->

        }

        builder.show()
    }

    private fun noSeeAgain() {
        // Writes noSeeAgain/<auth>/<userId>/see = "noSee"; other screens can read this path to
        // filter the author's content.
        val noSeeAgainRef = FirebaseDatabase.getInstance().reference.child("noSeeAgain")
        val noSeeAgainUserRef = noSeeAgainRef.child(auth)
        val noSeeAgainDateList = noSeeAgainUserRef.child(userId).child("see")

        val items = arrayOf("No", "Yes")
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Are you sure you don't want to see anything for this person ?")
        // Index 1 is "Yes"; choosing "No" or dismissing writes nothing.
        builder.setItems(items) { dialog, which ->
            if (which == 1) {
                noSeeAgainDateList.setValue("noSee")
                Toast.makeText(this, "is add in your blocked \n Next time you won't see anything for that person ", Toast.LENGTH_LONG).show()
            }
        }
        builder.show()


    }

    private fun deletePost() {
        val items = arrayOf("No", "Yes")
        val builder = AlertDialog.Builder(this)
        builder.setTitle("you are sure delete your post ?")
        builder.setItems(items) { dialog, which ->
            if (which == 1) {
                // postImage holds a storage URL only when the post had a picture;
                // getReferenceFromUrl needs such a URL.
                if (postImage != "null") {

                    val photoRef = FirebaseStorage.getInstance().getReferenceFromUrl(postImage)
                    // The delete runs without a result callback, so its failure is not reported.
                    photoRef.delete()
                }



                // Removing the post makes the post listener see a missing snapshot, which finishes
                // this screen.
                dataRefPosts.removeValue()

                Toast.makeText(this, "is Deleted", Toast.LENGTH_LONG).show()
            }
        }
        builder.show()
    }


    /**
     * Builds a comment stamped with the device's local time, using the same fields the post header
     * parses, with a 0-based month and the 0–23 hour.
     */
    private fun addNoteButton() {

        val comment = Comment()
        // A new GregorianCalendar holds the current time in the device's default time zone.
        val calendar = GregorianCalendar()
        comment.setYear(calendar.get(Calendar.YEAR))
        comment.setMonth(calendar.get(Calendar.MONTH))
        comment.setDay(calendar.get(Calendar.DAY_OF_MONTH))
        // HOUR_OF_DAY gives the 24-hour value, e.g. 3:15 PM gives 15, not 3.
        comment.setHour(calendar.get(Calendar.HOUR_OF_DAY))
        comment.setMinute(calendar.get(Calendar.MINUTE))
        comment.setSecond(calendar.get(Calendar.SECOND))
        val textComment = findViewById<EditText>(R.id.text_note).text.toString()
        // The trim drops leading and trailing spaces and control characters, e.g. "  hi\n" becomes
        // "hi".
        comment.setTextComment(textComment.trim { it <= ' ' })
        comment.setUidComment(auth)

        // This check uses the untrimmed text; blank input has already been refused by the send
        // button.
        if (findViewById<EditText>(R.id.text_note).text.toString() == "") {
            Toast.makeText(this, "sorry you can't add empty note", Toast.LENGTH_LONG).show()
        } else {

            // push() adds the note under a new generated key, so notes never overwrite each other.
            dataRefPosts.child("Comments").push().setValue(comment)
            // The list is read again so the new note shows at once.
            getComments()
            // userId must already be set by the post listener; a tap before the post loads reaches
            // an unset lateinit.
            sendNotification(id, userId, "new note for you post")
            findViewById<EditText>(R.id.text_note).setText("")
            Toast.makeText(this, "your note is added", Toast.LENGTH_LONG).show()

        }
        // Sends the done action to the field whether or not the note was added.
        findViewById<EditText>(R.id.text_note).onEditorAction(EditorInfo.IME_ACTION_DONE)

    }


    private fun viewProfile() {
        val intent = Intent(this@CommentActivity,ProfileActivity::class.java)
        intent.putExtra("user_id",userId)
        startActivity(intent)
    }

    private fun sendNotification(modelId: String, receiver: String, body: String) {
        // A local client is built for each call, with Firebase Cloud Messaging as its base URL.
        val apiService = Client.getClient("https://fcm.googleapis.com/").create(APIService::class.java)
        val tokens = FirebaseDatabase.getInstance().getReference("Tokens")
        // Tokens are keyed by uid, so this query matches at most one child: the receiver's token,
        // if one is stored.
        val query: Query = tokens.orderByKey().equalTo(receiver)
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (snapshot in dataSnapshot.children) {
                    // The !! throws if the child cannot be mapped to Token.
                    val token: Token = snapshot.getValue(Token::class.java)!!
                    // The type is always "Posts", even for a Talents post; the title, receiver and
                    // post key go with the body.
                    val data = Data(modelId, "Posts", R.mipmap.ic_launcher, body, "Open World", receiver)
                    val sender = Sender(data, token.token)
                    apiService.sendNotification(sender).enqueue(object : Callback<MyResponse?> {
                        override fun onResponse(call: Call<MyResponse?>, response: Response<MyResponse?>) {
                            // A success count other than 1 in a 200 reply is shown as a hint that
                            // the receiver cannot be reached.
                            if (response.code() == 200) {
                                if (response.body() != null) {
                                    if (response.body()!!.success != 1) {
                                        Toast.makeText(this@CommentActivity, "this user may have uninstalled the app or logged out ", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        }

                        // Network failures are ignored, so the note or like is kept even if no
                        // message is delivered.
                        override fun onFailure(call: Call<MyResponse?>, t: Throwable) {}
                    })
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }


    private fun getComments() {
        // The list is cleared at once, but new rows arrive only when the read below completes.
        objectsList.clear()

        dataRefPosts.child("Comments").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {
                // Children arrive in key order; push() keys sort by creation time, so notes appear
                // oldest first.
                for (snapShot in p0.children) {
                    val comment = snapShot.getValue(Comment::class.java)
                    objectsList.add(comment!!)
                }
                // A new adapter is built on every reload instead of notifying the old one.
                mAdapter = CommentAdapter(this@CommentActivity, objectsList)
                recycler_comment.adapter = mAdapter
            }

            override fun onCancelled(p0: DatabaseError) {
                TODO("not implemented")
            }
        })


    }


    override fun onStart() {
        super.onStart()
        // The list reloads each time the screen becomes visible, e.g. when coming back from a
        // profile or image screen.
        getComments()


    }


    override fun onDestroy() {
        super.onDestroy()
        // Without this the listener would keep running after the screen closes and touch its
        // views.
        dataRefPosts.removeEventListener(postListener)
    }
}
