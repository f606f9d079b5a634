/*
 * Sets the user's profile picture from a JPEG picked on the device or a photo taken with the
 * camera. choseImage and takeImage launch the matching activity, and onActivityResult stores the
 * resulting Uri in imageProfileUri, previews it with Glide and reveals the update button.
 * uploadImageProfile sends that Uri to Firebase Storage in the user's folder, resolves its
 * download URL into imageProfileString and then calls updatePhoto, which writes it to the user's
 * userImage field. The upload does nothing until a pick or capture result has set the Uri.
 */
package qualevik.egyption.openworld.Dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import qualevik.egyption.openworld.R;

import java.io.File;

import static android.app.Activity.RESULT_OK;

public class SettingProfile extends DialogFragment implements View.OnClickListener {

    /**
     * These two codes let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int RequestCodeChoseImage=10;
    private static final int RequestCodeTakeImage=11;
    private ImageView imageProfile;
    private Uri imageProfileUri;
    /**
     * Kept between takeImage and onActivityResult, because the camera writes to this Uri and the
     * result intent need not carry it.
     */
    private Uri cameraUri;
    private Button storagePic , cameraPic , update;
    private ProgressDialog progressDialog;
    /**
     * Download URL of the uploaded picture, set on success and read by updatePhoto.
     */
    private String imageProfileString;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.activity_setting_profile,null);

        imageProfile = v.findViewById(R.id.image_profile_setting);
        storagePic = v.findViewById(R.id.chose_image_profile_setting);
        cameraPic = v.findViewById(R.id.take_image_profile_setting);
        update = v.findViewById(R.id.upload_image_profile_setting);
        progressDialog = new ProgressDialog(getActivity());
                v.findViewById(R.id.chose_image_profile_setting).setOnClickListener(this);
                v.findViewById(R.id.take_image_profile_setting).setOnClickListener(this);
                v.findViewById(R.id.upload_image_profile_setting).setOnClickListener(this);

        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.chose_image_profile_setting:
                choseImage();
                break;
            case R.id.take_image_profile_setting:
                takeImage();
                break;
            case R.id.upload_image_profile_setting:
                uploadImageProfile();
                break;
        }

    }

    private void uploadImageProfile() {
        // With no image chosen nothing happens: there is no upload and no message.
        if (imageProfileUri!=null){
            // Each user has a folder of their own, so files of the same name don't clash.
            final StorageReference imageRef = FirebaseStorage.getInstance().getReference().child("Profile image")
                    .child(FirebaseAuth.getInstance().getUid()).child(imageProfileUri.getLastPathSegment()+".jpg");
            final UploadTask task = imageRef.putFile(imageProfileUri);
            // On failure the progress dialog is closed and the storage error message is shown.
            task.addOnFailureListener(e -> {
                String error = e.getMessage();
                progressDialog.dismiss();
                Toast.makeText(getActivity(),error,Toast.LENGTH_LONG).show();
            }).addOnProgressListener(taskSnapshot -> {
                // Upload percentage from the byte counts, worked out in long so large pictures
                // don't overflow. For example, 300,000 of 1,200,000 bytes gives 25.
                @SuppressWarnings("VisibleForTests") int progress=(int)(taskSnapshot.getBytesTransferred()*100/taskSnapshot.getTotalByteCount());
                progressDialog.setTitle("please wait");
                progressDialog.setMessage("uploaded...  "+progress);
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
            }).addOnSuccessListener(taskSnapshot -> task.continueWithTask(task1 -> {
                imageProfileString=  imageRef.getDownloadUrl().toString();
                return imageRef.getDownloadUrl();
            }).addOnCompleteListener(task2 -> {
                if (task2.isSuccessful()){
                    imageProfileString= String.valueOf(task2.getResult());

                    Toast.makeText(getActivity(),"",Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    // updatePhoto runs only after the URL has resolved, so userImage always
                    // receives a real download link.
                    updatePhoto();

                }else{
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(),String.valueOf(task2.getException()),Toast.LENGTH_LONG).show();
                }

            }).addOnCanceledListener(() -> {
                // On cancellation the Uri is dropped, so a new image must be picked or taken
                // first.
                if (imageProfileUri!=null){
                    imageProfileUri=null;
                }
            }));
        }
    }

    private void updatePhoto() {
        final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user nothing is written; otherwise only the userImage child changes.
        if (currentUser != null) {
            FirebaseDatabase.getInstance().getReference().child("Users")
                    .child(currentUser.getUid())
                    .child("userImage")
                    .setValue(imageProfileString);
        }

    }

    private void choseImage() {
        Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
        // Limits the picker to local JPEG content, and the chooser lets the user pick which app
        // supplies it.
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);
        startActivityForResult(Intent.createChooser(intent,"Complete Action "),RequestCodeChoseImage);
        // Clears the previous choice, so a cancelled pick leaves nothing to upload.
        if (imageProfileUri!=null){
            imageProfileUri=null;
        }
    }

    private void takeImage() {
        // The camera writes the whole photo to this file; without one it returns only a thumbnail.
        cameraUri=FileProvider.getUriForFile(getActivity(),getActivity().getPackageName()+".fileprovider",new File(getActivity().getCacheDir(),String.valueOf(System.currentTimeMillis())));
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,cameraUri),RequestCodeTakeImage);
        if (imageProfileUri!=null){
            imageProfileUri=null;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==RequestCodeTakeImage){
            if (resultCode==RESULT_OK){
                    // The photo was written to cameraUri, so that Uri becomes the image to preview
                    // and upload.
                    imageProfileUri=cameraUri;
                    Glide.with(this).load(imageProfileUri).into(imageProfile);
                    imageProfile.setVisibility(View.VISIBLE);
                    storagePic .setVisibility(View.GONE);
                    cameraPic .setVisibility(View.GONE);
                    update.setVisibility(View.VISIBLE);
            }
        }else if ((requestCode==RequestCodeChoseImage) && (resultCode==RESULT_OK)){
            // For a gallery pick, the chosen image's Uri comes back in the result intent.
            imageProfileUri= data.getData();
            Glide.with(this).load(imageProfileUri).into(imageProfile);
            imageProfile.setVisibility(View.VISIBLE);
            storagePic .setVisibility(View.GONE);
            cameraPic .setVisibility(View.GONE);
            update.setVisibility(View.VISIBLE);
        }
    }

}
