/*
 * Registers a user by phone number with Firebase phone authentication and then stores a profile
 * under Users/<uid> in the Realtime Database. The send_phone button starts verification; the
 * callbacks either sign in directly or, through onCodeSent, keep the verification id and switch
 * the screen to code entry for send_phone_code. After sign-in, one read of the user record decides
 * whether to ask for a name or open HomeActivity. The join button validates the name and joinUser
 * writes the User record before opening MainActivity. mVerificationId is shared state: it is
 * assigned only in onCodeSent and must be set before send_phone_code builds a credential.
 */
package qualevik.egyption.openworld

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.hbb20.CountryCodePicker

import qualevik.egyption.openworld.UnderCode.User

import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class JoinActivity : AppCompatActivity() {
    lateinit var auth: FirebaseAuth
    private  lateinit var mVerificationId:String
    private  lateinit var mResendToken:PhoneAuthProvider.ForceResendingToken
    private lateinit var callbacks:PhoneAuthProvider.OnVerificationStateChangedCallbacks
    private lateinit var dataBase:FirebaseDatabase
    private lateinit var dataRef:DatabaseReference
    lateinit var loadingBar:ProgressDialog
    /**
     * Wires the three buttons and the verification callbacks; nothing here talks to Firebase until
     * a button is tapped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join)
        loadingBar= ProgressDialog(this@JoinActivity)
        auth = FirebaseAuth.getInstance()
        dataBase=FirebaseDatabase.getInstance()

    val phone:EditText=findViewById(R.id.phone)
        val ccp:CountryCodePicker=findViewById(R.id.ccp)
        // Links the phone field to the picker, so that fullNumberWithPlus joins the selected
        // country code to the typed digits.
        ccp.registerCarrierNumberEditText(phone)

  val  join: Button =findViewById(R.id.join)
        join.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val nameJoin: EditText =findViewById(R.id.name_join)
                // The name passes when its untrimmed length is 4 to 13 and it contains no digit.
                // So "Ann" (3) fails, "Mariam" (6) passes and "Sam1" fails on the digit. Trimming
                // happens only after the check.
                if (nameJoin.text.length in 4..13 && !Pattern.compile("[0-9]").matcher(nameJoin.text.toString()).find()){
                    joinUser(nameJoin.text.toString().trim())
                }
                else{
                    Toast.makeText(this@JoinActivity,"please write your name" +
                      " \n more 4 character \n and less 14 character",Toast.LENGTH_LONG).show()
                }


            }
        })


        val  send_phone: Button =findViewById(R.id.send_phone)
        send_phone.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val fullPhoneNumber: String =ccp.fullNumberWithPlus
                // Only emptiness is checked here. A badly formed number is left to Firebase and is
                // reported through onVerificationFailed.
                if (!TextUtils.isEmpty(phone.text)){
                    loadingBar.setTitle("Phone Verification")
                    loadingBar.setMessage("Please wait, while we are authenticating using your phone...")
                    loadingBar.setCanceledOnTouchOutside(false)
                    loadingBar.show()
                    // The code is sent with a 60-second timeout. Passing the activity ties the
                    // callbacks to its lifecycle.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber(
                            fullPhoneNumber,
                            60,
                            TimeUnit.SECONDS,
                            this@JoinActivity,
                            callbacks
                    )

                }else {

                    Toast.makeText(this@JoinActivity, "Please enter your phone number first...", Toast.LENGTH_SHORT).show()
                }


            }
        })
        // Assigned after the send_phone listener, but that listener can only run once onCreate has
        // returned, so callbacks is set by then.
        callbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks(){
            // Runs when the number is verified without the user typing a code. The loading bar
            // stays up and is dismissed by signInWithPhoneAuthCredential.
            override fun onVerificationCompleted(phoneAuthCredential: PhoneAuthCredential) {

                signInWithPhoneAuthCredential(phoneAuthCredential)
            }

            override fun onVerificationFailed(e: FirebaseException) {

                Toast.makeText(this@JoinActivity, e.message.toString(), Toast.LENGTH_LONG).show()
                loadingBar.dismiss()
            }

            override fun onCodeSent(
                verificationId: String,
                forceResendingToken: PhoneAuthProvider.ForceResendingToken
            ) {
                // These must be stored before the code field is shown, because send_phone_code
                // reads mVerificationId to build the credential.
                mVerificationId =verificationId
                mResendToken =forceResendingToken
                loadingBar.dismiss()

                // Hides the number and name inputs and shows only the code field and its button,
                // so the user moves to the second step.
                var  send_phone: Button =findViewById(R.id.send_phone)
                send_phone.visibility= View.GONE

                var  phone: EditText =findViewById(R.id.phone)
                phone.visibility= View.GONE

                val  nameJoin: EditText =findViewById(R.id.name_join)
                nameJoin.visibility= View.GONE

                val  join: Button =findViewById(R.id.join)
                join.visibility= View.GONE

                var  phone_code: EditText =findViewById(R.id.phone_code)
                phone_code.visibility= View.VISIBLE

                var  send_phone_code: Button =findViewById(R.id.send_phone_code)
                send_phone_code.visibility= View.VISIBLE

                var ccp:CountryCodePicker=findViewById(R.id.ccp)
                ccp.visibility= View.GONE

            }

        }


   var  send_phone_code: Button =findViewById(R.id.send_phone_code)
        send_phone_code.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                var  phone_code: EditText =findViewById(R.id.phone_code)
                val verification_code=phone_code.text.toString()
                if (!TextUtils.isEmpty(verification_code)){

                    loadingBar.setTitle("Verification Code")
                    loadingBar.setMessage("Please wait, while we are verifying verification code...")
                    loadingBar.setCanceledOnTouchOutside(false)
                    loadingBar.show()

                    // Pairs the id from onCodeSent with the typed code. A wrong code only surfaces
                    // as a failed sign-in task below.
                    val credential = PhoneAuthProvider.getCredential(mVerificationId, verification_code)
                    signInWithPhoneAuthCredential(credential)
                }
                else {
                    Toast.makeText(this@JoinActivity, "Please write verification code first...", Toast.LENGTH_SHORT).show()
                }
            }

        })



    }


    /**
     * Shared by automatic verification and manual code entry. On success it hides all phone UI and
     * routes on the stored profile. On failure it shows the exception text and dismisses the
     * loading bar.
     */
    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {

                        loadingBar.dismiss()
                        Toast.makeText(this@JoinActivity, "Congratulations, you're logged in Successfully.", Toast.LENGTH_LONG).show()
                        var  send_phone: Button =findViewById(R.id.send_phone)
                        send_phone.visibility= View.GONE

                        var  phone: EditText =findViewById(R.id.phone)
                        phone.visibility= View.GONE

                        var  phone_code: EditText =findViewById(R.id.phone_code)
                        phone_code.visibility= View.GONE

                        var  send_phone_code: Button =findViewById(R.id.send_phone_code)
                        send_phone_code.visibility= View.GONE

                        val  text_note_sim: TextView =findViewById(R.id.text_note_sim)
                        text_note_sim.visibility= View.GONE

                        val  text_sms: TextView =findViewById(R.id.text_sms)
                        text_sms.visibility= View.GONE

                        val database = FirebaseDatabase.getInstance()
                        // The record key is the signed-in uid, the same key joinUser writes to.
                        val ref = database.reference.child("Users").child(auth.uid.toString())
                        // Read once: the routing below runs on the record as it is at sign-in.
                        ref.addListenerForSingleValueEvent(object : ValueEventListener{
                            override fun onCancelled(error: DatabaseError) {
                                TODO("not implemented")
                            }

                            override fun onDataChange(snap: DataSnapshot) {

                            // An incomplete profile asks for a name; otherwise go to the home screen
                            val userEmail=snap.child("userEmail").value.toString()
                            val userName=snap.child("userName").value.toString()
                                // A missing child gives a null value, which toString turns into
                                // the text "null". A record without userEmail or without userName
                                // therefore brings back the name entry. Only a record with both
                                // fields goes to HomeActivity.
                                if (userEmail == "null") {

                                    val  nameJoin: EditText =findViewById(R.id.name_join)
                                    nameJoin.visibility= View.VISIBLE

                                    val  join: Button =findViewById(R.id.join)
                                    join.visibility= View.VISIBLE
                                }
                                else if (userName == "null") {

                                    val  nameJoin: EditText =findViewById(R.id.name_join)
                                    nameJoin.visibility= View.VISIBLE

                                    val  join: Button =findViewById(R.id.join)
                                    join.visibility= View.VISIBLE
                                }
                                else{

                                    val intent = Intent(this@JoinActivity, HomeActivity::class.java)
                                    startActivity(intent)
                                    finish()

                                }

                            }

                        })






                    } else {
                        // A failed task carries its exception, which is shown to the user as text.
                        val message = task.exception!!.toString()
                        Toast.makeText(this@JoinActivity, "Error: $message", Toast.LENGTH_SHORT).show()
                        loadingBar.dismiss()
                    }
                }
    }

    /**
     * Requires a signed-in user, because currentUser is dereferenced with !!. This means it is
     * only usable after signInWithPhoneAuthCredential has succeeded.
     */
    private fun joinUser(userName:String) {
        val user=User()
        val auth =FirebaseAuth.getInstance()
        val uid:String=auth.currentUser!!.uid
        // setValue below replaces the whole node at Users/<uid>, so any fields not set on this
        // User are dropped.
        dataRef=FirebaseDatabase.getInstance().reference.child("Users").child(uid)
        user.setUserName(userName)
        user.setUserUid(uid)
        user.setUserImage("non")

        var ccp:CountryCodePicker=findViewById(R.id.ccp)
        // The full international phone number is stored as userEmail. For example, a country code
        // of +20 with the digits 1012345678 gives "+201012345678". Because of this, the sign-in
        // check finds userEmail present on any record written here.
        user.setUserEmail(ccp.fullNumberWithPlus)

        // MainActivity opens only if the write succeeds. If the write fails, the screen stays as
        // it is.
        dataRef.setValue(user).addOnCompleteListener(this) {
            if (it.isSuccessful) {
                val intent = Intent(this@JoinActivity, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
        }


    }
}
