/*
 * Records a video with the device camera, plays it back inside the dialog, uploads it to Firebase
 * Storage, saves a Talent record in the Realtime Database and then notifies each follower. Control
 * runs in this order: the record button launches the capture activity, onActivityResult keeps the
 * returned Uri and swaps the buttons, and the upload button starts the storage upload. That
 * upload's success chain resolves the download URL into videoTalentString and calls
 * finalSendTalent. finalSendTalent writes the talent under a pushed key and, once written, reads
 * the author's Followers and calls sendNotification for each one. uid, local and progressDialog
 * are set in onCreateDialog, so every later step relies on that having run.
 */
package qualevik.egyption.openworld.Dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import qualevik.egyption.openworld.HomeActivity;
import qualevik.egyption.openworld.Notification.APIService;
import qualevik.egyption.openworld.Notification.Client;
import qualevik.egyption.openworld.Notification.Data;
import qualevik.egyption.openworld.Notification.MyResponse;
import qualevik.egyption.openworld.Notification.Sender;
import qualevik.egyption.openworld.Notification.Token;
import qualevik.egyption.openworld.R;
import qualevik.egyption.openworld.UnderCode.Talent;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.app.Activity.RESULT_OK;

public class CreateTalent extends DialogFragment implements View.OnClickListener {
    /**
     * Matched in onActivityResult so that only the result of the capture intent launched by
     * recVideo is handled.
     */
    private static final int RequestCodeRecVideo=108;
    private VideoView videoTalent;
    private Button startRecord,pause , upload;
    /**
     * Filled field by field in finalSendTalent just before it is written, so its values come from
     * the latest upload.
     */
    private Talent talent=new Talent();
    /**
     * Content Uri of the recorded video, set only by a successful capture result; while it is
     * null, upload shows a toast instead of uploading.
     */
    private Uri videoTalentUri;
    /**
     * Holds the resolved download URL once the upload succeeds, and finalSendTalent copies it into
     * the talent.
     */
    private String videoTalentString;
    private ProgressDialog progressDialog;
    private String uid;
    /**
     * Country-only Locale built from the SIM; getCountry() gives the upper-case code, so a SIM ISO
     * of "eg" is stored as "EG".
     */
    private Locale local;

    private static final int REQUEST_WRITE_STORAGE_REQUEST_CODE = 1;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.activity_create_talent,null);

        // The signed-in user's uid serves as the storage folder, the owner of the talent and the
        // key under Followers.
        uid = FirebaseAuth.getInstance().getUid();
        progressDialog = new ProgressDialog(getActivity());


        TelephonyManager tm = (TelephonyManager)getActivity(). getSystemService(Context. TELEPHONY_SERVICE); //gets the current TelephonyManager
        String countryCodeValue = tm.getSimCountryIso();
        local = new Locale("",countryCodeValue);
        videoTalent = v.findViewById(R.id.talent_video);
        startRecord = v.findViewById(R.id.video_talent_btn);
        upload = v.findViewById(R.id.upload_talent);
        pause = v.findViewById(R.id.pause);
        // All three buttons share this fragment as listener, and onClick tells them apart by view
        // id.
        v.findViewById(R.id.video_talent_btn) .setOnClickListener(this);
        v.findViewById(R.id.pause).setOnClickListener(this);
        v.findViewById(R.id.upload_talent).setOnClickListener(this);

        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.video_talent_btn :
                recVideo();
                break;
            case R.id.upload_talent:
                uploadMediaTalent();
                break;
            case R.id.pause:
                stopVideo();
                break;
        }
    }

    /**
     * Toggles playback, and the label shows the action the next tap will perform: pausing shows
     * "play" and resuming shows "pause".
     */
    private void stopVideo() {
        if (videoTalent.isPlaying()){
            videoTalent.pause();
            pause.setText(R.string.play);
        }else {
            videoTalent.start();
            pause.setText(R.string.pause);
        }
    }

    private void recVideo() {
        // The permission request is asynchronous, so the capture activity is launched without
        // waiting for the user's answer.
        requestAppPermissions();
        Intent intent= new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(intent,RequestCodeRecVideo);
        // Clears any earlier recording, so a cancelled capture leaves nothing to upload, since
        // onActivityResult sets the Uri again only on RESULT_OK.
        if (videoTalentUri!=null){
            videoTalentUri=null;
        }
    }


    private void uploadMediaTalent() {
        if (videoTalentUri!=null){
            // Pauses playback so the preview doesn't keep running while the upload progress dialog
            // is showing.
            if (videoTalent.isPlaying())videoTalent.pause();
            final StorageReference videoRef = FirebaseStorage.getInstance().getReference().child("Talent Video")
                    .child(uid).child(videoTalentUri.getLastPathSegment()+"test"+".mp4");
             // The object name is the Uri's last path segment plus "test.mp4", in a folder of the
             // author's own, so uploading the same Uri twice targets the same storage path.
             final UploadTask task= videoRef.putFile(videoTalentUri);
             // On failure the progress dialog is closed and the storage error message is shown.
             task.addOnFailureListener(e -> {
                 String error=e.getMessage();
                 progressDialog.dismiss();
                 Toast.makeText(getActivity(),error,Toast.LENGTH_LONG).show();
             }).addOnProgressListener(taskSnapshot -> {
                 // Upload percentage from the byte counts, worked out in long so large videos
                 // don't overflow. For example, 2,000,000 of 8,000,000 bytes gives 25.
                 @SuppressWarnings("VisibleForTests") int progress=(int)(taskSnapshot.getBytesTransferred()*100/taskSnapshot.getTotalByteCount());
                 // Runs on every progress event, so the same dialog is refreshed with the new
                 // percentage each time.
                 progressDialog.setTitle("please wait");
                 progressDialog.setMessage("uploaded...   "+progress);
                 progressDialog.show();
                 progressDialog.setCanceledOnTouchOutside(false);
             }).addOnSuccessListener(taskSnapshot -> {
                 // The download URL can only be asked for after the file exists, hence the chain
                 // off the upload's success. The string stored first is only the Task's own text,
                 // and it is replaced by the resolved URL below before finalSendTalent reads it.
                 task.continueWithTask(task1 -> {
                     videoTalentString = videoRef.getDownloadUrl().toString();
                     return videoRef.getDownloadUrl();
                 }).addOnCompleteListener(task2 -> {
                     // finalSendTalent runs only once the URL has resolved, so a talent is never
                     // saved without its video link.
                     if (task2.isSuccessful()){
                         videoTalentString=String.valueOf(task2.getResult());
                         Toast.makeText(getActivity(),"",Toast.LENGTH_LONG).show();
                         progressDialog.dismiss();
                         finalSendTalent();
                     }else{
                         progressDialog.dismiss();
                         Toast.makeText(getActivity(),String.valueOf(task2.getException()),Toast.LENGTH_LONG).show();
                     }
                 }).addOnCanceledListener(() -> {
                     // On cancellation the Uri is dropped, so the user must record again before
                     // another upload.
                     if (videoTalentUri!=null){
                         videoTalentUri=null;
                     }
                 });
             });
        }else {
            Toast.makeText(getActivity(), "you can't upload empty talent !!", Toast.LENGTH_LONG).show();
        }

    }
    @SuppressLint("DefaultLocale")
    private void finalSendTalent() {
        final DatabaseReference rootRef= FirebaseDatabase.getInstance().getReference();

        // The calendar is read once, so all six fields come from the same moment. MONTH is
        // zero-based (March is stored as 2) and HOUR_OF_DAY uses 24 hours.
        final Calendar currentTime=new GregorianCalendar();
        //Year
        int year=currentTime.get(Calendar.YEAR);
        talent.setYear(year);


        //Month
        final int month=currentTime.get(Calendar.MONTH);
        talent.setMonth(month);


        //Day of month
        int dayOfMonth=currentTime.get(Calendar.DAY_OF_MONTH);
        talent.setDay(dayOfMonth);


        //Hour
        final int hour=currentTime.get(Calendar.HOUR_OF_DAY);
        talent.setHour(hour);


        //Minute
        int minute=currentTime.get(Calendar.MINUTE);
        talent.setMinute(minute);


        //Second
        final int second=currentTime.get(Calendar.SECOND);
        talent.setSecond(second);
        talent.setTalentVideo(videoTalentString);
        talent.setUid(uid);
        talent.setTalentCountry(local.getCountry());

        /*new random key for the talent under "Talents"*/
        final String key =rootRef.child("Talents").push().getKey();
        // The whole Talent object is written under the new key, and followers are notified only
        // after this write succeeds.
        rootRef.child("Talents").child(key).setValue(talent).addOnCompleteListener(task1 -> {
            if (task1.isSuccessful()){
                DatabaseReference followers= FirebaseDatabase.getInstance().getReference().child("Followers")
                        .child(uid);
                // Read once, as CreatePost does, so each follower is told of this key once.
                followers.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Each child key under the author's Followers node is a follower uid; with
                        // no followers the loop sends nothing.
                        for (DataSnapshot snapshot:dataSnapshot.getChildren()){
                            /*each follower's uid is a receiver of the notification */
                            sendNotification(key,snapshot.getKey());
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // Once the talent is written; the notifications may still be pending.
                Toast.makeText(getActivity(), "done", Toast.LENGTH_LONG).show();
                // HomeActivity is opened right after the database write, without waiting for the
                // notification requests.
                startActivity(new Intent(getActivity(), HomeActivity.class));
            }else{
                Toast.makeText(getActivity(), String.valueOf(task1.getException()), Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Returns at once when both storage permissions are held; otherwise it asks for both in a
     * single prompt.
     */
    private void requestAppPermissions() {
        if (hasReadPermissions() && hasWritePermissions()) {
            return;
        }

        ActivityCompat.requestPermissions(getActivity(),
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_STORAGE_REQUEST_CODE);

    }
    private Boolean hasReadPermissions() {
        return (ContextCompat.checkSelfPermission(getActivity().getBaseContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED);

    }

    private Boolean hasWritePermissions() {
        return (ContextCompat.checkSelfPermission(getActivity().getBaseContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture leaves the layout unchanged and the Uri cleared by
        // recVideo.
        if ((requestCode==RequestCodeRecVideo) && resultCode==RESULT_OK){
            // The recorded video's content Uri, which uploadMediaTalent later sends to storage.
            videoTalentUri= data.getData();
            videoTalent.setVideoURI(videoTalentUri);
            // Swaps the record button for the upload and pause controls and shows the preview, so
            // upload becomes reachable only after a recording exists.
            startRecord.setVisibility(View.GONE);
            upload.setVisibility(View.VISIBLE);
            pause.setVisibility(View.VISIBLE);
            videoTalent.setVisibility(View.VISIBLE);
            videoTalent.requestFocus();
            videoTalent.start();
            // Places the video surface above the dialog window so the preview isn't hidden behind
            // it.
            videoTalent.setZOrderOnTop(true);


        }

    }

    /**
     * The uid parameter shadows the field and is the follower's uid: it selects the token and is
     * also the uid passed into Data.
     */
    private void sendNotification(final String key, final String uid) {

        final APIService apiService= Client.getClient("https://fcm.googleapis.com/").create(APIService.class);
        // Filtering Tokens by key on the follower's uid yields at most one child, that follower's
        // device token.
        FirebaseDatabase.getInstance().getReference("Tokens").orderByKey().equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()){
                    Token token=snapshot.getValue(Token.class);
                    Data data=new Data(key
                            ,"Talents",R.mipmap.ic_launcher,
                            "New Video from someone you are following","Open World",uid);
                    // Pairs the payload with the follower's device token as the request sent to
                    // the FCM send endpoint.
                    Sender sender= new Sender(data,token.getToken());
                    apiService.sendNotification(sender).enqueue(new Callback<MyResponse>() {
                        @Override
                        public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                            // A toast appears only for an HTTP 200 reply whose body reports
                            // success other than 1. Other status codes and network failures pass
                            // silently.
                            if (response.code()==200){
                            if (response.body()!=null)
                                if (response.body().success!=1){
                                    Toast.makeText(getActivity(),"this user may have uninstalled the app or logged out ",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<MyResponse> call, Throwable t) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }
}
