/*
 * Runs the main signed-in screen: a toolbar, a navigation drawer and two view pagers that share
 * one tab strip, one for posts and one for talent videos. onCreate sets things up in order: it
 * requests camera and storage permissions, binds the post pager, resolves the current user's
 * database node, starts a live listener that fills the drawer header, and stores the device's
 * instance-id token. The changeTalentWithPost flag, set by the two header buttons, decides in
 * handleFragmentViewPager which pager is visible and bound to the tabs. The user listener
 * registered in userInfo is removed in onDestroy.
 */
package qualevik.egyption.openworld

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import qualevik.egyption.openworld.Dialogs.CreatePost
import qualevik.egyption.openworld.Dialogs.CreateTalent
import qualevik.egyption.openworld.Dialogs.SettingProfile
import qualevik.egyption.openworld.Notification.Token
import qualevik.egyption.openworld.fragments.AdapterFragments
import qualevik.egyption.openworld.fragments.AdapterTalentFragment

class HomeActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set once in onCreate from the current auth session. Its uid keys the user's node, the token
     * entry and the profile extra.
     */
    private lateinit var fireBaseUser: FirebaseUser
    private lateinit var dataRef : DatabaseReference
    private lateinit var userListener: ValueEventListener
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Zero means none yet,
     * so the first press can never exit.
     */
    private var backPressedTime:Long = 0
    /**
     * Assigned only when the exit toast is shown. It is cancelled only in the branch that needs a
     * press within two seconds of an earlier one, and that branch is reachable only after the
     * assignment.
     */
    private lateinit var backToast:Toast
    /**
     * True selects the post pager and false the talent pager. It starts true to match the pager
     * bound in onCreate.
     */
    private var changeTalentWithPost : Boolean = true

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // Asks for camera and both storage permissions every time the activity is created.
        verifyPermissions()

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)


        val viewPager:ViewPager = findViewById(R.id.viewpager)
        // The post pager is bound first, which agrees with the initial value of
        // changeTalentWithPost.
        viewPager.adapter = AdapterFragments(supportFragmentManager)

        val tabLayout: TabLayout = findViewById(R.id.tabs)
        tabLayout.setupWithViewPager(findViewById(R.id.viewpager))


        // Here to switch between 'Global Talent World' , 'Post which like Facebook post' fragments..
        findViewById<TextView>(R.id.post_btn).setOnClickListener {
            // Each button sets the flag before rebinding the pagers. It then marks itself active
            // with black 15sp text and dims the other button to gray 12sp.
            changeTalentWithPost = true
            handleFragmentViewPager()

            findViewById<TextView>(R.id.post_btn).setTextColor(Color.BLACK)
            findViewById<TextView>(R.id.post_btn).textSize = 15f

            findViewById<TextView>(R.id.talent_btn).setTextColor(Color.GRAY)
            findViewById<TextView>(R.id.talent_btn).textSize = 12f
        }
        findViewById<TextView>(R.id.talent_btn).setOnClickListener {
            changeTalentWithPost = false
            handleFragmentViewPager()

            findViewById<TextView>(R.id.post_btn).setTextColor(Color.GRAY)
            findViewById<TextView>(R.id.post_btn).textSize = 12f

            findViewById<TextView>(R.id.talent_btn).setTextColor(Color.BLACK)
            findViewById<TextView>(R.id.talent_btn).textSize = 15f
        }


        //Open Drawer
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)

        val navigationView: NavigationView = findViewById(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)

        //Handel get refrence to firbase
        fireBaseUser = FirebaseAuth.getInstance().currentUser!!
        // Must be assigned before userInfo, which attaches its listener to this reference, and
        // before onDestroy, which removes that listener.
        dataRef = FirebaseDatabase.getInstance().reference
            .child("Users").child(fireBaseUser.uid)

        // Handel user information..
        userInfo()
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
                override fun onSuccess(instanceIdResult: InstanceIdResult?) {
                    // The token is forced non-null here. updateToken then stores it under Tokens,
                    // keyed by the signed-in user's uid.
                    updateToken(instanceIdResult?.token!!)
                }
            })




        findViewById<ImageButton>(R.id.fab).setOnClickListener {
            // Dialog items map by index: 0 opens CreatePost and 1 opens CreateTalent, each shown
            // as a dialog fragment with no tag.
            val selections = arrayOfNulls<CharSequence>(2)
            selections[0] = "upload Post"
            selections[1] = "upload Video"


            val alert = AlertDialog.Builder(this@HomeActivity)
            alert.setTitle("select option")
            alert.setItems(selections) { dialogInterface, i ->
                if (i == 0) {
                    CreatePost().show(supportFragmentManager, null)

                }
                if (i == 1)
                    CreateTalent().show(supportFragmentManager, null)

            }
            alert.show()

        }



        //Her we Make drawer operi, We Make it Clicakale and when click open it from left
        findViewById<ImageButton>(R.id.open_drawer).setOnClickListener {
            // The drawer opens from the start edge, the same edge that onBackPressed and
            // onNavigationItemSelected check and close.
            drawer.openDrawer(GravityCompat.START)


        }
        findViewById<ImageButton>(R.id.profile_world).setOnClickListener {
            val profileIntent = Intent(this@HomeActivity, ProfileActivity::class.java)
            // Passes the signed-in user's own uid, so ProfileActivity opens on the current user.
            profileIntent.putExtra("user_id", fireBaseUser.uid)
            startActivity(profileIntent)
        }


    }


    /**
     * An open drawer takes the press and only closes. Otherwise a second press within 2000 ms
     * exits. For example, after a first press at 10000 ms, a press at 11500 gives 12000 > 11500
     * and finishes. A press at 12500 fails that test, shows the toast again and restarts the
     * window.
     */
    override fun onBackPressed() {
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            //when back is pressed again within 2 seconds, exit
            if (backPressedTime + 2000 > System.currentTimeMillis()) {
                backToast.cancel()
                super.onBackPressed()
                return
            } else {
                backToast = Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT)
                backToast.show()
            }
            backPressedTime = System.currentTimeMillis()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return when (item.itemId) {
            // Settings is reported as handled but performs no action.
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }

    }


    //Handle Navigation view item clicks here.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.

        when (item.itemId) {
            // Each item either starts another activity, opens the store page with a view intent,
            // or offers a plain-text share through a chooser. Every path, unknown ids included,
            // then closes the drawer and reports the item as handled.
            R.id.search_user ->  {
                val nearbyUsers = Intent(this@HomeActivity, NearbyUsersActivity::class.java)
                startActivity(nearbyUsers)
            }

            R.id.all_users ->  {
                val allUsers = Intent(this@HomeActivity, AllUsersActivity::class.java)
                startActivity(allUsers)
            }

            R.id.following -> {
                val followingUser = Intent(this@HomeActivity, FollowingActivity::class.java)
                startActivity(followingUser)
            }
            R.id.rate -> {
                val rate = Intent(Intent.ACTION_VIEW)
                rate.data = Uri.parse("https://play.google.com/store/apps/details?id=qualevik.egyption.openworld")
                startActivity(rate)
            }

            R.id.share ->{
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"

                val shareBody = "https://play.google.com/store/apps/details?id=qualevik.egyption.openworld"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Open World")
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                startActivity(Intent.createChooser(shareIntent , "Shearing Option"))
            }

            else -> {
            }
        }

        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }


    private fun handleFragmentViewPager(){
        if (changeTalentWithPost){
            // A new adapter is created on every switch. The single tabs strip is rebound to
            // whichever pager becomes visible, so the tabs always follow the pager on screen.
            findViewById<ViewPager>(R.id.viewpagertalent).visibility = View.GONE

            val viewPager:ViewPager = findViewById(R.id.viewpager)
            viewPager.adapter = AdapterFragments(supportFragmentManager)

            val tabLayout: TabLayout = findViewById(R.id.tabs)
            tabLayout.setupWithViewPager(findViewById(R.id.viewpager))

            findViewById<ViewPager>(R.id.viewpager).visibility = View.VISIBLE
        }else{
            // The talent branch mirrors the post branch: it hides the other pager, attaches
            // AdapterTalentFragment and rebinds the same tab strip.
            findViewById<ViewPager>(R.id.viewpager).visibility = View.GONE

            val viewPagerTalent:ViewPager = findViewById(R.id.viewpagertalent)
            viewPagerTalent.adapter = AdapterTalentFragment(supportFragmentManager)

            val tabLayoutTalent: TabLayout = findViewById(R.id.tabs)
            tabLayoutTalent.setupWithViewPager(findViewById(R.id.viewpagertalent))

            findViewById<ViewPager>(R.id.viewpagertalent).visibility = View.VISIBLE
        }
    }

    private fun userInfo(){
        val navigationView: NavigationView = findViewById(R.id.nav_view)
        // The header is the navigation view's first header view. Its name and image views are
        // looked up once here and then updated by the listener.
        val headView: View = navigationView.getHeaderView(0)

        val profileName: TextView = headView.findViewById(R.id.text_name_nav)
        val profileImage: ImageView = headView.findViewById(R.id.image_profile_nav)

        // addValueEventListener keeps firing on every change under Users/<uid> until the screen
        // is closed, so the drawer header follows later edits to the name or image.
        userListener = dataRef.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
            }
            @SuppressLint("CheckResult")
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Kotlin string templates render a missing value as the text null, so an absent
                // userName shows that word.
                profileName.text = "${dataSnapshot.child("userName").value}"
                // The image is loaded only when the stored value differs from the marker non.
                // Otherwise the header keeps its current image.
                if ("${dataSnapshot.child("userImage").value}" != "non") {
                    Glide.with(this@HomeActivity)
                        .load("${dataSnapshot.child("userImage").value}")
                        .into(profileImage)
                }
            }

        })
        // Tapping anywhere on the header opens the profile settings dialog.
        headView.setOnClickListener {
            SettingProfile().show(supportFragmentManager, null)
        }

    }


    private fun updateToken(token: String) {
        val reference = FirebaseDatabase.getInstance().reference.child("Tokens")
        // setValue replaces any earlier token stored for this uid, so each user keeps a single
        // token entry.
        reference.child(fireBaseUser.uid).setValue(Token(token))

    }

    /**
     * Each of these helpers checks one permission through ContextCompat and returns true only when
     * it is granted.
     */
    private fun hasReadPermissions(): Boolean {
        return ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasWritePermissions(): Boolean {
        return ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasCameraPermissions(): Boolean {
        return ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Delegates unchanged to the framework permission check.
     */
    override fun checkSelfPermission(permission: String): Int {
        return super.checkSelfPermission(permission)
    }
    private fun verifyPermissions() {
        val permissions = arrayOf(
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
        )

        // Request code 101 identifies this request in the permission result callback.
        ActivityCompat.requestPermissions(
                this@HomeActivity,
                permissions,
                101
            )


    }



    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener added in userInfo, so it stops updating this activity's header
        // views after destruction.
        dataRef.removeEventListener(userListener)
    }
}
