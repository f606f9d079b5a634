/*
 * Lists the users stored under "noSeeAgain/<uid>" for the signed-in user. Each row shows that
 * user's name and picture, read from "Users", and a tap opens ProfileActivity for them. onCreate
 * loads a banner ad, sets up the RecyclerView and reads the current uid and the "Users" reference,
 * then calls blockedUsers, which needs both. The adapter's query supplies only row keys, and a
 * value listener on each row, tracked through the row's tag, fills in the data. The adapter
 * listens from blockedUsers until onDestroy.
 */
package qualevik.egyption.openworld

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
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
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import qualevik.egyption.openworld.UnderCode.User
import qualevik.egyption.openworld.ViewHolders.UsersViewHolder

class AllUsersActivity : AppCompatActivity() {

    /**
     * The "Users" node, assigned in onCreate before blockedUsers builds the adapter that reads
     * each row's data through it.
     */
    private lateinit var databaseReferenceUsers: DatabaseReference
    private lateinit var adapter: FirebaseRecyclerAdapter<User, UsersViewHolder>
    private lateinit var  currentUser:FirebaseUser
    private lateinit var auth: FirebaseAuth
    /**
     * The signed-in user's id, which selects which "noSeeAgain" child list the screen shows.
     */
    private lateinit var uid:String
    private lateinit var options: FirebaseRecyclerOptions<User>
    private lateinit var mAdView : AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_users)

        // The banner request goes to the AdView from the layout, found by R.id.adView.
        MobileAds.initialize(this)
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        val mAdView = AdView(this@AllUsersActivity)
        mAdView.adSize =AdSize.SMART_BANNER
        mAdView.adUnitId="ca-app-pub-0000000000000000/0000000000"

        val layoutManager =
            LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        val recyclerView : RecyclerView = findViewById(R.id.recycler_all_users)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)

        auth = FirebaseAuth.getInstance()

        // The !! requires a signed-in user; with none, this throws NullPointerException and the
        // list is never built.
        currentUser = FirebaseAuth.getInstance().currentUser!!
        uid = currentUser.uid
        databaseReferenceUsers = FirebaseDatabase.getInstance().reference.child("Users")

        // Must run after uid and databaseReferenceUsers are assigned, because both are lateinit
        // and are read while the query is built and the rows are bound.
        blockedUsers()

    }


    private fun blockedUsers() {


        // For example, for uid "abc" the query is noSeeAgain/abc, and each child key there becomes
        // one row.
        val ref =
            FirebaseDatabase.getInstance().reference.child("noSeeAgain").child( uid)
        // Only the keys matter here; each row loads its user data from "Users"
        options = FirebaseRecyclerOptions.Builder<User>()
            .setQuery(ref , SnapshotParser { User() })
            .build()

        adapter = object : FirebaseRecyclerAdapter<User, UsersViewHolder>(options) {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): UsersViewHolder {
                val view: View =
                    LayoutInflater.from(parent.context).inflate(R.layout.single_user_row, parent, false)


                return UsersViewHolder(view)
            }

            override fun onBindViewHolder(
                holder: UsersViewHolder,
                position: Int,
                model: User
            ) {
                // The row's snapshot key under noSeeAgain is the listed user's id; toString turns
                // a null key into the text "null".
                val userID: String = getRef(position).key.toString()

                // A value listener keeps firing, so the row updates whenever that user's data
                // changes, until the row is bound to another user (its tag holds the current one).
                holder.itemView.tag = databaseReferenceUsers.child(userID).addValueEventListener(object : ValueEventListener{
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // A closed screen or a rebound row stops listening instead of loading into it.
                        if (isDestroyed || holder.itemView.tag != this) return dataSnapshot.ref.removeEventListener(this)

                        // A missing userName value becomes the text "null" through toString, so
                        // the row shows that word instead of staying blank.
                        val userName: String = dataSnapshot.child("userName")
                            .value.toString()
                        holder.nameUser.setText(userName)

                        // "non" marks a user with no picture, so the launcher icon is shown.
                        if(dataSnapshot.child("userImage").value.toString() != "non")
                        {
                            Glide.with(this@AllUsersActivity)
                                .load(dataSnapshot.child("userImage").value.toString())
                                .into(holder.imageUser)
                        } else {
                            // Without this branch a recycled row could keep the previous user's
                            // picture.
                            Glide.with(this@AllUsersActivity).load(R.drawable.ic_launcher).into(holder.imageUser)
                        }
                        // Each data change sets the listener again, passing the same userID as the
                        // "user_id" extra.
                        holder.itemView.setOnClickListener{
                            val  intent = Intent(this@AllUsersActivity , ProfileActivity::class.java)
                            intent.putExtra("user_id" , userID)
                            startActivity(intent)
                        }
                    }


                    override fun onCancelled(databaseError: DatabaseError) {

                    }
                })
                // Set right after binding, so the row opens the profile even before the first
                // onDataChange arrives.
                holder.itemView.setOnClickListener{
                    val  intent = Intent(this@AllUsersActivity , ProfileActivity::class.java)
                    intent.putExtra("user_id" , userID)
                    startActivity(intent)
                }
            }



        }
        // Looked up again because onCreate keeps its RecyclerView only in a local variable.
        val recyclerView : RecyclerView = findViewById(R.id.recycler_all_users)
        recyclerView.adapter = adapter
        // Starts the noSeeAgain query; the rows appear as its snapshots arrive, and onDestroy
        // pairs this with stopListening.
        adapter.startListening()

    }

    override fun onDestroy() {
        super.onDestroy()
        // This stops only the adapter's query; each row's user listener removes itself on its next
        // callback, once isDestroyed is true.
        adapter.stopListening()
    }
}
