package qualevik.egyption.openworld.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import qualevik.egyption.openworld.R;

/**
 * A row of single_user_row in the user lists: the user's name and picture.
 */
public class UsersViewHolder extends RecyclerView.ViewHolder {
    public TextView nameUser;
    public ImageView imageUser;

    public UsersViewHolder(@NonNull View itemView) {
        super(itemView);
        nameUser = itemView.findViewById(R.id.name_user);
        imageUser = itemView.findViewById(R.id.image_user);
    }
}
