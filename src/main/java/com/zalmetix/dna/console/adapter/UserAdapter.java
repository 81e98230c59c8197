/*
 * Shows users in a RecyclerView and passes a tapped row's user to the listener given to the
 * constructor. The adapter keeps the user list, the selected user and the sort mode. The selected
 * row is drawn green with a chevron. The sort mode decides whether a row shows the username in
 * bold, or the logon in bold followed by the domain in italics. setUsers, setSelectedUser and sort
 * only change fields and do not notify the RecyclerView, so the caller refreshes the list after
 * them.
 */
package com.zalmetix.dna.console.adapter;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.beans.UserDetails;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {

    /**
     * Starts empty so getItemCount and binding work before setUsers; setUsers then replaces the
     * reference with the caller's list.
     */
    private List<UserDetails.User> mUsers = new ArrayList<>();
    /**
     * Matched by mUserId, not by reference, so a different User object with the same ID still
     * marks its row.
     */
    private UserDetails.User mSelectedUser;
    /**
     * Set through sort(). Any value other than SORT_USERNAME uses the logon and domain layout.
     */
    private int mSortType = UserDetails.User.SORT_USERNAME;

    private final OnItemClickedListener mListener;

    public UserAdapter(OnItemClickedListener listener)
    {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View userItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_user, parent, false);
        return new ViewHolder(userItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserDetails.User user = mUsers.get(position);


        // Background and chevron are set in both branches because a recycled row may last have
        // shown the selected user.
        if(mSelectedUser != null && mSelectedUser.mUserId.equals(user.mUserId)) {
            holder.itemView.setBackgroundResource(R.color.green);
            holder.chevron.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setBackgroundResource(android.R.color.white);
            holder.chevron.setVisibility(View.GONE);
        }

        // These two fields show in both sort modes; only the main text changes with the mode.
        holder.lastLoggedInName.setText(user.mLastLoggedInPc);
        holder.lastLoggedInDate.setText(user.mLastLogon);


        if(mSortType == UserDetails.User.SORT_USERNAME) {
            holder.text.setTypeface(null, Typeface.BOLD);
            holder.text.setText(user.mUsername);
        } else {
            // For logon "admin" and domain "LAB" the text is "admin (LAB)", eleven characters
            // long. Characters 0 to 5 are bold, and 5 to 11, from the space on, are italic.
            String text = user.mLogon + " (" + user.mDomain + ")";

            // Reset to normal because a recycled row may still carry the bold typeface from
            // username mode; the spans supply the styling here.
            holder.text.setTypeface(null, Typeface.NORMAL);

            SpannableStringBuilder str = new SpannableStringBuilder(text);
            str.setSpan(new StyleSpan(Typeface.BOLD), 0, user.mLogon.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            str.setSpan(new StyleSpan(Typeface.ITALIC), user.mLogon.length(), text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            holder.text.setText(str);
        }
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    public UserDetails.User getItemAtPosition(int position) {
        // A position past the end returns null, so with three users position 3 gives null.
        if(position > mUsers.size() - 1)
            return null;

        return mUsers.get(position);
    }

    /**
     * Takes the list itself, so later sort calls replace mUsers with whatever UserDetails.sort
     * returns.
     */
    public void setUsers(List<UserDetails.User> users) {
        mUsers = users;
    }

    public UserDetails.User getSelectedUser() {
        return mSelectedUser;
    }

    public void setSelectedUser(UserDetails.User selectedUser) {
        mSelectedUser = selectedUser;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView text;
        TextView lastLoggedInName;
        TextView lastLoggedInDate;
        View chevron;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            text = itemView.findViewById(R.id.text);
            lastLoggedInName = itemView.findViewById(R.id.lastLoggedInMachine);
            lastLoggedInDate = itemView.findViewById(R.id.lastLoggedInDate);
            chevron = itemView.findViewById(R.id.chevron);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, and mUsers is read at that moment as
                    // well, so a list replaced since binding is the one used. A row tapped while
                    // its list changes, before it is laid out again, has no position and opens
                    // nothing.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }

                    mListener.onClicked(mUsers.get(adapterPosition));
                }
            });
        }
    }

    /**
     * UserDetails.sort returns the list to show, which replaces mUsers. The mode is stored with it
     * so later binds pick the matching layout.
     */
    public void sort(int sortType) {
        mUsers = UserDetails.sort(mUsers, sortType);
        mSortType = sortType;
    }

    /**
     * Receives the user at the tapped row, taken from the list that is current at tap time.
     */
    public interface OnItemClickedListener {
        void onClicked(UserDetails.User user);
    }
}
