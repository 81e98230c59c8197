/*
 * Shows the signed-in server's company name, client count and license count from the current
 * Session, and finishes the activity on back.
 */
package com.zalmetix.dna.console.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.beans.Session;
import com.zalmetix.library.common.fragment.LoggingFragment;

public class ServerInfoFragment extends LoggingFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_server_info, container, false);
        Session session = Session.getInstance();
        // Without a session the layout is returned unfilled.
        if (session == null)
        {
            return view;
        }
        String company = session.getCompanyName();
        int clients = session.getClientCount();
        int licenses = session.getLicences();
        // A null company or a count of -1 leaves that view at its layout default; for example, 12
        // clients shows "12".
        if (company != null)
        {
            TextView companyView = view.findViewById(R.id.company);
            companyView.setText(company);
        }
        if (clients != -1)
        {
            TextView clientsView = view.findViewById(R.id.clients);
            clientsView.setText(String.valueOf(clients));
        }
        if (licenses != -1)
        {
            TextView licensesView = view.findViewById(R.id.licenses);
            licensesView.setText(String.valueOf(licenses));
        }

        return view;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    public boolean onBack()
    {
        // Back finishes the hosting activity and reports true.
        getActivity().finish();
        return true;
    }

}
