/*
 * Edits the text of an existing post. onCreateDialog reads the post id from the fragment's
 * arguments and builds a reference to that post's postText node, and the update button overwrites
 * that node with the typed text.
 */
package qualevik.egyption.openworld.Dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import qualevik.egyption.openworld.R;

/**
 * Dialog that writes the edited text of a post to dataRef, the postText of the post whose id is
 * handed in under "Id", as CommentActivity takes it.
 */
public class EditPost extends DialogFragment implements View.OnClickListener{

    private EditText editPost;
    private String textPost;
    private String postId;
    private DatabaseReference dataRef;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.edit_post,null);

        // The fragment's arguments must be set and carry "Id" before the dialog is created,
        // because the reference is built from it here.
        postId = getArguments().getString("Id");
        dataRef = FirebaseDatabase.getInstance().getReference().child("Posts").child(postId).child("postText");
        editPost = v.findViewById(R.id.edit);
        v.findViewById(R.id.update).setOnClickListener(this);

        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.update:
                updatePost();
                break;
        }
    }

    private void updatePost() {
        textPost=  editPost.getText().toString();
        // Empty input is ignored, so a post's text is never replaced by a blank; the dialog stays
        // open either way.
        if (!textPost.equals("")){
            // Only the postText child is replaced, and the post's other fields are left as they
            // are.
            dataRef.setValue(textPost);
        }
    }
}
