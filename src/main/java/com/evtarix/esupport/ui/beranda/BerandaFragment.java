/*
 * Home tab: inflates fragment_beranda and marks the home menu item active. The host activity must
 * be a MainActivity, since the cast fails in any other host.
 */
package com.evtarix.esupport.ui.beranda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evtarix.esupport.MainActivity;
import com.evtarix.esupport.R;

public class BerandaFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_beranda, container, false);

        ((MainActivity) getActivity()).set_active(R.id.menuHome);
        return root;
    }
}
