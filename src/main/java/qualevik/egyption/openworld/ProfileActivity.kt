/*
 * Shows the profile of the user whose id arrives in the "user_id" extra, and lets the signed-in
 * user follow or unfollow them. onCreate reads the user's name and image once, and counts their
 * Posts and Talents entries and their Following and Followers children once. It keeps one listener
 * on the whole Following node to label the follow button, and the button toggles two mirrored
 * links. userId and auth are set first because every reference and callback builds paths from
 * them, and onDestroy detaches the one lasting listener.
 */
package qualevik.egyption.openworld

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import qualevik.egyption.openworld.Dialogs.SettingProfile
import qualevik.egyption.openworld.fragments.AdapterFragmentsProfile
import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : AppCompatActivity() {
    // Uid of the signed-in user; when it equals userId the screen is the user's own profile, which
    // hides follow and makes the image open SettingProfile.
    lateinit var auth:String
    private lateinit var userInfo : DatabaseReference
    private lateinit var userCountPost:DatabaseReference
    private lateinit var userCountVideo:DatabaseReference
    // Stays null when the record's userImage is "non", so ImageActivity then gets a null "image"
    // extra.
    private var imageUser:String? = null
    lateinit var userId:String
    // Empty until the user's record is read, which may come after the first Following read.
    private var userName = ""
    private lateinit var followingListener: ValueEventListener
    lateinit var followingRef:DatabaseReference
    private lateinit var userCountFollowing:DatabaseReference
    lateinit var userCountFollowers:DatabaseReference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // A missing extra becomes the text "null" through toString, and that text is then used as
        // a database key.
        userId=intent.getStringExtra("user_id").toString()
        // A user must be signed in, since !! throws when currentUser is null.
        auth=FirebaseAuth.getInstance().currentUser!!.uid
        if(userId==auth){
            follow.visibility= View.GONE
        }
        userInfo=FirebaseDatabase.getInstance().reference.child("Users").child(userId)
        userCountPost=FirebaseDatabase.getInstance().reference.child("Posts")
        userCountVideo=FirebaseDatabase.getInstance().reference.child("Talents")
        // Scoped to userId here because it is only counted, while Followers and Following stay at
        // the root so the listener and the toggle can reach other children.
        userCountFollowing=FirebaseDatabase.getInstance().reference.child("Following").child(userId)
        userCountFollowers=FirebaseDatabase.getInstance().reference.child("Followers")
        followingRef=FirebaseDatabase.getInstance().reference.child("Following")
        userInfo.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onCancelled(databaseError: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                userName=snapshot.child("userName").value.toString()
                // "non" marks a user without a picture; that case loads the launcher icon instead.
                if(snapshot.child("userImage").value.toString()!="non") {
                    Glide.with(this@ProfileActivity).load(snapshot.child("userImage").value)
                        .into(image_profile_post)
                    imageUser=snapshot.child("userImage").value.toString()
                }else{
                    Glide.with(this@ProfileActivity).load(R.drawable.ic_launcher)
                        .into(image_profile_post)
                }
            }

        })

        // This listener stays attached until the screen is closed, unlike the one-shot reads, so
        // the label flips after each toggle writes to Following.
        followingListener = followingRef.addValueEventListener(object :ValueEventListener{
            override fun onCancelled(databaseError: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Looks up Following/auth/userId; for auth "a" and userId "b", the button reads
                // unFollowing only when Following/a/b exists.
                if (dataSnapshot.child(auth).exists()){
                    if (dataSnapshot.child(auth).hasChild(userId)){
                        follow.text = "unFollowing  "+userName
                    }else{
                        follow.text = "AddFollowing  "+userName
                    }
                }else{
                    follow.text = "AddFollowing  "+userName
                }

            }

        })
        // Selects the Posts entries whose uid equals userId; three matches give the text "Posts
        // 3".
        var query: Query = userCountPost.orderByChild("uid")
        query.equalTo(userId).addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onCancelled(databaseError: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                posts.text = "Posts   "+snapshot.childrenCount
            }

        })
        // The same uid match against Talents gives the video count.
        var query1:Query=userCountVideo.orderByChild("uid")
        query1.equalTo(userId).addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onCancelled(databaseError: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                videos.text = "Video   "+snapshot.childrenCount
            }

        })
        // The counts are read once, so they show the values from when the screen opened, even
        // after a toggle.
        userCountFollowing.addListenerForSingleValueEvent(object:ValueEventListener{
            override fun onCancelled(databaseError: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                following.text = "Following   "+snapshot.childrenCount
            }

        })
        // Counts the children of Followers/userId, each one a follower's uid.
        userCountFollowers.child(userId).addListenerForSingleValueEvent(object:ValueEventListener{
            override fun onCancelled(databaseError: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                followers.text = "Followers   "+snapshot.childrenCount
            }
        })
       image_profile_post.setOnClickListener(object :View.OnClickListener{
           override fun onClick(view: View?) {
               if (auth==userId){
                   SettingProfile().show(supportFragmentManager,null)
               }else{
                   var intent=Intent(this@ProfileActivity, ImageActivity::class.java)
                   intent.putExtra("image",imageUser)
                   startActivity(intent)
               }

           }

       })
        follow.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Following/auth/userId and Followers/userId/auth mirror each other, so a toggle
                // always writes or removes both.
                val followingLink: DatabaseReference = followingRef.child(auth).child(userId)
                val followerLink: DatabaseReference =
                    userCountFollowers.child(userId).child(auth)

                // Toggle: drop both links when already following, otherwise create them
                followingRef.addListenerForSingleValueEvent(object :ValueEventListener{
                    override fun onCancelled(databaseError: DatabaseError) {
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // A one-shot read of the whole Following node decides the branch at the
                        // moment of the click.
                        if (dataSnapshot.hasChild(auth)) {
                            if (dataSnapshot.child(auth).hasChild(userId)) {
                                followingLink.removeValue()
                                followerLink.removeValue()
                            } else {
                                // Writing a child creates the link path, which the label listener
                                // then finds through hasChild; the stored text is not read on this
                                // screen.
                                followingLink.child("Follow").setValue("unWatching");
                                followerLink.child("follow").setValue("unWatching")
                            }
                        } else {
                            followingLink.child("Follow").setValue("unWatching");
                            followerLink.child("follow").setValue("unWatching")
                        }

                    }
                })

            }

        })
        // userId is saved under "id" in this activity's private preferences, then the pager gets
        // its pages from AdapterFragmentsProfile and tab is bound to it.
        var preferences=getPreferences(Context.MODE_PRIVATE)
        if(preferences!=null){
            preferences.edit().putString("id",userId).apply()
            var adapter=AdapterFragmentsProfile(supportFragmentManager)
            viewpager.adapter=adapter
            tab.setupWithViewPager(viewpager)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the lasting Following listener so it stops setting follow's text after the
        // screen closes; the one-shot reads detach themselves.
        followingRef.removeEventListener(followingListener)
    }
}
