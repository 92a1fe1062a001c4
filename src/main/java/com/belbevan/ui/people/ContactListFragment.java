/*
 * Shows contacts in a ListFragment. newInstance stores the list in the arguments, and
 * onViewCreated builds a ContactAdapter from a copy of it. setContactList writes a new list to the
 * arguments and, while a view exists, swaps the adapter's contents. Because every view rebuilds
 * from the arguments, the latest list reappears after recreation. onDestroyView drops the adapter,
 * so setContactList only updates the arguments when no view exists.
 */
package com.belbevan.ui.people;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevan.R;
import com.belbevan.model.greendao.Contact;
import com.belbevan.ui.people.profile.ProfileActivity;
import com.squareup.picasso.PicassoUtils;

import java.util.ArrayList;

/**
 * The team list: one row per contact with avatar, name and function. A row opens the contact's
 * profile. The list is kept in the arguments, so it survives recreation.
 */
public class ContactListFragment extends ListFragment {

    /**
     * The key is used both in newInstance and in setContactList.
     */
    private static final String EXTRA_CONTACT_LIST = "extra_contact_list";

    private ContactAdapter mAdapter;

    public static ContactListFragment newInstance(ArrayList<Contact> contactList) {
        ContactListFragment fragment = new ContactListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_CONTACT_LIST, contactList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayList<Contact> contactList = getArguments().getParcelableArrayList(EXTRA_CONTACT_LIST);
        // ArrayAdapter works on the list it is given, so clear and addAll in setContactList would
        // otherwise empty and refill the list held in the arguments.
        mAdapter = new ContactAdapter(getActivity(), contactList != null ? new ArrayList<>(contactList)
                : new ArrayList<Contact>());
        setListAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter makes setContactList skip the adapter while no view exists; the
        // arguments still receive the list.
        mAdapter = null;
    }

    public void setContactList(ArrayList<Contact> contactList) {
        // Saving the list here lets the next onViewCreated start from it.
        getArguments().putParcelableArrayList(EXTRA_CONTACT_LIST, contactList);
        if (mAdapter != null) {
            // Turning off automatic notify avoids one redraw after clear and another after addAll.
            // The single notifyDataSetChanged below covers both.
            mAdapter.setNotifyOnChange(false);
            mAdapter.clear();
            mAdapter.addAll(contactList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        // The position indexes the adapter directly, since the list has no header rows. mAdapter
        // is set whenever rows can be tapped.
        intent.putExtra("extra_user", mAdapter.getItem(position));
        startActivity(intent);
    }

    static class ContactAdapter extends ArrayAdapter<Contact> {

        private final LayoutInflater mInflater;

        ContactAdapter(Context context, ArrayList<Contact> contacts) {
            // Resource 0 is never inflated by the base class, because getView inflates
            // item_contact itself.
            super(context, 0, contacts);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactHolder holder;
            // A new row is inflated only when there is no recycled one. Its child views are looked
            // up once and kept in a tag holder, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_contact, parent, false);
                holder = new ContactHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.contact_image);
                holder.name = (TextView) convertView.findViewById(R.id.contact_name);
                holder.description = (TextView) convertView.findViewById(R.id.contact_description);
                convertView.setTag(holder);
            } else {
                holder = (ContactHolder) convertView.getTag();
            }
            Contact contact = getItem(position);
            holder.name.setText(contact.getName());
            holder.description.setText(contact.getHumanFunction(getContext()));
            // Every bind reloads the avatar into the recycled ImageView.
            PicassoUtils.fitRoundAvatarThumb(getContext(), contact.getThumbUrl(getContext()), holder.image);
            return convertView;
        }

        private static class ContactHolder {
            ImageView image;
            TextView name;
            TextView description;
        }
    }
}
