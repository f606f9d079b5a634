// Stand-in for FirebaseUI's FirebaseRecyclerAdapter, for this project: a RecyclerView adapter over
// a query's children that follows their changes once listening.
package com.firebase.ui.database;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    private final List<DataSnapshot> children = new ArrayList<>();

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            children.clear();
            for (DataSnapshot child : snapshot.getChildren()) {
                children.add(child);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    /** From now on the rows are the query's children, refreshed on every change. */
    public void startListening() {
        options.query.addValueEventListener(listener);
    }

    /** The rows no longer follow the query's changes. */
    public void stopListening() {
        options.query.removeEventListener(listener);
    }

    public DatabaseReference getRef(int position) {
        return children.get(position).getRef();
    }

    @Override
    public int getItemCount() {
        return children.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, options.parser.parseSnapshot(children.get(position)));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
