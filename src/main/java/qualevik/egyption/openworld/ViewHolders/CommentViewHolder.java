package qualevik.egyption.openworld.ViewHolders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder type CommentActivity names for its comment adapter; CommentAdapter binds the rows.
 */
public class CommentViewHolder extends RecyclerView.ViewHolder {
    public CommentViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
