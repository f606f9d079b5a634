/*
 * Dialog for writing a post with an optional camera photo, storing it in Firebase and alerting the
 * author's followers. Sending runs as one chain: onClick reads the text, uploadMediaPost uploads
 * the photo to Storage and waits for its download URL when there is one, checkEmptyPost rejects an
 * empty post or fills the shared Post with text, image link, current date fields, uid and SIM
 * country, and finalSendPost writes it under a new Posts key. After that write succeeds,
 * sendNotification runs once per follower to push a message through the FCM HTTP endpoint.
 * takeImage and onActivityResult supply the photo through imagePostUri, which the chain checks.
 */
package qualevik.egyption.openworld.Dialogs;

import android.Manifest;
import android.app.Activity;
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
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
import qualevik.egyption.openworld.UnderCode.Post;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreatePost extends DialogFragment implements View.OnClickListener {
    public View view;
    private ImageView imagePost;
    private TextView textPost;
    /**
     * Set only when a photo came back; whether it is null decides if uploadMediaPost uploads and
     * which branch of checkEmptyPost runs.
     */
    private Uri imagePostUri;
    /**
     * File URI handed to the camera; copied into imagePostUri only on a successful result.
     */
    private Uri cameraUri;
    /**
     * Download URL of the uploaded photo, stored into the post by the image branches.
     */
    private String imagePostString;
    private String postText;
    private String uid;
    /**
     * Pairs startActivityForResult in takeImage with the check in onActivityResult.
     */
    private static final int RequestCodeTakeImage=104;
    private ProgressDialog progressDialog;
    /**
     * One Post object, filled by checkEmptyPost and written whole by finalSendPost.
     */
    private Post post=new Post();
    /**
     * Locale holding only the SIM country; Locale keeps the country in upper case, so "fr" is
     * returned by getCountry as "FR".
     */
    private Locale local;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder ab=new AlertDialog.Builder(getActivity());
        // Inflated without a parent because the AlertDialog becomes its container through setView.
        view = Objects.requireNonNull(getActivity()).getLayoutInflater().inflate(R.layout.activity_create_post, null);
        progressDialog=new ProgressDialog(getActivity());
        imagePost=view.findViewById(R.id.image_create_post);
        textPost=view.findViewById(R.id.text_create_post);
        view.findViewById(R.id.take_image_create_post).setOnClickListener(this);
        view.findViewById(R.id.send_create_post).setOnClickListener(this);
        // Uid of the signed-in author, used for the storage folder, the post's uid and the
        // Followers lookup.
        uid= FirebaseAuth.getInstance().getUid();
        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService( Context.TELEPHONY_SERVICE );
        final String userCountryName = manager.getSimCountryIso();
        local= new Locale("",userCountryName);
        ab.setView(view);
        return ab.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.take_image_create_post:
                takeImage();
                break;
            case R.id.send_create_post:
                // The text is read at the moment of sending, so every edit before the tap is
                // included.
                postText=textPost.getText().toString();
                uploadMediaPost();
                break;
        }
    }
    private void takeImage(){
        requestAppPermissions();
        Intent takeImage=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the whole photo to this file; without one it returns only a thumbnail.
        cameraUri=FileProvider.getUriForFile(getActivity(),getActivity().getPackageName()+".fileprovider",new File(getActivity().getCacheDir(),String.valueOf(System.currentTimeMillis())));
        takeImage.putExtra(MediaStore.EXTRA_OUTPUT,cameraUri);
        startActivityForResult(takeImage,RequestCodeTakeImage);
        // Clears any earlier photo, so a cancelled capture leaves no image attached; only a
        // RESULT_OK result sets one again.
        if(imagePostUri!=null){
            imagePostUri=null;
        }
    }
    private void uploadMediaPost(){

        // With no photo the chain skips the upload and goes straight to checkEmptyPost.
        if(imagePostUri!=null){

                // Each author has a folder of their own, so files of the same name don't clash.
                final StorageReference imageRef= FirebaseStorage.getInstance().getReference().child("Post image").child(uid).child(imagePostUri.getLastPathSegment()+".jpg");
               // The file name is the millisecond stamp given in takeImage; the listeners below
               // handle failure, progress and success of this one upload.
               final UploadTask uploadTask=imageRef.putFile(imagePostUri);
               uploadTask.addOnFailureListener(new OnFailureListener() {
                   @Override
                   public void onFailure(@NonNull Exception e) {
                       String error=e.getMessage();
                       progressDialog.dismiss();
                       Toast.makeText(getActivity(),error,Toast.LENGTH_LONG).show();
                   }
               }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                   @Override
                   public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {

                       // Worked out in long, so large files don't overflow. For example, 512 of
                       // 2048 bytes gives 512*100/2048 = 25.
                       int progress= (int) (snapshot.getBytesTransferred()*100/snapshot.getTotalByteCount());
                       // show() runs on every progress event, so the dialog appears with the first
                       // bytes and stays until success or failure dismisses it.
                       progressDialog.setTitle("please wait");
                       progressDialog.setMessage("uploaded...   "+progress);
                       progressDialog.show();
                       progressDialog.setCanceledOnTouchOutside(false);
                   }
               }).addOnSuccessListener(snapshot -> uploadTask.continueWithTask(task -> {
                   imagePostString=imageRef.getDownloadUrl().toString();
                   return imageRef.getDownloadUrl();
               }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                   @Override
                   public void onComplete(@NonNull Task<Uri> task) {
                       if (task.isSuccessful()){
                           // checkEmptyPost waits until the URL is known, so the image branches
                           // store a real link. If this task fails, nothing is posted and the
                           // error is shown.
                           imagePostString=String.valueOf(task.getResult());
                           Toast.makeText(getActivity(),"",Toast.LENGTH_LONG).show();
                           progressDialog.dismiss();
                           checkEmptyPost();

                       }else{
                           progressDialog.dismiss();
                           Toast.makeText(getActivity(),String.valueOf(task.getException()),Toast.LENGTH_LONG).show();
                       }
                   }
               }).addOnCanceledListener(() -> {
                 // A cancelled URL step drops the photo, so a later send goes down the no-image
                 // path.
                 if(imagePostUri!=null){
                  imagePostUri=null;
                 }
               }));
            }else{
                checkEmptyPost();
            }

            }
        private void finalSendPost(){
              // push() creates a new unique child key, so each post gets its own node; the key is
              // kept for the notifications.
              DatabaseReference postRef= FirebaseDatabase.getInstance().getReference().child("Posts").push();
              String postKey=postRef.getKey();
              // If the write fails, nothing further happens and no message is shown.
              postRef.setValue(post).addOnCompleteListener(task -> {
                  if(task.isSuccessful()){
                      // Each child key under Followers/<uid> is taken as one follower; the child
                      // values are not read.
                      FirebaseDatabase.getInstance().getReference().child("Followers").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                          @Override
                          public void onDataChange(@NonNull DataSnapshot snapshot) {
                              for (DataSnapshot dataSnapshot:snapshot.getChildren()){
                                  sendNotification(postKey,dataSnapshot.getKey());
                              }
                          }

                          @Override
                          public void onCancelled(@NonNull DatabaseError error) {

                          }
                      });
                      // HomeActivity is started right after the write, without waiting for the
                      // follower read or the notifications.
                      Toast.makeText(getActivity(),"done",Toast.LENGTH_LONG).show();
                      startActivity(new Intent(getActivity(),HomeActivity.class));
                  }
              });
        }
    private Boolean hasReadPermissions() {
       return ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()).getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    private Boolean hasWritePermissions() {
        return ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()).getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestAppPermissions() {
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Other request codes and a cancelled camera leave the preview hidden and imagePostUri
            // as takeImage left it.
            if (requestCode==RequestCodeTakeImage&& resultCode==Activity.RESULT_OK){
                imagePost.setVisibility(View.VISIBLE);
                // The photo is in the file the camera was given. Only a RESULT_OK result for
                // this request code sets it.
                imagePostUri=cameraUri;
                // Glide is bound to this fragment, so the load follows the fragment's lifecycle.
                Glide.with(this).load(imagePostUri).into(imagePost);
        }
        }
    private void checkEmptyPost(){
            // Four branches by photo present and text blank: neither is refused, while text only,
            // photo only and both each fill the post and send it; blank means empty after trim, so
            // "   " counts as empty.
            if(imagePostUri==null&&postText.trim().equals("")){
                Toast.makeText(getActivity(),"you can't upload empty post !!",Toast.LENGTH_LONG).show();
        }else if (imagePostUri==null&&!postText.trim().equals("")){
            // Text-only posts store the trimmed text, while the photo-and-text branch stores
            // postText as typed, so "  hi " is stored as "hi" here and as "  hi " there.
            post.setPostText(postText.trim());
            GregorianCalendar date = new GregorianCalendar();
            int year = date.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, 0 for January; timeAgo passes it straight back into
            // GregorianCalendar, which expects the same.
            int month = date.get(Calendar.MONTH);
            int day = date.get(Calendar.DAY_OF_MONTH);
            // HOUR_OF_DAY runs from 0 to 23, the form timeAgo reads back.
            int hour = date.get(Calendar.HOUR_OF_DAY);
            int minute = date.get(Calendar.MINUTE);
            int second = date.get(Calendar.SECOND);
            post.setYear(year);
            post.setMonth(month);
            post.setDay(day);
            post.setHour(hour);
            post.setMinute(minute);
            post.setSecond(second);
            post.setUid(uid);
            post.setPostCountry(local.getCountry());
            finalSendPost();
            }else if(imagePostUri!=null&&postText.trim().equals("")){
            post.setPostImage(imagePostString);
            GregorianCalendar date = new GregorianCalendar();
            int year = date.get(Calendar.YEAR);
            int month = date.get(Calendar.MONTH);
            int day = date.get(Calendar.DAY_OF_MONTH);
            int hour = date.get(Calendar.HOUR_OF_DAY);
            int minute = date.get(Calendar.MINUTE);
            int second = date.get(Calendar.SECOND);
            post.setYear(year);
            post.setMonth(month);
            post.setDay(day);
            post.setHour(hour);
            post.setMinute(minute);
            post.setSecond(second);
            post.setUid(uid);
            post.setPostCountry(local.getCountry());
            finalSendPost();
            }else if(imagePostUri!=null&&!postText.trim().equals("")){
            // Both image branches store the download URL from Storage, not the local camera URI.
            post.setPostImage(imagePostString);
            post.setPostText(postText);
            GregorianCalendar date = new GregorianCalendar();
            int year = date.get(Calendar.YEAR);
            int month = date.get(Calendar.MONTH);
            int day = date.get(Calendar.DAY_OF_MONTH);
            int hour = date.get(Calendar.HOUR_OF_DAY);
            int minute = date.get(Calendar.MINUTE);
            int second = date.get(Calendar.SECOND);
            post.setYear(year);
            post.setMonth(month);
            post.setDay(day);
            post.setHour(hour);
            post.setMinute(minute);
            post.setSecond(second);
            post.setUid(uid);
            post.setPostCountry(local.getCountry());
            finalSendPost();
            }
        }
     final void sendNotification(final String postKey, final String senderKey){

        // A Retrofit service for the FCM base URL is created on each call of this method, so once
        // per follower.
        final APIService apiService = Client.getClient("https://fcm.googleapis.com/").create(APIService.class);
        // senderKey holds the follower's key passed by finalSendPost, and filtering Tokens by key
        // leaves at most one matching child.
        FirebaseDatabase.getInstance().getReference("Tokens").orderByKey().equalTo(senderKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot dataSnapshot:snapshot.getChildren()){
                    Token token =dataSnapshot.getValue(Token.class);
                    Data data = new Data(postKey,"Posts",R.mipmap.ic_launcher,"New post from someone you are following","Open World",senderKey);
                    // The follower's device token addresses the message; the payload carries the
                    // post key and that follower's key.
                    Sender sender = new Sender(data,token.getToken());

                    apiService.sendNotification(sender).enqueue(new Callback<MyResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<MyResponse> call, @NonNull Response<MyResponse> response) {
                            // Only a 200 response whose body reports success other than 1 shows a
                            // toast; other codes and network failures are ignored.
                            if (response.code() == 200 && response.body() != null) {
                                if (!(response.body().success == 1)) {
                                    Toast.makeText(getActivity(), "this user may have uninstalled the app or logged out ", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<MyResponse> call, @NonNull Throwable t) {

                        }
                    });
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    }
