/*
 * Team tab showing the contacts whose own status is set, loaded from greenDAO and sorted by status
 * and then by name. Tapping the empty layout opens people search when the network is available,
 * and otherwise shows a connectivity toast. It also supplies the section identity and the
 * empty-state texts used by the base class.
 */
package com.belbevan.ui.people;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import butterknife.OnClick;

import com.belbevan.R;
import com.belbevan.async.preferences.SectionViewedPreferences;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Contact;
import com.belbevan.model.greendao.ContactDao;
import com.belbevan.ui.people.search.SearchPeopleActivity;
import com.belbevan.utils.Connectivity;
import com.belbevan.utils.ToastUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.mivonex.scheduler.model.Injectator;

public class MyTeamFragment extends BaseContactsFragment {

    @Inject Connectivity mConnectivity;

    protected boolean isNetworkAvailable(){
        // If injection has not happened yet, it asks the application to inject this fragment. That
        // cast requires the application to implement Injectator.
        if(mConnectivity == null){
            ((Injectator) getActivity().getApplication()).inject(MyTeamFragment.this);
        }

        return mConnectivity.isNetworkAvailable(getActivity());
    }

    public static Fragment newInstance() {
        return new MyTeamFragment();
    }

    @Override
    protected List<Contact> fetchContactList() {
        QueryBuilder<Contact> qb = OAGreenDao.getDaoSession(getActivity()).getContactDao().queryBuilder();
        // Keeps only contacts whose status is neither null nor the empty string. The SQL ordering
        // gives the input order that the stable sort below keeps for ties.
        List<Contact> cl = qb
                .where(ContactDao.Properties.Mystatus.isNotNull(),
                        ContactDao.Properties.Mystatus.notEq(""))
                .orderAsc(ContactDao.Properties.Mystatus, ContactDao.Properties.Name)
                .build()
                .forCurrentThread()
                .list();

        // Re-sorts by the status enum's declaration order, which can differ from the text order of
        // the status column.
        Collections.sort(cl, new ContactComparator());

        return cl;
    }

    @Override
    protected int getEmptyBottomText() {return R.string.team_empty_instructions;}

    @Override
    protected int getEmptyTopText() {return R.string.team_empty;}

    @Override
    protected SectionViewedPreferences.SECTION getSection() {
        return SectionViewedPreferences.SECTION.TEAM;
    }

    @Override
    protected String getSectionName() {
        return "Team";
    }

    @OnClick(R.id.contact_empty_layout)
    void onEmptyClicked() {
        if(isNetworkAvailable()) {
            Intent search = new Intent(getActivity(), SearchPeopleActivity.class);
            startActivity(search);
        }
        else{
            ToastUtils.showMessage(getActivity(), R.string.action_needs_connectivity, ToastUtils.ToastStyle.INFO);
        }
    }

    static class ContactComparator implements Comparator<Contact>{
        public int compare(Contact c1, Contact c2) {
            int res = c1.getMyStatusEnumValue().compareTo(c2.getMyStatusEnumValue());
            if(res == 0){
                // Contacts with the same status are ordered by name; a missing name counts as empty.
                // Collections.sort is stable, so equal names keep their query order.
                String n1 = TextUtils.isEmpty(c1.getName()) ? "" : c1.getName();
                String n2 = TextUtils.isEmpty(c2.getName()) ? "" : c2.getName();
                // String.compareTo is case-sensitive and compares code units, so "Zed" sorts
                // before "adam" because 'Z' (90) is below 'a' (97).
                res = n1.compareTo(n2);
            }
            return res;
        }

    }
}
