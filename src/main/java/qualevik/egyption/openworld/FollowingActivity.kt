/*
 * Lists the users that the signed-in user follows, with each row showing that user's name and
 * picture and opening their profile when tapped. onCreate loads a banner ad, sets up the list,
 * stores the current uid and the two database references, and then calls getFollowing.
 * getFollowing builds a FirebaseUI adapter over the children of Following/<uid>, whose keys are
 * the followed uids, and each bound row then reads Users/<key> for its content. The adapter
 * listens from getFollowing until onDestroy stops it.
 */
package qualevik.egyption.openworld

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.firebase.ui.database.FirebaseRecyclerAdapter
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.firebase.ui.database.SnapshotParser
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import qualevik.egyption.openworld.UnderCode.User
import qualevik.egyption.openworld.ViewHolders.UsersViewHolder

class FollowingActivity : AppCompatActivity() {

    //firebase Database
    private lateinit var databaseReference: DatabaseReference
    internal lateinit var databaseReferenceUsers: DatabaseReference

    private lateinit var adapter: FirebaseRecyclerAdapter<User, UsersViewHolder>
    private lateinit var options: FirebaseRecyclerOptions<User>
    /**
     * Uid of the signed-in user, set once in onCreate; the !! there throws if no one is signed in,
     * so the screen needs a user before it opens.
     */
    private lateinit var current: String

    private lateinit var mAdView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_following)
        MobileAds.initialize(this@FollowingActivity)
        // The banner comes from the layout, and MobileAds.initialize runs before its first ad
        // request.
        mAdView = this@FollowingActivity.findViewById(R.id.adView)

        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        val adView = AdView(this@FollowingActivity)
        adView.adSize = AdSize.SMART_BANNER

        adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"

        val linearLayoutManager = LinearLayoutManager(applicationContext)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        linearLayoutManager.reverseLayout = false

        val recyclerFollowing = findViewById<RecyclerView>(R.id.recycler_following)
        recyclerFollowing.layoutManager = linearLayoutManager

        // This uses the same id as recyclerFollowing, so it is the same RecyclerView, here marked
        // fixed-size.
        val recyclerFollowers : RecyclerView = findViewById(R.id.recycler_following)
        recyclerFollowers.setHasFixedSize(true)
        //Firebase
        current = FirebaseAuth.getInstance().currentUser!!.uid
        // The keys under Following/<current> are the uids shown in the list; their values are not
        // read here.
        databaseReference = FirebaseDatabase.getInstance().reference.child("Following").child(current)
        databaseReferenceUsers = FirebaseDatabase.getInstance().reference.child("Users")
        getFollowing()
    }

    /**
     * This must run after onCreate sets databaseReference and databaseReferenceUsers, since the
     * query and every row listener use them.
     */
    private fun getFollowing() {
        options = FirebaseRecyclerOptions.Builder<User>()
                .setQuery(databaseReference, SnapshotParser<User> { snapshot ->
                    User() })
                .build()

        adapter = object : FirebaseRecyclerAdapter<User, UsersViewHolder>(this.options) {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsersViewHolder {

                return UsersViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.single_user_row, parent, false))
            }

            override fun onBindViewHolder(holderUser: UsersViewHolder, position: Int, userModel: User) {
                // getRef(position) is the child of Following/<current> at this position, so its
                // key is the followed uid; for example, a child "abc" makes the row read
                // Users/abc.
                val userRef: DatabaseReference = getRef(position)
                val followedUid: String = userRef.key.toString()
                // This listener stays attached, so the row is rewritten whenever that user's
                // record changes, not just once, until the row is bound to another user (the
                // row's tag holds its current listener).
                holderUser.itemView.tag = databaseReferenceUsers.child(followedUid).addValueEventListener(object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {

                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // A closed screen or a rebound row stops listening instead of loading into it.
                        if (isDestroyed || holderUser.itemView.tag != this) return dataSnapshot.ref.removeEventListener(this)
                        // If userName is missing, toString() on the null value yields the text
                        // "null", which is then shown as the name.
                        val userName: String = dataSnapshot.child("userName").value.toString()
                        holderUser.nameUser.text = userName
                        // "non" marks a user with no image, and then the launcher icon is shown.
                        if (dataSnapshot.child("userImage").value.toString() != "non"){
                            Glide.with(this@FollowingActivity).load(dataSnapshot.child("userImage").value.toString()).into(holderUser.imageUser)
                        } else {
                            Glide.with(this@FollowingActivity).load(R.drawable.ic_launcher).into(holderUser.imageUser)
                        }

                        // The click listener is set again on every update, each time with the
                        // followedUid captured when the row was bound.
                        holderUser.itemView.setOnClickListener {
                            val profileIntent = Intent(this@FollowingActivity, ProfileActivity::class.java)
                            profileIntent.putExtra("user_id", followedUid)
                            this@FollowingActivity.startActivity(profileIntent)
                        }
                    }
                })
            }
        }

        val recyclerUsers: RecyclerView = findViewById(R.id.recycler_following)
        recyclerUsers.adapter = adapter
        // startListening loads the query and keeps the list in step with changes under
        // Following/<current> until stopListening is called.
        adapter.startListening()

    }

    override fun onDestroy() {
        super.onDestroy()
        // This stops the adapter's query listener, and each row listener removes itself on its
        // next update because isDestroyed is then true.
        adapter.stopListening()
    }
}
