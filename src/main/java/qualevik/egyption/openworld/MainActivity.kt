/*
 * Shows a splash screen and, after a one-second delay, sends the user to either JoinActivity or
 * HomeActivity. onCreate posts mRunnable to a Handler. When the runnable runs, it shows a
 * network-status toast, then reads the signed-in user's node under "Users" once. A node that holds
 * both userEmail and userName leads to HomeActivity. A missing node, a missing field or no
 * signed-in user leads to JoinActivity. onDestroy removes the pending runnable so it cannot start
 * a screen after the activity is gone.
 */
package qualevik.egyption.openworld

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class MainActivity : AppCompatActivity() {
    /**
     * Kept as a field so that onDestroy can cancel the runnable posted through it.
     */
    private var mDelayHandler: Handler? = null
    /**
     * Milliseconds between onCreate and the routing in mRunnable.
     */
    private val splashDelay = 1000L
    /**
     * Both lateinit fields are assigned only inside mRunnable, so reading them before it runs
     * throws UninitializedPropertyAccessException.
     */
    lateinit var auth: FirebaseAuth
    lateinit var dataRef : DatabaseReference


    private val mRunnable: Runnable = object : Runnable {
        override fun run() {
            // Skips all routing when the activity is already finishing, for example if the user
            // left during the delay.
            if (!isFinishing) {

                checkNetworkConnectionStatus()

                auth = FirebaseAuth.getInstance()
                if (auth.currentUser != null) {
                    dataRef =
                        FirebaseDatabase.getInstance().reference.child("Users").child(auth.currentUser!!.uid)
                    // Single-value read: the listener fires once and is then dropped, so later
                    // changes to the node are not observed.
                    dataRef.addListenerForSingleValueEvent(
                        object  : ValueEventListener {
                            override fun onCancelled(p0: DatabaseError) {
                                // A cancelled read closes the splash screen without starting any
                                // other activity.
                                finish()

                            }

                            override fun onDataChange(p0: DataSnapshot) {
                                if(p0.exists()) {
                                    // A missing child has a null value, and Kotlin's toString on
                                    // null gives the string "null", which is what the check below
                                    // tests for.
                                    val email = p0.child("userEmail").value.toString()
                                    val name = p0.child("userName").value.toString()
                                    if (email == "null" || name == "null"){

                                        var intent = Intent(this@MainActivity, JoinActivity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }else{
                                        var intent = Intent(this@MainActivity, HomeActivity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }
                                }else{


                                    var intent = Intent(this@MainActivity, JoinActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                }
                            }
                        }
                    )
                }else{
                    var intent = Intent(this@MainActivity, JoinActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mDelayHandler = Handler()
        // Handler() binds to the current thread's looper, which is the main thread here, so the
        // runnable can show toasts and start activities.
        mDelayHandler!!.postDelayed(mRunnable, splashDelay);
    }

    fun checkNetworkConnectionStatus() {

        val connMgr = this@MainActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connMgr.getActiveNetworkInfo()
        // A connected network that is neither Wi-Fi nor mobile shows no toast. Only a missing or
        // disconnected network reports "No internet connection".
        if (activeNetwork != null && activeNetwork.isConnected()) {
            val isWifi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI

            val isMobile = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE

            if (isWifi)
                Toast.makeText(this@MainActivity, "Connected with Wifi", Toast.LENGTH_SHORT)
                    .show()

            else if (isMobile)
                Toast.makeText(
                    this@MainActivity,
                    "Connected with Mobile Data Connection",
                    Toast.LENGTH_SHORT
                ).show()


        } else
            Toast.makeText(this@MainActivity, "No internet connection", Toast.LENGTH_SHORT).show()

    }

    public override fun onDestroy() {

        // Cancels mRunnable if it has not run yet.
        mDelayHandler?.removeCallbacks(mRunnable)
        super.onDestroy()

    }

    override fun onResume() {
        super.onResume()
        // onResume also runs on first start, so the status toast appears once here and again when
        // mRunnable runs.
        checkNetworkConnectionStatus()

    }
}
