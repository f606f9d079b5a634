/*
 * Searches users by name prefix and opens a tapped user's profile. onCreate loads a banner ad and
 * sets up the list and the search field. The keyboard's search action with non-empty text calls
 * searchUsers. searchUsers builds a query on "Users", a SnapshotParser into User, and a
 * FirebaseRecyclerAdapter that fills the list. Tapping a row passes that node's key to
 * ProfileActivity. Each adapter listens from its search until the next search or onDestroy.
 */
package qualevik.egyption.openworld

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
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
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import qualevik.egyption.openworld.UnderCode.User
import qualevik.egyption.openworld.ViewHolders.UsersViewHolder

class NearbyUsersActivity : AppCompatActivity() {
    /**
     * Rebuilt on every search and read only by the adapter constructed right after it.
     */
    private lateinit var options : FirebaseRecyclerOptions<User>
    /**
     * Stays uninitialized until the first search, hence the isInitialized checks before
     * stopListening.
     */
    private lateinit var adapter : FirebaseRecyclerAdapter<User, UsersViewHolder>

    private lateinit var mAdView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nearby_users)
        MobileAds.initialize(this)
        mAdView = findViewById(R.id.adView);
        var adRequest = AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        var adView = AdView(this)
        adView.adSize = AdSize.SMART_BANNER
        adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"

        // Vertical, not reversed, so results appear top to bottom in query order.
        val  linearLayoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        var rec = findViewById<RecyclerView>(R.id.rec)
        rec.layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rec).setHasFixedSize(true)

        findViewById<EditText>(R.id.search).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var handled = false
                // Only the search action is consumed. Other actions return false and keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val text = findViewById<EditText>(R.id.search).text.toString()

                    // Empty input only shows a toast: no query runs and the current results stay.
                    if(TextUtils.isEmpty(text)){
                        Toast.makeText(this@NearbyUsersActivity , "please write name" , Toast.LENGTH_SHORT).show()
                    }else {
                        searchUsers(text)
                    }

                    handled = true
                }
                return handled
            }
        })




    }

    private fun searchUsers(username : String) {
        // Sending DONE to the field lets its default handling close the soft keyboard. The
        // listener above sees DONE rather than SEARCH, so it does not search again.
        findViewById<EditText>(R.id.search).onEditorAction(EditorInfo.IME_ACTION_DONE)
        var userRef = FirebaseDatabase.getInstance().reference.child("Users")
        // prefix match on userName
        var query = userRef.orderByChild("userName").startAt(username).endAt(username + "\uf8ff");

        this.options = FirebaseRecyclerOptions.Builder<User>().setQuery(
            query, object : SnapshotParser<User> {
                override fun parseSnapshot(snapshot: DataSnapshot): User {
                    // As in MainActivity, a missing child comes through as the string "null".
                    var userName = snapshot.child("userName").value.toString()
                    var urlImage = snapshot.child("userImage").value.toString()
                    var email = snapshot.child("userEmail").value.toString()

                    return User(userName , urlImage , email)
                }
            }
        ).build()
        // Every search builds a new adapter on its own query, which replaces the previous one on
        // the RecyclerView; the previous one stops listening.
        if (this::adapter.isInitialized) this.adapter.stopListening()
        this.adapter = object : FirebaseRecyclerAdapter<User, UsersViewHolder>(options){
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsersViewHolder {
                // The parent supplies layout params, and attachToRoot is false because
                // RecyclerView attaches the row itself.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.single_user_row , parent,  false)
                return UsersViewHolder(view)
            }

            override fun onBindViewHolder(holder: UsersViewHolder, position: Int, model: User) {
                holder.nameUser.text = model.userName
                // "non" marks a user without a picture, and the launcher icon is shown for that row.
                if(model.userImage != "non") {
                    Glide.with(this@NearbyUsersActivity).load(model.userImage).into(holder.imageUser)
                } else {
                    Glide.with(this@NearbyUsersActivity).load(R.drawable.ic_launcher).into(holder.imageUser)
                }

                // Set on every bind, replacing the listener a recycled holder kept from its
                // previous row.
                holder.itemView.setOnClickListener(View.OnClickListener {

                    val userIntent =  Intent(this@NearbyUsersActivity , ProfileActivity::class.java)
                    // The key of the node at the row's position when tapped is the user id that
                    // ProfileActivity receives.
                    val userId = getRef(holder.adapterPosition).key
                    userIntent.putExtra("user_id", userId.toString())
                    startActivity( userIntent)
                })

            }

        }

        val rec = findViewById<RecyclerView>(R.id.rec)
        rec.adapter = adapter
        // Attaches the query listener; rows arrive asynchronously as the database returns matches.
        this.adapter.startListening()
        this.adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the last search's database listener; nothing to stop when no search was made.
        if (this::adapter.isInitialized) adapter.stopListening()
    }
}
